/*
 * Supplies the video-on-demand list to the shared VideoBaseFragment machinery. It parses each
 * server item into a VideoAdapterContent and gives the base class the list endpoints. Pull
 * gestures are forwarded to the base handler as message codes. A tap either opens the player
 * directly or first asks for the item's password.
 */
package com.belnetix.resourceplatform.video;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.vod.VodApi;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;
import com.belnetix.resourceplatform.video.vod.adapter.VodItemAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class VodFragment extends VideoBaseFragment {
    private VodItemAdapter adapter;

    public VodFragment() {
        TAG = "VodFragment";
    }

    /**
     * Returns null when parsing fails or VodApi reports no video, so the caller can skip that
     * item. The password fields and creator id are copied so a tap can decide whether to prompt.
     */
    public static VideoBaseFragment.VideoAdapterContent createVideoAdapterContent(String videoInfo) {
        VodApi vodApi = new VodApi(videoInfo);
        Log.i("lijie vod", videoInfo);
        if (vodApi.toJavaBean() && !vodApi.isMovNull()) {
            VideoBaseFragment.VideoAdapterContent videoAdapterContent = new VideoBaseFragment.VideoAdapterContent();
            videoAdapterContent.name = vodApi.getName();
            videoAdapterContent.guid = vodApi.getGuid();
            videoAdapterContent.speaker = vodApi.getSpeaker();
            videoAdapterContent.thumb = vodApi.getThumb();
            videoAdapterContent.pv = vodApi.getPv();
            videoAdapterContent.needPass = vodApi.needPasswd();
            videoAdapterContent.passwd = vodApi.getPasswd();
            videoAdapterContent.createUser = vodApi.getCreateUser();
            return videoAdapterContent;
        }
        return null;
    }

    @Override
    protected void initAdapter() {
        if (listView != null) {
            adapter = new VodItemAdapter(getActivity(), contentInfoList, listView, showImage);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void initListView() {
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new VodItemAdapter(getActivity(), contentInfoList, listView, showImage);

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down sends code 11 and pull-up sends code 10; the base class's handler
                // decides what each code loads.
                handler.obtainMessage(11).sendToTarget();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler.obtainMessage(10).sendToTarget();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position is offset by one for the pull-to-refresh header
                final VideoAdapterContent content = contentInfoList.get(i - 1);
                String username = SharedPrefsHelper.getLoginUser(getContext());
                String uid = SharedPrefsHelper.getUserId(getContext());
                boolean isSelf = uid.equals(content.createUser);
                // The prompt appears only when all four hold: the user is not "root", the item
                // needs a password, the user did not create it, and a non-empty password is
                // stored. Otherwise the player opens at once.
                if (!username.equals("root") && content.needPass && !isSelf && !TextUtils.isEmpty(content.passwd)) {
                    displayPassDialog(content.passwd, content.guid);
                } else {
                    VodPlayerActivity.start(getActivity(), content.guid);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The entered text must match the stored password exactly; on a mismatch an error is shown on
     * the field and the dialog stays open.
     */
    private void displayPassDialog(final String passwd, final String guid) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_pass_auth, null);
        final EditText editPass = (EditText) contentView.findViewById(R.id.editPass);
        Button btnJoin = (Button) contentView.findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String serverPasswd = editPass.getText().toString();
                if (serverPasswd.equals(passwd)) {
                    alertDialog.dismiss();
                    VodPlayerActivity.start(getActivity(), guid);
                } else {
                    editPass.setError(getString(R.string.error_passwd));
                }
            }
        });
        alertDialog.setTitle(R.string.pass_auth);
        alertDialog.setView(contentView);
        alertDialog.show();
    }

    @Override
    protected VideoAdapterContent getVideoAdapterContent(String videoInfo) {
        return createVideoAdapterContent(videoInfo);
    }

    @Override
    protected void setShowImage(boolean show) {
        adapter.setShowImage(show);
    }

    @Override
    protected void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getUrI(boolean isFilter) {
        String ip = SharedPrefsHelper.getPlatformIp(getActivity().getApplicationContext());
        if (ip.isEmpty()) {
            return "";
        }
        if (isFilter) {
            return "http://" + ip + "/lrvp/api/public/video/video/getListByCate";
        }
        return "http://" + ip + "/lrvp/api/public/video/video/getList";
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.video_list);
    }
}
