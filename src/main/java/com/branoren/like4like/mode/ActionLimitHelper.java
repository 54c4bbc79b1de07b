/*
 * Counts like and follow actions per user in three windows (minute, hour and day) stored in the
 * default SharedPreferences, and reports how long the caller must wait before the next action.
 * addActionCount updates all three windows after an action is done. checkActionCoolDown asks each
 * window for its remaining wait and returns the largest. Limits come from the static lists passed
 * to setLikeLimit and setFollowLimit, indexed by Limit_Type ordinal, and must be set before a
 * check reaches a live window. Every key embeds the current user id, so each account keeps
 * separate counters.
 */
package com.branoren.like4like.mode;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.branoren.like4like.application.MyApplication;

import java.util.List;
import java.util.Locale;

public class ActionLimitHelper {
    private static final String TAG = "ActionLimitHelper";

    /**
     * Ordinal order is load-bearing: it indexes LIMIT_STRINGS and the limit lists, so MIN, HOUR,
     * DAY must stay aligned with both.
     */
    public enum Limit_Type {
        MIN,
        HOUR,
        DAY
    }

    /**
     * Ordinal indexes ACTION_START_STRINGS and ACTION_COUNT_STRINGS, so constant order must match
     * those arrays.
     */
    public enum Action_Type {
        LIKE,
        FOLLOW
    }

    private static List<Integer> sLikeLimit;  // like limit by min, hour, day
    private static List<Integer> sFollowLimit; // follow limit by min, hour, day

    private static final String[] LIMIT_STRINGS = new String[]{"min", "hour", "day"};
    private static final String[] ACTION_START_STRINGS = new String[]{"likeStartTimeKey", "followStartTimeKey"};
    private static final String[] ACTION_COUNT_STRINGS = new String[]{"likeCountKey", "followCountKey"};

    private static String currentUserId() {
        return UserManager.sharedInstance().getCurrentUser().getUserId();
    }

    static void setLikeLimit(List<Integer> likeLimit){
        ActionLimitHelper.sLikeLimit = likeLimit;
    }

    static void setFollowLimit(List<Integer> followLimit){
        ActionLimitHelper.sFollowLimit = followLimit;
    }

    /**
     * An index past the end of the list means no cap, e.g. a list [5, 100] makes DAY (ordinal 2)
     * return Integer.MAX_VALUE.
     */
    private static int likeLimitForType(Limit_Type type) {
        if (type.ordinal() >= sLikeLimit.size())
            return Integer.MAX_VALUE;
        return sLikeLimit.get(type.ordinal());
    }

    private static int followLimitForType(Limit_Type type) {
        if (type.ordinal() >= sFollowLimit.size())
            return Integer.MAX_VALUE;
        return sFollowLimit.get(type.ordinal());
    }

    /**
     * Both action types are handled, so the initial 0 is only a placeholder and is overwritten.
     */
    private static int limitFor(Action_Type actionType, Limit_Type limitType) {
        int limit = 0;
        switch (actionType) {
            case LIKE:
                limit = likeLimitForType(limitType);
                break;
            case FOLLOW:
                limit = followLimitForType(limitType);
                break;
        }

        return limit;
    }

    private static String limitStringForType(Limit_Type type) {
        return LIMIT_STRINGS[type.ordinal()];
    }

    private static String actionStartStringForType(Action_Type actionType) {
        return ACTION_START_STRINGS[actionType.ordinal()];
    }

    private static String actionCountStringForType(Action_Type actionType) {
        return ACTION_COUNT_STRINGS[actionType.ordinal()];
    }

    /**
     * Builds a per-user preference key, e.g. LIKE with HOUR for user id 42 gives
     * "likeStartTimeKey_hour_42"; keyForCount follows the same pattern with the count prefix.
     */
    private static String keyForStartTime(Action_Type actionType, Limit_Type limitType) {
        return String.format(Locale.US, "%s_%s_%s", actionStartStringForType(actionType), limitStringForType(limitType), currentUserId());
    }

    private static String keyForCount(Action_Type actionType, Limit_Type limitType) {
        return String.format(Locale.US, "%s_%s_%s", actionCountStringForType(actionType), limitStringForType(limitType), currentUserId());
    }

    /**
     * Window lengths are in seconds to match the epoch-second timestamps that addCount stores.
     */
    private static long timeIntervalForType(Limit_Type type) {
        long delta = 0;
        switch (type) {
            case MIN:
                delta = 60;
                break;
            case HOUR:
                delta = 3600;
                break;
            case DAY:
                delta = 86400;
                break;
        }

        return delta;
    }

    /**
     * Opens a fresh window (start = now, count = 1) when none exists or the stored start is older
     * than the window length, otherwise increments the count. The comparison is strict: with a
     * minute window started at t=1000, an action at t=1060 increments, while one at t=1061 resets.
     */
    private static void addCount(Action_Type actionType, Limit_Type limitType) {
        String startKey = keyForStartTime(actionType, limitType);
        String countKey = keyForCount(actionType, limitType);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        long startTime = sharedPreferences.getLong(startKey, 0);
        long currentTime = System.currentTimeMillis() / 1000;

        SharedPreferences.Editor editor;
        if (startTime == 0 || currentTime - startTime > timeIntervalForType(limitType)) {
            // reset
            editor = sharedPreferences.edit();
            editor.putLong(startKey, System.currentTimeMillis() / 1000);
            editor.putLong(countKey, 1);
            editor.apply();
        } else {
            long count = sharedPreferences.getLong(countKey, 0);
            editor = sharedPreferences.edit();
            editor.putLong(countKey, count + 1);
            editor.apply();
        }
    }

    /**
     * Returns -1 when there is no window, the window has expired, or the count is still under the
     * limit; otherwise it returns the seconds left in the window. Example: hour limit 30, start
     * 1000, now 2800, count 30 gives 3600 - 1800 = 1800.
     */
    private static long checkCoolDown(Action_Type actionType, Limit_Type limitType) {
        String startKey = keyForStartTime(actionType, limitType);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        long startTime = sharedPreferences.getLong(startKey, 0);
        if (startTime == 0)
            return -1;

        long currentTime = System.currentTimeMillis() / 1000;
        long deltaTime = currentTime - startTime;
        long limitInterval = timeIntervalForType(limitType);
        if (deltaTime > limitInterval)
            return -1;
        else {
            String countKey = keyForCount(actionType, limitType);
            long actionCount = sharedPreferences.getLong(countKey, 0);
            int limit = limitFor(actionType, limitType);
            if (actionCount < limit)
                return -1;
            else {
                return limitInterval - deltaTime;
            }
        }
    }

    /**
     * Call once per performed action; each of the three windows is reset or incremented on its
     * own.
     */
    public static void addActionCount(Action_Type actionType) {
        for (Limit_Type type : Limit_Type.values()) {
            addCount(actionType, type);
        }
    }

    /**
     * Starting at -2 ensures any window's result replaces it, so the return is -1 when nothing
     * blocks and otherwise the longest wait, e.g. a blocked day window outranks a blocked minute
     * window.
     */
    public static long checkActionCoolDown(Action_Type actionType) {
        long res = -2;
        for (Limit_Type type : Limit_Type.values()) {
            long coolDown = checkCoolDown(actionType, type);
            if (coolDown > res)
                res = coolDown;
        }

        return res;
    }
}
