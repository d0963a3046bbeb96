/*
 * Loads a paged list from the platform's getCollection endpoint into a pull-to-refresh grid, and
 * lets the user open an item or, in edit state, toggle its selection. Pulling posts message 10 or
 * 11 to the handler, which starts an HttpPostThread. The thread parses the reply with parseData
 * and posts the outcome back as a numbered message. Message 15 appends the parsed rows and
 * advances page_id. page_id and page_count are shared between the handler and the request threads,
 * since parseData reads them off the main thread. Subclasses set fragmentRequestType in their
 * constructor, which picks the request type and the JSON fields read, and they supply GetSpeaker
 * and StartPlay.
 */
package com.belnetix.resourceplatform.center;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.belnetix.resourceplatform.BuildConfig;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.adapter.FavoriteAdapter;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.utils.HttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FavoriteBaseFragment extends Fragment {
    /**
     * Sent as the type parameter of every request and tested by parseData and GetImg; each
     * subclass constructor overwrites it before any request can start.
     */
    protected String fragmentRequestType = "V";
    protected List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Next page to ask for, starting at 1; pull-down resets it to 1.
     */
    protected int page_id = 1;
    /**
     * Page total from the last accepted reply; it stays 0 until then, which keeps parseData's
     * past-the-end check off.
     */
    protected int page_count;
    protected PullToRefreshGridView pullRefreshGridView;
    protected FavoriteAdapter adapter;
    /**
     * When true, a tap toggles the item's checked flag instead of opening it.
     */
    protected boolean isEditState;
    protected SharedPreferences sp;
    /** The application context, which the request threads use so that they outlive the screen. */
    protected Context appContext;
    public List<Map<String, Object>> getDataList() {
        return dataList;
    }
    public void setIsEditState(boolean isEdit) {
        isEditState=isEdit;
    }
    public boolean isEditState() {
        return isEditState;
    }
    public FavoriteAdapter GetAdapter() {
        return adapter;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages posted from request threads are handled there: codes 1 to 4 show a toast, 10 and 11
     * start loads, 12 stops the refresh indicator and 15 delivers rows.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply or the delayed message 12 can arrive after the fragment is detached, when
            // getActivity() would be null, so such messages are dropped.
            if (!isAdded()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_json, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_response, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getActivity().getApplicationContext(), R.string.list_all, Toast.LENGTH_SHORT).show();
                    break;
                case 10:    // 上拉刷新
                    // Pull-up asks for page_id, the next page not yet added; page_per_rows 0 keeps
                    // the thread's default of 10 rows.
                    sendHttpPost(page_id, 0);
                    break;
                case 11:    // 下拉刷新
                    // Old rows are dropped before the request so the reloaded first page does not
                    // append to them, and the selection of the dropped rows is cleared with them.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    FavoritesActivity.favoriteSelectCount = 0;
                    ((FavoritesActivity) getActivity()).UpdateCurrentDeleteCount();
                    page_id = 1;
                    sendHttpPost(page_id, 0);
                    break;
                case 12:
                    pullRefreshGridView.onRefreshComplete();
                    break;
                case 15:
                    // page_id advances only here, so a failed or empty load asks for the same page
                    // on the next pull-up. A reply for any other page than page_id (a load sent
                    // before a pull-down, or the same page twice) is dropped.
                    if (msg.arg1 != page_id) {
                        break;
                    }
                    // msg.obj is the list that parseData filled for this one request.
                    dataList.addAll((List<Map<String, Object>>) msg.obj);
                    adapter.notifyDataSetChanged();
                    page_id++;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the first request below, because HttpPostThread and parseData read appContext
        // from the request thread.
        appContext = getActivity().getApplicationContext();

        pullRefreshGridView.getRefreshableView().setSelector(android.R.color.transparent);

        // 初始化 listview
        pullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置自定义的 adapter
        adapter = new FavoriteAdapter(getActivity(), dataList,pullRefreshGridView);
        pullRefreshGridView.setAdapter(adapter);
        // Both pull directions only post a message, so every load starts from the handler.
        pullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                handler.obtainMessage(11).sendToTarget();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                handler.obtainMessage(10).sendToTarget();
            }
        });
        pullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (view != null) {
                    FavoriteAdapter.ViewHoder holder = (FavoriteAdapter.ViewHoder) view.getTag();
                    if(isEditState()){
                        // The checkbox state before the tap picks the direction: a checked item
                        // gets checked 0 and lowers the shared count, an unchecked item gets 1 and
                        // raises it.
                        boolean checkBoxState = holder.chBox.isChecked();
                        holder.viewData.put("checked",!checkBoxState?1:0);
                        if (checkBoxState) {
                            FavoritesActivity.favoriteSelectCount--;
                        } else {
                            FavoritesActivity.favoriteSelectCount++;
                        }
                        // favoriteSelectCount is a static field of FavoritesActivity, shared by
                        // every favorites fragment, and the activity is asked to redisplay it
                        // after each change.
                        final FavoritesActivity favoritesActivity = (FavoritesActivity) getActivity();
                        favoritesActivity.UpdateCurrentDeleteCount();
                    }else{
                        // Outside edit state, position indexes dataList, and the subclass opens
                        // that item.
                        StartPlay(position);
                    }
                }
            }
        });
        // The first page loads as soon as the grid is set up, through the same path as a pull-up.
        handler.obtainMessage(10).sendToTarget();
    }

    /**
     * Opens the item at position in dataList; each subclass starts its own player activity.
     */
    abstract protected void StartPlay(int position) ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_video, container, false);
        pullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pullRefreshGridView);
        // The grid shows this view whenever the adapter has no rows.
        pullRefreshGridView.setEmptyView(view.findViewById(R.id.emptyView));
        return view;
    }

    /**
     * Runs the request off the main thread and reports only through handler codes; parseData fills
     * a list of its own, which message 15 adds to dataList.
     */
    class HttpPostThread extends Thread {
        /**
         * The page this thread asks for, fixed when the thread is built, so its reply can be
         * matched against the fragment's page_id in message 15.
         */
        private int page_id;
        /**
         * Stays 10 unless the three-argument constructor is used.
         */
        private int rows_per_page = 10;
        private String type = "V";

        public HttpPostThread(int val_id, int val_per_page, String type) {
            page_id = val_id;
            rows_per_page = val_per_page;
            this.type = type;
        }

        public HttpPostThread(int val_id, String type) {
            page_id = val_id;
            this.type = type;
        }

        @Override
        public void run() {
            super.run();
            // Form-encoded body; for example, type V, page 2 and 10 rows give
            // type=V&page_id=2&rows_per_page=10.
            String param = "type=" + type + "&page_id=" + page_id + "&rows_per_page=" + rows_per_page;
            String url = getUrI();
            if (BuildConfig.DEBUG) {
                Log.d("etah_debug", "url=" + url + " param " + param);
            }
            Log.i("etah_debug", "url=" + url + " param " + param);
            String result = HttpRequest.sendPost(appContext, url, param);
            Log.i("FavoriteBaseFragment", result);

            if (BuildConfig.DEBUG) {
                if (type.equals("C")) {
                    Log.i("etah_debug", "vod post result length: " + result.length() + " \ncourse result content: " + result);
                } else {
                    Log.i("etah_debug", "vod post result length: " + result.length() + " \nresult content: " + result);
                }
            }

            // An empty body is reported as a network error (message 3), and nothing is parsed.
            if (result.isEmpty()) {
                handler.obtainMessage(3).sendToTarget();
                handler.sendEmptyMessageDelayed(12, 1000);
                return;
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            // parseData returns 1 when rows were parsed, 0 for bad JSON, -1 for a refused request
            // and -2 when there is nothing more to list; each code maps to one message below.
            int ret = parseData(result, rows);
            if (ret == -2) {
                handler.obtainMessage(4).sendToTarget();
            } else if (ret == -1) {
                handler.obtainMessage(2).sendToTarget();
            } else if (ret == 0) {
                handler.obtainMessage(1).sendToTarget();
            } else {
                // arg1 carries the requested page so that message 15 can drop replies for any
                // other page.
                handler.obtainMessage(15, page_id, 0, rows).sendToTarget();
            }
            // After any response the refresh indicator is stopped one second later.
            handler.sendEmptyMessageDelayed(12, 1000);
        }

        private String getUrI() {
            String serverIp = SharedPrefsHelper.getPlatformIp(appContext);
            String url = "";
            if (serverIp.isEmpty()) {
                return "";
            } else {
                url = "http://" + serverIp + "/lrvp/api/public/user/user/getCollection";
            }
            return url;
        }
    }

    /**
     * Each call starts a new thread, so quick repeated pulls can leave several requests in flight;
     * only the reply whose page matches page_id is kept. A page_per_rows of 0 or less keeps the
     * default row count.
     */
    private void sendHttpPost(int page_id, int page_per_rows) {
        if (page_per_rows <= 0) {
            new HttpPostThread(page_id, fragmentRequestType).start();
        } else {
            new HttpPostThread(page_id, page_per_rows, fragmentRequestType).start();
        }
    }

    /**
     * Builds the speaker line for one item; the subclasses return null when their field is
     * missing.
     */
    abstract protected String GetSpeaker(JSONObject jO_data1);

    //解析VOD／课程／微课数据
    protected int parseData(String result, List<Map<String, Object>> rows) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("ret");
            if (status != 1) {
                // Example: after a reply with pagesCount 3, page_id becomes 4 once page 3 is
                // added, so a refused request returns -2 and shows the list_all toast.
                if (page_id > page_count && page_count != 0) {
                    return -2;
                }
                // getString throws when des is absent, so a refusal without des ends in the catch
                // and returns 0.
                if (jsonObject.getString("des") != null) {
                    if (jsonObject.getString("des").equals("empty")) {
                        return -2;
                    }
                }
                return -1;
            }
            // page_count is refreshed on every accepted reply, for the check above on later
            // refusals.
            page_count = jsonObject.getJSONObject("data").getJSONObject("page").getInt("pagesCount");

            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("content");

            // Types V and K read the same fields; a type other than V, K or C adds no rows yet
            // still returns 1.
            if (fragmentRequestType.equals("V")||(fragmentRequestType.equals("K"))) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.get(i).toString();
                    JSONObject jO_data1 = new JSONObject(string);
                    String vedio_title = jO_data1.getString("name");
                    String guid = jO_data1.getString("guid");
                    String vedio_speaker = GetSpeaker(jO_data1);
                    // The pv text is info_pv, then the raw pv value, then play_count; for example,
                    // pv 12 gives info_pv + "12" + play_count.
                    String pv = appContext.getString(R.string.info_pv)
                            + new JSONObject(string).getString("pv") + appContext.getString(R.string.play_count);
                    String vedio_url = GetImg(jO_data1);

                    Map<String, Object> map = new HashMap<>();
                    map.put("image", vedio_url);
                    map.put("name", vedio_title);
                    map.put("speaker", vedio_speaker);
                    map.put("pv", pv);
                    map.put("guid", guid);
                    // Every row starts unchecked; the item click handler switches this value
                    // between 0 and 1.
                    map.put("checked",0);

                    rows.add(map);
                }
            } else if (fragmentRequestType.equals("C")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.get(i).toString();
                    JSONObject jO_data1 = new JSONObject(string);

                    String course_title = jO_data1.getString("name");
                    // Type C items carry their id in cguid, and it is stored under the same guid
                    // key that StartPlay reads.
                    String guid = jO_data1.getString("cguid");
                    String course_speaker = GetSpeaker(jO_data1);
                    String pv = appContext.getString(R.string.info_pv)
                            + new JSONObject(string).getString("pv") + appContext.getString(R.string.play_count);
                    String course_photo = GetImg(jO_data1);

                    Map<String, Object> map = new HashMap<>();
                    map.put("image", course_photo);
                    map.put("name", course_title);
                    map.put("speaker", course_speaker);
                    map.put("pv", pv);
                    map.put("guid", guid);
                    map.put("checked",0);
                    rows.add(map);
                }
            }

            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    protected String GetImg(final JSONObject jO_data) {
        String photo_url ;
        try {

            if (fragmentRequestType.equals("C")) {
                Object photo = (Object) jO_data.get("photo");
                if (photo.equals(null)) {
                    photo_url = null;
                } else {
                    String ip = SharedPrefsHelper.getPlatformIp(appContext);
                    photo_url = "http://" + ip + "/" + jO_data.getString("photo");
                }
            } else {
                Object thumb = (Object) jO_data.get("thumb");
                if (thumb.equals(null)) {
                    photo_url = null;
                } else {
                    String ip = SharedPrefsHelper.getPlatformIp(appContext);
                    photo_url = "http://" + ip + "/" + jO_data.getString("thumb");
                }
            }

            return photo_url;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
