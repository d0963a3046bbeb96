/*
 * Feeds a two-level list from two parallel lists. groupList gives one text row per group, and
 * childList at the same index gives that group's child texts. A row view passed in by the list is
 * reused; otherwise a new one is inflated. The single highlight lives in selectedItem: it is set
 * from outside through setSelectedItem and read while child rows are drawn, so the caller has to
 * refresh the list to show a change.
 */
package com.belnetix.resourceplatform.video.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.util.List;

/**
 * 全屏播放时索引点ExpandableListView的适配器. Groups are chapter names, children the numbered
 * index point titles of that chapter; the selected child is drawn in green.
 */
public class IndexExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Indexed by group position. A null entry in childList means that group has no children.
	 */
	private List<String> groupList;
	/**
	 * Holds one entry per group, at the group's index. getChildrenCount and getChild look that
	 * index up directly.
	 */
	private List<List<String>> childList;
	private Context context;
	/**
	 * -1 means no child is highlighted.
	 */
	private int selectedItem = -1;

	public IndexExpandableAdapter(Context context, List<String> groupList,
			List<List<String>> childList) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public int getGroupCount() {
		if (groupList == null)
			return 0;
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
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
		return groupPosition;
	}

	/**
	 * Ids are plain positions, which is why hasStableIds reports false. A child id is unique only
	 * within its own group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_exp_group, null);
		}
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		// Reads groupList without the null check in getGroupCount. The list asks for group views
		// only below that count, so this line runs only when the count is above zero.
		tvName.setText(groupList.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_index_child, null);
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(childList.get(groupPosition).get(childPosition));
		// Only the child position is compared; the group plays no part. With selectedItem 2, the
		// third child of any group drawn is green. Both branches set a colour, so a reused row
		// never keeps the colour from its last use.
		if (childPosition == selectedItem) {
			tvTitle.setTextColor(context.getResources().getColor(
					R.color.color_green));
		} else {
			tvTitle.setTextColor(context.getResources().getColor(
					R.color.grey_2));
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 记录选中的Child标记位
	 *
	 * @param childPosition
	 *            Child标记
	 */
	public void setSelectedItem(int childPosition) {
		this.selectedItem = childPosition;
	}
}
