package com.belnetix.resourceplatform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (./start.sh): Robolectric starts the app as a launcher does, saves a picture of the first
 * screen as target/first-screen.png and prints its texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHarness.startServer();
        Activity first = AppHarness.launch();
        AppHarness.settle(500);
        View v = first.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/first-screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("First screen: " + first.getClass().getSimpleName() + ", picture target/first-screen.png");
        for (String text : AppHarness.texts(v)) {
            System.out.println("  " + text);
        }
    }
}
