/*
 * Loads and lists the finished evaluation records of one activity, then opens a detail screen for
 * the record a user taps. The host activity supplies the activity id through DataInterface, and
 * onActivityCreated starts a record-list request. Its success callback fills recordInfoList and
 * posts a message to the handler. The handler then requests gauge items using the first record's
 * score string. When those arrive, the handler gives each record its own scored copy of the gauge
 * items in childList and only then attaches the adapter. Row clicks pass the chosen record's data
 * to DetailActivity through setters on the application object.
 */
package com.belnetix.resourceplatform.evaluation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpEvaluationGetRecordList;
import com.belnetix.resourceplatform.http.HttpEvaluationGetReplayGaugeinfo;
import com.belnetix.utils.AsyncImageLoader;
import com.belnetix.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationFinishedListFragment extends Fragment {

    /**
     * Records in server order; a list row position indexes both this list and childList.
     */
    private List<RecordInfo> recordInfoList = new ArrayList<RecordInfo>();
    /**
     * Gauge items shared by all records, as parsed from the gauge response; scores are assigned
     * only to the per-record copies.
     */
    private List<Gaugeinfo> gaugeinfoList = new ArrayList<Gaugeinfo>();
    /**
     * One gauge list per record, at the same index as recordInfoList. Each inner list holds fresh
     * copies, so scores written for one record never change another's.
     */
    private List<List<Gaugeinfo>> childList = new ArrayList<List<Gaugeinfo>>();
    private EvaluationFinishedInfoAdapter adapter;
    private ListView listView;
    private DataInterface dataInterface;
    private String activityId;
    private TextView txtTotalComment;
    private TextView txtTotalCommentTitle;
    /**
     * A Handler created this way binds to the looper of the thread that constructs the fragment,
     * and network callbacks post here so list updates run on that thread.
     */
    private EvaluationFinishedListHandler handler = new EvaluationFinishedListHandler();

    public EvaluationFinishedListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(
                R.layout.fragment_evaluation_finished_list, container, false);
        listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Detail data travels through application-wide setters rather than intent extras.
                // Rows exist only after childList has been built alongside the adapter, so a
                // clicked position always has an entry there.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                ResourcePlatformApplication.getApplication()
                        .setGaugeinfo(childList.get(position));
                ResourcePlatformApplication.getApplication()
                        .setRecordInfo(recordInfoList.get(position));
                // The host must be a ReplayEvaluationActivity, because the cast throws
                // ClassCastException on click otherwise.
                ResourcePlatformApplication.getApplication()
                        .setSpeaker(((ReplayEvaluationActivity) getActivity()).speaker1);
                ResourcePlatformApplication.getApplication()
                        .setTopic(((ReplayEvaluationActivity) getActivity()).subject);
                startActivity(intent);
            }
        });
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onAttach runs before onActivityCreated and sets dataInterface. If it is null, no request
        // is made and the list stays empty.
        if (dataInterface != null) {
            activityId = dataInterface.getId();
            httpRequestRecordList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement DataInterface makes this cast throw ClassCastException.
        dataInterface = (DataInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This is the second request in the chain, and it is only called from the handler once at
     * least one record exists. It reads recordInfoList.get(0), which would throw on an empty list.
     */
    private void httpRequestGaugeinfo() {
        final Context appContext = getActivity().getApplicationContext();
        String ip = SharedPrefsHelper.getPlatformIp(appContext);
        final HttpEvaluationGetReplayGaugeinfo volley = new HttpEvaluationGetReplayGaugeinfo(
                appContext, ip);
        // Only the first record's score string is sent, so one set of gauge items serves every
        // record.
        volley.setParam(activityId, recordInfoList.get(0).scoreItems);
        volley.setCallBack(new HttpBase.CallBack() {
            public void success() {
                JSONArray dataArray = (JSONArray) volley.getContent();
                // Null content ends the chain without a message, so the list is never shown.
                if (dataArray == null) {
                    return;
                }
                try {
                    // A missing "name" or "content" key throws JSONException and stops the loop.
                    // Items already added stay in gaugeinfoList, but no message is sent.
                    for (int i = 0; i < dataArray.length(); i++) {
                        String content = dataArray.get(i).toString();
                        Gaugeinfo gaugeinfo = new Gaugeinfo();
                        JSONObject dataObjInfo;
                        dataObjInfo = new JSONObject(content);
                        gaugeinfo.name = dataObjInfo.getString("name");
                        gaugeinfo.content = dataObjInfo.getString("content");
                        Log.i("httpRequestGaugeinfo1", gaugeinfo.name + " " + gaugeinfo.content);
                        gaugeinfoList.add(gaugeinfo);
                    }
                    // Views are not touched from the callback; the handler does the list work.
                    handler.sendMessageGaugeInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void error(String result) {
                Toast.makeText(appContext, result, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        volley.start();
    }

    /**
     * This is the first request in the chain, keyed by the id the host activity returned.
     */
    private void httpRequestRecordList() {
        final Context appContext = getActivity().getApplicationContext();
        String ip = SharedPrefsHelper.getPlatformIp(appContext);
        final HttpEvaluationGetRecordList volley = new HttpEvaluationGetRecordList(
                appContext, ip);
        volley.setParam(activityId);
        volley.setCallBack(new HttpBase.CallBack() {
            public void success() {
                JSONArray dataArray = (JSONArray) volley.getContent();
                // Null content stops here, and the gauge request is never made.
                if (dataArray == null) {
                    return;
                }
                Log.i("EvaluationFinished", dataArray.toString());
                try {
                    for (int i = 0; i < dataArray.length(); i++) {
                        String content = dataArray.get(i).toString();
                        RecordInfo recordInfo = new RecordInfo();
                        JSONObject dataObjInfo;
                        dataObjInfo = new JSONObject(content);
                        recordInfo.uid = dataObjInfo.getString("uid");
                        recordInfo.fullName = dataObjInfo.getString("full_name");
                        recordInfo.photo = dataObjInfo.getString("photo");
                        recordInfo.score = dataObjInfo.getString("score");
                        recordInfo.comment = dataObjInfo.getString("comment");
                        // score_items is kept as one raw string and later split on commas into
                        // per-item scores.
                        recordInfo.scoreItems = dataObjInfo.getString("score_items");
                        recordInfoList.add(recordInfo);
                        Log.i("uid", recordInfo.uid);
                        Log.i("fullName", recordInfo.fullName);
                        Log.i("score", recordInfo.score);
                        Log.i("comment", recordInfo.comment);
                        Log.i("scoreItems", recordInfo.scoreItems);
                    }
                    // Records parsed before any exception stay in the list, but this message is
                    // sent only when every element parsed.
                    handler.sendMessageUpdateRecordList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void error(String result) {
                Toast.makeText(appContext, result, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        volley.start();
    }

    //拼接用户头像地址并输出日志
    private void setUserPhoto(final CircleImageView header_image) {
        String serverIp = SharedPrefsHelper.getPlatformIp(getActivity().getApplicationContext());
        String headImageUrl = SharedPrefsHelper.getUserPhoto(getActivity().getApplicationContext());
        if (headImageUrl != null && !headImageUrl.isEmpty()) {
            String path = "http://%1$s/%2$s";
            path = String.format(path, serverIp, headImageUrl);
            Log.i("CenterFragment", path);
        } else {
            return;

        }
    }

    /**
     * Implemented by the host activity to supply the id of the evaluation activity whose records
     * are listed.
     */
    interface DataInterface {
        String getId();
    }

    private class EvaluationFinishedInfoAdapter extends BaseAdapter {
        private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();

        private LayoutInflater layoutInflater = null;

        @Override
        public int getCount() {
            return recordInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Created lazily on first use, when getActivity() returns the attached host.
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(getActivity());
            }
            // A new row is inflated on every call, and convertView is not reused.
            convertView = layoutInflater.inflate(
                    R.layout.expand_list_item_group_evaluation_finished, null);
            final CircleImageView header_image = (CircleImageView) convertView.findViewById(R.id.header_image);
            TextView txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            TextView txtTotalScore = (TextView) convertView.findViewById(R.id.txtTotalScore);
            txtUserName.setText(recordInfoList.get(position).fullName);
            txtTotalScore.setText(recordInfoList.get(position).score);
            ImageView imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            // getString turns a JSON null into the text "null", so that text also falls through to
            // the default avatar.
            if (recordInfoList.get(position).photo != null &&
                    !recordInfoList.get(position).photo.equals("null")) {
                String ip = SharedPrefsHelper.getPlatformIp(getActivity());
                String format = "http://%1$s/%2$s";
                String url = String.format(format, ip, recordInfoList.get(position).photo);
                Log.i("EvaluationFinished", url);
                // The tag joins the URL, "evaluation", the list size and the position. For
                // example, the second of three rows gets url + "evaluation31", which keeps rows
                // that share one photo URL apart.
                final String tag = url + "evaluation" + recordInfoList.size() + position;
                header_image.setTag(tag);
                Drawable cachedImage = asyncImageLoader.loadDrawable(getActivity(), url, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        // The callback finds the row by tag. If that row is no longer in the
                        // ListView, the lookup returns null and the drawable is dropped.
                        ImageView imageViewByTag = (ImageView) listView.findViewWithTag(tag);
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);
                        }
                    }
                });

                // The default avatar shows first and is replaced at once when the loader already
                // had the drawable cached.
                header_image.setImageResource(R.mipmap.icon_user_default);
                if (cachedImage != null) {
                    header_image.setImageDrawable(cachedImage);
                }
            } else {
                header_image.setImageResource(R.mipmap.icon_user_default);
            }
            return convertView;
        }
    }

    private class EvaluationFinishedListHandler extends Handler {

        /**
         * Message codes for the two steps of the request chain.
         */
        private final static int WHAT_BASE = 0x100;
        private final static int WHAT_UPDATE_RECORD_LIST = WHAT_BASE + 1;
        private final static int WHAT_GAUGE_INFO = WHAT_BASE + 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE_RECORD_LIST:
                    // By the time the message arrives, the fragment may be detached. The gauge
                    // request needs getActivity() for its context, so the message is skipped when
                    // detached.
                    if (recordInfoList.size() > 0 && getActivity() != null) {
                        httpRequestGaugeinfo();
                    }

                    break;
                case WHAT_GAUGE_INFO:
                    if (recordInfoList.size() > 0) {

                        for (int i = 0; i < recordInfoList.size(); i++) {
                            // Copies are made per record because the scores written below differ
                            // per record.
                            List<Gaugeinfo> gaugeinfoListTmp = new ArrayList<Gaugeinfo>();
                            for (int m = 0; m < gaugeinfoList.size(); m++) {
                                Gaugeinfo gaugeinfo = new Gaugeinfo();
                                gaugeinfo.scoreItem = gaugeinfoList.get(m).scoreItem;
                                gaugeinfo.content = gaugeinfoList.get(m).content;
                                gaugeinfo.name = gaugeinfoList.get(m).name;
                                // Items whose name is null or "null" are left out, so positions in
                                // the copy can shift compared with gaugeinfoList.
                                if (gaugeinfoList.get(m).name != null && !gaugeinfoList.get(m).name.equals("null")) {
                                    gaugeinfoListTmp.add(gaugeinfo);
                                }
                            }

                            //  按顺序把该记录的各项分数分配给量表项
                            String[] scoreItemArray = recordInfoList.get(i).scoreItems.split(",");
                            // Scores go to the filtered items by position. With scoreItems "8,9,7"
                            // and two items, the items get 8 and 9, and the 7 is ignored. With
                            // fewer scores than items, the trailing items keep the scoreItem
                            // copied from the template.
                            for (int j = 0; j < scoreItemArray.length; j++) {
                                if (j < gaugeinfoListTmp.size()) {
                                    gaugeinfoListTmp.get(j).scoreItem = scoreItemArray[j];
                                }
                            }
                            // Appended in record order, so childList index i belongs to record i.
                            childList.add(gaugeinfoListTmp);
                        }
                        // The adapter is created only here, so no rows appear until both requests
                        // have succeeded.
                        adapter = new EvaluationFinishedInfoAdapter();
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }
        }

        /**
         * obtainMessage ties the message to this handler, and sendToTarget queues it on the
         * handler's looper.
         */
        public void sendMessageUpdateRecordList() {
            obtainMessage(WHAT_UPDATE_RECORD_LIST).sendToTarget();
        }
        public void sendMessageGaugeInfo() {
            obtainMessage(WHAT_GAUGE_INFO).sendToTarget();
        }

    }
}
