/*
 * Fetches the finished micro-point entries for the activity id supplied by the host activity and
 * lists them, with each row shaped by its entry type (audio, text, image or video). onAttach takes
 * the host as DataInterface and, if it implements it, as CallBack; onActivityCreated reads the id
 * and sends the request; the success callback parses each JSON element into a MicroPointInfo,
 * appends it to microPointInfoList and posts a message whose handler builds the adapter and
 * attaches it. The videoView field is the single inline player that is currently active: touching
 * a video row replaces it, and the scroll listener, onPause and onDestroy stop or release it. The
 * play checkbox on each row forwards that entry's chapter number and time in milliseconds to
 * CallBack.toSeek.
 */
package com.belnetix.resourceplatform.evaluation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.AudioHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpEvaluationGetUserMicroPointList;
import com.belnetix.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationPacketFinishedListFragment extends Fragment {

    /**
     * Used only as the log tag for the audio file path; the other logs use their own literal tags.
     */
    private static String TAG = "EvaluationPacketFinishedListFragment";

    /**
     * Set by the unconditional cast in onAttach; supplies the activity id that is used for the
     * request.
     */
    private EvaluationFinishedListFragment.DataInterface dataInterface;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment, and the list update runs there.
     */
    private EvaluationPacketFinishedListHandler handler;
    /**
     * Replaced by a new instance each time an update message is handled.
     */
    private EvaluationPacketFinishedInfoAdapter adapter;
    private ListView listView;
    private String activityId;
    /**
     * The adapter is given this same list by reference, and getView reads it directly. Each
     * successful response appends to it.
     */
    private List<MicroPointInfo> microPointInfoList = new ArrayList<MicroPointInfo>();
    /**
     * Null when the host does not implement CallBack; play clicks then do nothing.
     */
    private CallBack callBack;

    /**
     * At most one row player is held here at a time. A touch on a video row sets it, and a scroll,
     * a touch on another row or onDestroy releases it and sets it back to null.
     */
    private IjkVideoView videoView;

    public EvaluationPacketFinishedListFragment() {
        handler = new EvaluationPacketFinishedListHandler();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_evaluation_packet_finished_list,
                container, false);
        listView = (ListView)view.findViewById(R.id.listView) ;

        // Releases the active row player when the row at the leading edge of the scroll leaves the
        // screen.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // True only while the user drags or the list flings, so onScroll calls caused by
            // layout alone, such as setting the adapter, are ignored.
            private boolean scrollFlag = false;
            private int lastFirstVisibleItem;
            private int lastVisibleItem;
            private View firstView;
            private View lastView;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState){
                    case SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        break;
                    case SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollFlag) {
                    // Example: if the first visible position moves from 3 to 4, the list scrolled
                    // down and the view recorded as the top row last time has left the screen. If
                    // the last visible position was 10 and is now 4 + 6 - 1 = 9, the list scrolled
                    // up and the recorded bottom row has left.
                    if(lastFirstVisibleItem < firstVisibleItem){
                        //向下滚动
                        gcView(firstView);
                    }else if(lastVisibleItem > firstVisibleItem + visibleItemCount - 1){
                        //向上滚动
                        gcView(lastView);
                    }
                    // These are recorded after the comparison, so the next call compares against
                    // this frame. They only update while scrollFlag is true.
                    lastFirstVisibleItem = firstVisibleItem;
                    lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                    firstView = absListView.getChildAt(0);
                    lastView = absListView.getChildAt(visibleItemCount - 1);
                }
            }

            // The argument only has to be non-null. Whichever player is active is stopped and
            // released, whether or not it lies inside that row.
            private void gcView(View gcView) {
                if (gcView != null && videoView != null){
                    if (videoView.isPlaying()) videoView.stopPlayback();
                    videoView.release(true);
                    // Cleared so that the touch handler and onDestroy do not stop or release the
                    // same player a second time.
                    videoView = null;
                }
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses. The player stays referenced until a scroll, another touch or onDestroy
        // releases it.
        if (videoView != null && videoView.isPlaying()) videoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same stop, release and clear sequence as gcView.
        if (videoView != null){
            if (videoView.isPlaying())
                videoView.stopPlayback();
            videoView.release(true);
            videoView = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement DataInterface. CallBack is
        // optional and is checked with instanceof first.
        dataInterface = (EvaluationFinishedListFragment.DataInterface) context;
        if (context instanceof CallBack){
            callBack = (CallBack)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent here rather than in onAttach because httpRequest calls getActivity()
        // and needs the activity to exist.
        if(dataInterface != null) {
            activityId = dataInterface.getId();

            httpRequest(activityId);
        }
    }

    private void httpRequest(String uid){
        // The application context is captured for the request and the error Toast.
        final Context appContext = getActivity().getApplicationContext();
        final String ip = SharedPrefsHelper.getPlatformIp(appContext);
        final HttpEvaluationGetUserMicroPointList volley = new HttpEvaluationGetUserMicroPointList(appContext, ip);
        // The request is built from the activityId field and the string "true".
        volley.setParam(activityId, "true");
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                JSONArray dataArray = volley.getContent();
                // If there is no content, nothing is added and no update message is sent.
                if (dataArray == null) return;
                Log.i("EvaluationPacket", dataArray.toString());
                try {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Each array element is turned back into a string and parsed again as its
                        // own JSONObject.
                        String dataStr = dataArray.get(i).toString();
                        JSONObject dataObjInfo = new JSONObject(dataStr);
                        MicroPointInfo info = new MicroPointInfo();
                        // Each getString or getInt throws JSONException when its key is missing.
                        // The catch below then ends the loop without sending the update, but
                        // entries added before the failure stay in the list.
                        info.uid = dataObjInfo.getString("uid");
                        info.photo = dataObjInfo.getString("photo");
                        info.fullName = dataObjInfo.getString("full_name");
                        info.id = dataObjInfo.getString("id");
                        info.videoGuid = dataObjInfo.getString("video_guid");
                        info.remark = dataObjInfo.getString("CharacterRemark");
                        info.audioFileName = dataObjInfo.getString("audiofilename");
                        info.face = dataObjInfo.getString("face");
                        info.time = dataObjInfo.getInt("time");
                        info.seekTime = dataObjInfo.getString("seektime");
                        info.type = dataObjInfo.getString("type");
                        info.path = dataObjInfo.getString("path");
                        // A JSON null comes back from getString as the text "null". In that case
                        // getInt is skipped and chapterNum keeps its default value of 0.
                        if (!dataObjInfo.getString("chapter_num").equals("null")){
                            info.chapterNum = dataObjInfo.getInt("chapter_num");
                        }

                        Log.i("uid", info.uid);
                        Log.i("photo", info.photo);
                        Log.i("audiofilename", info.audioFileName);
                        microPointInfoList.add(info);
                    }
                    // Sent once, after every element is parsed; the adapter is then built on the
                    // handler's thread, not in this callback.
                    handler.sendMessageUpdateData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String result) {
                // The error text passed to error() is shown as a short Toast.
                Toast.makeText(appContext, result, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    /**
     * Decodes the first frame of the media at url on a new thread, because retrieving a frame is
     * slow, and then posts the bitmap to the UI thread.
     */
    private void setFirstFrameDrawable(final String url, final ImageView iv){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(url, new HashMap<String, String>());
                final Bitmap firstFrame = mmr.getFrameAtTime();

                // When the fragment is detached, getActivity() returns null and the decoded frame
                // is dropped.
                if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv.setImageBitmap(firstFrame);
                        Log.i("playertest", "yunxingle");
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * An inner class, so getView reads the fragment's microPointInfoList, callBack and videoView
     * fields directly.
     */
    public class EvaluationPacketFinishedInfoAdapter extends BaseAdapter {

        private Context context;
        private List<MicroPointInfo> vodInfoList;
        private LayoutInflater layoutInflater;
        /**
         * showImage and isEditState are stored and exposed, but getView does not read them.
         */
        private boolean showImage;
        private ListView listView;
        private AsyncImageLoader asyncImageLoader;
        private boolean isEditState;

        public void setIsEditState(boolean isEditState) {
            this.isEditState = isEditState;
        }

        public boolean isEditState() {
            return this.isEditState;
        }

        public void setShowImage(boolean showImage) {
            this.showImage = showImage;
            notifyDataSetChanged();
        }

        public EvaluationPacketFinishedInfoAdapter(Context context, List<MicroPointInfo> vodInfoList, ListView listView){
            // Defaults showImage to true.
            this(context, vodInfoList, listView, true);
        }

        public EvaluationPacketFinishedInfoAdapter(Context context, List<MicroPointInfo> vodInfoList, ListView listView, boolean showImage){
            this.context = context;
            this.vodInfoList = vodInfoList;
            layoutInflater = LayoutInflater.from(context);
            asyncImageLoader = AsyncImageLoader.getInstance();
            this.listView = listView;
            this.showImage = showImage;
            this.isEditState = false;
        }

        @Override
        public int getCount() {
            return vodInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return vodInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates a row only when there is no recycled view, and caches its child views in
            // the tag so rebinding skips findViewById.
            if(view == null){
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.list_item_evaluation_packet_finished, viewGroup, false);
                viewHolder.thumb = (ImageView)view.findViewById(R.id.iv_thumb);
                viewHolder.full_name = (TextView)view.findViewById(R.id.tv_full_name);
                viewHolder.remark = (TextView)view.findViewById(R.id.tv_content);
                viewHolder.audio = (CheckBox)view.findViewById(R.id.cb_audio);
                viewHolder.image = (ImageView) view.findViewById(R.id.iv_image);
                viewHolder.time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.play = (CheckBox) view.findViewById(R.id.cb_play);
                viewHolder.videoView = (IjkVideoView) view.findViewById(R.id.videoView);

                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();
            }

            // The type decides which one of the four content widgets is visible. INVISIBLE, unlike
            // GONE, keeps the hidden widgets' space in the row.
            if (microPointInfoList.get(i).type.equals("audio")){
                viewHolder.image.setVisibility(View.INVISIBLE);
                viewHolder.remark.setVisibility(View.INVISIBLE);
                viewHolder.videoView.setVisibility(View.INVISIBLE);
                viewHolder.audio.setVisibility(View.VISIBLE);

                Log.i("haha", "jinru");
                String ip = SharedPrefsHelper.getPlatformIp(getActivity());
                String format = "http://%1$s/video/audio/%2$s";
                final String path = String.format(format, ip, microPointInfoList.get(i).audioFileName);
                final ViewHolder holder = viewHolder;
                viewHolder.audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checkbox stays disabled until startPlay returns on the worker
                        // thread, which stops the same row from starting another play while one is
                        // running.
                        holder.audio.setEnabled(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final AudioHelper audioHelper = new AudioHelper();
                                Log.i(TAG, "audio file path: " + path);
                                audioHelper.startPlay(path);
                                final FragmentActivity activity = getActivity();
                                // If the fragment has detached by then, the checkbox is never
                                // enabled again.
                                if (activity != null)
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.audio.setEnabled(true);
                                    }
                                });
                            }
                        }).start();

                    }
                });
            }else if (microPointInfoList.get(i).type.equals("text")){
                viewHolder.audio.setVisibility(View.INVISIBLE);
                viewHolder.image.setVisibility(View.INVISIBLE);
                viewHolder.videoView.setVisibility(View.INVISIBLE);
                viewHolder.remark.setVisibility(View.VISIBLE);
                viewHolder.remark.setText(microPointInfoList.get(i).remark);
            }else if (microPointInfoList.get(i).type.equals("image")){
                viewHolder.remark.setVisibility(View.INVISIBLE);
                viewHolder.audio.setVisibility(View.INVISIBLE);
                viewHolder.videoView.setVisibility(View.INVISIBLE);
                viewHolder.image.setVisibility(View.VISIBLE);
                // The server may send the literal text "null" for a missing path.
                if (microPointInfoList.get(i).path != null &&
                        !microPointInfoList.get(i).path.equals("null")){

                    String ip = SharedPrefsHelper.getPlatformIp(getActivity());
                    String format = "http://%1$s/video/resources_cover/studio/%2$s";
                    String url = String.format(format, ip, microPointInfoList.get(i).path);

                    // The tag combines the url, the list size and the position, so the load
                    // callback finds only an ImageView still bound to this row. Example: url U, 12
                    // entries, position 3 gives U + "image" + "12" + "3". A recycled view gets a
                    // new tag, so a late load for its old row finds no match.
                    final String tag = url + "image" + microPointInfoList.size() + i;
                    viewHolder.image.setTag(tag);
                    Drawable drawable = asyncImageLoader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String url) {
                            ImageView imageViewByTag = (ImageView) listView.findViewWithTag(tag);

                            if (imageViewByTag != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);
                            }
                        }
                    });
                    // The placeholder is set first and replaced straight away if the loader
                    // returns a drawable at once.
                    viewHolder.image.setImageResource(R.mipmap.icon_user_default);
                    if (drawable != null) {
                        viewHolder.image.setImageDrawable(drawable);
                    }
                }else {
                    // Clearing the tag stops a pending load for the view's previous row from
                    // finding this view.
                    viewHolder.image.setTag(null);
                    viewHolder.image.setImageResource(R.mipmap.icon_user_default);
                }
            }else if (microPointInfoList.get(i).type.equals("video")){
                viewHolder.remark.setVisibility(View.INVISIBLE);
                viewHolder.audio.setVisibility(View.INVISIBLE);
                viewHolder.image.setVisibility(View.INVISIBLE);
                viewHolder.videoView.setVisibility(View.VISIBLE);
            }

            viewHolder.full_name.setText(microPointInfoList.get(i).fullName);
            viewHolder.time.setText(microPointInfoList.get(i).seekTime);

            // The listener is set again on every bind so it captures the current position i rather
            // than the one the view was first made for.
            viewHolder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null) {
                        int chapterNum = microPointInfoList.get(i).chapterNum;
                        // The entry time is multiplied by 1000 before it is passed on, so 75
                        // becomes 75000.
                        int time = microPointInfoList.get(i).time * 1000;
                        callBack.toSeek(chapterNum, time);
                    }
                }
            });

            viewHolder.videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Reacts only to ACTION_DOWN. Returning false leaves the event to the view's
                    // own handling.
                    if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
                    // Any previous player is stopped and released first, even when it is the view
                    // being touched.
                    if (videoView != null) {
                        if (videoView.isPlaying()) videoView.stopPlayback();
                        Log.i("playertest", "videoView != null");
                        videoView.release(true);
                        videoView = null;
                    }
                    // Always true at this point, because the block above sets videoView to null.
                    if (videoView == null){
                        Log.i("playertest", "videoView == null");
                        String ip = SharedPrefsHelper.getPlatformIp(getActivity());
                        String format = "http://%1$s/video/%2$s";
                        // The stream url is the entry path under /video/ on the platform host.
                        String url = String.format(format, ip, microPointInfoList.get(i).path);
                        ((IjkVideoView) view).setVideoPath(url);
                        ((IjkVideoView) view).start();
                        Log.i("playertest", url);
                        // The touched view becomes the active player that the scroll listener and
                        // lifecycle methods release.
                        videoView = (IjkVideoView) view;
                    }


                    return false;
                }
            });

            // The thumbnail uses the same tag-and-callback scheme as the image branch, with
            // "evaluation" in the tag so it cannot match an image tag built from the same url.
            if (microPointInfoList.get(i).photo != null &&
                    !microPointInfoList.get(i).photo.equals("null")){

                String ip = SharedPrefsHelper.getPlatformIp(getActivity());
                String format = "http://%1$s/%2$s";
                String url = String.format(format, ip, microPointInfoList.get(i).photo);

                final String tag = url + "evaluation" + microPointInfoList.size() + i;
                viewHolder.thumb.setTag(tag);
                Drawable drawable = asyncImageLoader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String url) {
                        ImageView imageViewByTag = (ImageView) listView.findViewWithTag(tag);

                        if (imageViewByTag != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);
                        }
                    }
                });
                viewHolder.thumb.setImageResource(R.mipmap.icon_user_default);
                if (drawable != null){
                    viewHolder.thumb.setImageDrawable(drawable);
                }
            }else {
                viewHolder.thumb.setTag(null);
                viewHolder.thumb.setImageResource(R.mipmap.icon_user_default);
            }
            return view;
        }
    }

    /**
     * Holds a row's child views. It is static, so it keeps no reference to the fragment.
     */
    public static class ViewHolder{
        ImageView thumb;
        TextView full_name;
        TextView remark;
        ImageView image;
        CheckBox audio;
        TextView time;
        CheckBox play;
        IjkVideoView videoView;
    }

    private class MicroPointUserInfo{
        public String uid;
        public String fullName;
        public int count;
    }

    /**
     * One parsed entry. chapterNum stays 0 when the server sends null.
     */
    private class MicroPointInfo{
        public String uid;
        public String photo;
        public String fullName;
        public String id;
        public String videoGuid;
        public String remark;
        public String audioFileName;
        public String face;
        public String userId;
        public String seekTime;
        public int time;
        public String type;
        public String path;
        public int chapterNum;
    }

    /**
     * Turns the parse-complete signal into adapter setup on the handler's looper.
     */
    private class EvaluationPacketFinishedListHandler extends Handler{

        private static final int WHAT_BASE = 0x100;
        private static final int WHAT_UPDATE_DATA = WHAT_BASE + 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_UPDATE_DATA){
                // A new adapter is made on the application context for every update, sharing
                // microPointInfoList.
                adapter = new EvaluationPacketFinishedInfoAdapter(ResourcePlatformApplication.getApplication(), microPointInfoList, listView);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        public void sendMessageUpdateData(){
            // obtainMessage takes a Message from the pool with this handler already set as its
            // target.
            obtainMessage(WHAT_UPDATE_DATA).sendToTarget();
        }
    }

    /**
     * Implemented by the host to seek its own player. The time is in milliseconds.
     */
    public interface CallBack{
        void toSeek(int chapterNum, int time);
    }
}
