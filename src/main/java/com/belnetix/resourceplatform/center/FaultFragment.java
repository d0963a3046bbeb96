/*
 * Shows a paged, pull-to-refresh list of faults for one type, passed in through getInstance's
 * arguments. Page 1 loads when the activity is created. Pulling down clears the list and reloads
 * page 1; pulling up asks for the next page until the page count reported by the server is
 * reached. Each successful response takes currentPageNo and pagesCount from the server and appends
 * rows. Every response, success or error, closes the refresh indicator a second later through the
 * handler. Tapping a row's see action opens FaultDetailActivity, and a RESULT_OK from it goes to
 * the host activity's refresh through FragmentListener.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.adapter.FaultListAdapter;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.entity.FaultListEntity;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpFaultList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FaultFragment extends Fragment {

    public static final String EXTRA_TYPE = "type";
    /**
     * These values also serve as status codes: FaultDetailActivity compares a record's parsed
     * status against them.
     */
    public static final int TYPE_NOT_SOLVE = 1;
    public static final int TYPE_NEED_CONFIRM = 2;
    public static final int TYPE_HAVE_SOLVED = 3;
    private final int WHAT_REFRESH_COMPLETE = 1;
    private PullToRefreshListView listView;
    private List<FaultListAdapter.ViewContent> viewContentList;
    private FaultListAdapter adapter;
    private FragmentListener fragmentListener;
    private int type;
    /**
     * 0 means nothing has loaded yet; the pre-increment in onActivityCreated and refresh turns it
     * into a request for page 1.
     */
    private int currentPageNo = 0;
    /**
     * Starts at 1, so before any response arrives pull-up can only ask for page 1.
     */
    private int pagesCount = 1;
    /**
     * Closes the pull-to-refresh indicator when the delayed WHAT_REFRESH_COMPLETE message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_REFRESH_COMPLETE:
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Stores the type in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static FaultFragment getInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);
        FaultFragment fragment = new FaultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match; the reload is passed to the host
        // activity, not this fragment's own refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == FaultDetailActivity.REQUEST_CODE) {
            fragmentListener.refresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewContentList = new ArrayList<>();
        // If the key is missing, type stays 0 and is passed as-is to the adapter and to requests.
        if (getArguments().containsKey(EXTRA_TYPE)) {
            type = getArguments().getInt(EXTRA_TYPE);
        }
        adapter = new FaultListAdapter(getContext(), type, viewContentList);
        adapter.setOnSeeClickListener(new FaultListAdapter.OnSeeClickListener() {
            @Override
            public void onClick(String id) {
                seeFaultDetail(id);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fault, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.tvEmpty));
        // BOTH turns on pull-down and pull-up, which lead to the two callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        /* 刷新操作 */
                viewContentList.clear();
                adapter.notifyDataSetChanged();
                // Set straight to 1; a successful response then overwrites it with the server's
                // page number.
                currentPageNo = 1;
                httpRequest(currentPageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        /* 加载更多 */
                if (currentPageNo + 1 <= pagesCount) {
                    httpRequest(currentPageNo + 1);
                } else {
                    Toast.makeText(getContext(), getString(R.string.load_all_data), Toast.LENGTH_SHORT).show();
                    // No request is made on this path, so this message is the only thing that
                    // closes the indicator.
                    handler.sendEmptyMessageDelayed(WHAT_REFRESH_COMPLETE, 1000);
                }
            }
        });
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load: currentPageNo goes from 0 to 1 before the call.
        httpRequest(++currentPageNo);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            fragmentListener = (FragmentListener) context;
        } else {
            // The host must implement FragmentListener, because onActivityResult calls it without
            // a null check.
            throw new IllegalStateException("Activity must implement FragmentListener!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once detached.
        fragmentListener = null;
    }

    public void refresh() {
        viewContentList.clear();
        adapter.notifyDataSetChanged();
        // Reset to 0 and then pre-incremented, so page 1 is requested against an empty list.
        currentPageNo = 0;
        httpRequest(++currentPageNo);
    }

    private void seeFaultDetail(String id) {
        FaultDetailActivity.startForResult(this, id, type);
    }

    private void httpRequest(int pageId) {
        final HttpFaultList volley = new HttpFaultList(getContext(), SharedPrefsHelper.getPlatformIp(getContext()));
        volley.setParam(type, pageId);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // Paging state comes from the server's response, not from the page number that was
                // requested.
                currentPageNo = volley.getPageEntity().getCurrentPageNo();
                pagesCount = volley.getPageEntity().getPagesCount();
                updateUi(volley.getFaultListEntity());
                handler.sendEmptyMessageDelayed(WHAT_REFRESH_COMPLETE, 1000);
            }

            @Override
            public void error(String result) {
                // getContext returns null once the fragment is detached, so the toast is skipped
                // if the response arrives after that.
                if (getContext() != null) {
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                }
                handler.sendEmptyMessageDelayed(WHAT_REFRESH_COMPLETE, 1000);
            }
        });
        volley.start();
    }

    private void updateUi(FaultListEntity faultListEntity) {
        List<FaultListAdapter.ViewContent> tmpList = new ArrayList<>();
        for (int i = 0; i < faultListEntity.getContent().size(); i++) {
            FaultListEntity.ContentBean content = faultListEntity.getContent().get(i);
            FaultListAdapter.ViewContent viewContent = new FaultListAdapter.ViewContent();
            viewContent.title = content.getDescribe();
            // The fault time arrives as text and must parse as a long, or Long.valueOf throws
            // NumberFormatException.
            viewContent.ts = Long.valueOf(content.getFaultTime());
            viewContent.id = content.getId();
            tmpList.add(viewContent);
        }
        // Rows are appended, so the list grows page by page; only pull-down and refresh clear it.
        viewContentList.addAll(tmpList);
        adapter.notifyDataSetChanged();
    }

    public interface FragmentListener {
        void refresh();
    }
}
