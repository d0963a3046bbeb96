/*
 * Provides a paged pull-to-refresh list screen, and subclasses supply the adapter and do the page
 * fetch. After the view exists and the activity is created, the first page request goes out. A
 * pull from the top restarts at page 1, and a pull from the bottom asks for the next page until
 * pagesCount is reached. Subclasses report paging state through setPagesCount and setCurrentPageNo
 * and call refreshComplete when a fetch ends, which posts to an inner handler that collapses the
 * refresh indicator.
 */
package com.belnetix.resourceplatform.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.belnetix.resourceplatform.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class BaseRefreshListFragment extends Fragment {
    private static final String TAG = "BaseRefreshListFragment";
    /**
     * Starts at 0, so the first request from onActivityCreated asks for page 0, while a pull-down
     * asks for page 1.
     */
    private int currentPageNo = 0;
    /**
     * With the default of 1, a pull-up from page 0 requests page 1, and the next pull-up takes the
     * last-page branch because 2 > 1.
     */
    private int pagesCount = 1;
    private RelativeLayout layoutHeader;
    private PullToRefreshListView listView;
    /**
     * Created along with the fragment, so it binds to the Looper of the thread that constructs the
     * fragment, and listView.onRefreshComplete runs on that thread.
     */
    private BaseRefreshHandler handler = new BaseRefreshHandler();
    private OnRefreshItemClickListener onRefreshItemClickListener;
    private OnLoadLastPageListener onLoadLastPageListener;


    public void setOnRefreshItemClickListener(OnRefreshItemClickListener onRefreshItemClickListener){
        this.onRefreshItemClickListener = onRefreshItemClickListener;
    }

    public void setOnLoadLastPageListener(OnLoadLastPageListener onLoadLastPageListener){
        this.onLoadLastPageListener = onLoadLastPageListener;
    }

    /**
     * Valid only after onCreateView has set layoutHeader; the view gets full width and its own
     * height, and repeated calls keep adding views to the same header.
     */
    public void setHeaderView(View view){
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.MATCH_PARENT,
                 RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutHeader.addView(view, lp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_refresh_list, container, false);
        layoutHeader = (RelativeLayout) view.findViewById(R.id.layoutHeader);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH); // 同时支持上拉下拉Mode.BOTH,下拉Mode.PULL_FROM_START,上拉Mode.PULL_FROM_END
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener2);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getAdapter is called twice here, so it should return the same instance both times; with
        // a null adapter no request is made at all.
        if (getAdapter() != null){
            listView.setAdapter(getAdapter());
            httpRequest(currentPageNo);
        }
    }

    protected abstract BaseAdapter getAdapter();

    public void setPagesCount(int pagesCount){
        this.pagesCount = pagesCount;
    }

    public void setCurrentPageNo(int currentPageNo) {
        this.currentPageNo = currentPageNo;
    }

    /**
     * Going through the handler lets a subclass call this from a worker thread while the list
     * update still runs on the handler's thread.
     */
    public void refreshComplete(){
        handler.sendMessageRefreshComplete();
    }

    private void setRefreshModePullUp(){
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(onRefreshListener);
    }

    private void setRefreshModePullDown(){
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(onRefreshListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("OnItemClickListener");
            if(onRefreshItemClickListener != null){
                onRefreshItemClickListener.onRefreshItemClick(parent, view, position, id);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            currentPageNo = 1;
            httpRequest(currentPageNo);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Example: with currentPageNo 2 and pagesCount 3, page 3 is requested and
            // currentPageNo becomes 3; the counter moves before the request runs, whatever its
            // outcome.
            if (currentPageNo + 1 <= pagesCount){
                httpRequest(++currentPageNo);
            }else {
                if (onLoadLastPageListener != null){
                    onLoadLastPageListener.onLoadLastPage();
                }
                // No request starts on this branch, so nothing else would call refreshComplete;
                // the delayed message closes the indicator after 1000 ms.
                handler.sendMessageRefreshCompleteDelay();
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {

        }
    };

    /**
     * Implementations must call refreshComplete when they finish, because that is the only path to
     * onRefreshComplete after a pull.
     */
    protected abstract void httpRequest(int pageNo);

    public interface OnRefreshItemClickListener {
        void onRefreshItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnLoadLastPageListener {
        void onLoadLastPage();
    }

    private class BaseRefreshHandler extends Handler {
        private final int WHAT_BASE = 256;
        private final int WHAT_REFRESH_COMPLETE = WHAT_BASE + 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == WHAT_REFRESH_COMPLETE){
                listView.onRefreshComplete();
            }
        }

        public void sendMessageRefreshComplete(){
            Message message = obtainMessage(WHAT_REFRESH_COMPLETE);
            message.sendToTarget();
        }

        public void sendMessageRefreshCompleteDelay(){
            sendEmptyMessageDelayed(WHAT_REFRESH_COMPLETE, 1000);
        }
    }

}
