/*
 * Shows a course's episodes as radio-button rows, one per PlayInfo entry, each numbered and
 * showing the speaker. The host activity must implement CallBack. onAttach casts the activity and
 * gives it this fragment's Handler. onCreate then pulls the Info from the host and posts a
 * message, so the list is filled later on the main thread instead of during onCreate. Tapping a
 * row posts an update message that marks only that row as checked, and also reports the position
 * to the host through clickItem.
 */
package com.belnetix.resourceplatform.video.course.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.utils.info.Info;
import com.belnetix.resourceplatform.video.utils.info.PlayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选集界面Fragment
 * 
 */
public class AnthologyFragment extends Fragment {
	private final String TAG = "AnthologyFragment";
	private ListView lv_anthology;
	private Info info;
	private List<AnthologyItem> anthologyItemList = new ArrayList<AnthologyItem>();
	private ArrayAdapter<AnthologyItem> adapter;
	private CallBack mCallBack;
	/**
	 * Message codes handled by mHandler. The host also receives the handler through setHandler.
	 */
	public static final int WHAT_GET_BUNDLE_INFO = 1;
	public static final int WAHT_UPDATE_LISTVIEW = 2;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WHAT_GET_BUNDLE_INFO) {
				initWidget();
			}
			if (msg.what == WAHT_UPDATE_LISTVIEW) {
				for (int i = 0; i < anthologyItemList.size(); i++) {
					anthologyItemList.get(i).isChecked = false;
				}
				// msg.obj holds the clicked position, which is turned into a string and parsed
				// back. For example, position 2 checks item 2. A new adapter is then set so every
				// row rebinds.
				anthologyItemList.get(Integer.valueOf(msg.obj.toString())).isChecked = true;
				adapter = new AnthologyAdapter(getActivity(),
						R.layout.list_item_course_anthology, anthologyItemList);
				lv_anthology.setAdapter(adapter);
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_anthology, container, false);
		lv_anthology = (ListView) view.findViewById(R.id.lv_anthology);
		lv_anthology.setVisibility(View.VISIBLE);
		ExpandableListView explv_anthology = (ExpandableListView) view
				.findViewById(R.id.explv_anthology);
		explv_anthology.setVisibility(View.GONE);
		adapter = new AnthologyAdapter(getActivity(),
				R.layout.list_item_course_anthology, anthologyItemList);
		lv_anthology.setAdapter(adapter);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCallBack != null) {
			info = mCallBack.getInfo();
			if (info != null) {
				// Posting defers initWidget past the current lifecycle step. initWidget uses
				// adapter and lv_anthology, which only onCreateView sets.
				mHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mCallBack == null) {
			// The activity must implement CallBack, or this cast throws ClassCastException.
			mCallBack = (CallBack) activity;
		}
		mCallBack.setHandler(mHandler);
	}

	private void initWidget() {
		List<PlayInfo> playInfoList = info.playInfoList;
		if (playInfoList != null) {
			int num = playInfoList.size();
			for (int i = 0; i < num; i++) {
				// Numbers are 1-based. For example, i = 0 with name "Intro" gives "1.Intro".
				String num1 = (i + 1) + ".";
				String name = num1 + playInfoList.get(i).name;
				// Every item starts unchecked, and all share the speaker from the Info.
				anthologyItemList.add(new AnthologyItem(false, name, info.speaker));
			}
			// The items are added to the same list the adapter already holds, so a notify is
			// enough to show them.
			adapter.notifyDataSetChanged();
			lv_anthology.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mHandler.obtainMessage(WAHT_UPDATE_LISTVIEW, position).sendToTarget();
					mCallBack.clickItem(position);
				}
			});
		}
	}

	public class AnthologyAdapter extends ArrayAdapter<AnthologyItem> {
		private int resource;
		public AnthologyAdapter(Context context, int resource,
                                List<AnthologyItem> dataList) {
			super(context, resource, dataList);
			this.resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no recycled convertView, and bound every time.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(resource, null);
			}
			RadioButton rb_anthology = (RadioButton) convertView
					.findViewById(R.id.rb_anthology);
			// Checked state, text and color are set on every bind, because a recycled row keeps
			// whatever the previous item set.
			rb_anthology.setChecked(getItem(position).isChecked);
			rb_anthology.setText(getItem(position).name);

			TextView tv_speaker = (TextView) convertView
					.findViewById(R.id.tv_speaker);

			String str = getResources().getString(R.string.info_speaker)
					+ getItem(position).speaker;
			tv_speaker.setText(str);

			// The checked row uses one color for both texts, and all other rows use another.
			if (getItem(position).isChecked) {
				rb_anthology.setTextColor(0xff10cd81);
				tv_speaker.setTextColor(0xff10cd81);
			} else {
				rb_anthology.setTextColor(0xff4d4d4d);
				tv_speaker.setTextColor(0xff4d4d4d);
			}
			return convertView;
		}
	}

	/**
	 * Row model. isChecked is changed in place by the WAHT_UPDATE_LISTVIEW handling.
	 */
	public static class AnthologyItem{
		public boolean isChecked;
		public String speaker;
		public String name;
		public AnthologyItem(boolean isChecked, String name, String speaker){
			this.isChecked = isChecked;
			this.name = name;
			this.speaker = speaker;
		}
		public AnthologyItem(){}
	}

	/**
	 * Implemented by the host activity. It supplies the Info, receives the handler and is told
	 * which episode was tapped.
	 */
	public interface CallBack {
		Info getInfo();
		void setHandler(Handler mHandler);
		void clickItem(int pos);
	}
}
