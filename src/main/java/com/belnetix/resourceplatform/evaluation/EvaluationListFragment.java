/*
 * A paged, pull-to-refresh list of listening sessions in one of three kinds: waiting, live or
 * replay. The kind comes in through the fragment arguments and picks the row layout and the tap
 * behaviour. Each HTTP request's callback appends the parsed rows to a copy of the current list
 * and posts it to EvaluationListHandler, which swaps it into viewContentList, bumps pageId and
 * ends the refresh animation. Tapping a live session either enters it directly or first asks for a
 * code, checked by a second request. A passed check is remembered in shared preferences for two
 * hours.
 */
package com.belnetix.resourceplatform.evaluation;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.BaseHandler;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.evaluation.adapter.EvaluationListAdapter;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpEvaluationList;
import com.belnetix.resourceplatform.http.HttpEvaluationVerify;
import com.belnetix.utils.CommonMethod;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 预约听课列表，分为《待直播的》《直播中的》《已结束的》
 */
public class EvaluationListFragment extends Fragment{
	/**
	 * Bundle key under which newInstance stores the type and getIntentData reads it back.
	 */
	private static final String EXTRA_EVALUATION_TYPE = "extra.evaluation_type";	// 预约听课类型标识
	public static final String TYPE_WAIT = "wait";									// 待听课
	public static final String TYPE_LIVE = "live";									// 听课中
	public static final String TYPE_REPLAY = "replay";								// 回放
	
	// 消息类
	private EvaluationListHandler handler = new EvaluationListHandler();
	// 每个页面的内容
	private EvaluationListAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Backing list shared with the adapter. It is only replaced on the handler side, so the
	 * adapter sees a change only after notifyDataSetChanged.
	 */
	public List<EvaluationListAdapter.ViewContent> viewContentList = new ArrayList<EvaluationListAdapter.ViewContent>();
	public String evaluationType;
	/**
	 * The next page to ask for. The first load requests page 1 and its success makes it 2, so the
	 * next pull-up asks for page 2.
	 */
	public int pageId = 1;// 表示列表的起始页面，每次下拉刷新的时候设置为1，上拉更新的时候加1.
	/**
	 * Kept by setUserVisibleHint and read by the list request's error callback to decide whether
	 * to show a toast.
	 */
	public boolean isVisible;
	
	/**
	 * Any string other than the three TYPE_ constants yields null instead of a fragment. Callers
	 * must pass one of them.
	 */
	public static EvaluationListFragment newInstance(String evaluationType){
		if(!evaluationType.equals(TYPE_WAIT) && !evaluationType.equals(TYPE_LIVE) && !evaluationType.equals(TYPE_REPLAY)){
			return null;
		}
		
		EvaluationListFragment f = new EvaluationListFragment();
		Bundle b = new Bundle();
		b.putString(EXTRA_EVALUATION_TYPE, evaluationType);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * Leaves evaluationType untouched when there are no arguments or the key is absent.
	 */
	private void getIntentData(){
		Bundle b = getArguments();
		if(b == null || !b.containsKey(EXTRA_EVALUATION_TYPE)){
			return ;
		}
		
		evaluationType = b.getString(EXTRA_EVALUATION_TYPE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_evaluation_list, container, false);
		listView = (PullToRefreshListView)view.findViewById(R.id.listView);
		listView.setOnItemClickListener(onListViewItemClickListener);
		// BOTH lets a pull down reload from page 1 and a pull up load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(onListViewRefreshListener);
		listView.setEmptyView(view.findViewById(R.id.emptyView));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Context appContext = getActivity().getApplicationContext();
		
		getIntentData();
		
		// Only the row layout differs between the three kinds. All of them share viewContentList.
		if(evaluationType.equals(TYPE_WAIT)){
			adapter = new EvaluationListAdapter(appContext, R.layout.list_item_evaluation_wait, viewContentList);
			listView.setAdapter(adapter);
			
		}else if(evaluationType.equals(TYPE_LIVE)){
			adapter = new EvaluationListAdapter(appContext, R.layout.list_item_evaluation_live, viewContentList);
			listView.setAdapter(adapter);
			
		}else if(evaluationType.equals(TYPE_REPLAY)){
			adapter = new EvaluationListAdapter(appContext, R.layout.list_item_evaluation_replay, viewContentList);
			listView.setAdapter(adapter);
		}
		
		// First load, with pageId still 1.
		httpRequest(pageId);
	}
	
	// 网络请求
	public void httpRequest(int pageId){
		// Uses the application context so the request and its toasts do not hold the activity.
		final Context appContext = getActivity().getApplicationContext();
		String ip = SharedPrefsHelper.getPlatformIp(appContext);
		final HttpEvaluationList volley = new HttpEvaluationList(appContext, ip);
		volley.setParam(evaluationType, pageId);
		volley.setCallBack(new HttpBase.CallBack() {
			@Override
			public void success() {
				JSONArray content = volley.getContent();
				if(content == null){
					handler.sendMessagePullComplete();
					return ;
				}
				Log.i("EvaluationListFragment", content.toString());
				try {
					List<EvaluationListAdapter.ViewContent> tmpList = new ArrayList<EvaluationListAdapter.ViewContent>();
					// Builds the new list as old rows plus this page's rows and hands it to the
					// handler rather than changing viewContentList from the callback. For example,
					// 10 shown rows plus a page of 10 gives 20.
					tmpList.addAll(viewContentList);
					tmpList.addAll(parseData(content));
					
					// 更新适配器
					handler.sendMessageUpdateDate(tmpList);
					
					// 下拉刷新（恢复下拉、上拉效果）
					handler.sendMessagePullComplete();
					
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessagePullComplete();
				}
			}

			// Every branch, success, parse failure or error, ends with sendMessagePullComplete so
			// the refresh indicator always stops.
			@Override
			public void error(String result) {
				// 此处的判断解决Fragment没被选中时也会进此处处理（即有些Fragment没被选中滑动时也会触发Volley请求，此处滤掉没被选中时的Volley错误信息）
				if(isVisible){					
					Toast.makeText(appContext, result, Toast.LENGTH_SHORT).show();
				}
				
				handler.sendMessagePullComplete();
			}
		});
		volley.start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			// 由于默认每个Fragment的病情、缓存为3个，三个Fragment都会调用setUserVisibleHint方法，
			// 所以使用getUserVisibleHint();方法判断是否是当前可见的Fragment
			if (getUserVisibleHint()) {
				isVisible = true;
				
				Log.i("lijietest", "Fragment是可见的");
			} else {
				isVisible = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 解析JSONArray，得到相关数据
	private List<EvaluationListAdapter.ViewContent> parseData(JSONArray content) throws JSONException{
		List<EvaluationListAdapter.ViewContent> tmpList = new ArrayList<EvaluationListAdapter.ViewContent>();

		// 只要有一个无法正确解析则不保存
		for(int i=0; i<content.length(); i++){
			EvaluationListAdapter.ViewContent viewContent = new EvaluationListAdapter.ViewContent();
			viewContent.speaker = content.getJSONObject(i).getString("teacher_name");
			viewContent.title = content.getJSONObject(i).getString("name");
			viewContent.time = content.getJSONObject(i).getString("time");
			viewContent.id = content.getJSONObject(i).getString("id");
			tmpList.add(viewContent);
		}
		
		return tmpList;
	}
	
	// 进入听课会场验证
	private void displayVerifyDialog(final String id){
		// 加载布局
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_verify_dialog, null);
		// The code typed here is sent with the session id when confirm is pressed.
		final EditText verify_code = (EditText)view.findViewById(R.id.et_verify_code);
		TextView tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);
		TextView tv_confirm = (TextView)view.findViewById(R.id.tv_confirm);
		// An empty dialog whose content is the inflated custom view, so the buttons come from the
		// layout and not from the builder.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

		// cancel按钮
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// confirm按钮
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code keeps the dialog open and sends nothing.
				if(verify_code.getText().toString().equals("")){
					return ;
				}
				String code = verify_code.getText().toString();
				verify(id, code);
				dialog.dismiss();
			}
		});

		dialog.setView(view);
		dialog.show();
	}
	
	// 网络请求验证口令
	private void verify(final String id, String code){
		// The success path stores the id and time that onItemClick later checks to skip the code
		// dialog.
		final Context appContext = getActivity().getApplicationContext();
		String ip = SharedPrefsHelper.getPlatformIp(appContext);
		final HttpEvaluationVerify volley = new HttpEvaluationVerify(appContext, ip);
		volley.setParam(id, code);
		volley.setCallBack(new HttpBase.CallBack() {
			@Override
			public void success() {
				// 保存id，记录当前时间
				SharedPrefsHelper.setLiveId(appContext, id);
				// This timestamp starts the two-hour window for entering without a new code.
				SharedPrefsHelper.setCurrentTime(appContext, System.currentTimeMillis());
				
				Toast.makeText(appContext, appContext.getResources().getString(R.string.verify_success), Toast.LENGTH_SHORT).show();
				
				// 隐藏软键盘
				CommonMethod.hideSoftInputView(getActivity());
				
				// 跳转至直播会场（真正跳转去进入听课，下次可以应用这个id就可以）
				LiveEvaluationActivity.start(appContext, id);
			}

			@Override
			public void error(String result) {
				Toast.makeText(appContext, appContext.getResources().getString(R.string.verify_fail), Toast.LENGTH_SHORT).show();
				
				// 隐藏软键盘
				CommonMethod.hideSoftInputView(getActivity());
			}
		});
		volley.start();
	}
	
	// 点击ListView各个item的事件
	private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
		// PullToRefreshListView counts its header row in position, so position-1 is the index into
		// viewContentList.
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
			// Waiting sessions only show a toast with their start time, formatted into the
			// toast_time_start string.
			if(evaluationType.equals(TYPE_WAIT)){
				String s = getResources().getString(R.string.toast_time_start);
				String msg = String.format(s, viewContentList.get(position-1).time);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}else if(evaluationType.equals(TYPE_LIVE)){
				String id = viewContentList.get(position-1).id;
				
				// Elapsed milliseconds since the last successful verification of any session.
				long currentTime = System.currentTimeMillis() - SharedPrefsHelper.getCurrentTime(getActivity());
				// Two hours is 2*60*60*1000 = 7,200,000 ms. Entering directly also needs the
				// stored id to equal this row's id, otherwise the code dialog is shown.
				if(currentTime <= 2*60*60*1000){		// 验证两小时内且id一致，直接进入听课会场
					if(SharedPrefsHelper.getLiveId(getActivity()).equals(id)){
						// 隐藏软键盘
						CommonMethod.hideSoftInputView(getActivity());
						
						// 直接进入听课会场
						LiveEvaluationActivity.start(getActivity(), id);
					}else{
						displayVerifyDialog(id);
					}
				}else{			// 否则，验证口令
					displayVerifyDialog(id);
				}
				
			}else{
				// Any type that is neither wait nor live opens the replay screen with no check.
				String id = viewContentList.get(position-1).id;
				ReplayEvaluationActivity.start(getActivity(), id);
			}
		}
	};
	
	// 对ListView的上拉下拉刷新进行监听
	private PullToRefreshBase.OnRefreshListener2 onListViewRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
		// Pull-down and pull-up only post messages. The handler's pullDown and pullUp do the work.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
			handler.sendMessagePullDown();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
			handler.sendMessagePullUp();
		}
	};
	
	// 消息类（将Handler消息处理以及上下拉刷新各种知识点放到这儿）
	private class EvaluationListHandler extends BaseHandler{

		/**
		 * Adds nothing to BaseHandler's message handling.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		// 上拉刷新（更新页面即可）
		@Override
		protected void pullUp() {
			super.pullUp();
			Toast.makeText(getActivity(), "上拉刷新", Toast.LENGTH_LONG).show();
			// Requests the current pageId, which updateData advanced after the last successful
			// page.
			httpRequest(pageId);
		}

		// 下拉刷新（重新加载一页即可）
		@Override
		protected void pullDown() {
			super.pullDown();
			Toast.makeText(getActivity(), "下拉刷新", Toast.LENGTH_LONG).show();
			// Resets to page 1 before the request. The success callback then copies
			// viewContentList, and the clear below happens right after the request starts.
			pageId = 1;
			httpRequest(pageId);
			// Clearing the list shared with the adapter needs the notifyDataSetChanged below so
			// that getCount drops to zero.
			viewContentList.clear();
			/**
			 * adapter.notifyDataSetChanged()的目的是为了改变getCount()的数值
			 * 刚开始进入这个页面的时候好像是从头加载，会调用getCount()方法（通过BaseAdapter封装好了），getCount()返回真正item的数量。
			 * 但是下拉刷新的话就发现viewContentList被清空了（拉上去才显示item，下拉脱下显示没有item）
			 * 此时getCount()返回的仍是原来清空前的数量，应该返回0。
			 * 解决：如果清空了listItem的话就要notifyDataSetChanged，通知Adapter数据发生改变需要进行更新
			 */
			adapter.notifyDataSetChanged();
		}

		// 下拉刷新结束后的回调（恢复原样式）
		@Override
		protected void pullComplete() {
			super.pullComplete();
			// Returns the list's header or footer from refreshing to idle.
			listView.onRefreshComplete();
		}

		// 载入更新新数据，将目前的内容加上新内容，更新viewContentList
		@Override
		protected void updateData(Object o) {
			// The object is the merged list from httpRequest's success callback. Null is ignored
			// and does not advance pageId.
			super.updateData(o);
			if(o == null){
				return ;
			}
			
			// 上拉刷新成功后，设置页码pageId
			pageId++;
			
			// 获取新数据，清空旧数据，更新新数据
			List<EvaluationListAdapter.ViewContent> tmpList = (List<EvaluationListAdapter.ViewContent>)o;
			// Replaces the contents and not the reference, because the adapter was built on this
			// same list object.
			viewContentList.clear();
			viewContentList.addAll(tmpList);
			
			adapter.notifyDataSetChanged();
			
			// 恢复效果
			sendMessagePullComplete();
		}
	}
}
