/*
 * Shows the user's notifications in a pull-to-refresh list, loading pages through HttpNotifyList
 * and opening NotifyActivity when a row is tapped. currentPageNo and pagesCount are taken from
 * each successful reply, not from the request, so a failed load leaves them unchanged. Pulling
 * down clears the rows and reloads page 1. Pulling up asks for the next page only while it is
 * within pagesCount. The handler's only job is to stop the refresh indicator after a one-second
 * delay.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.adapter.NoticeListAdapter;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.entity.NotifyListEntity;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpNotifyList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NotifyListActivity extends Activity {
    private final int WHAT_REFRESH_COMPLETE = 1;
    private PullToRefreshListView listView;
    private NoticeListAdapter adapter;
    private List<NoticeListAdapter.ViewContent> viewContentList;
    private ImageView ivBack;
    /**
     * Starts at 0 so that the pre-increment in onCreate asks for page 1.
     */
    private int currentPageNo = 0;
    /**
     * Set to 1 until a reply arrives, so before then a pull-up may ask only for page 1.
     */
    private int pagesCount = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_REFRESH_COMPLETE) {
                listView.onRefreshComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);

        initVariables();

        initViews();

        httpRequest(++currentPageNo);
    }

    private void initVariables() {
        viewContentList = new ArrayList<>();
        // The adapter is given the same list, so appending to viewContentList and calling
        // notifyDataSetChanged updates the rows.
        adapter = new NoticeListAdapter(getApplicationContext(), viewContentList);
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tvEmpty));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of viewContentList indexes, so position 1 is the
                // first notice.
                clickNotice(viewContentList.get(position - 1));
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The rows are cleared before the request is sent, so the reply is appended to an
                // empty list; pagesCount keeps its old value until that reply arrives.
                viewContentList.clear();
                adapter.notifyDataSetChanged();

                currentPageNo = 1;
                httpRequest(currentPageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With currentPageNo 2 and pagesCount 3, page 3 is requested; with currentPageNo
                // 3, the toast is shown instead.
                if (currentPageNo + 1 <= pagesCount) {//下一页 <= 总页数
                    httpRequest(currentPageNo + 1);//请求下一页，成功后才更新当前页数
                } else {
                    Toast.makeText(getApplicationContext(),getString(R.string.load_all_data),Toast.LENGTH_SHORT).show();
                    // No request is sent here, so this delayed message is the only thing that
                    // stops the refresh indicator.
                    handler.sendEmptyMessageDelayed(WHAT_REFRESH_COMPLETE,1000);
                }
            }
        });
    }

    private void httpRequest(int pageNo) {
        // A new request object is made for each call, and the callback reads the page data from
        // that same object.
        final HttpNotifyList volley = new HttpNotifyList(getApplicationContext(), SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        volley.setParam(pageNo);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // Taking the page number from the reply means a failed pull-up leaves it as it
                // was, and the next pull-up asks for the same page again.
                currentPageNo = volley.getPageEntity().getCurrentPageNo();
                pagesCount = volley.getPageEntity().getPagesCount();
                updateUi(volley.getNotifyListEntity());

                handler.sendEmptyMessageDelayed(WHAT_REFRESH_COMPLETE, 1000);
            }

            @Override
            public void error(String des) {
                // The error text is shown as it is, and the refresh indicator is still stopped.
                Toast.makeText(getApplicationContext(), des, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(WHAT_REFRESH_COMPLETE, 1000);
            }
        });

        volley.start();
    }

    private void updateUi(NotifyListEntity notifyListEntity) {
        List<NoticeListAdapter.ViewContent> tmpList = new ArrayList<>();
        for (int i = 0; i < notifyListEntity.getContent().size(); i++) {
            NotifyListEntity.ContentBean contentBean = (NotifyListEntity.ContentBean) notifyListEntity.getContent().get(i);
            NoticeListAdapter.ViewContent viewContent = new NoticeListAdapter.ViewContent();
            viewContent.content = contentBean.getContent();
            viewContent.time = Long.valueOf(contentBean.getTime());
            viewContent.title = contentBean.getTitle();
            tmpList.add(viewContent);
        }

        // The new page is appended after the rows already shown, in the order the reply lists
        // them.
        viewContentList.addAll(tmpList);
        adapter.notifyDataSetChanged();
    }

    private void clickNotice(NoticeListAdapter.ViewContent viewContent) {
        NotifyActivity.start(this, viewContent.title, viewContent.content, viewContent.time);
    }
}
