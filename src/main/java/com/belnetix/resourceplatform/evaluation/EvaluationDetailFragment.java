/*
 * Fetches one evaluation's details from the platform server and shows them in text views. The type
 * argument chooses the live request or the replay request. The host activity is cast to
 * EventCallback in onAttach; it supplies the id to query and receives the guid, speaker and topic
 * back. Control runs from onActivityCreated through getIntentData, httpRequest and sendRequest.
 * The success callback parses the JSON into a DetailInfo and posts it through
 * EvaluationDetailHandler, whose updateDetail fills the views. eventCallback is shared by these
 * steps and cleared in onDetach, so each step checks it before use.
 */
package com.belnetix.resourceplatform.evaluation;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.JsonParseHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpEvaluationInfo;
import com.belnetix.resourceplatform.http.HttpEvaluationRelayInfo;
import com.belnetix.utils.DateUtils;

import org.json.JSONException;

public class EvaluationDetailFragment extends Fragment {

    /**
     * Values for the type argument. httpRequest treats any value other than TYPE_LIVE as a replay.
     */
    public static final int TYPE_LIVE = 0;
    public static final int TYPE_REPLAY = 1;

    private static final String TYPE = "type";

    /**
     * Stays 0, which is TYPE_LIVE, when the arguments carry no type.
     */
    private int type;

    private TextView txtTitle;
    private TextView txtSpeaker;
    private TextView txtCourse;
    private TextView txtTopic;
    private TextView txtStartTime;
    private TextView txtEndTime;
    private TextView txtPersonNum;
    private TextView txtTotalScore;
    private TextView txtAverageScore;

    private EventCallback eventCallback;
    /**
     * Created at field initialisation, so it posts to the Looper of the thread that builds the
     * fragment; success results therefore reach updateDetail on that thread.
     */
    private EvaluationDetailHandler handler = new EvaluationDetailHandler();

    /**
     * The type goes into the argument bundle, so the fragment can read it again after the
     * framework recreates it.
     */
    public static Fragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        Fragment fragment = new EvaluationDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(TYPE)) {
                type = bundle.getInt(TYPE);
            }
        }
    }

    /**
     * The activity must implement EventCallback, or this cast throws ClassCastException. An
     * already set callback is kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (eventCallback == null) {
            eventCallback = (EventCallback) activity;
        }
    }

    /**
     * Cleared so that network results that arrive after detaching skip the callback and the view
     * updates.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.eventCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation_detail, container, false);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtSpeaker = (TextView) view.findViewById(R.id.txtSpeaker);
        txtCourse = (TextView) view.findViewById(R.id.txtCourse);
        txtTopic = (TextView) view.findViewById(R.id.txtTopic);
        txtStartTime = (TextView) view.findViewById(R.id.txtStartTime);
        txtEndTime = (TextView) view.findViewById(R.id.txtEndTime);
        txtPersonNum = (TextView) view.findViewById(R.id.txtPersonNum);
        txtTotalScore = (TextView) view.findViewById(R.id.txtTotalScore);
        txtAverageScore = (TextView) view.findViewById(R.id.txtAverageScore);
        return view;
    }

    /**
     * The arguments are read before the request is built, because type decides which request class
     * is created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        httpRequest();
    }

    /**
     * HttpEvaluationRelayInfo is assignable to HttpEvaluationInfo, so one variable serves both
     * types. Without a callback or with a null or empty id, no request is sent and the views keep
     * their layout defaults.
     */
    private void httpRequest() {
        String host = SharedPrefsHelper.getPlatformIp(getActivity());
        final HttpEvaluationInfo volley;
        if (type == TYPE_LIVE) {
            volley = new HttpEvaluationInfo(getActivity(), host);
        } else {
            volley = new HttpEvaluationRelayInfo(getActivity(), host);
        }
        if (eventCallback != null && eventCallback.getId() != null && !eventCallback.getId().isEmpty()) {
            String id = eventCallback.getId();
            sendRequest(id, volley);
        }
    }

    /**
     * The parameter and the callback are set before start(), so the response finds both in place.
     */
    private void sendRequest(String id, final HttpEvaluationInfo volley) {
        volley.setParam(id);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                if (volley.getEvalInfo() != null) {
                    try {
                        // getString throws JSONException when "resource_guid" is missing. The
                        // catch then skips parsing as well, so nothing is shown.
                        String guid = volley.getEvalInfo().getString("resource_guid");
                        if (eventCallback != null) {
                            eventCallback.setGuid(guid);
                        }
                        Log.i("EvaluationDetail", volley.getEvalInfo().toString());
                        DetailInfo info = JsonParseHelper.parseEvalInfo(volley.getEvalInfo());
                        handler.sendMessageUpdateDetail(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void error(String result) {
                // The toast is shown only while the fragment is still attached, because
                // getActivity() is null after detaching.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                }
            }
        });
        volley.start();
    }

    /**
     * A non-static inner class, so it can reach the fragment's views and eventCallback directly.
     */
    public class EvaluationDetailHandler extends Handler {

        private static final int WHAT_UPDATE_DETAIL = 0x11;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_UPDATE_DETAIL && msg.obj != null) {
                updateDetail(msg.obj);
            }
        }

        public void sendMessageUpdateDetail(DetailInfo info) {
            obtainMessage(WHAT_UPDATE_DETAIL, info).sendToTarget();
        }

        /**
         * Returns early once the fragment is detached. Each field is written only when it is
         * non-null, through its format string resource. startTime and endTime are whole seconds as
         * text and are multiplied by 1000 to get milliseconds; for example "60" becomes 60000 ms.
         * Text that is not a number makes Long.valueOf throw NumberFormatException.
         */
        private void updateDetail(Object object) {
            if (getActivity() == null || eventCallback == null) {
                return;
            }
            Resources resources = getActivity().getResources();
            DetailInfo detail = (DetailInfo) object;
            if (detail.title != null) {
                txtTitle.setText(detail.title);
            }
            if (detail.speaker != null) {
                String id = resources.getString(R.string.item_speaker);
                String formatStr = String.format(id, detail.speaker);
                txtSpeaker.setText(formatStr);
                eventCallback.setSpeaker(detail.speaker);
            }
            if (detail.course != null) {
                String id = resources.getString(R.string.item_course);
                String formatStr = String.format(id, detail.course);
                txtCourse.setText(formatStr);
            }
            if (detail.topic != null) {
                String id = resources.getString(R.string.item_topic);
                String formatStr = String.format(id, detail.topic);
                txtTopic.setText(formatStr);
                eventCallback.setTopic(detail.topic);
            }
            if (detail.startTime != null) {
                String formatTime = DateUtils.parse(Long.valueOf(detail.startTime) * 1000, DateUtils.FORMAT_LONG);
                String id = resources.getString(R.string.item_start_time);
                String formatStr = String.format(id, formatTime);
                txtStartTime.setText(formatStr);
            }
            if (detail.endTime != null) {
                String formatTime = DateUtils.parse(Long.valueOf(detail.endTime) * 1000, DateUtils.FORMAT_LONG);
                String id = resources.getString(R.string.item_end_time);
                String formatStr = String.format(id, formatTime);
                txtEndTime.setText(formatStr);
            }
            // A null count hides the view with GONE, so it no longer takes up layout space.
            if (detail.personNum == null) {
                txtPersonNum.setVisibility(View.GONE);
            } else {
                String id = resources.getString(R.string.item_person_num);
                String formatStr = String.format(id, detail.personNum);
                txtPersonNum.setText(formatStr);
            }
            if (detail.totalScore == null) {
                txtTotalScore.setVisibility(View.GONE);
            } else {
                String id = resources.getString(R.string.item_total_score);
                String formatStr = String.format(id, detail.totalScore);
                txtTotalScore.setText(formatStr);
            }
            if (detail.averageScore == null) {
                txtAverageScore.setVisibility(View.GONE);
            } else {
                String id = resources.getString(R.string.item_average_score);
                String formatStr = String.format(id, detail.averageScore);
                txtAverageScore.setText(formatStr);
            }
        }
    }

    /**
     * Plain holder of the parsed values, all kept as text. Any null field is treated as absent by
     * updateDetail.
     */
    public static class DetailInfo {
        public String title;
        public String speaker;
        public String course;
        public String topic;
        public String startTime;
        public String endTime;
        public String personNum;
        public String totalScore;
        public String averageScore;
    }

    /**
     * Implemented by the host activity. getId supplies the evaluation to query, and the three
     * setters receive the guid, speaker and topic once they arrive.
     */
    public interface EventCallback {
        String getId();

        void setSpeaker(String speaker);

        void setTopic(String topic);

        void setGuid(String guid);
    }
}
