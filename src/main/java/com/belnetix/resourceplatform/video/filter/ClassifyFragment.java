/*
 * Top-level filter pane: an "unlimited" row followed by one row per classification category parsed
 * by FilterApi. The host activity implements CallBack and supplies the preferences, the
 * classification data, navigation and the confirm actions. When the activity is created, initList
 * parses the data and builds the rows, marking the first row chosen when no "edu" value is saved.
 * Tapping a row stores its id under "edu", and any row after the first opens a ReclassifyFragment
 * for that category. Reset clears the preferences, and confirm broadcasts the filter and closes
 * the sliding menu.
 */
package com.belnetix.resourceplatform.video.filter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFragment extends Fragment implements View.OnClickListener {

	private final String TAG = "ClassifyFragment";
	private CallBack mCallBack;
	private TextView tv_confirm, tv_reset;
	private ListView lv_classify;
	private ArrayAdapter<FilterApi.ReClassifyType> adapter;
	private List<FilterApi.ClassifyType> classifyTypes;
	private List<FilterApi.ReClassifyType> classifyList;

	/**
	 * Builds a ReclassifyFragment, not this class, and passes the category id and name as
	 * arguments.
	 */
	public static final Fragment newInstance(String id, String name) {
		Fragment f = new ReclassifyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("name", name);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initList depends on mCallBack, which onAttach sets before onActivityCreated runs. A
		// parse failure returns null, and no adapter is set.
		classifyList = initList();
		if (classifyList != null) {
			updateUi();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mCallBack == null) {
			mCallBack = (CallBack) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classify, container,
				false);
		tv_reset = (TextView) view.findViewById(R.id.tv_reset);
		tv_reset.setOnClickListener(this);
		tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		lv_classify = (ListView) view.findViewById(R.id.lv_classify);
		lv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView iv_choose = (ImageView) view
						.findViewById(R.id.iv_choose);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				SharedPreferences.Editor editor = mCallBack.getEditor();
				// The tapped row's id is saved even for row 0. That row's id is "", which initList
				// later reads as "unlimited chosen". Other rows store a category key such as
				// "edu_class".
				editor.putString("edu", classifyList.get(position).id);
				editor.commit();
				// Only the tapped row's look changes here. The other rows keep theirs until the
				// adapter is rebuilt.
				if (position == 0) {
					iv_choose.setVisibility(View.VISIBLE);
					tv_name.setTextColor(getResources().getColor(
							R.color.filter_choose));
				} else {
					iv_choose.setVisibility(View.GONE);
					tv_name.setTextColor(getResources().getColor(
							R.color.filter_normal));
					// The offset skips the unlimited row, which has no entry in classifyTypes. For
					// example, position 2 reads classifyTypes[1].
					String name = classifyTypes.get(position - 1).getName();
					String id1 = classifyTypes.get(position - 1).getId();
					// 跳转到下一级筛选界面
					mCallBack.switchFragment(newInstance(id1, name), "l2r");
				}
			}
		});
		return view;
	}

	private void updateUi() {
		adapter = new ClassifyAdapter(getActivity(), R.layout.classify_item,
				classifyList);
		lv_classify.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_confirm:
			if (mCallBack != null) {
				mCallBack.sendFilterVideoBroadcast();
				mCallBack.closeSlidingMenu();
			}
			break;
		case R.id.tv_reset:
			if (mCallBack != null) {
				SharedPreferences.Editor editor = mCallBack.getEditor();
				// clear removes every key held by these preferences, not only "edu".
				editor.clear().commit();
			}
			break;
		}
	}

	private List<FilterApi.ReClassifyType> initList() {
		FilterApi api = mCallBack.getClassification();
		if (api.toJavaBean()) {
			classifyTypes = api.getClassifyType();
			List<FilterApi.ReClassifyType> temList = new ArrayList<FilterApi.ReClassifyType>();
			SharedPreferences sp = mCallBack.getSharedPreferences();
			String tmpId = sp.getString("edu", "");
			// A missing "edu" key reads as the default "", so the unlimited row is marked chosen.
			if (tmpId.isEmpty()) {
				temList.add(new FilterApi.ReClassifyType("", getResources().getString(R.string.unlimit), true));
			} else {
				temList.add(new FilterApi.ReClassifyType("", getResources().getString(R.string.unlimit)));
			}
			for (int i = 0; i < classifyTypes.size(); i++) {
				// The two-argument constructor leaves isChoose false, so category rows never start
				// highlighted.
				FilterApi.ReClassifyType classifyType = new FilterApi.ReClassifyType(classifyTypes.get(i).getId(),
						classifyTypes.get(i).getName());
				temList.add(classifyType);
			}
			return temList;
		}
		return null;
	}

	public static interface CallBack {
		SharedPreferences.Editor getEditor();
		SharedPreferences getSharedPreferences();
		FilterApi getClassification();
		void switchFragment(final Fragment fragment, String direction);
		void sendFilterVideoBroadcast();
		void closeSlidingMenu();
	}

	public class ClassifyAdapter extends ArrayAdapter<FilterApi.ReClassifyType> {
		private int resource;

		public ClassifyAdapter(Context context, int resource,
				List<FilterApi.ReClassifyType> data) {
			super(context, resource, data);
			this.resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view;
			// A new row is inflated on every call, and convertView is ignored.
			view = inflater.inflate(resource, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(getItem(position).name);
			// The unlimited row leads nowhere, so its arrow is hidden. It stays INVISIBLE, so the
			// row keeps its layout space.
			if (position == 0) {
				ImageView iv_navi_right = (ImageView) view
						.findViewById(R.id.iv_navi_right);
				iv_navi_right.setVisibility(View.INVISIBLE);
			}
			if (getItem(position).isChoose) {
				tv_name.setTextColor(getResources().getColor(
						R.color.filter_choose));
			} else {
				tv_name.setTextColor(getResources().getColor(
						R.color.filter_normal));
			}
			return view;
		}
	}
}
