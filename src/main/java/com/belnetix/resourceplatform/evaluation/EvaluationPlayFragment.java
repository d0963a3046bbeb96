/*
 * Plays an evaluation's video in live or replay mode, chosen by an int stored in the fragment
 * arguments by newInstance. The mode is read on first attach. After the activity is created, the
 * evaluation id from the host selects a play-info request: HttpEvaluationInfo for live,
 * HttpEvaluationRelayInfo otherwise. Its result is parsed into PlayData and passed to
 * BasePlayFragment's startPlay. Only live mode resumes playback in onResume and supplies a custom
 * control view.
 */
package com.belnetix.resourceplatform.evaluation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.JsonParseHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpEvaluationInfo;
import com.belnetix.resourceplatform.http.HttpEvaluationRelayInfo;
import com.belnetix.resourceplatform.play.BasePlayFragment;
import com.belnetix.resourceplatform.play.PlayData;

import org.json.JSONException;

/**
 * 评课播放界面
 */
public class EvaluationPlayFragment extends BasePlayFragment {
    private static final String TYPE = "type";

    public static final int TYPE_LIVE = 0;//直播模式
    public static final int TYPE_REPLAY = 1;//回放模式

    private EventCallback eventCallback;

    private int type;


    /**
     * The mode goes into the arguments Bundle so that it is still available if the framework
     * recreates the fragment.
     */
    public static EvaluationPlayFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        EvaluationPlayFragment fragment = new EvaluationPlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The mode is read only on the first attach, together with caching the host, which must
        // implement EventCallback or the cast fails.
        if (eventCallback == null) {
            eventCallback = (EventCallback) context;

            getIntentData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventCallback = null;
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(TYPE)) {
                // Without the key, type keeps its default of 0, which is TYPE_LIVE.
                type = bundle.getInt(TYPE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        httpRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (type == TYPE_LIVE) {
            resumePlay();
        }
    }

    /**
     * 向服务器通讯
     */
    private void httpRequest() {

        String platformIp = SharedPrefsHelper.getPlatformIp(getActivity());
        final HttpEvaluationInfo volley;
        // Any value other than TYPE_LIVE selects the replay request. Both requests share the
        // HttpEvaluationInfo type, so sendRequest treats them alike.
        if (type == TYPE_LIVE) {
            volley = new HttpEvaluationInfo(getActivity(), platformIp);
        } else {
            volley = new HttpEvaluationRelayInfo(getActivity(), platformIp);
        }
        // With no host or an empty evaluation id, no request is sent and nothing plays.
        if (eventCallback == null || eventCallback.getId() == null || eventCallback.getId().isEmpty()) {
            return;
        }

        String id = eventCallback.getId();
        sendRequest(id, volley);
    }

    private void sendRequest(String id, final HttpEvaluationInfo volley) {
        volley.setParam(id);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // Play starts only when play info is present and parses to non-null PlayData; a
                // parse error just prints its stack trace.
                if (volley.getPlayInfo() != null) {
                    try {
                        PlayData playData = JsonParseHelper.parseEvalPlayInfo(volley.getPlayInfo());
                        if (playData != null) {
                            startPlay(playData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void error(String des) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), des, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    /**
     * 创建控制页面
     */
    @Override
    protected View createUserControlView() {
        // Replay mode returns null here instead of inflating the live control layout.
        if (type == TYPE_LIVE) {
            View controlView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_evaluation_play_control, null);
            return controlView;
        }
        return null;
    }


    public interface EventCallback {
        String getId();
    }
}
