/*
 * Lists finished downloads held by the application object; a tap plays an item, or in edit mode
 * toggles its selection. The selection count lives in DownloadManagerActivity's static
 * downloadFinishedSelectedCount, and each toggle changes that count and posts an update message.
 * The handler then redraws the list and updates the host activity's delete and select-all buttons.
 * onCreateView must run first to find the ListView, which onActivityCreated then fills.
 */
package com.belnetix.resourceplatform.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.center.adapter.DownloadFinishedItemAdapter;
import com.belnetix.resourceplatform.model.DownloadModelInfo;

import java.util.List;

public class DownloadFinishedFragment extends Fragment {

    /**
     * Taken from the application object, so changes to its items are seen by anything else that
     * holds the same list.
     */
    private List<DownloadModelInfo> downloadFinishedModelInfoList;

    // 编辑模式
    private boolean isEditState;

    public boolean isEditState() {
        return isEditState;
    }

    public void setIsEditState(boolean isEditState) {
        this.isEditState = isEditState;
    }

    /**
     * Assigned in onCreateView and null before that, which the handler checks before it redraws.
     */
    public ListView listViewDownloadFinished;

    // 下载管理器更新消息
    private final int HANDLER_MESSAGE_UPDATE = 1;

    /**
     * Queues the refresh on the handler instead of running it inline; the no-argument Handler uses
     * the looper of the thread that created the fragment.
     */
    public void SendMessageUpdate() {
        Message message = new Message();
        message.what = HANDLER_MESSAGE_UPDATE;
        handler.sendMessage(message);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HANDLER_MESSAGE_UPDATE) {
                if (listViewDownloadFinished == null) return;

                DownloadFinishedItemAdapter adapter = (DownloadFinishedItemAdapter) listViewDownloadFinished.getAdapter();
                adapter.notifyDataSetChanged();

                // The cast assumes the host activity is a DownloadManagerActivity.
                DownloadManagerActivity activity = (DownloadManagerActivity) getActivity();

                // With 2 items selected the button reads "删除(2)" in red; with 0 it reads "删除" in
                // grey.
                if (DownloadManagerActivity.downloadFinishedSelectedCount > 0) {
                    activity.getTxtBtnDelete().setText(String.format("删除(%d)", DownloadManagerActivity.downloadFinishedSelectedCount));
                    activity.getTxtBtnDelete().setTextColor(getResources().getColor(R.color.color_red));
                } else {
                    activity.getTxtBtnDelete().setText("删除");
                    activity.getTxtBtnDelete().setTextColor(getResources().getColor(R.color.color_grey));
                }

                // The size check stops an empty list with a count of 0 from showing "取消全选".
                if (downloadFinishedModelInfoList.size() == DownloadManagerActivity.downloadFinishedSelectedCount && downloadFinishedModelInfoList.size() > 0) {
                    activity.getTxtBtnSelectAll().setText("取消全选");
                } else {
                    activity.getTxtBtnSelectAll().setText("全选");
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ResourcePlatformApplication application = (ResourcePlatformApplication) getActivity().getApplication();
        downloadFinishedModelInfoList = application.getDownloadFinishedModelInfoList();

        // Clears the picture-downloaded flag on every item before the adapter is attached.
        for (int i = 0; i < downloadFinishedModelInfoList.size(); i++) {
            DownloadModelInfo downloadModelInfo = downloadFinishedModelInfoList.get(i);
            downloadModelInfo.setCoursePictureDownloadFinished(false);
        }

        listViewDownloadFinished.setAdapter(new DownloadFinishedItemAdapter(getActivity(), downloadFinishedModelInfoList, this));

        listViewDownloadFinished.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (view != null) {
                    DownloadFinishedItemAdapter.ViewHolder viewHolder = (DownloadFinishedItemAdapter.ViewHolder) view.getTag();

                    if (isEditState()) {
                        // Reads the checkbox's on-screen state, stores the opposite in the model,
                        // and moves the shared count by one to match; the checkbox itself redraws
                        // when the update message is handled.
                        boolean isChBoxChecked = viewHolder.checkBox.isChecked();
                        viewHolder.downloadModelInfo.setCheckBoxChecked(!isChBoxChecked);
                        if (isChBoxChecked) {
                            DownloadManagerActivity.downloadFinishedSelectedCount--;
                        } else {
                            DownloadManagerActivity.downloadFinishedSelectedCount++;
                        }

                        SendMessageUpdate();
                    } else {
                        // Outside edit mode, the tap opens the player with the course name and the
                        // local file path.
                        String name = viewHolder.downloadModelInfo.getCourseName();
                        String url = viewHolder.downloadModelInfo.getLocalUrl();

                        DownloadPlayerActivity.StartActivity(getActivity(), name, url);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_finished, container, false);

        listViewDownloadFinished = (ListView) view.findViewById(R.id.listViewDownloadFinished);
        listViewDownloadFinished.setEmptyView(view.findViewById(R.id.emptyView));

        return view;
    }
}
