/*
 * Adapts chapter groups and their child entries to an ExpandableListView, reading three parallel
 * lists indexed by group position: groupList for the row text, childList for each group's children
 * and checkedList for which groups are highlighted. One child is highlighted at a time, chosen by
 * the pair set through setGroupIndex and setChildIndex. Both indices start at -1, so no child
 * matches until both are set. New index values only show when the list next binds its rows,
 * because this adapter never calls notifyDataSetChanged itself. Row views are reused through
 * holder objects kept in each view's tag.
 */
package com.belnetix.resourceplatform.video.vod.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.utils.TimeHelper;
import com.belnetix.view.BarChartView;

import java.util.List;

/**
 * 用于显示章节ExpandableListView的适配器
 */
public class ChapterExpAdapter extends BaseExpandableListAdapter {

	/**
	 * Outer list is indexed by group position; a null inner list is treated as a group with no
	 * children.
	 */
	private List<List<AnthologyChildItem>> childList;
	private List<AnthologyGroupItem> groupList;
	/**
	 * Parallel to groupList; when the whole list is null, every group is drawn unchecked and grey.
	 */
	private List<Boolean> checkedList;
	private Context context;
	/**
	 * -1 matches no real position, so no child row is highlighted until both setters have been
	 * called.
	 */
	private int groupIndex = -1, childIndex = -1;

	public ChapterExpAdapter(Context context,
			List<AnthologyGroupItem> groupList,
			List<List<AnthologyChildItem>> childList,
			List<Boolean> checkedList) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
		this.checkedList = checkedList;
	}

	@Override
	public int getGroupCount() {
		// A null group list yields an empty list rather than an exception.
		if (groupList == null)
			return 0;
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Either a missing outer list or a null entry for this group gives zero children, so the
		// group expands to nothing.
		if (childList == null || childList.get(groupPosition) == null) {
			return 0;
		}

		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groupList == null)
			return null;
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (childList == null || childList.get(groupPosition) == null)
			return null;
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child reports id 0, which is consistent with hasStableIds returning
		// false below.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		HolderGroup holderGroup;
		if (view == null) {
			holderGroup = new HolderGroup();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_video_anthology, null);
			holderGroup.rbChecked = (RadioButton) view
					.findViewById(R.id.rb_checked);
			holderGroup.tvName = (TextView) view.findViewById(R.id.tv_name);
			holderGroup.tvSpeaker = (TextView) view
					.findViewById(R.id.tv_speaker);
			// Storing the holder in the tag lets recycled views skip the findViewById lookups on
			// later calls.
			view.setTag(holderGroup);
		} else {
			holderGroup = (HolderGroup) view.getTag();
		}

		if (checkedList == null) {
			holderGroup.tvName.setTextColor(context.getResources().getColor(
					R.color.grey_2));
			holderGroup.tvSpeaker.setTextColor(context.getResources().getColor(
					R.color.grey_2));
			holderGroup.rbChecked.setChecked(false);
		} else {
			// checkedList needs an entry for every group position, and that entry must be non-null
			// because equals is called on it.
			Boolean isChecked = checkedList.get(groupPosition);

			if (isChecked.equals(true)) {
				holderGroup.tvName.setTextColor(context.getResources().getColor(
						R.color.color_green));
				holderGroup.tvSpeaker.setTextColor(context.getResources()
						.getColor(R.color.color_green));
				holderGroup.rbChecked.setChecked(true);
			} else {
				holderGroup.tvName.setTextColor(context.getResources().getColor(
						R.color.grey_2));
				holderGroup.tvSpeaker.setTextColor(context.getResources()
						.getColor(R.color.grey_2));
				holderGroup.rbChecked.setChecked(false);
			}
		}

		holderGroup.tvName.setText(groupList.get(groupPosition).name);
		// The speaker line is the localized info_speaker label followed directly by the group's
		// speaker value, with no separator added.
		String speaker = context.getResources().getString(
				R.string.info_speaker)
				+ groupList.get(groupPosition).speaker;
		holderGroup.tvSpeaker.setText(speaker);

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		HolderChild holderChild;
		if (view == null) {
			holderChild = new HolderChild();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_child_video_anthology,
					null);
			holderChild.tvSeekTime = (TextView) view
					.findViewById(R.id.tv_seektime);
			holderChild.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holderChild.myView = (BarChartView) view.findViewById(R.id.myView);
			view.setTag(holderChild);
		} else {
			holderChild = (HolderChild) view.getTag();
		}

		// Only the child whose group and child positions both match is drawn green with its bar
		// chart shown and started. Every other row hides and stops the chart, so a recycled view
		// cannot keep animating for a different chapter.
		if (((groupPosition == groupIndex) && (childPosition == childIndex))) {
			holderChild.tvSeekTime.setTextColor(context.getResources()
					.getColor(R.color.color_green));
			holderChild.tvTitle.setTextColor(context.getResources().getColor(
					R.color.color_green));
			holderChild.myView.setVisibility(View.VISIBLE);
			holderChild.myView.start();
		} else {
			holderChild.tvSeekTime.setTextColor(context.getResources()
					.getColor(R.color.grey_2));
			holderChild.tvTitle.setTextColor(context.getResources().getColor(
					R.color.grey_2));
			holderChild.myView.setVisibility(View.INVISIBLE);
			holderChild.myView.stop();
		}

		// seek_time holds seconds, shown without their fraction. When it is null, the recycled view
		// keeps its previous text; the same applies to title below.
		if (childList.get(groupPosition).get(childPosition).seek_time != null) {
			// Example: "125.7" parses to 125.7f, and the int cast truncates it to 125 before
			// TimeHelper.getTime formats it. A value that is not numeric throws
			// NumberFormatException here.
			String seekTime = TimeHelper.getTime((int) Float
					.parseFloat(childList.get(groupPosition).get(childPosition).seek_time));
			holderChild.tvSeekTime.setText(seekTime);
		}

		if (childList.get(groupPosition).get(childPosition).title != null) {
			holderChild.tvTitle.setText(childList.get(groupPosition)
					.get(childPosition).title);
		}

		Log.i("ChapterExpAdapter", "dev1");
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, which lets the list deliver child clicks for all entries.
		return true;
	}

	/**
	 * 记录Group标记位
	 * 
	 * @param groupIndex
	 *            Group标记
	 */
	public void setGroupIndex(int groupIndex) {
		// Takes effect on the next getChildView call; set it together with setChildIndex, since a
		// child is highlighted only when both match.
		this.groupIndex = groupIndex;
	}

	/**
	 * 记录Child标记位
	 * 
	 * @param childIndex
	 *            Child标记
	 */
	public void setChildIndex(int childIndex) {
		// Like setGroupIndex, the new value is only drawn when the list rebinds its child rows.
		this.childIndex = childIndex;
	}

	/*************************************************
	 * 内部类定义
	 ***********************************************/

	/**
	 * 视频章节目录GroupItem的Bean类
	 */
	public static class AnthologyGroupItem {
		/**
		 * name becomes the group row's title; speaker is appended after the info_speaker label.
		 */
		public String name;
		public String speaker;

		public AnthologyGroupItem(String name, String speaker) {
			this.name = name;
			this.speaker = speaker;
		}

		public AnthologyGroupItem() {
			super();
		}

	}

	/**
	 * 视频章节目录ChildItem的Bean类
	 */
	public static class AnthologyChildItem {
		public String title;
		/**
		 * Must parse as a float when it is non-null; null leaves the row's time text unchanged.
		 */
		public String seek_time;

		public AnthologyChildItem(String title, String seek_time) {
			this.title = title;
			this.seek_time = seek_time;
		}

		public AnthologyChildItem() {
			super();
		}
	}

	/**
	 * ChapterExpandableItem自定义的holder类
	 */
	public static class HolderGroup {

		/**
		 * Views cached once at inflation and reused on every later bind of the same row view.
		 */
		RadioButton rbChecked;
		TextView tvName;
		TextView tvSpeaker;
	}

	public static class HolderChild {

		TextView tvSeekTime;
		TextView tvTitle;
		BarChartView myView;
	}

}
