/*
 * Covers the about and settings screens reached from MainActivity after a login. The about test
 * checks the shown version and the latest-version toast after an update check. Its logout must
 * finish both screens, open LoginActivity and clear the stored login flag, and a fresh launch must
 * then stay on the login screen.
 */
package com.belnetix.resourceplatform.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.ui.LoginActivity;
import com.belnetix.resourceplatform.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About us and settings (centre job 6). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutShowsTheVersionAndLogoutReturnsToALoginThatNoLongerSkipsItself() throws Exception {
        MainActivity main = AppHarness.login("guide", "123456");
        main.findViewById(R.id.center_about).performClick();
        AboutusActivity about = (AboutusActivity) AppHarness.next(main);
        assertEquals("1.0.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.check_update).performClick();
        // lastToast returns the text of the most recent toast.
        assertEquals(about.getString(R.string.is_lasted_version), AppHarness.lastToast());

        about.findViewById(R.id.exit_login).performClick();
        // Logout finishes the main screen as well as the about screen, so going back cannot return
        // to the logged-in screen.
        assertTrue(about.isFinishing() && main.isFinishing());
        assertTrue(AppHarness.next(about) instanceof LoginActivity);
        // The stored login flag is cleared.
        assertFalse(SharedPrefsHelper.getLogin(about));
        Activity relaunched = AppHarness.launch();   // the next start stays on the login screen
        // With the flag cleared, the relaunched activity is not finishing.
        assertFalse(relaunched.isFinishing());
    }

    @Test
    public void settingsOpensAndGoesBack() throws Exception {
        MainActivity main = AppHarness.login("guide", "123456");
        main.findViewById(R.id.iv_setting).performClick();
        Activity settings = AppHarness.next(main);
        assertTrue(settings instanceof SettingActivity);
        // The back icon finishes the settings screen.
        settings.findViewById(R.id.ivBack).performClick();
        assertTrue(settings.isFinishing());
    }
}
