/*
 * Shows the running downloads and keeps them current: a Timer fires every two seconds on its own
 * thread and posts a tick to a Handler, which, when the fragment is visible and attached, asks
 * DownloadManagerActivity to update the list and redraws the adapter. In edit mode, tapping an
 * item toggles its selection, changes the activity's static selected count, and refreshes the
 * delete and select-all buttons. Outside edit mode, a tap acts on the task according to its
 * download state. The timer is cancelled in onDestroy.
 */
package com.belnetix.resourceplatform.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.center.adapter.DownlodRunningItemAdapter;
import com.belnetix.resourceplatform.model.DownloadModelInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadRunningFragment extends Fragment {
	// 下载项目
	public ListView listViewDownloadRunning;
	private List<DownloadModelInfo> downloadModelInfoList;
	private boolean isEditState;
	private final int HANDLER_MESSAGE_TICK = 1;
	private final int HANDLER_MESSAGE_UPDATE = 2;

	Timer timer = new Timer();
	TimerTask task;

	public DownloadRunningFragment() {
		Log.v("etah_debug", "running fragment construct " + this.hashCode());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	public boolean isEditState() {
		return isEditState;
	}

	public void setIsEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_MESSAGE_TICK:
				// The timer keeps ticking while the fragment is hidden or detached; this check
				// drops those ticks so the activity and adapter are only used when shown and
				// attached.
				if (!getUserVisibleHint() || getActivity() == null) {
					return;
				}
				DownlodRunningItemAdapter adapter = (DownlodRunningItemAdapter) listViewDownloadRunning
						.getAdapter();
				((DownloadManagerActivity) getActivity()).updateList();
				adapter.notifyDataSetChanged();
				break;
			case HANDLER_MESSAGE_UPDATE:
				DownloadManagerActivity activity = (DownloadManagerActivity) getActivity();
				if (activity != null) {
					// With a selection the label carries the count, for example the delete string
					// followed by (3), in red; with none it falls back to plain grey text.
					if (DownloadManagerActivity.downloadRunningSelectedCount > 0) {
						activity.getTxtBtnDelete().setText(
								String.format(
										"%s(%d)",
										getResources().getString(
												R.string.delete),
										DownloadManagerActivity.downloadRunningSelectedCount));
						activity.getTxtBtnDelete().setTextColor(
								getResources().getColor(R.color.color_red));
					} else {
						activity.getTxtBtnDelete().setText(R.string.delete);
						activity.getTxtBtnDelete().setTextColor(
								getResources().getColor(R.color.color_grey));
					}

					// Offers cancel-select-all only when every item is selected and the list is
					// non-empty: 3 of 3 selected switches it, while 0 of 0 keeps select-all.
					if (downloadModelInfoList.size() == DownloadManagerActivity.downloadRunningSelectedCount
							&& downloadModelInfoList.size() > 0) {
						activity.getTxtBtnSelectAll().setText(
								R.string.cancel_select_all);
					} else {
						activity.getTxtBtnSelectAll().setText(
								R.string.select_all);
					}
				}
				break;
			}
		}
	};

	/**
	 * Both senders post to handler, so the UI work runs on the handler's looper whatever thread
	 * calls them.
	 */
	public void SendMessage() {
		Message message = new Message();
		message.what = HANDLER_MESSAGE_TICK;
		handler.sendMessage(message);
	}

	public void SendMessageUpdate() {
		Message message = new Message();
		message.what = HANDLER_MESSAGE_UPDATE;
		handler.sendMessage(message);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 下载中
		ResourcePlatformApplication app = (ResourcePlatformApplication) getActivity()
				.getApplication();
		downloadModelInfoList = app.getDownloadModelInfoList();
		// listViewDownloadRunning was set in onCreateView, which runs before this callback, so it
		// is ready for the adapter.
		listViewDownloadRunning
				.setAdapter(new DownlodRunningItemAdapter(getActivity(),
						downloadModelInfoList, this));
		listViewDownloadRunning.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view == null) {
					return;
				}
				// The row's tag is the adapter's ViewHolder, which ties the view to its
				// DownloadModelInfo.
				DownlodRunningItemAdapter.ViewHolder holder = (DownlodRunningItemAdapter.ViewHolder) view.getTag();
				
				if (isEditState()){
					boolean isChBoxChecked = holder.checkBox.isChecked();
					holder.downloadModelInfo.setCheckBoxChecked(!isChBoxChecked);
					
					// The count follows the box as it was before the toggle: clearing a checked
					// box decrements it, and checking an empty one increments it.
					if (isChBoxChecked) {
						DownloadManagerActivity.downloadRunningSelectedCount--;
					}else {
						DownloadManagerActivity.downloadRunningSelectedCount++;
					}
					
					// The tick redraws the rows with the new check state, and the update refreshes
					// the buttons.
					SendMessage();
					SendMessageUpdate();
				}else {
					// Toggle the task by its download state
					switch (holder.downloadModelInfo.getDownloadState()) {
					case 1:
						holder.downloadModelInfo.PauseTask();
						break;
					case 2:
						holder.downloadModelInfo.Waiting();
						break;
					case 5:
						holder.downloadModelInfo.Waiting();
						break;
					default:
						break;
					}
				}
			}
		});

		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = HANDLER_MESSAGE_TICK;
				handler.sendMessage(message);
			}
		};
		// The first tick comes after two seconds and then one every two seconds, on the timer's
		// thread, hence the hand-off to handler.
		timer.schedule(task, 2000, 2000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download_running,
				container, false);
		listViewDownloadRunning = (ListView) view
				.findViewById(R.id.listViewDownloadRunning);
		View emptyView = view.findViewById(R.id.emptyView);
		// The empty view replaces the list while the adapter has no rows.
		listViewDownloadRunning.setEmptyView(emptyView);
		return view;
	}
}
