/*
 * Launches the app as the launcher does and checks that the first activity is LoginActivity and
 * that its layout holds three EditText fields and a Button.
 */
package com.belnetix.resourceplatform;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.belnetix.resourceplatform.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensTheLoginScreenWithItsFields() throws Exception {
        Activity first = AppHarness.launch();
        assertTrue(first instanceof LoginActivity);
        // findViewById returns null for an id the layout lacks, and null fails instanceof just as
        // a wrong widget type would.
        assertTrue(first.findViewById(R.id.editText1) instanceof EditText);
        assertTrue(first.findViewById(R.id.editText2) instanceof EditText);
        assertTrue(first.findViewById(R.id.editText3) instanceof EditText);
        assertTrue(first.findViewById(R.id.button1) instanceof Button);
    }
}
