package com.belnetix.resourceplatform.playertabs;

import static com.belnetix.resourceplatform.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTabsTest {
    @Test
    public void explore() throws Exception {
        MainActivity main = login("repair", "123456");
        VodPlayerActivity.start(main, "v0001");
        final Activity p = next(main);
        waitFor("info", () -> ((ViewPager) p.findViewById(R.id.vp_content)).getAdapter() != null);
        settle(1000);
        System.out.println("TEXTS " + texts(p.getWindow().getDecorView()));
    }
}
