package com.belnetix.resourceplatform.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.EvaluationFragment;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluationListTest {

    @Test
    public void probe() throws Exception {
        MainActivity main = AppHarness.login("guide", "123456");
        ((RadioButton) main.findViewById(R.id.rbEvaluation)).performClick();
        EvaluationFragment ev = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EvaluationFragment) ev = (EvaluationFragment) f;
        }
        final EvaluationListFragment wait = (EvaluationListFragment) ev.currentFragment;
        AppHarness.waitFor("rows", () -> wait.viewContentList.size() > 0);
        System.out.println("PROBE now=" + System.currentTimeMillis() + " sys=" + android.os.SystemClock.uptimeMillis()
                + " texts=" + AppHarness.texts(wait.getView()));
    }
}
