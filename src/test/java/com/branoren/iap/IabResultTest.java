/*
 * Checks how IabResult builds its message and decides success. With code 6, a null or blank text
 * gives only the description from IabHelper.getResponseDesc, while other text gets that
 * description appended in parentheses. Only code 0 succeeds; 1 and -1003 are both failures.
 */
package com.branoren.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabResultTest {

    @Test
    public void messageIsDescriptionAloneOrAfterText() {
        String desc = IabHelper.getResponseDesc(6);
        assertEquals(desc, new IabResult(6, null).getMessage());
        assertEquals(desc, new IabResult(6, "  ").getMessage());
        assertEquals("Oops (response: " + desc + ")", new IabResult(6, "Oops").getMessage());
    }

    @Test
    public void onlyZeroSucceeds() {
        assertTrue(new IabResult(0, "").isSuccess());
        assertTrue(new IabResult(1, "").isFailure());
        assertTrue(new IabResult(-1003, "").isFailure());
    }
}
