/*
 * Course-list version of VideoBaseFragment, overriding its hooks for adapter setup, list wiring,
 * endpoint choice, item parsing and title. Pull gestures post codes 11 and 10 to the inherited
 * handler, and a tap on a row opens CoursePlayerActivity with that course's guid.
 * createVideoAdapterContent turns one course JSON string into a VideoAdapterContent and returns
 * null when parsing fails.
 */
package com.belnetix.resourceplatform.video;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.course.CourseApi;
import com.belnetix.resourceplatform.video.course.CoursePlayerActivity;
import com.belnetix.resourceplatform.video.course.adapter.CourseItemAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class CourseFragment extends VideoBaseFragment {
	public CourseFragment() {
		// TAG is an inherited field, given this class's value at construction.
		TAG = "CourseFragment";
	}

	private CourseItemAdapter adapter;

	/**
	 * Field-name constants for course items.
	 */
	public static class Attribute {
		public static final String NAME = "name";
		public static final String THUMB = "thumb";
		public static final String PV = "pv";
		public static final String KNOWLEDGE_COUNT = "knowledge_count";
		public static final String FOUND_NAME = "found_name";
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void initAdapter() {
		// Does nothing while listView is still null.
		if (listView != null) {
			adapter = new CourseItemAdapter(getActivity(), contentInfoList,
					listView, showImage);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void initListView() {
		listView.getRefreshableView()
				.setSelector(android.R.color.transparent);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Builds a new adapter here too, replacing any adapter set by initAdapter.
		adapter = new CourseItemAdapter(getActivity(), contentInfoList,
				listView, showImage);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				handler.obtainMessage(11)
						.sendToTarget();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				handler.obtainMessage(10)
						.sendToTarget();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the pull-to-refresh header row
				String guid = contentInfoList.get(position - 1).guid;
				// Opens the course player for the tapped row's guid.
				CoursePlayerActivity.start(getActivity(), guid);
			}
		});
	}

	@Override
	protected void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected VideoAdapterContent getVideoAdapterContent(String jsonObject) {
		return createVideoAdapterContent(jsonObject);
	}

	@Override
	protected void setShowImage(boolean showImage) {
		adapter.setShowImage(showImage);
	}

	@Override
	protected String getUrI(boolean filterFlag) {
		String url = SharedPrefsHelper.getPlatformIp(getActivity()
				.getApplicationContext());
		// With no stored platform address the method returns an empty string instead of a URL.
		if (url.isEmpty())
			return "";

		String uri = "";
		// filterFlag picks the category endpoint, getListByCate, instead of the plain list
		// endpoint.
		if (filterFlag)
			uri = "http://" + url + "/lrvp/api/public/course/course/getListByCate";
		else
			uri = "http://" + url + "/lrvp/api/public/course/course/getList";

		return uri;
	}

	public static VideoAdapterContent createVideoAdapterContent(
			String jsonObject) {
		CourseApi course = new CourseApi(jsonObject);
		Log.i("CourseFragment", jsonObject);
		// If toJavaBean reports failure the method returns null, so callers must handle a missing
		// item.
		if (course.toJavaBean()) {
			VideoAdapterContent content = new VideoAdapterContent();
			content.name = course.getName();
			content.guid = course.getId();
			content.speaker = course.getFound_name();
			content.thumb = course.getPhoto();
			content.pv = course.getPv();
			content.resNum = course.getKnowledge_count();

			Log.i("CourseFragment", course.getId() + "");
			return content;
		}
		return null;
	}

	@Override
	protected String getTitle() {
		// The list title comes from the album_list string resource.
		return getResources().getString(R.string.album_list);
	}
}
