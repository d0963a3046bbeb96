/*
 * Shows a paged list of comments for the item that the host activity's CallBack describes, and
 * lets the user post a new one. All list changes go through the handler. Pull-down and a
 * successful send post 11, which resets to page 1 and fetches again, and pull-up posts 10, which
 * moves on one page. The VideoComment and VideoCommentList requests are given this handler, and
 * codes 207/208 and 209/210 handle their success and failure. page_id and commentInfoList are the
 * shared state, and commentInfoList is the same list the adapter draws. The host activity must
 * implement CallBack, because onAttach casts it and every request reads getInfo().
 */
package com.belnetix.resourceplatform.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.adapter.CommentItemAdapter;
import com.belnetix.resourceplatform.video.utils.info.Info;
import com.belnetix.resourceplatform.video.utils.operator.VideoComment;
import com.belnetix.resourceplatform.video.utils.operator.VideoCommentList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends Fragment {

    /**
     * The host supplies the Info whose id and type identify the commented item, and it is asked
     * again on every request.
     */
    public static interface CallBack {
        Info getInfo();
    }

    private CallBack callBack;
    /**
     * Local code for empty input, kept apart from the request result codes handled below.
     */
    private static final int WHAT_EMPTY_CONTENT = 100;

    private PullToRefreshListView lv_comment;
    private CommentItemAdapter adapter;
    private EditText edtMessage;
    private Button btnSend;
    /**
     * Page size sent with each list request.
     */
    private final int ROWS_PER_PAGE = 10;
    /**
     * One-based page counter: pull-up increments it before fetching, and a failed fetch decrements
     * it so the same page is asked for again, e.g. 2 loaded, pull-up to 3, failure back to 2, next
     * pull-up asks for 3 again.
     */
    private int page_id = 1;
    /**
     * The adapter gets this same list, so changing it and calling notifyDataSetChanged updates the
     * rows.
     */
    private List<VideoCommentList.CommentInfo> commentInfoList = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment is detached has no screen to show on.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case WHAT_EMPTY_CONTENT:
                    Toast.makeText(getActivity(), getResources().getString(R.string.content_is_empty), Toast.LENGTH_SHORT).show();
                    break;
                // list page loaded
                case 209:
                    // Appends the page instead of replacing it, because case 11 has already
                    // cleared the list before page 1 is requested.
                    updateListView(msg.obj);
                    lv_comment.onRefreshComplete();
                    break;
                // loading the list page failed
                case 210:
                    page_id--;
                    lv_comment.onRefreshComplete();
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // comment sent
                case 207:
                    edtMessage.setText("");
                    // After a successful send, the list is fetched again from page 1.
                    handler.obtainMessage(11).sendToTarget();
                    break;
                // sending the comment failed
                case 208:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // pull down: reload from the first page
                case 11:
                    page_id = 1;
                    // Clearing before the request keeps old rows from mixing with the new first
                    // page, and notifying at once empties the visible list.
                    commentInfoList.clear();
                    adapter.notifyDataSetChanged();
                    getCommentList(String.valueOf(page_id), String.valueOf(ROWS_PER_PAGE));
                    break;
                // pull up: load the next page
                case 10:
                    page_id++;
                    getCommentList(String.valueOf(page_id), String.valueOf(ROWS_PER_PAGE));
                    break;
                // Appends a list carried in msg.obj without ending the refresh indicator.
                case 15:
                    commentInfoList.addAll((List<VideoCommentList.CommentInfo>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                // Only ends the refresh indicator.
                case 12:
                    lv_comment.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps a callback already set, and otherwise casts the activity, which throws if the
        // activity does not implement CallBack.
        if (callBack == null) {
            callBack = (CallBack)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comment, container, false);
        btnSend = (Button) v.findViewById(R.id.btnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputView();
                commentVideo();
            }
        });
        edtMessage = (EditText) v.findViewById(R.id.edtMessage);

        lv_comment = (PullToRefreshListView) v.findViewById(R.id.lv_comment);
        lv_comment.getRefreshableView().setSelector(android.R.color.transparent);
        // BOTH enables pull-down and pull-up, which onActivityCreated maps to codes 11 and 10.
        lv_comment.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        adapter = new CommentItemAdapter(getActivity(), R.layout.list_item_comment, commentInfoList);
        lv_comment.setAdapter(adapter);
        // The first load is posted rather than called, so it runs on a later pass of the message
        // loop after this view is returned.
        handler.obtainMessage(11).sendToTarget();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pull listener is attached once the activity exists, because both gestures lead to
        // requests that read getActivity() and callBack.
        lv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler.obtainMessage(11).sendToTarget();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler.obtainMessage(10).sendToTarget();
            }
        });
    }


    public void commentVideo() {
        String content = edtMessage.getText().toString();
        // Empty text posts code 100 and sends nothing, while text of only spaces is not empty by
        // this check and is sent.
        if (content == null || content.isEmpty()) {
            handler.obtainMessage(WHAT_EMPTY_CONTENT).sendToTarget();
            return;
        }
        VideoComment videoComment = new VideoComment(getActivity().getApplicationContext(), handler);
        // The platform address comes from shared preferences and is passed to the request as its
        // ip.
        String url = SharedPrefsHelper.getPlatformIp(getActivity().getApplicationContext());
        String type = callBack.getInfo().type;
        String guid = callBack.getInfo().id;

        videoComment.setIp(url);
        videoComment.setParam(guid, type, content);
        videoComment.start();
    }

    /**
     * Arguments are strings and are passed to setParam in the order page, rows, type, guid, unlike
     * VideoComment's guid, type, content.
     */
    public void getCommentList(String page_id, String rows_per_page) {
        String ip = SharedPrefsHelper.getPlatformIp(getActivity().getApplicationContext());
        String guid = callBack.getInfo().id;
        String type = callBack.getInfo().type;

        VideoCommentList videoCommentList = new VideoCommentList(getActivity().getApplicationContext(), handler);
        videoCommentList.setIp(ip);
        videoCommentList.setParam(page_id, rows_per_page, type, guid);
        videoCommentList.start();
    }

    private void updateListView(Object object){
        // msg.obj is cast unchecked and is expected to be a list of CommentInfo.
        List<VideoCommentList.CommentInfo> data = (List<VideoCommentList.CommentInfo>) object;
        commentInfoList.addAll((List<VideoCommentList.CommentInfo>) data);
        adapter.notifyDataSetChanged();
    }


    /**
     * 隐藏软键盘
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
        // The keyboard is hidden only when some view has focus and that view has a window token,
        // and otherwise nothing happens.
        if (getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
