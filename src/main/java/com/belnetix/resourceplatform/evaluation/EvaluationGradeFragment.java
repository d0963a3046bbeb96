/*
 * Lets the user score each item of an evaluation gauge and submit the scores with a comment. Once
 * the view is ready, the fragment asks the server for the gauge using the host's id; the reply is
 * parsed into a GradeInfo and handed to EvaluationGradeHandler, which refills the shared item
 * list, the comment box and the total. Tapping an item opens a dialog that checks the score
 * against the item's maximum, then updates the list and total. Submit refuses until every item has
 * a score, then sends the total, the comma-joined scores and the comment.
 */
package com.belnetix.resourceplatform.evaluation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.BaseHandler;
import com.belnetix.resourceplatform.common.JsonParseHelper;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.evaluation.adapter.GaugeListAdapter;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpEvaluationGauge;
import com.belnetix.resourceplatform.http.HttpEvaluationGrade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 评分页面：按评价量表逐项打分并填写评语后提交。The gauge comes from the server with the
 * user's earlier scores and comment, if any. The host activity must implement EventCallback.
 */
public class EvaluationGradeFragment extends Fragment {
    private static final String TAG = "EvaluationGradeFragment";
    private ListView listView;
    private TextView txtTotalScore;
    private EditText editComment;
    private Button btnSubmit;

    /**
     * Built in onActivityCreated around viewContentList; both stay null until then.
     */
    private GaugeListAdapter adapter;
    /**
     * The host activity, set on attach and cleared on detach; a null value stops loading and
     * submitting.
     */
    private EventCallback eventCallback;
    private EvaluationGradeHandler handler = new EvaluationGradeHandler();

    /**
     * Shared by the adapter, the total, the dialogs and submit; each entry's grade is null until
     * scored, otherwise a decimal string.
     */
    private List<GaugeListAdapter.ViewContent> viewContentList;

    public EvaluationGradeFragment() {
    }

    /**
     * The cast throws ClassCastException if the host does not implement EventCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (eventCallback == null) {
            eventCallback = (EventCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a submit tapped after detach finds no host and returns early.
        eventCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_evaluation_grade, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(onItemClickListener);
        txtTotalScore = (TextView) rootView.findViewById(R.id.txtTotalScore);
        editComment = (EditText) rootView.findViewById(R.id.editComment);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(onSubmitClickListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter keeps this list instance; updates clear and refill it.
        viewContentList = new ArrayList<>();
        adapter = new GaugeListAdapter(getActivity(), R.layout.list_item_evaluation_gauge, viewContentList);
        listView.setAdapter(adapter);
        // Shows a total of 0 before the gauge arrives, since the list is still empty.
        showTotalScore();
        httpRequestGauge();
    }

    /**
     * 获取评价量表（含本人已评分数和评语）
     */
    private void httpRequestGauge() {
        // Without a non-empty id there is nothing to load; the list stays empty and submit stays
        // refused.
        if (eventCallback == null || eventCallback.getId() == null || eventCallback.getId().isEmpty()) {
            return;
        }
        String platformIp = SharedPrefsHelper.getPlatformIp(getActivity());
        final HttpEvaluationGauge volley = new HttpEvaluationGauge(getActivity(), platformIp);
        volley.setParam(eventCallback.getId());
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                try {
                    // Parsing happens in the callback; the result goes through the handler, which
                    // replaces the item list and comment.
                    handler.sendMessageUpdateDate(JsonParseHelper.parseGradeInfo(volley.getData()));
                } catch (JSONException e) {
                    // On a malformed reply only the trace is printed; the list keeps what it had,
                    // empty on first load.
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String des) {
                // The fragment may be detached by the time the reply arrives; without an activity
                // no toast can be built.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), des, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    /**
     * 提交评分：总分、按量表顺序以逗号连接的各项分数、评语
     */
    private void httpRequestGrade(String id, int totalScore, String scoreItems, String comment) {
        String platformIp = SharedPrefsHelper.getPlatformIp(getActivity());
        final HttpEvaluationGrade volley = new HttpEvaluationGrade(getActivity(), platformIp);
        volley.setParam(id, totalScore, scoreItems, comment);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                if (getActivity() == null) return;
                // Shows the server's description of the result; the local scores are left as they
                // are.
                Toast.makeText(getActivity(), volley.getDes(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(String des) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), des, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    /**
     * Sums every graded item and skips ungraded ones, so two items scored 3 and 5 plus one
     * unscored show 8.
     */
    private void showTotalScore() {
        int total = 0;
        for (GaugeListAdapter.ViewContent viewContent : viewContentList) {
            if (viewContent.grade != null) {
                total += Integer.parseInt(viewContent.grade);
            }
        }
        txtTotalScore.setText(String.format(getString(R.string.item_total_score), String.valueOf(total)));
    }

    /**
     * 单项打分对话框，分数范围为0到该项分值
     */
    private void displayGradeDialog(final GaugeListAdapter.ViewContent viewContent) {
        // The dialog edits viewContent in place, so the list entry itself holds the new score.
        final EditText editScore = new EditText(getActivity());
        editScore.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (viewContent.pointSystem != null) {
            editScore.setHint(String.format(getString(R.string.grade_input_hint), viewContent.pointSystem));
        }
        if (viewContent.grade != null) {
            editScore.setText(viewContent.grade);
            // Puts the cursor after the earlier score so typing appends to it.
            editScore.setSelection(viewContent.grade.length());
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(viewContent.title)
                .setView(editScore)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editScore.getText().toString();
                        // An empty entry leaves the earlier score, or its absence, unchanged.
                        if (text.isEmpty()) {
                            return;
                        }
                        int score;
                        try {
                            score = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            // Too many digits for an int: refused by the range check below.
                            if (viewContent.pointSystem == null) {
                                return;
                            }
                            score = Integer.MAX_VALUE;
                        }
                        // Only an upper bound is checked, against the item's maximum parsed anew
                        // each time: with a maximum of 10, input 12 shows the warning and keeps
                        // the old grade, while 10 is accepted.
                        if (viewContent.pointSystem != null && score > Integer.parseInt(viewContent.pointSystem)) {
                            Toast.makeText(getActivity(),
                                    String.format(getString(R.string.grade_out_of_range), viewContent.pointSystem),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Storing the parsed value normalizes the text: input 007 is kept as 7.
                        viewContent.grade = String.valueOf(score);
                        adapter.notifyDataSetChanged();
                        // The total is recomputed from all items, not adjusted by the difference.
                        showTotalScore();
                    }
                })
                .show();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes viewContentList directly, as the list has no header rows.
            displayGradeDialog(viewContentList.get(position));
        }
    };

    /**
     * Every item needs a score before the grading is sent.
     */
    private View.OnClickListener onSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty list means the gauge has not loaded, so there is nothing to send.
            if (eventCallback == null || eventCallback.getId() == null || eventCallback.getId().isEmpty()
                    || viewContentList.isEmpty()) {
                return;
            }
            int total = 0;
            StringBuilder scoreItems = new StringBuilder();
            for (GaugeListAdapter.ViewContent viewContent : viewContentList) {
                // The first unscored item stops the whole submit; nothing is sent.
                if (viewContent.grade == null) {
                    Toast.makeText(getActivity(), getString(R.string.grade_not_finished), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Commas go only between scores: items scored 3, 5 and 10 give 3,5,10 with a total
                // of 18.
                if (scoreItems.length() > 0) {
                    scoreItems.append(",");
                }
                scoreItems.append(viewContent.grade);
                total += Integer.parseInt(viewContent.grade);
            }
            String comment = editComment.getText().toString();
            LogHelper.d(TAG, "grade:" + total + ", score_items:" + scoreItems + ", comment:" + comment);
            // Scores are joined in list order, the order the items were loaded in.
            httpRequestGrade(eventCallback.getId(), total, scoreItems.toString(), comment);
        }
    };

    private class EvaluationGradeHandler extends BaseHandler {
        @Override
        protected void updateData(Object o) {
            super.updateData(o);
            // Only GradeInfo objects may reach this handler; anything else fails the cast.
            GradeInfo gradeInfo = (GradeInfo) o;
            // Replacing rather than appending keeps a repeated load from doubling the items.
            viewContentList.clear();
            if (gradeInfo.viewContentList != null) {
                for (GaugeListAdapter.ViewContent viewContent : gradeInfo.viewContentList) {
                    // A JSON null score arrives as the text "null": the item is not graded yet.
                    if (viewContent.grade != null && (viewContent.grade.equals("null") || viewContent.grade.isEmpty())) {
                        // An empty score is treated the same as an unscored one.
                        viewContent.grade = null;
                    }
                    if (viewContent.pointSystem != null && viewContent.pointSystem.equals("null")) {
                        // Without a maximum the dialog shows no hint and accepts any int that
                        // parses.
                        viewContent.pointSystem = null;
                    }
                    viewContentList.add(viewContent);
                }
            }
            adapter.notifyDataSetChanged();
            // When the server has no comment the box keeps what the user typed.
            if (gradeInfo.comment != null && !gradeInfo.comment.equals("null")) {
                editComment.setText(gradeInfo.comment);
            }
            showTotalScore();
        }
    }

    /**
     * 评分信息：评语和量表各项（含已评分数）
     */
    public static class GradeInfo {
        /**
         * May be null or the text null; both leave the comment box as it is.
         */
        public String comment;
        /**
         * May be null, which leaves the list empty.
         */
        public List<GaugeListAdapter.ViewContent> viewContentList;
    }

    /**
     * Supplied by the host: the evaluation id.
     */
    public interface EventCallback {
        /**
         * Null or empty stops both the gauge load and submit.
         */
        String getId();
    }
}
