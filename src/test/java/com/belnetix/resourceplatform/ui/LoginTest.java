/*
 * Robolectric tests of the login screen and what follows it, driven through AppHarness helpers
 * that log in, wait on conditions and report the latest toast. Each test starts from a login form
 * or a completed login, then checks the main screen's content, the ways the form refuses input, or
 * the exit dialog. Waits poll a condition instead of sleeping, because the home rows, the user's
 * photo and the banner images arrive asynchronously from the server. The first test also
 * relaunches the app to show that a stored login leads straight to MainActivity.
 */
package com.belnetix.resourceplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Resolves a string resource through the test application, so assertions compare against the
     * same text the app shows.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void loginOpensTheMainScreenFilledFromTheServerAndTheNextStartSkipsIt() throws Exception {
        final MainActivity main = AppHarness.login("teacher", "123456");
        assertEquals(text(R.string.login_success), AppHarness.lastToast());
        // The main pager must hold exactly four pages.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Passes once the first row of each of the three home lists has a non-empty title, meaning
        // all three of their requests have answered.
        AppHarness.waitFor("home page rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.txtVideoTitle1)).getText().length() > 0
                        && ((TextView) main.findViewById(R.id.txtAlbumTitle1)).getText().length() > 0
                        && ((TextView) main.findViewById(R.id.txtWeikeTitle1)).getText().length() > 0;
            }
        });
        assertEquals("张老师", ((TextView) main.findViewById(R.id.center_name)).getText().toString());
        // Passes only when the header holds a BitmapDrawable exactly 64 pixels wide, the width of
        // the photo served for this account.
        AppHarness.waitFor("the user's photo (64 px on the server)", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable photo = ((ImageView) main.findViewById(R.id.header_image)).getDrawable();
                return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap().getWidth() == 64;
            }
        });
        // Every pager child is cast to ImageView, so the banner pages must be plain image views;
        // the wait needs exactly three of them to hold a drawable.
        final ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_play_banner)).getChildAt(0);
        banner.setCurrentItem(1, false);
        AppHarness.waitFor("the banner's three pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int shown = 0;
                for (int i = 0; i < banner.getChildCount(); i++)
                    if (((ImageView) banner.getChildAt(i)).getDrawable() != null)
                        shown++;
                return shown == 3;
            }
        });

        // After a login, launching again finishes the entry activity at once and starts
        // MainActivity, so the saved session skips the form.
        Activity again = AppHarness.launch();
        assertTrue(again.isFinishing());
        assertTrue(AppHarness.next(again) instanceof MainActivity);
    }

    @Test
    public void theKeyboardsDoneKeyOnThePasswordLogsIn() throws Exception {
        LoginActivity login = AppHarness.fillLogin("teacher", "123456");
        ((TextView) login.findViewById(R.id.editText3)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.loggedIn(login);
    }

    @Test
    public void wrongPasswordEmptyFieldAndWrongAddressAreRefused() throws Exception {
        // The wrong password is judged by the server, so the test waits for any toast before
        // comparing its text, and the login activity must stay open.
        final LoginActivity login = AppHarness.typeLogin("teacher", "wrong");
        AppHarness.waitFor("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHarness.lastToast() != null;
            }
        });
        assertEquals("用户名或密码错误", AppHarness.lastToast());
        assertFalse(login.isFinishing());

        ((TextView) login.findViewById(R.id.editText3)).setText("");
        login.findViewById(R.id.button1).performClick();
        // The toast is checked right after the click without waiting, so an empty password is
        // refused before any request.
        assertEquals(text(R.string.password_is_empty), AppHarness.lastToast());

        ((TextView) login.findViewById(R.id.editText1)).setText("127.0.0");
        ((TextView) login.findViewById(R.id.editText3)).setText("123456");
        login.findViewById(R.id.button1).performClick();
        // An address with only three dotted parts is also refused immediately, with no network
        // wait.
        assertEquals(text(R.string.wrong_ip), AppHarness.lastToast());

        ((TextView) login.findViewById(R.id.editText1)).setText("127.0.0.1:9"); // nothing listens there
        login.findViewById(R.id.button1).performClick();
        // A well-formed address on a closed port fails only after a connection attempt, so this
        // case waits for the network error toast.
        AppHarness.waitFor("the connection failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.string.network_error1).equals(AppHarness.lastToast());
            }
        });
    }

    @Test
    public void backOnTheMainScreenAsksAndOnlyYesCloses() throws Exception {
        MainActivity main = AppHarness.login("guide", "123456");
        // The back key must be consumed, with onKeyDown returning true, and must open a dialog
        // instead of finishing the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the negative button posted before checking that the
        // activity is still open.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // A second back press shows a new dialog; its positive button is the only path here that
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
