/*
 * Shows the details of the item the host player holds and keeps the score line current. On attach
 * the fragment gives its handler to the host; once the view exists it takes the host's Info and
 * posts a message that fills the text views. The host can later post a score message, which
 * updates both the stored Info and the score line. The host activity must implement CallBack.
 */
package com.belnetix.resourceplatform.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.video.utils.info.Info;

/**
 * 详情界面Fragment: name, speaker, add time, page views, score, resource count and summary of the
 * video, course or micro-lecture the host player holds.
 */
public class DetailFragment extends Fragment {
    /**
     * Taken from the host in onActivityCreated; null until then, or if the host has none.
     */
    private Info info;

    public static final int WHAT_GET_BUNDLE_INFO = 1;
    /**
     * The message's obj is turned into text with String.valueOf, so a null obj shows as null.
     */
    public static final int WHAT_UPDATE_SCORE = 2;

    private CallBack callBack;

    private TextView tv_name;
    private TextView tv_speaker;
    private TextView tv_add_time;
    private TextView tv_pv;
    private TextView tv_score;
    private TextView tv_res_num;
    private TextView tv_summary;

    private final String TAG = "DetailFragment";

    /**
     * Registered with the host through setDetailHandler. what 2 carries the new score as obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other what values are ignored.
            switch (msg.what) {
                case WHAT_GET_BUNDLE_INFO:
                    initWidget();
                    break;
                case WHAT_UPDATE_SCORE:
                    String score = String.valueOf(msg.obj);
                    LogHelper.i(TAG, "score:" + score);
                    // Keeping the score in info means a later full redraw shows the new score, not
                    // the old one.
                    if (info != null) {
                        info.score = score;
                    }
                    showScore(score);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (callBack == null) {
            // The cast throws ClassCastException if the host does not implement CallBack.
            callBack = (CallBack) activity;
        }
        // Registered on each attach so the host posts to this instance's handler.
        callBack.setDetailHandler(mHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail, container, false);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_speaker = (TextView) v.findViewById(R.id.tv_speaker);
        tv_add_time = (TextView) v.findViewById(R.id.tv_add_time);
        tv_pv = (TextView) v.findViewById(R.id.tv_pv);
        tv_score = (TextView) v.findViewById(R.id.tv_score);
        tv_res_num = (TextView) v.findViewById(R.id.tv_res_num);
        tv_summary = (TextView) v.findViewById(R.id.tv_summary);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (callBack != null) {
            info = callBack.getInfo();
            if (info != null) {
                // Filling is posted, not called, so it runs on a later pass of the main loop after
                // the view is set up.
                mHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
            }
        }
    }

    private void initWidget() {
        // Both guards skip filling when info is missing or the views are not built yet.
        if (info == null || tv_name == null) {
            return;
        }
        LogHelper.i(TAG, "name:" + info.name + " speaker:" + info.speaker + " pv:" + info.pv);
        tv_name.setText(text(info.name));
        // Labels come from string resources and null values show as empty text, so a missing
        // speaker shows just the label.
        tv_speaker.setText(getString(R.string.info_speaker) + text(info.speaker));
        tv_add_time.setText(getString(R.string.detail_add_time, text(info.addTime)));
        tv_pv.setText(getString(R.string.info_pv) + text(info.pv) + getString(R.string.play_count));
        showScore(info.score);
        // Only courses carry a resource count.
        if (info.resNum != null) {
            tv_res_num.setText(getString(R.string.info_res_num) + info.resNum + getString(R.string.res_num));
            tv_res_num.setVisibility(View.VISIBLE);
        } else {
            tv_res_num.setVisibility(View.GONE);
        }
        tv_summary.setText(text(info.summary));
    }

    private void showScore(String score) {
        // A score message can arrive before the views exist; the score is then stored in info
        // only.
        if (tv_score != null) {
            tv_score.setText(getString(R.string.detail_score, text(score)));
        }
    }

    /**
     * Keeps null fields from turning into the word null when joined to labels.
     */
    private String text(String s) {
        return s == null ? "" : s;
    }

    public interface CallBack {
        Info getInfo();

        void setDetailHandler(Handler handler);

        boolean getBackPress();
    }
}
