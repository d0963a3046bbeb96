/*
 * Shows the user's own videos in a pull-to-refresh list loaded page by page from the platform
 * server, and lets the user select videos and delete them there. The first load and every pull
 * gesture post a message to the main-thread handler, which starts an HttpPostThread for page_id.
 * That thread parses the reply into its own list and posts the list back with its page number; the
 * handler appends it and advances page_id. Delete sends the checked rows' guids through a
 * DeleteVideoThread, and on success the handler drops the checked rows. The background threads
 * change no views or list rows themselves: they post result codes to the handler.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.BuildConfig;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.VideoBaseFragment;
import com.belnetix.resourceplatform.video.VodFragment;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;
import com.belnetix.resourceplatform.video.vod.adapter.VodItemAdapter;
import com.belnetix.utils.HttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoActivity extends Activity {
    /**
     * Backing list shared with the adapter, so each change here is followed by
     * adapter.notifyDataSetChanged(); rows are added and removed only in handler cases.
     */
    private List<VideoBaseFragment.VideoAdapterContent> vodInfoList = new ArrayList<>();
    private VodItemAdapter adapter;
    /**
     * Next page to request, starting at 1; the handler advances it only after appending a page
     * with the same number, and pull-down resets it to 1.
     */
    private int page_id = 1;
    /**
     * Total page count from the last parsed reply, written by the loading thread; it stays 0 until
     * a page has been parsed, and 0 turns off the "all loaded" check in parseData.
     */
    private int page_count;
    ImageView navi_back;
    private SharedPreferences sp = null;

    PullToRefreshListView listView;

    private CheckBox edit;
    private LinearLayout linearLayoutSelectToolBar;
    private TextView txtBtnSelectAll;
    private TextView txtBtnDelete;

    public static final int REQUEST_CODE_VOD_PLAY = 1;

    /**
     * One switch in the handler reads both these codes and the list codes below, so every value
     * must stay distinct.
     */
    public static final int HANDLER_MESSAGE_DELETE_FAVORITE_SUCCESS = 0;
    public static final int HANDLER_MESSAGE_ERROR_JSON = 100;
    public static final int HANDLER_MESSAGE_ERROR_RESPONSE = 101;
    public static final int HANDLER_MESSAGE_ERROR_NETWORK = 102;
    public static final int HANDLER_MESSAGE_JSON_EXCEPTION = 103;
    public static final int HANDLER_MESSAGE_DELETE_FAIL = 104;

    public static final int HANDLER_MESSAGE_UPDATE_DELETE_COUNT = 30;
    /**
     * Number of checked rows; being public and static, the value outlives this activity and is
     * shared by all of its instances.
     */
    public static int videoSelectCount = 0;

    // Messages of the list loading
    private static final int HANDLER_MESSAGE_LIST_PARSE_ERROR = 1;
    private static final int HANDLER_MESSAGE_LIST_RESPONSE_ERROR = 2;
    private static final int HANDLER_MESSAGE_LIST_NETWORK_ERROR = 3;
    private static final int HANDLER_MESSAGE_LIST_ALL = 4;
    private static final int HANDLER_MESSAGE_PULL_UP = 10;
    private static final int HANDLER_MESSAGE_PULL_DOWN = 11;
    private static final int HANDLER_MESSAGE_REFRESH_COMPLETE = 12;
    private static final int HANDLER_MESSAGE_LIST_CHANGE = 15;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, so
     * every case runs on the main thread and may touch views and vodInfoList.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MESSAGE_PULL_UP:
                    // page_id always names the first page not yet appended, so a pull-up asks for
                    // it; a failed or empty reply leaves it unchanged and the next pull-up asks
                    // again.
                    sendHttpPost(page_id, 0);
                    break;
                case HANDLER_MESSAGE_PULL_DOWN:
                    // Clearing the rows also clears every selection, so the count goes back to 0
                    // before page 1 is requested again.
                    vodInfoList.clear();
                    adapter.notifyDataSetChanged();
                    videoSelectCount = 0;
                    UpdateCurrentDeleteCount();
                    page_id = 1;
                    sendHttpPost(page_id, 0);
                    break;
                case HANDLER_MESSAGE_REFRESH_COMPLETE:
                    listView.onRefreshComplete();
                    break;
                case HANDLER_MESSAGE_LIST_CHANGE:
                    // A page other than page_id (a load sent before a pull-down, or the same page
                    // twice) is dropped.
                    if (msg.arg1 != page_id) {
                        break;
                    }
                    List<VideoBaseFragment.VideoAdapterContent> vodInfoListTmp = (List<VideoBaseFragment.VideoAdapterContent>) msg.obj;
                    for (int i = 0; i < vodInfoListTmp.size(); i++) {
                        vodInfoList.add(vodInfoListTmp.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    // Advancing only after a matching page arrives lets the arg1 check above drop
                    // a second reply for the same page: two pull-ups on page 2 both send 2, the
                    // first reply makes page_id 3, and the second is then ignored.
                    page_id++;
                    break;
                case HANDLER_MESSAGE_LIST_ALL:
                    Toast.makeText(getApplicationContext(), R.string.list_all, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_JSON_EXCEPTION:
                case HANDLER_MESSAGE_LIST_PARSE_ERROR:
                case HANDLER_MESSAGE_ERROR_JSON:
                    Toast.makeText(getApplicationContext(), R.string.error_json, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_LIST_RESPONSE_ERROR:
                case HANDLER_MESSAGE_ERROR_RESPONSE:
                    Toast.makeText(getApplicationContext(), R.string.error_response, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_LIST_NETWORK_ERROR:
                case HANDLER_MESSAGE_ERROR_NETWORK:
                    Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_DELETE_FAIL:
                    Toast.makeText(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MESSAGE_UPDATE_DELETE_COUNT:

                    // With a count above 0 the delete button shows its label and the count in
                    // parentheses in green, for example the label followed by "(3)"; with 0 it
                    // shows the plain label in grey.
                    if (videoSelectCount > 0) {
                        txtBtnDelete.setText(String.format("%s(%d)", getResources().getString(R.string.delete), videoSelectCount));
                        txtBtnDelete.setTextColor(getResources().getColor(R.color.color_green));
                    } else {
                        txtBtnDelete.setText(R.string.delete);
                        txtBtnDelete.setTextColor(getResources().getColor(R.color.color_grey));
                    }
                    // The select-all button offers to cancel only when every row is checked; an
                    // empty list with a count of 0 also meets this test.
                    if (vodInfoList.size() == videoSelectCount) {
                        txtBtnSelectAll.setText(R.string.cancel_select_all);
                    } else {
                        txtBtnSelectAll.setText(R.string.select_all);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case HANDLER_MESSAGE_DELETE_FAVORITE_SUCCESS:
                    {
                        // After a removal the next row moves into slot i, so i is stepped back to
                        // check that slot again: for [A✓, B✓, C], A goes at 0, i returns to 0, and
                        // B is removed next.
                        for (int i = 0; i < vodInfoList.size(); i++) {
                            if (vodInfoList.get(i).checked) {
                                vodInfoList.remove(i);
                                i--;
                            }
                        }
                        Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        videoSelectCount = 0;
                        // No notifyDataSetChanged is called above because the posted update-count
                        // message calls it after it refreshes the toolbar.
                        UpdateCurrentDeleteCount();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The empty view is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.emptyView));

        navi_back = (ImageView) findViewById(R.id.navi_back);
        navi_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edit = (CheckBox) findViewById(R.id.edit);
        linearLayoutSelectToolBar = (LinearLayout) findViewById(R.id.linearLayoutSelectToolBar);

        txtBtnSelectAll = (TextView) findViewById(R.id.txtBtnSelectAll);
        txtBtnDelete = (TextView) findViewById(R.id.txtBtnDelete);

        adapter = new VodItemAdapter(this, vodInfoList, listView);
        listView.setAdapter(adapter);

        // BOTH turns on both gestures: pulling down reloads from page 1, and pulling up loads the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler.obtainMessage(HANDLER_MESSAGE_PULL_DOWN).sendToTarget();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler.obtainMessage(HANDLER_MESSAGE_PULL_UP).sendToTarget();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of vodInfoList indexes, so position 1 is the first
                // video.
                String guid = vodInfoList.get(position - 1).guid;
                VodPlayerActivity.start(getApplication(), guid);
            }
        });
        txtBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles selection: if all rows are checked it clears them, otherwise it checks
                // them all; for example, 5 rows with 2 checked become 5 checked with a count of 5.
                if (vodInfoList.size() == videoSelectCount) {
                    videoSelectCount = 0;
                } else {
                    videoSelectCount = vodInfoList.size();
                }

                if (videoSelectCount > 0) {
                    txtBtnDelete.setText(String.format("%s(%d)", getResources().getString(R.string.delete), videoSelectCount));
                    txtBtnDelete.setTextColor(getResources().getColor(R.color.color_green));
                } else {
                    txtBtnDelete.setText(R.string.delete);
                    txtBtnDelete.setTextColor(getResources().getColor(R.color.color_grey));
                }

                if (vodInfoList.size() == videoSelectCount) {
                    txtBtnSelectAll.setText(R.string.cancel_select_all);
                    for (int i = 0; i < vodInfoList.size(); i++) {
                        vodInfoList.get(i).checked = true;
                    }
                } else {
                    txtBtnSelectAll.setText(R.string.select_all);
                    for (int i = 0; i < vodInfoList.size(); i++) {
                        vodInfoList.get(i).checked = false;
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        txtBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma list such as "g1,g2,"; the DeleteVideoThread constructor strips
                // the trailing comma.
                if (videoSelectCount > 0) {
                    String deleteVideoList = "";
                    for (int i = 0; i < vodInfoList.size(); i++) {
                        if (vodInfoList.get(i).checked) {
                            deleteVideoList += vodInfoList.get(i).guid + ",";
                        }
                    }
                    // The request is skipped when no row is actually checked, even if the counter
                    // is above 0.
                    if (!deleteVideoList.equals("")) {
                        new DeleteVideoThread(deleteVideoList).start();
                    }
                }
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            boolean editChecked = edit.isChecked();
            // Edit mode is switched only when there are rows to edit.
            if (vodInfoList.size() > 0) {
                if (editChecked) {
                    adapter.setIsEditState(true);
                    linearLayoutSelectToolBar.setVisibility(View.VISIBLE);
                    edit.setText(R.string.cancel);
                } else {
                    adapter.setIsEditState(false);
                    linearLayoutSelectToolBar.setVisibility(View.GONE);
                    edit.setText(R.string.edit);
                }
                adapter.notifyDataSetChanged();
            }
            }
        });

        // The first load goes through the same pull-up path, asking for page 1.
        handler.obtainMessage(HANDLER_MESSAGE_PULL_UP).sendToTarget();
    }

    /**
     * Posts to the handler rather than changing views directly, so any thread may call it; the
     * handler case also refreshes the adapter.
     */
    public void UpdateCurrentDeleteCount() {
        handler.obtainMessage(HANDLER_MESSAGE_UPDATE_DELETE_COUNT).sendToTarget();
    }

    /**
     * A row_data of 0 or less keeps the thread's default of 10 rows per page; every call in this
     * class passes 0.
     */
    private void sendHttpPost(int page_id, int row_data) {
        if(row_data<=0){
            HttpPostThread httpPostThread = new HttpPostThread(page_id);
            httpPostThread.start();
        }else{
            HttpPostThread httpPostThread = new HttpPostThread(page_id,row_data);
            httpPostThread.start();
        }
    }

    class DeleteVideoThread extends Thread {
        private String guidlist;

        public DeleteVideoThread(String guidlist) {
            this.guidlist = guidlist;
            // Drops the final separator, so "a,b," is sent as "a,b".
            if (this.guidlist.endsWith(",")) {
                this.guidlist = guidlist.substring(0, guidlist.length() - 1);
            }
        }

        @Override
        public void run() {
            super.run();
            // getUrI returns an empty URL when no platform IP is stored.
            String Url = getUrI();
            String param = "guid=" + guidlist;
            System.out.println("param:" + param);
            System.out.println("url:" + Url);
            final String result = HttpRequest.sendPost(getApplicationContext(), Url, param);
            Log.i("delete_video", result);
            // An empty reply is shown as a network error.
            if (result.isEmpty()) {
                handler.obtainMessage(HANDLER_MESSAGE_ERROR_NETWORK).sendToTarget();
            } else {
                // 1 means success, -1 means the server's ret was not 1, and 0 means the reply was
                // not valid JSON or had no "ret". The handler shows the 0 result as a JSON
                // error.
                int ret = parseData(result);
                if (ret == -1) {
                    handler.obtainMessage(HANDLER_MESSAGE_DELETE_FAIL).sendToTarget();
                } else if (ret == 0) {
                    handler.obtainMessage(HANDLER_MESSAGE_JSON_EXCEPTION).sendToTarget();
                } else {
                    handler.obtainMessage(HANDLER_MESSAGE_DELETE_FAVORITE_SUCCESS).sendToTarget();
                }
            }
        }

        private int parseData(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int retVal = jsonObject.getInt("ret");
                if(retVal != 1) {
                    return -1;
                }
                else {
                    return 1;
                }
            } catch (JSONException e) {
            }
            return 0;
        }

        private String getUrI() {
            sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
            if (ip.isEmpty()) {
                return "";
            } else {
                // The delete endpoint is built on the stored platform host.
                return "http://" + ip + "/lrvp/api/public/video/video/delVideo";
            }
        }
    }

    /**
     * Fetches one page of the video list into its own vodInfoListTmp and reports the outcome to the
     * handler, which gets that list with the page.
     */
    class HttpPostThread extends Thread {
        /**
         * Each thread fills its own list, so overlapping loads never share rows; the whole list is
         * handed to the handler as msg.obj.
         */
        private final List<VideoBaseFragment.VideoAdapterContent> vodInfoListTmp = new ArrayList<>();
        private int page_id;
        /**
         * The default page size, which the one-argument constructor keeps.
         */
        private int rows_per_page = 10;

        public HttpPostThread(int page_id) {
            this.page_id = page_id;
        }

        public HttpPostThread(int page_id, int rows_per_page) {
            this.page_id = page_id;
            this.rows_per_page = rows_per_page;
        }

        @Override
        public void run() {
            super.run();
            String Url = getUrI();
            String token = getUid();
            // For page 2 the body is "&order_date=1&page_id=2&rows_per_page=10", plus "&uid=" and
            // the user id when one is stored.
            String param = "&order_date=1";
            param = param + "&page_id=" + page_id + "&rows_per_page=" + rows_per_page;
            if (token != null)
                param = param + "&uid=" + token;
            if (BuildConfig.DEBUG) {
                Log.d("etah_debug", "param " + param);
            }
            final String result = HttpRequest.sendPost(getApplicationContext(), Url, param);
            if (BuildConfig.DEBUG) {
                Log.i("etah_debug", "vod post result length: " + result.length() + " \nresult content: " + result);
            }
            if (result.isEmpty()) {
                handler.obtainMessage(HANDLER_MESSAGE_LIST_NETWORK_ERROR).sendToTarget();
            } else {
                // Codes from parseData: 1 is a parsed page, -2 means nothing more to load, -1 is a
                // rejected request, and 0 is a reply that could not be parsed.
                int ret = parseData(result);
                if (ret == -2) {
                    handler.obtainMessage(HANDLER_MESSAGE_LIST_ALL).sendToTarget();
                } else if (ret == -1) {
                    handler.obtainMessage(HANDLER_MESSAGE_LIST_RESPONSE_ERROR).sendToTarget();
                } else if (ret == 0) {
                    handler.obtainMessage(HANDLER_MESSAGE_LIST_PARSE_ERROR).sendToTarget();
                } else {
                    // The page number goes in arg1 so the handler can drop a reply for a page it
                    // no longer wants.
                    handler.obtainMessage(HANDLER_MESSAGE_LIST_CHANGE, page_id, 0, vodInfoListTmp).sendToTarget();
                }
            }
            // Sent after every outcome, with a one-second delay, so the refresh indicator always
            // stops.
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_COMPLETE, 1000);
        }

        /**
         * Fills vodInfoListTmp and sets page_count only when ret is 1 and data is not null.
         */
        private int parseData(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int retVal = jsonObject.getInt("ret");
                if (retVal != 1) {
                    // With page_count 3, a rejected request for page 4 counts as the end of the
                    // list (-2); before any page is known, page_count is 0 and a rejection is -1.
                    if ((page_id > page_count) && page_count != 0) {
                        return -2;
                    }
                    return -1;
                } else {
                    // org.json's getString turns a JSON null into the text "null", so a null data
                    // field reads as "no more pages" (-2).
                    if(!jsonObject.getString("data").equals("null")){
                        JSONObject pages = jsonObject.getJSONObject("data");
                        pages = pages.getJSONObject("page");
                        // The total is stored in the activity field, where later loading threads
                        // read it in the check above.
                        page_count = pages.getInt("pagesCount");

                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Each array element is turned back into JSON text for
                            // VodFragment.createVideoAdapterContent, and elements it returns null
                            // for are skipped.
                            String value = jsonArray.get(i).toString();
                            VideoBaseFragment.VideoAdapterContent videoAdapterContent = VodFragment.createVideoAdapterContent(value);
                            if(videoAdapterContent!=null){
                                if(videoAdapterContent.thumb!=null){
                                    String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
                                    videoAdapterContent.thumb = "http://"+ip+"/"+videoAdapterContent.thumb;
                                }
                                vodInfoListTmp.add(videoAdapterContent);
                            }
                        }
                        return 1;
                    }else{
                        return -2;
                    }

                }
            } catch (JSONException e) {
            }
            return 0;
        }

        private String getUrI() {
            String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
            if (ip.isEmpty()) {
                return "";
            } else {
                return "http://" + ip + "/lrvp/api/public/video/video/getList";
            }
        }

        private String getUid() {
            String uid = SharedPrefsHelper.getUserId(getApplicationContext());
            // An empty user id becomes null, so the uid parameter is left out of the request.
            if (uid.isEmpty()) {
                return null;
            } else {
                return uid;
            }
        }
    }
}
