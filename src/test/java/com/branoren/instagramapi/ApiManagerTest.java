/*
 * Exercises ApiManager's Instagram calls against the StandIns servers, turning each asynchronous
 * callback into a return value through await. The login helper signs in and stores the user id in
 * ApiManager, which later calls rely on. The tests then check paging, following in both forms,
 * liking and the refusal after cookies are cleared, reading server-side state through
 * sStandIns.instagram.
 */
package com.branoren.instagramapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoren.TestSupport;
import com.branoren.WithStandIns;
import com.branoren.instagramapi.entity.Post;
import com.branoren.instagramapi.network.response.BaseResponse;
import com.branoren.instagramapi.network.response.LoginResponse;
import com.branoren.instagramapi.network.response.PostListResponse;
import com.branoren.instagramapi.network.response.ShowFriendshipResponse;
import com.branoren.instagramapi.network.response.UserListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest extends WithStandIns {
    private final ApiManager api = ApiManager.sharedInstance();

    @SuppressWarnings("unchecked")
    private static <T> T await(Consumer<ApiCallBack<T>> call) {
        // One reference holds either the answer or an AssertionError built from the failure
        // message, so waitFor has a single non-null condition and the failure is rethrown on the
        // test's own thread.
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new ApiCallBack<T>() {
            @Override
            public void onSuccess(T response) {
                result.set(response);
            }

            @Override
            public void onFail(String message) {
                result.set(new AssertionError(message));
            }
        });
        TestSupport.waitFor(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        return (T) result.get();
    }

    private LoginResponse login(String username, String password) {
        // A wrong password still arrives through onSuccess, with isSuccess false; otherwise await
        // would throw and signInAndWrongPassword could not check the message.
        LoginResponse response = await(cb -> api.login(username, password, cb));
        if (response.isSuccess()) {
            // setUserId runs only after a success, so a failed attempt leaves the previous user id
            // in place.
            api.setUserId(response.getLoggedInUser().getUserId());
        }
        return response;
    }

    @Test
    public void signInAndWrongPassword() {
        LoginResponse wrong = login("frank", "nope");
        assertFalse(wrong.isSuccess());
        assertTrue(wrong.getMessage().contains("password"));
        LoginResponse good = login("frank", "frank-pass");
        assertTrue(good.isSuccess());
        assertEquals("1006", good.getLoggedInUser().getUserId());
    }

    @Test
    public void followersArePagedToTheEnd() {
        login("alice", "alice-pass");
        List<String> names = new ArrayList<>();
        String maxId = null;
        UserListResponse page;
        do {
            // The lambda can capture only an effectively final local, and maxId changes every
            // round, so each round copies it into cursor.
            String cursor = maxId;
            page = await(cb -> api.getFollowers(cursor, cb));
            page.getUsers().forEach(user -> names.add(user.getUsername()));
            // The first request passes null, and each later one passes the previous page's next
            // max id; the loop stops on the first page whose isBigList is false.
            maxId = page.getNextMaxId();
        } while (page.isBigList());
        assertEquals(List.of("bob", "carol", "dave", "erin", "frank"), names);
    }

    @Test
    public void followThenShowFriendshipInBothForms() throws Exception {
        login("erin", "erin-pass");
        // The explicit callback type fixes T as BaseResponse, because it cannot be inferred from
        // the lambda alone.
        assertTrue(await((ApiCallBack<BaseResponse> cb) -> api.follow("1003", cb)).isSuccess());
        ShowFriendshipResponse shown = await(cb -> api.showFriendship("1003", cb));
        assertTrue(shown.toString().contains("following: true"));

        // This form of follow returns its answer directly. The server is then checked to hold
        // erin, 1005, following 1006.
        assertTrue(api.follow("1006").isSuccess());
        shown = await(cb -> api.showFriendship("1006", cb));
        assertTrue(shown.toString().contains("following: true"));
        assertTrue(sStandIns.instagram.isFollowing("1005", "1006"));
    }

    @Test
    public void likedPostShowsInLikedFeed() {
        login("dave", "dave-pass");
        assertTrue(await((ApiCallBack<BaseResponse> cb) -> api.likePost("2201", cb)).isSuccess());
        // null asks for the first page of the liked feed.
        PostListResponse liked = await(cb -> api.getUserLiked(null, cb));
        List<String> ids = new ArrayList<>();
        for (Post post : liked.getPosts()) {
            ids.add(post.getPostId());
        }
        assertTrue(ids.contains("2201"));
    }

    @Test
    public void actionIsRefusedAfterCleanAllCookies() {
        login("bob", "bob-pass");
        // With the cookies cleared the request still gets an answer, but an unsuccessful one, and
        // the server records no like for bob's id 1002.
        api.cleanAllCookies();
        BaseResponse refused = await((ApiCallBack<BaseResponse> cb) -> api.likePost("2201", cb));
        assertFalse(refused.isSuccess());
        assertFalse(sStandIns.instagram.hasLiked("1002", "2201"));
    }
}
