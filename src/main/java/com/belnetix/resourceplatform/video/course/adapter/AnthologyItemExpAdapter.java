/*
 * Feeds an expandable list where each group row shows a group name and each group lists the same
 * episode items. Child rows reuse a cached holder, show the episode name on a radio button and its
 * speaker below, and mark the checked episode with green text while the rest are grey.
 */
package com.belnetix.resourceplatform.video.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.course.fragment.AnthologyFragment;

import java.util.List;

/**
 * 全屏播放时课程选集ExpandableListView的适配器. Every group (in practice the single "anthology"
 * group) lists all episodes; the checked episode is drawn in green.
 */
public class AnthologyItemExpAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupList;
	private List<AnthologyFragment.AnthologyItem> childList;

	public AnthologyItemExpAdapter(Context context, List<String> groupList,
			List<AnthologyFragment.AnthologyItem> childList) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public int getGroupCount() {
		// A null list gives no groups rather than failing.
		if (groupList == null)
			return 0;
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count ignores groupPosition, so every group reports all episodes; with two groups
		// each would show the full list.
		if (childList == null)
			return 0;
		return childList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// groupPosition is ignored for the same reason: children are indexed in childList alone.
		return childList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, not stable, so the list cannot keep item identity across changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the parent's layout params are not applied to the row
			// root.
			view = inflater.inflate(R.layout.list_item_exp_group, null);
		}
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(groupList.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		HolderChild holderChild;
		// A fresh row gets a holder stored in its tag; a recycled row reuses that holder, skipping
		// the lookups.
		if (view == null) {
			holderChild = new HolderChild();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_course_anthology, null);
			holderChild.rbAnthology = (RadioButton) view
					.findViewById(R.id.rb_anthology);
			holderChild.tvSpeaker = (TextView) view
					.findViewById(R.id.tv_speaker);
			view.setTag(holderChild);
		} else {
			holderChild = (HolderChild) view.getTag();
		}

		AnthologyFragment.AnthologyItem item = childList.get(childPosition);
		holderChild.rbAnthology.setText(item.name);
		// Checked state comes only from the item, so a recycled radio button does not carry over
		// its old state.
		holderChild.rbAnthology.setChecked(item.isChecked);
		// The speaker line is the label from resources followed by the raw value; a null speaker
		// appends the word null.
		String speaker = context.getResources().getString(
				R.string.info_speaker)
				+ item.speaker;
		holderChild.tvSpeaker.setText(speaker);

		// Both colors are set every time because recycled rows would otherwise keep green from an
		// earlier checked item.
		if (item.isChecked) {
			holderChild.rbAnthology.setTextColor(context.getResources()
					.getColor(R.color.color_green));
			holderChild.tvSpeaker.setTextColor(context.getResources()
					.getColor(R.color.color_green));
		} else {
			holderChild.rbAnthology.setTextColor(context.getResources()
					.getColor(R.color.grey_2));
			holderChild.tvSpeaker.setTextColor(context.getResources()
					.getColor(R.color.grey_2));
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class HolderChild {

		RadioButton rbAnthology;
		TextView tvSpeaker;
	}
}
