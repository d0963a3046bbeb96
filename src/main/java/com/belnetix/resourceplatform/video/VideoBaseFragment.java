/*
 * Shows a paged list of videos that can be sorted, searched and narrowed by a two-level
 * classification, leaving the server address, the item parsing, the adapter and the title to
 * subclasses. Each page is fetched by a background HttpPostThread, which parses the JSON reply
 * into contentInfoListTmp while holding the fragment's lock and then posts message 15 to the
 * handler. The handler copies those items into contentInfoList and asks the subclass to refresh.
 * Sort changes, classification picks and filter broadcasts all post message 11, which restarts
 * loading from page 1. loadGen is bumped on each restart, and replies from requests sent before it
 * are dropped.
 */
package com.belnetix.resourceplatform.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.ui.VideoFragment;
import com.belnetix.resourceplatform.video.adapter.SecondClassifyAdapter;
import com.belnetix.resourceplatform.video.filter.FilterApi;
import com.belnetix.resourceplatform.video.search.SearchActivity;
import com.belnetix.utils.CommonMethod;
import com.belnetix.utils.HttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement setShowImage and getTitle and should override getUrI and
 * getVideoAdapterContent. With the base getVideoAdapterContent, which returns null, every parsed
 * item is skipped and the list stays empty.
 */
public abstract class VideoBaseFragment extends Fragment {
    protected PullToRefreshListView listView;
    private TextView tv_title,tv_cancel_search;
    private RadioGroup rg_sort;
    private RadioButton rb_newest, rb_hottest;
    private AutoCompleteTextView edt_search;
    private RelativeLayout relativeLayout, relativeLayout_search;
    public RelativeLayout ll_listview;
    protected String TAG = VideoBaseFragment.class.getSimpleName();
    private ImageView ivBack, ivBackSearch;
    private Intent intent;
    private LinearLayout ll_root;
    /**
     * contentInfoList is what the list shows and is changed on the handler's thread.
     * contentInfoListTmp is refilled by a worker in parseData and copied into contentInfoList
     * under the fragment lock in message 15.
     */
    protected List<VideoAdapterContent> contentInfoList = new ArrayList<>();
    protected List<VideoAdapterContent> contentInfoListTmp = new ArrayList<>();
    /**
     * Holds the number of the last page that loaded, where 0 means none yet. HttpPostThread adds
     * 1, so sendHttpPost(currentPage, 0) always asks for the next page: from 0 it requests page 1,
     * a success sets this to 1, and the next message 10 requests page 2.
     */
    private int currentPage = 0;
    /**
     * pagesCount from the last successful reply, and 0 while unknown. parseData uses it to tell a
     * request past the last page (-2) from any other server failure (-1).
     */
    private int page_count;

    protected boolean showImage;
    private String keyWord;
    private FilterVideoReceiver mReceiver;
    /**
     * Chooses which address getUrI returns. It is always set together with filterParam.
     */
    private boolean useFilter;
    /** Counts the reloads; a reply to a request sent before the latest one is dropped. */
    private int loadGen;
    /**
     * A ready-made "key=value" pair appended to the request. It is set by selectSecondClassify or
     * the filter broadcast and emptied by reloadData. Workers read it when they run, not when they
     * are created.
     */
    private String filterParam;
    private RelativeLayout layoutClassify;
    /**
     * Stays null until classification data has arrived, so taps on txtClassify do nothing before
     * then.
     */
    protected PopupWindow classifyWindow;
    /**
     * Backing list of secondClassifyAdapter, which holds this same instance, so it is only ever
     * changed in place. After updateSecondClassify it always starts with "all" and ends with "no
     * classification".
     */
    private List<SecondClassifyAdapter.ViewContent> secondClassifyList = new ArrayList<>();
    private SecondClassifyAdapter secondClassifyAdapter;
    private TextView txtClassifyInfo, txtClassify;
    private ListView listViewClassification;
    private Spinner spinnerDisplay;
    private TextView tvVideoFilter;
    /**
     * Width in pixels, captured in onActivityCreated before readClassifyInfo builds the popup,
     * which wraps its labels against it.
     */
    private int screenWidth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //列表是否显示图片
        showImage = SharedPrefsHelper.isListShowImage(getContext().getApplicationContext());
    }

    /**
     * Any result, whatever its request or result code, sends the parent back to the video home
     * page; the parent fragment must be a VideoFragment. SearchActivity is started with request
     * code 10 from the search back arrow.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //返回视频首页
        super.onActivityResult(requestCode, resultCode, data);
        ((VideoFragment) getParentFragment()).switchVideoHomePageFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so every view field is already assigned here.
        super.onActivityCreated(savedInstanceState);
        screenWidth = getScreenWidth();
        // The listener is attached only after onCreateView has checked rb_newest, so that initial
        // check does not post message 11.
        rg_sort.setOnCheckedChangeListener(mListener);
        initListView();
        this.intent=getActivity().getIntent();
        // The keyword comes from the hosting activity's intent. When it is present, the normal
        // header is swapped for the search header; HttpPostThread reads the same extra again for
        // each request.
        keyWord=intent.getStringExtra("keyword");
        if(keyWord!=null){
            relativeLayout.setVisibility(View.GONE);
            relativeLayout_search.setVisibility(View.VISIBLE);
            edt_search.setText(keyWord);
        }
        mReceiver = new FilterVideoReceiver();
        // Both this receiver and the classification listener are removed in onDestroy.
        getActivity().registerReceiver(mReceiver, new IntentFilter("com.belnetix.resourceplatform.intent.action.FILTER"));
        ResourcePlatformApplication.getApplication().registerClassifyChangeListener(onClassifyChangeListener);
        // Starts the first load. With classification data it selects "all", which posts message
        // 11; without it, message 10 loads page 1 with no filter.
        readClassifyInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_category, container, false);
        //初始化控件
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.emptyView));
        rg_sort = (RadioGroup) view.findViewById(R.id.rg_sort);
        rb_newest = (RadioButton) view.findViewById(R.id.rb_newest);
        rb_hottest = (RadioButton) view.findViewById(R.id.rb_hottest);
        // Newest is checked by default, so the first request carries order_date=1.
        rb_newest.setChecked(true);
        //搜索
        edt_search = (AutoCompleteTextView) view.findViewById(R.id.editSearch);
        ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).filterLayout.getVisibility();
            }
        });
        ll_listview = (RelativeLayout) view.findViewById(R.id.ll_listview);

        // The title comes from the subclass.
        tv_title.setText(getTitle());
        txtClassifyInfo = (TextView) view.findViewById(R.id.txtClassification);
        txtClassify = (TextView) view.findViewById(R.id.txtClassify);
        txtClassify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == classifyWindow) {
                    return;
                }
                if (classifyWindow.isShowing()) {
                    classifyWindow.dismiss();
                } else {
                    // The popup opens directly under the classification bar.
                    classifyWindow.showAsDropDown(layoutClassify);
                }
            }
        });
        spinnerDisplay = (Spinner) view.findViewById(R.id.spinnerDisplay);
        String[] modeArray = getResources().getStringArray(R.array.display_mode);
        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_contract_spinner, modeArray);
        spinnerDisplay.setAdapter(areaAdapter);
        // Entry 0 of the display_mode array means the list shows images and entry 1 means it does
        // not.
        spinnerDisplay.setSelection(showImage ? 0 : 1);

        spinnerDisplay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is saved to preferences before the subclass is told, so it also
                // applies the next time onCreate runs.
                showImage = position == 0;

                SharedPrefsHelper.setListShowImage(getContext().getApplicationContext(), showImage);
                setShowImage(showImage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listViewClassification = (ListView) view.findViewById(R.id.listViewClassification);
        // The adapter shares secondClassifyList, which is why updateSecondClassify and
        // selectSecondClassify refill that list rather than replace it.
        secondClassifyAdapter = new SecondClassifyAdapter(secondClassifyList, getContext().getApplicationContext());
        listViewClassification.setAdapter(secondClassifyAdapter);
        listViewClassification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row rebuilds filterParam and reloads from page 1.
                selectSecondClassify(position);
            }
        });

        layoutClassify = (RelativeLayout) view.findViewById(R.id.layoutClassify);
        ivBack = (ImageView) view.findViewById(R.id.navi_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow first closes MainActivity's filter panel when it is open.
                // Otherwise it clears the saved filter preferences and the classify fragment and
                // returns to the video home page.
                if (((MainActivity) getActivity()).filterLayout.getVisibility()==View.VISIBLE){
                    (((MainActivity) getActivity())).filterLayout.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).filterLayout.setAnimation(AnimationUtils.makeOutAnimation(getActivity(),true));
                }else{
                    //清空筛选
                    ((MainActivity) getActivity()).getEditor().clear().commit();
                    if (((MainActivity) getActivity()).newClassifyFragment != null) {
                        ((MainActivity) getActivity()).newClassifyFragment.clear();
                    }
                    //跳转视频首页。
                    ((VideoFragment) getParentFragment()).switchVideoHomePageFragment();
                }
            }
        });
        //返回搜索界面
        ivBackSearch = (ImageView) view.findViewById(R.id.navi_back_search);
        ivBackSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent=new Intent(getActivity(),SearchActivity.class);
                // Request code 10; onActivityResult sends the user to the home page when
                // SearchActivity returns.
                startActivityForResult(intent, 10);
            }
        });
        //取消搜索返回首页
        tv_cancel_search=(TextView)view.findViewById(R.id.tv_cancel_search);
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling a search starts MainActivity again and finishes the current activity.
                intent=new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        //跳转到搜索界面
        edt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent=new Intent(getActivity(),SearchActivity.class);
                // Non-empty search text is passed on so SearchActivity opens with it.
                if(edt_search.getText().toString()!=null&&!edt_search.getText().toString().isEmpty()){
                    intent.putExtra("keyword",edt_search.getText().toString());
                }
                startActivity(intent);
            }
        });
        tvVideoFilter = (TextView) view.findViewById(R.id.tvVideoFilter);
        tvVideoFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.showSlidingMenu();
            }
        });
        // Both headers are looked up here and switched in onActivityCreated when a keyword is
        // present.
        relativeLayout=(RelativeLayout)view.findViewById(R.id.relativeLayout);
        relativeLayout_search=(RelativeLayout)view.findViewById(R.id.relativeLayout_search);
        return view;
    }

    /**
     * Reads the default display's width in pixels through WindowManager.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);


        wm.getDefaultDisplay().getMetrics(dm);


        return dm.widthPixels;
    }

    /**
     * Builds one popup section per top-level type: a name, a confirm button and a table of its
     * second-level names. Confirming dismisses the popup, loads that type's children into the side
     * list and selects "all", which reloads. Then it stores the type id in txtClassifyInfo's tag,
     * which later picks use as the filter key, and saves it. Selecting position 0 reads no tag, so
     * setting the tag afterwards is enough.
     */
    private void initClassifyWindow(final FilterApi classification) {
        LayoutInflater titleInflater = LayoutInflater.from(getContext());

        View pupwindow = titleInflater.inflate(R.layout.view_classify_root, null);
        LinearLayout layout = (LinearLayout) pupwindow.findViewById(R.id.layout);
        for (int i = 0; i < classification.getClassifyType().size(); i++) {
            final FilterApi.ClassifyType classifyType = classification.getClassifyType().get(i);
            View view = titleInflater.inflate(R.layout.view_classify, layout, false);
            TextView txtType = (TextView) view.findViewById(R.id.txtType);
            txtType.setText(classifyType.getName());

            TextView txtConfirm = (TextView) view.findViewById(R.id.txtConfirm);
            txtConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classifyWindow.dismiss();
                    updateSecondClassify(classification.getReClassifyType().get(classifyType.getId()));
                    selectSecondClassify(0);
                    txtClassifyInfo.setText(classifyType.getName());
                    txtClassifyInfo.setTag(classifyType.getId());

                    SharedPrefsHelper.setClassify(getContext(), classifyType.getId());
                }
            });

            final TableLayout tableLayout = (TableLayout) view.findViewById(R.id.tableLayout);
            // width is the space left in the current row. Each label uses its text width plus
            // 20dp. If adding a label would leave less than 40dp, a new row starts. With 1080px,
            // 20dp as 60px, 40dp as 120px and 300px labels: 720 is left after the first, 360 after
            // the second, and the third starts a new row that leaves 720.
            float width = screenWidth;
            TableRow rowLayout = new TableRow(getContext());
            tableLayout.addView(rowLayout);
            List<FilterApi.ClassifyType> list = classification.getReClassifyType().get(classifyType.getId());
            // A type without second-level entries skips the addView at the end of the loop, so it
            // never appears in the popup.
            if (null == list) {
                continue;
            }
            for (int j = 0; j < list.size(); j++) {
                TextView txtClassify = new TextView(getContext());
                txtClassify.setText(list.get(j).getName());
                txtClassify.setTextColor(getResources().getColor(R.color.grey));
                txtClassify.setTextSize(12);
                txtClassify.setPadding(10, 10, 10, 10);
                Paint paint = txtClassify.getPaint();
                float strWidth = paint.measureText(list.get(j).getName());
                if (width - strWidth < CommonMethod.dip2px(getContext(), 40)) {
                    width = (int) (screenWidth - (CommonMethod.dip2px(getContext(), 20) + strWidth));
                    rowLayout = new TableRow(getContext());
                    tableLayout.addView(rowLayout);
                    rowLayout.addView(txtClassify);
                } else {
                    rowLayout.addView(txtClassify);
                    width = (int) (width - (CommonMethod.dip2px(getContext(), 20) + strWidth));
                }
            }
            layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The popup is full width and wraps its height. Being outside-touchable and focusable,
        // with a background drawable set, it can be dismissed by touching outside it.
        classifyWindow = new PopupWindow(pupwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        classifyWindow.setOutsideTouchable(true);
        classifyWindow.setFocusable(true);
        classifyWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Runs in onActivityCreated and again for message 31 whenever the application reports new
     * classification data, rebuilding the popup each time. It holds the same fragment lock as the
     * workers.
     */
    private synchronized void readClassifyInfo() {
        FilterApi classification = ResourcePlatformApplication.getApplication().getClassifyInfo();
        if (null != classification) {
            updateClassification(classification);
            // An unknown saved id falls back to index 0. The size check covers an empty type list,
            // which leads to message 10 instead.
            int index = getClassifyIndex(SharedPrefsHelper.getClassify(getContext()));
            if (classification.getClassifyType().size() > index) {
                String title = classification.getClassifyType().get(index).getName();
                String id = classification.getClassifyType().get(index).getId();
                txtClassifyInfo.setText(title);
                txtClassifyInfo.setTag(id);

                updateSecondClassify(classification.getReClassifyType().get(id));
                selectSecondClassify(0);
                return;
            }
        }
        // With no usable classification, this loads the next page with the current filter.
        handler.obtainMessage(10).sendToTarget();
    }

    /**
     * Finds the position of the saved type id among the top-level types. An empty id is treated as
     * "edu_subject". It returns 0 when there is no data or no match.
     */
    private int getClassifyIndex(String classifyId) {
        FilterApi classification = ResourcePlatformApplication.getApplication().getClassifyInfo();
        if (classification == null) {
            return 0;
        }

        if (classifyId.isEmpty()) {
            classifyId = "edu_subject";
        }
        System.out.println("classifyId:" + classifyId);
        for (int i = 0; i < classification.getClassifyType().size(); i++) {
            FilterApi.ClassifyType classifyType = classification.getClassifyType().get(i);
            System.out.println("id:" + classifyType.getId());
            if (classifyId.equals(classifyType.getId())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onActivityCreated.
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
        ResourcePlatformApplication.getApplication().unregisterClassifyChangeListner(onClassifyChangeListener);
    }

    //初始化
    protected void initListView() {
    }

    //初始化
    protected void initAdapter() {
    }

    //更新
    protected void notifyDataSetChanged() {
    }

    /**
     * Called when the display spinner changes, after the choice is saved.
     */
    protected abstract void setShowImage(boolean showImage);

    /**
     * A null argument leaves any existing popup in place.
     */
    private void updateClassification(FilterApi classification) {
        if (null != classification) {
            initClassifyWindow(classification);
        }
    }

    /**
     * Rebuilds the side list as "all", the given entries and then "no classification". Both added
     * entries have a null id, and a null list leaves only those two. On API 19 and lower, names go
     * through CommonMethod.ToSBC. No row is checked until selectSecondClassify runs.
     */
    private void updateSecondClassify(List<FilterApi.ClassifyType> list) {
        boolean useOriginText = (Build.VERSION.SDK_INT > 19);

        List<SecondClassifyAdapter.ViewContent> tmpList = new ArrayList<>();
        if (null != list) {
            for (FilterApi.ClassifyType classifyType : list) {
                String text;
                if (useOriginText) {
                    text = classifyType.getName();
                } else {
                    text = CommonMethod.ToSBC(classifyType.getName());
                }
                tmpList.add(new SecondClassifyAdapter.ViewContent(
                        text, classifyType.getId(), false));
            }
        }
        tmpList.add(0, new SecondClassifyAdapter.ViewContent(getString(R.string.all), null, false));
        tmpList.add(tmpList.size(), new SecondClassifyAdapter.ViewContent(getString(R.string.no_classification), null, false));
        secondClassifyList.clear();
        secondClassifyList.addAll(tmpList);
        secondClassifyAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the filter by position. The last row becomes "<typeId>=0". Row 0 clears the filter. Any
     * other row becomes "<typeId>=<childId>", so a tag of edu_subject with child id 7 gives
     * "edu_subject=7". With no tag set, the filter stays empty. It then posts message 11 and marks
     * the chosen row.
     */
    private void selectSecondClassify(int position) {
        if (position < 0) {
            return;
        }

        String classifyId = secondClassifyList.get(position).id;
        filterParam = "";
        useFilter = false;
        if (position == secondClassifyList.size() - 1) {
            if (null != txtClassifyInfo.getTag()) {
                useFilter = true;
                filterParam = txtClassifyInfo.getTag().toString() + "=0";
            }
        } else if (position == 0) {
            useFilter = false;
            filterParam = "";
        } else {
            if (null != classifyId && null != txtClassifyInfo.getTag()) {
                filterParam = txtClassifyInfo.getTag().toString() + "=" + classifyId;
                useFilter = true;
            }
        }
        handler.obtainMessage(11).sendToTarget();

        List<SecondClassifyAdapter.ViewContent> tmpList = new ArrayList<>();
        tmpList.addAll(secondClassifyList);
        // The flags are set on the shared entry objects, so only the chosen row is checked.
        for (int i = 0; i < tmpList.size(); i++) {
            tmpList.get(i).isChecked = (i == position);
        }
        secondClassifyList.clear();
        secondClassifyList.addAll(tmpList);
        secondClassifyAdapter.notifyDataSetChanged();
    }

    /** Starts a new reload: replies to requests sent before it are dropped from now on. */
    private synchronized void startReload() {
        // Because a worker checks its generation and parses while holding this same lock, it
        // either finishes before the bump, and the handler then drops its message 15, or it sees
        // the new value and stops. Clearing the buffer keeps stale items from being appended.
        loadGen++;
        contentInfoListTmp.clear();
    }

    /**
     * A full reset. It drops the filter, returns to page 0, empties the list, lets the subclass
     * rebuild its adapter and requests page 1. The classification labels are not reset.
     */
    public void reloadData() {
        startReload();
        filterParam = "";
        useFilter = false;
        currentPage = 0;
        contentInfoList.clear();
        initAdapter();
        sendHttpPost(currentPage, 0);

    }

    /**
     * A row count of 0 or less uses the thread's default of 10. Every caller here passes 0.
     */
    private void sendHttpPost(int page_id, int rows_per_page) {
        if (rows_per_page <= 0) {
            new HttpPostThread(page_id).start();
        } else {
            new HttpPostThread(page_id, rows_per_page).start();
        }
    }

    /**
     * Runs the list updates. Messages that arrive after the fragment is detached are ignored, and
     * codes 1 to 4, which report failed loads, do nothing.
     */
    protected Handler handler = new Handler() {
         @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 15:     //加载完成
                    // arg1 carries the generation of the worker that sent the message, so a page
                    // from before the latest reload is ignored.
                    if (msg.arg1 != loadGen) {
                        break;
                    }
                    LogHelper.i(TAG, "load page:" + currentPage);
                    // currentPage is 1 only right after page 1 loads, so page 1 replaces the list
                    // instead of adding to it.
                    if (currentPage == 1) {
                        contentInfoList.clear();
                        notifyDataSetChanged();
                    }
                    // The lock keeps a worker from refilling the buffer during the copy.
                    synchronized (VideoBaseFragment.this) {
                        contentInfoList.addAll(contentInfoListTmp);
                    }
                    notifyDataSetChanged();
                    break;
                case 10:
                    //下拉加载下一页
                    sendHttpPost(currentPage, 0);
                    Log.i("WHAT_PULLDOWN", "" + currentPage);
                    break;
                case 11:
                    // Reloads from page 1, keeping the current sort, keyword and filter.
                    startReload();
                    currentPage = 0;
                    //上拉更新数据
                    contentInfoList.clear();
                    notifyDataSetChanged();
                    updatePageId(currentPage);
                    Log.i("WHAT_PULLUP", "" + currentPage);
                    sendHttpPost(currentPage, 0);
                    break;
                case 12:
                    // Stops the pull-to-refresh indicator. It is posted one second after each
                    // non-empty reply that was not stale.
                    listView.onRefreshComplete();
                    break;

                case 31:
                    // Rebuilds the classification UI and reloads after the application reports new
                    // classification data.
                    readClassifyInfo();
                    break;
                default:
                    break;
            }
        }
    };

    //    下拉刷新（刷新、更新数据）
    public class HttpPostThread extends Thread {
        private int rows_per_page = 10;
        private int page_id = 0;
        /**
         * The field is set while the constructor runs on the caller's thread, so it records the
         * generation that was current when the request was made.
         */
        private final int gen = loadGen;

        public HttpPostThread(int page_id) {
            this.page_id = page_id + 1; //分页从1开始
        }

        public HttpPostThread(int page_id, int rows_per_page) {
            this.page_id = page_id + 1; //分页从1开始
            this.rows_per_page = rows_per_page;
        }

        public void run() {
            super.run();
            //准备请求参数
            String param = "page_id=" + page_id + "&rows_per_page=" + rows_per_page;
            param = param + "&status=Y";
            if ((rb_newest != null) && rb_newest.isChecked()) {
                param = param + "&order_date=1";
            }
            if ((rb_hottest != null) && rb_hottest.isChecked()) {
                param = param + "&order_click=1";
            }
            String strKeyWord = getActivity().getIntent().getStringExtra("keyword");
            if (strKeyWord != null && !strKeyWord.isEmpty()) {
                param = param + "&keyword=" + Uri.encode(strKeyWord);
            }
            if (filterParam != null && !filterParam.isEmpty()) {
                param = param + "&" + filterParam;
            }
            // The subclass chooses the address, depending on whether a filter is active.
            String url = getUrI(useFilter);
            LogHelper.d(TAG, "url:" + url);
            LogHelper.i(TAG, "param:" + param);
            String result = HttpRequest.sendPost(getActivity().getApplicationContext(), url, param);
            try {
                // The reply is parsed here only for logging; a parse failure here is only printed.
                JSONObject object = new JSONObject(result);
                i(TAG, object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty reply posts message 3 and skips message 12.
            if (result.isEmpty()) {
                handler.obtainMessage(3).sendToTarget();
                return;
            } else {
                int iRet;
                // Inside the lock, a stale worker leaves without posting anything. Otherwise it
                // parses into the shared buffer and, on success, records this page as the last one
                // loaded.
                synchronized (VideoBaseFragment.this) {// 各线程共用contentInfoListTmp
                    if (gen != loadGen) {
                        return;
                    }
                    iRet = parseData(result);
                    if (iRet > 0) {
                        updatePageId(page_id);
                    }
                }
                // Results -2, -1 and 0 map to messages 4, 2 and 1. Success posts 15 with this
                // worker's generation.
                if (iRet == -2) {
                    handler.obtainMessage(4).sendToTarget();
                } else if (iRet == -1) {
                    handler.obtainMessage(2).sendToTarget();
                } else if (iRet == 0) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(15, gen, 0).sendToTarget();
                }
            }

            handler.sendEmptyMessageDelayed(12, 1000);
        }

        /**
         * Returns 1 after replacing the buffer with this page's items. It returns -2 when data is
         * the string "null", or when ret is not 1 and the requested page is past a known page
         * count, so page 5 of 3 gives -2 but page 5 with a count of 0 gives -1. Malformed JSON
         * gives 0. Its own synchronized locks the thread object; the fragment lock taken in run
         * guards the buffer.
         */
        private synchronized int parseData(String strResult) {
            try {
                JSONObject resultObject = new JSONObject(strResult);
                if (resultObject.getInt("ret") == 1) {
                    if (!resultObject.getString("data").equals("null")) {
                        JSONObject pageObject = resultObject.getJSONObject("data").getJSONObject("page");
                        page_count = pageObject.getInt("pagesCount");

                        // The buffer is cleared only after the page header has parsed, so a failed
                        // parse leaves the previous items in place.
                        contentInfoListTmp.clear();
                        JSONArray contentArray = resultObject.getJSONObject("data").getJSONArray("content");
                        for (int i = 0; i < contentArray.length(); i++) {
                            VideoAdapterContent adapterContent = getVideoAdapterContent(contentArray.get(i).toString());
                            if (null == adapterContent) {
                                continue;
                            }
                            if ((adapterContent.thumb != null) && (getActivity() != null)) {
                                String ip = SharedPrefsHelper.getPlatformIp(getActivity().getApplicationContext());
                                adapterContent.thumb = "http://" + ip + "/" + adapterContent.thumb;
                            }
                            contentInfoListTmp.add(adapterContent);
                        }
                        return 1;
                    } else {
                        return -2;
                    }
                } else {
                    if ((page_id > page_count) && (page_count != 0)) {
                        return -2;
                    } else {
                        return -1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * The base version returns an empty address.
     */
    protected String getUrI(boolean useClassifyFilter) {
        return "";
    }

    /**
     * Subclasses turn one item's JSON into a row. A null result skips that item.
     */
    protected VideoAdapterContent getVideoAdapterContent(String jsonString) {
        return null;
    }

    private ResourcePlatformApplication.OnClassifyChangeListener onClassifyChangeListener = new ResourcePlatformApplication.OnClassifyChangeListener() {
        @Override
        public void onClassifyChange(FilterApi classification) {
            // Posts message 31 so the rebuild happens in handleMessage rather than on the caller's
            // thread.
            handler.obtainMessage(31).sendToTarget();
        }
    };

    // RadioGroup
    private RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Changing the sort order reloads from page 1 with the same filter.
            handler.obtainMessage(11).sendToTarget();
        }
    };

    /**
     * Workers call this inside the fragment lock, and message 11 calls it to reset to 0.
     */
    private synchronized void updatePageId(int page_id) {
        currentPage = page_id;
    }

    /**
     * Logs a long message in pieces of 2001 minus the tag length. With the tag "VideoBaseFragment"
     * (17 characters), pieces are 1984 characters long, so 5000 characters log as 1984, 1984 and
     * 1032.
     */
    public static void i(String tag, String msg) {
        int strLength = msg.length();
        int start = 0;
        int end = 2001 - tag.length();
        while (strLength > end) {
            Log.i(tag, msg.substring(start, end));
            msg = msg.substring(end);
            strLength = msg.length();
        }
        Log.i(tag, msg);
    }

    protected abstract String getTitle();

    /**
     * One list row. Subclasses fill it in getVideoAdapterContent, and parseData rewrites thumb
     * into a full address.
     */
    public static class VideoAdapterContent {
        public String createUser;
        public boolean checked;
        public String name;
        public String speaker;
        public String thumb;
        public String guid;
        public String resNum;
        public String pv;
        public boolean needPass;
        public String passwd;
    }

    /**
     * Handles the FILTER broadcast, whose "param" extra is a ready-made filter string. A missing
     * or empty value clears the filter, and either way message 11 reloads from page 1.
     */
    class FilterVideoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            filterParam = intent.getStringExtra("param");
            if (filterParam == null || filterParam.isEmpty()) {
                filterParam = "";
                useFilter = false;
                handler.obtainMessage(11).sendToTarget();
            } else {
                useFilter = true;
                handler.obtainMessage(11).sendToTarget();
            }
        }
    }
}
