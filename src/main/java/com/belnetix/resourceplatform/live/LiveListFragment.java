/*
 * Shows a paged, pull-to-refresh list of either live broadcasts or synchronised classrooms, chosen
 * by the type passed to newInstance, and opens the matching player when an open entry is tapped.
 * reloadData installs the adapter and fetches page one. Pulling down clears the list and refetches
 * page one, while pulling up fetches the next page until pagesCount is reached. Each request's
 * callback overwrites the paging counters from the server and appends rows to viewContentList,
 * which the adapter displays. It then posts a message to LiveFragmentHandler so the list's refresh
 * indicator is closed.
 */
package com.belnetix.resourceplatform.live;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.JsonParseHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.entity.SynClassListEntity;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpLiveList;
import com.belnetix.resourceplatform.http.HttpSynClassroomList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 显示正在直播
 */
public class LiveListFragment extends Fragment {
    private static final String TAG = "LiveListFragment";
    private static final String EXTRA_TYPE = "type";
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_SYNC_CLASSROOM = 2;
    /**
     * Stays 0 when no type argument is given; httpRequest then treats any value other than
     * TYPE_LIVE as a synchronised classroom list.
     */
    private int fragmentType;//1直播;2同步课堂
    private PullToRefreshListView listView;
    private LiveFragmentAdapter adapter;
    /**
     * Last page loaded, as reported by the server, where 0 means nothing has loaded yet. Together
     * with pagesCount it decides whether pulling up loads more.
     */
    public int currentPageNo = 0;
    private int pagesCount = 1;
    public List<LiveFragmentAdapter.ViewContent> viewContentList = new ArrayList<LiveFragmentAdapter.ViewContent>();
    /**
     * Created with the fragment, so it posts to the thread that built the fragment. Refresh
     * completion goes through it rather than being called directly from the request callbacks.
     */
    private LiveFragmentHandler handler = new LiveFragmentHandler();
    private String ip;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions from the pull-to-refresh list include its header row, so one is subtracted
            // to index viewContentList.
            final LiveFragmentAdapter.ViewContent viewContent = viewContentList.get(position - 1);

            // Taps on entries that are not open do nothing, for both list types.
            if (!viewContent.isOpen) {
                return;
            }

            if (fragmentType == TYPE_LIVE) {
                // Entries with an empty password start the player at once; any other entry first
                // asks for the password in a custom dialog.
                if (viewContent.password.isEmpty()) {
                    LivePlayActivity.LiveInfo liveInfo = new LivePlayActivity.LiveInfo();
                    liveInfo.title = viewContent.name;
                    liveInfo.guid = viewContent.guid;
                    liveInfo.highStream = viewContent.highStream;
                    liveInfo.lowStream = viewContent.lowStream;
                    liveInfo.id = viewContent.id;

                    Log.i("devlog3", viewContent.id);
                    LivePlayActivity.start(getActivity(), liveInfo);
                } else {
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View pwdDialog = factory.inflate(R.layout.custom_pwd_dialog, null);

                    final EditText pwd = (EditText) pwdDialog.findViewById(R.id.et_password);
                    TextView tv_cancel = (TextView) pwdDialog.findViewById(R.id.tv_cancel);
                    TextView tv_confirm = (TextView) pwdDialog.findViewById(R.id.tv_confirm);

                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    tv_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty input returns early, so the dialog stays open. A match starts
                            // the player and a mismatch shows an error toast, and both of these
                            // then close the dialog.
                            if (pwd.getText().toString().equals("")) {
                                Toast.makeText(getActivity(), R.string.password_is_empty, Toast.LENGTH_LONG).show();
                                return;

                            } else if (pwd.getText().toString().equals(viewContent.password)) {
                                LivePlayActivity.LiveInfo liveInfo = new LivePlayActivity.LiveInfo();
                                liveInfo.title = viewContent.name;
                                liveInfo.guid = viewContent.guid;
                                liveInfo.highStream = viewContent.highStream;
                                liveInfo.lowStream = viewContent.lowStream;
                                liveInfo.id = viewContent.id;

                                Log.i("devlog3", viewContent.id);
                                LivePlayActivity.start(getActivity(), liveInfo);
                            } else {
                                Toast.makeText(getActivity(), R.string.error_passwd, Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setView(pwdDialog);
                    dialog.show();
                }


            } else {
                // Synchronised classroom entries need only their guid, which updateList fills from
                // the classroom id.
                SynClassroomPlayActivity.start(getActivity(), viewContent.guid);
            }

        }
    };

    private void displayPasswordDialog(final String password) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View pwdDialog = factory.inflate(R.layout.custom_pwd_dialog, null);

        final EditText pwd = (EditText) pwdDialog.findViewById(R.id.et_password);
        TextView tv_cancel = (TextView) pwdDialog.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) pwdDialog.findViewById(R.id.tv_confirm);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwd.getText().toString().equals("")) {
                    return;

                } else if (pwd.getText().toString().equals(password)) {

                }
                dialog.dismiss();
            }
        });
        dialog.setView(pwdDialog);
        dialog.show();
    }

    private PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // The list is cleared and redrawn before the request so stale rows vanish at once, and
            // the later append then starts from an empty list.
            viewContentList.clear();
            adapter.notifyDataSetChanged();
            currentPageNo = 1;
            httpRequest(currentPageNo);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Example: after page 3 of 3 has loaded, 3 + 1 exceeds pagesCount, so no request is
            // sent. The indicator is still closed, after a one-second delay, because no request
            // callback will close it.
            if (currentPageNo + 1 <= pagesCount) {
                httpRequest(currentPageNo + 1);

            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.load_all_data), Toast.LENGTH_SHORT).show();
                handler.sendMessageRefreshCompleteDelay();
            }
        }
    };

    /**
     * The type travels in the arguments bundle, so it is kept when the system recreates the
     * fragment. Pass TYPE_LIVE or TYPE_SYNC_CLASSROOM.
     */
    public static LiveListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);

        LiveListFragment liveFragment = new LiveListFragment();
        liveFragment.setArguments(bundle);

        return liveFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey(EXTRA_TYPE)) {
            fragmentType = getArguments().getInt(EXTRA_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_list, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // BOTH enables the pull-down and pull-up gestures, which onRefreshListener2 maps to reload
        // and next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener2);

        listView.setEmptyView(view.findViewById(R.id.emptyView));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Must run after onCreateView, since it sets the adapter on listView. It must also run before
     * any pull gesture, since the refresh handlers and request callbacks call notifyDataSetChanged
     * on the adapter. It resets the page to 0 and then pre-increments it, so page 1 is requested.
     */
    public void reloadData() {
        adapter = new LiveFragmentAdapter(getActivity(), R.layout.fragment_live, viewContentList);
        listView.setAdapter(adapter);
        currentPageNo = 0;

        viewContentList.clear();
        httpRequest(++currentPageNo);
    }

    /**
     * The parameter shadows the field; the field is only updated later from the server's reply.
     */
    private void httpRequest(int currentPageNo) {
        if (fragmentType == TYPE_LIVE) {
            System.out.println("fragmentType == TYPE_LIVE");
            httpRequestLive(currentPageNo);

        } else {
            System.out.println("fragmentType == TYPE_SYNC_CLASSROOM");
            httpRequestSynClassroom(currentPageNo);
        }
    }

    private void httpRequestLive(int tmpPageNo) {
        // The platform address is read from preferences once and kept for later pages, whereas the
        // classroom request reads it afresh each time.
        if (ip == null) {
            ip = SharedPrefsHelper.getPlatformIp(getActivity());
        }
        final HttpLiveList volley = new HttpLiveList(getActivity(), ip);
        volley.setParam(tmpPageNo);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // The paging counters come from the server's reply rather than from the requested
                // page number, so the next pull-up loads the page after the one actually returned.
                pagesCount = volley.getPagesCount();
                currentPageNo = volley.getCurrentPageNo();
                try {
                    // The raw content goes through i, so long payloads are logged in chunks.
                    i("devlogtest", volley.getContent().toString());
                    List<LiveFragmentAdapter.ViewContent> tmpList = JsonParseHelper.parseLiveInfo(volley.getContent());
                    updateList(tmpList);
                    handler.sendMessageRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendMessageRefreshComplete();
                }

            }

            @Override
            public void error(String result) {
                // An error leaves the list as it was and only closes the indicator. The toast is
                // skipped when the fragment is no longer attached.
                handler.sendMessageRefreshComplete();
                adapter.notifyDataSetChanged();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                }
            }
        });
        volley.start();
    }


    private void httpRequestSynClassroom(int tmpPageNo) {
        final HttpSynClassroomList volley = new HttpSynClassroomList(getContext(), SharedPrefsHelper.getPlatformIp(getContext()));
        volley.setParam(tmpPageNo);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                pagesCount = volley.getPageEntity().getPagesCount();
                currentPageNo = volley.getPageEntity().getCurrentPageNo();

                updateList(volley.getSynclassListEntity());
                handler.sendMessageRefreshComplete();

            }

            @Override
            public void error(String result) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                }
                handler.sendMessageRefreshComplete();
            }
        });
        volley.start();
    }

    /**
     * Converts classroom entries to rows: the id becomes guid and a state of 1 means open.
     * isRecord stays false and no password is set, so these rows show only the live or no-live
     * state.
     */
    private void updateList(SynClassListEntity synClassListEntity) {
        List<LiveFragmentAdapter.ViewContent> tmpList = new ArrayList<LiveFragmentAdapter.ViewContent>();

        for (int i = 0; i < synClassListEntity.getContent().size(); i++) {
            SynClassListEntity.ContentBean contentBean = (SynClassListEntity.ContentBean) synClassListEntity.getContent().get(i);
            LiveFragmentAdapter.ViewContent viewContent = new LiveFragmentAdapter.ViewContent();

            viewContent.guid = contentBean.getId();
            viewContent.name = contentBean.getName();

            viewContent.isOpen = contentBean.getState() == 1;

            tmpList.add(viewContent);
        }

        // Rows are appended, so each page adds below the previous ones until a pull-down clears
        // the list.
        viewContentList.addAll(tmpList);
        adapter.notifyDataSetChanged();

    }

    private void updateList(List<LiveFragmentAdapter.ViewContent> list) {
        viewContentList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * WHAT_REFRESH_COMPLETE is the only message handled; any other what value is ignored.
     */
    class LiveFragmentHandler extends Handler {
        private final int WHAT_BASE = 0x100;
        private final int WHAT_REFRESH_COMPLETE = WHAT_BASE + 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_REFRESH_COMPLETE:
                    listView.onRefreshComplete();
                    break;
            }
        }

        public void sendMessageRefreshComplete() {
            obtainMessage(WHAT_REFRESH_COMPLETE).sendToTarget();
        }

        public void sendMessageRefreshCompleteDelay() {
            sendEmptyMessageDelayed(WHAT_REFRESH_COMPLETE, 1000L);
        }
    }


    /**
     * Splits msg into pieces of 2001 minus the tag length in characters. Example: the tag
     * "devlogtest" (10 characters) gives 1991, so a 5000-character message is logged as 1991, 1991
     * and 1018 characters.
     */
    public static void i(String tag, String msg) {
        int max_str_length = 2001 - tag.length();
        //超过单条长度时分段输出
        while (msg.length() > max_str_length) {
            Log.i(tag, msg.substring(0, max_str_length));
            msg = msg.substring(max_str_length);
        }
        //剩余部分
        Log.i(tag, msg);
    }
}
