/*
 * Checks the invite-code gate in front of a live evaluation room. Tapping the live row either
 * starts the room at once or shows a code dialog. A wrong code toasts a failure, and the right one
 * starts LiveEvaluationActivity with the row's id. A verified code is kept in shared preferences
 * together with the live id and the time, so a later tap skips the dialog until the id differs or
 * more than two hours have passed. The tests depend on this stored state and edit it directly
 * through SharedPrefsHelper.
 */
package com.belnetix.resourceplatform.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EvaluationEnterTest {
    private EvaluationListFragment live;

    /** Taps the live row; returns the room it opened at once, or null. */
    private Intent tap() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        EvaluationListTest.click(live, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the code into the verify dialog and confirms; returns the room started, or null. */
    private static Intent enter(String code) {
        // Cleared so the wait below sees the toast of this verification and not an earlier one.
        ShadowToast.reset();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_verify_code)).setText(code);
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The verify answer arrives asynchronously, so the started activity is read only after its
        // toast has appeared.
        AppHarness.waitFor("verify", () -> AppHarness.lastToast() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aRightCodeOpensTheRoomAndIsRememberedTwoHoursForThatIdOnly() throws Exception {
        live = EvaluationListTest.openList(AppHarness.login("guide", "123456"), 1);
        assertNull(tap());
        assertNull(enter("1234"));
        assertEquals("验证失败，请检查邀请码", AppHarness.lastToast());

        assertNull(tap());
        Intent room = enter("8888");
        assertEquals("验证成功", AppHarness.lastToast());
        assertEquals(LiveEvaluationActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("1", room.getStringExtra("extra.id"));

        Dialog last = ShadowDialog.getLatestDialog();
        assertEquals("1", tap().getStringExtra("extra.id"));          // no code asked again
        // The same dialog instance shows that no new dialog was opened.
        assertSame(last, ShadowDialog.getLatestDialog());

        Context app = RuntimeEnvironment.getApplication();
        // A remembered code for id 2 does not open row 1.
        SharedPrefsHelper.setLiveId(app, "2");                          // a code for another id
        assertNull(tap());
        SharedPrefsHelper.setLiveId(app, "1");
        // Moves the stored time 2 hours and 1 second into the past, 7,201,000 ms, just over the
        // limit.
        SharedPrefsHelper.setCurrentTime(app, System.currentTimeMillis() - 2 * 3600 * 1000 - 1000);
        assertNull(tap());                                              // more than two hours ago
        assertTrue(ShadowDialog.getLatestDialog() != last);
    }

    @Test
    public void anEmptyCodeSendsNothingAndKeepsTheDialog() throws Exception {
        live = EvaluationListTest.openList(AppHarness.login("guide", "123456"), 1);
        assertNull(tap());
        ShadowToast.reset();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms with the code field left empty.
        dialog.findViewById(R.id.tv_confirm).performClick();
        AppHarness.settle(500);
        assertTrue(dialog.isShowing());
        assertNull(AppHarness.lastToast());
    }
}
