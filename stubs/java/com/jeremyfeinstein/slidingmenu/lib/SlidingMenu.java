/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (jfeinstein10's SlidingMenu),
 * which no registry serves. Only the calls MainActivity makes. The app never opens this menu
 * (touch mode NONE, no toggle), so the stand-in takes the settings and draws nothing; the real
 * filter panel is MainActivity's filterLayout.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int LEFT = 0;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchModeAbove) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setFadeDegree(float fadeDegree) {
    }

    /** The menu is never shown, so the activity's views are left where they are. */
    public void attachToActivity(Activity activity, int slideStyle) {
    }

    public void setMenu(int layoutRes) {
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
    }
}
