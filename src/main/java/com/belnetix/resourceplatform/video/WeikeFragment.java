/*
 * Supplies the micro-lesson list to the shared VideoBaseFragment machinery, mirroring the
 * on-demand list without a password step. Server items are parsed by WeikeApi into
 * VideoAdapterContent. Pull gestures post refresh codes to the base handler, and a tap opens the
 * play screen for the item's id.
 */
package com.belnetix.resourceplatform.video;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.weike.WeikeApi;
import com.belnetix.resourceplatform.video.weike.WeikePlayActivity;
import com.belnetix.resourceplatform.video.weike.adapter.WeikeItemAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class WeikeFragment extends VideoBaseFragment {
    private WeikeItemAdapter adapter;
    public WeikeFragment() {
        TAG = "WeikeFragment";
    }

    /**
     * Returns null when WeikeApi cannot parse the item. Only name, id, speaker, thumbnail and view
     * count are filled, so the password fields keep their defaults.
     */
    public static VideoBaseFragment.VideoAdapterContent createVideoAdapterContent(String videoInfo) {
        WeikeApi weikeApi = new WeikeApi(videoInfo);
        if (weikeApi.toJavaBean()) {
            VideoBaseFragment.VideoAdapterContent videoAdapterContent = new VideoBaseFragment.VideoAdapterContent();
            videoAdapterContent.name = weikeApi.getName();
            videoAdapterContent.guid = weikeApi.getId();
            videoAdapterContent.speaker = weikeApi.getSpeaker();
            videoAdapterContent.thumb = weikeApi.getThumb();
            videoAdapterContent.pv = weikeApi.getPv();
            return videoAdapterContent;
        }
        return null;
    }

    @Override
    protected void initAdapter() {
        if(listView != null){
            adapter = new WeikeItemAdapter(getActivity(),contentInfoList,listView);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initListView() {
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new WeikeItemAdapter(getActivity(),contentInfoList,listView);

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down sends code 11 and pull-up sends code 10 to the base class's handler.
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
                VideoAdapterContent content = contentInfoList.get(i - 1);
                // The item's id, stored as guid by createVideoAdapterContent, is what the play
                // screen is started with.
                String weikeGuid = content.guid;
                WeikePlayActivity.start(getActivity(),weikeGuid);
            }
        });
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
            return "http://" + ip + "/lrvp/api/public/micro/knowledge/getListByCate";
        }
        return "http://" + ip + "/lrvp/api/public/micro/knowledge/getList";
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.weike_list);
    }
}
