/*
 * Exercises the grade tab of a live evaluation room, reached through LiveEvaluationRoomTest. A
 * gauge of four items is scored one item at a time in a dialog, and the total updates as each
 * score is entered. Submitting sends the scores with a comment, and entering the room again as the
 * same user loads them back. The second test checks that a score over an item's maximum is
 * refused, including one too long for an int, and that submitting with items left unscored is
 * refused.
 */
package com.belnetix.resourceplatform.evaluation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.evaluation.adapter.GaugeListAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EvaluationGradeTest {

    /** The grade tab of the room, once its gauge has come. */
    private static View gradeTab(FragmentActivity room) {
        // Tab index 2 of the room is the grade tab.
        final View view = LiveEvaluationRoomTest.tab(room, 2).getView();
        // Waits until all four gauge items have loaded.
        AppHarness.waitFor("gauge", () -> ((ListView) view.findViewById(R.id.listView)).getCount() == 4);
        return view;
    }

    /** Taps gauge item i, types the score and confirms. */
    private static void score(View tab, int i, String score) {
        ShadowToast.reset();
        ((ListView) tab.findViewById(R.id.listView)).performItemClick(null, i, i);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(score);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle(20);
    }

    private static String submit(View tab) {
        ShadowToast.reset();
        tab.findViewById(R.id.btnSubmit).performClick();
        // Submit answers asynchronously, and its toast marks the answer.
        AppHarness.waitFor("answer", () -> AppHarness.lastToast() != null);
        return AppHarness.lastToast();
    }

    @Test
    public void aScorePerItemAndACommentAreSubmittedAndShownNextTime() throws Exception {
        View tab = gradeTab(LiveEvaluationRoomTest.enterRoom("teacher"));
        String[] scores = {"18", "26", "25", "17"};
        for (int i = 0; i < 4; i++) score(tab, i, scores[i]);
        // 18 + 26 + 25 + 17 = 86.
        assertEquals("总分：86", ((TextView) tab.findViewById(R.id.txtTotalScore)).getText().toString());
        ((EditText) tab.findViewById(R.id.editComment)).setText("导入自然，朗读指导到位。");
        assertEquals("评分成功", submit(tab));

        LiveEvaluationActivity again = LiveEvaluationRoomTest.enterRoom("teacher");
        final View next = gradeTab(again);
        AppHarness.waitFor("scores", () -> AppHarness.texts(next).contains("导入自然，朗读指导到位。"));
        ListView list = (ListView) next.findViewById(R.id.listView);
        List<String> texts = AppHarness.texts(list);
        // In the flattened texts of the list, the first item's name sits at index 1 and its score
        // of 18 at index 3.
        assertEquals("教学目标", texts.get(1));
        assertEquals("18", texts.get(3));
        for (int i = 0; i < 4; i++) assertEquals(scores[i], ((GaugeListAdapter.ViewContent) list.getItemAtPosition(i)).grade);
        assertEquals("总分：86", ((TextView) next.findViewById(R.id.txtTotalScore)).getText().toString());
    }

    @Test
    public void aScoreAboveTheItemsMaximumIsRefusedAndAllItemsMustBeScored() throws Exception {
        View tab = gradeTab(LiveEvaluationRoomTest.enterRoom("admin"));
        score(tab, 0, "25");
        // Item 0 allows at most 20 points, so 25 is refused and the total stays 0.
        assertEquals("分数不能超过20分", AppHarness.lastToast());
        score(tab, 0, "12345678901");     // more digits than an int holds
        assertEquals("分数不能超过20分", AppHarness.lastToast());
        assertEquals("总分：0", ((TextView) tab.findViewById(R.id.txtTotalScore)).getText().toString());
        score(tab, 0, "20");
        // Only item 0 is scored, so the submit is refused.
        assertEquals("还有项目未评分", submit(tab));
    }
}
