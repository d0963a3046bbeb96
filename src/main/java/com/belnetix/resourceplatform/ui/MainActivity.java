/*
 * Main screen of the app. On create it either logs in first with the stored platform address and
 * credentials, or goes straight to building the UI; the already-logged-in branch and both login
 * callbacks run the same setup. That setup creates a left sliding menu, ties four bottom radio
 * buttons to a four-page ViewPager, starts the download service and (if enabled) the schedule
 * service, and starts a thread that fetches the classification list. The thread stores a FilterApi
 * and posts to mHandler, which on the main thread places a NewClassifyFragment in filterLayout
 * through switchFragment. Filter choices live in the "edu" preferences file and are joined into a
 * query string for a broadcast.
 */
package com.belnetix.resourceplatform.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpLogin;
import com.belnetix.resourceplatform.service.DownloadManagerService;
import com.belnetix.resourceplatform.service.ScheduleNotifyService;
import com.belnetix.resourceplatform.video.filter.ClassifyFragment;
import com.belnetix.resourceplatform.video.filter.FilterApi;
import com.belnetix.resourceplatform.video.filter.NewClassifyFragment;
import com.belnetix.utils.HttpRequest;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		ClassifyFragment.CallBack, NewClassifyFragment.CallBack {

	private static final String TAG = "MainActivity";
	private RadioGroup bottomGroup;
	private RadioButton bottomVod, bottomLive, bottomEvaluation, bottomCenter;
	private View divider_line;
	/**
	 * Set only once the UI is built. onDestroy clears it only if it still points at this activity,
	 * so destroying an older activity does not wipe a newer one's reference.
	 */
	public static MainActivity instance;
	private SlidingMenu menu;
	/**
	 * True when the launch intent carried a "keyword" extra. It makes the back key restart a fresh
	 * MainActivity instead of unwinding filters or pages.
	 */
	private boolean isSearch;
	public FrameLayout filterLayout;// 滑动菜单布局对象
	/**
	 * The fragment currently shown in filterLayout. switchFragment compares against it to skip
	 * redundant transactions and to know what to hide.
	 */
	private Fragment mFragment;// 点击滑动菜单显示的fragment
	/**
	 * Message codes for mHandler: 1 carries the sliding-menu overlay alpha, 2 asks for the
	 * classify fragment to be created.
	 */
	private static final int WHAT_UPDATE_BG = 1;
	private static final int WHAT_UPDATE_CLASSIFY = 2;
	/**
	 * Written by GetClassifyInfoThread off the main thread and returned by getClassification. It
	 * stays null until a request answers with ret == 1.
	 */
	private FilterApi classifyData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// When not logged in, all view lookups and fragment creation wait for the login callback,
		// so fields such as filterLayout and viewPager stay null until then.
		if (!ResourcePlatformApplication.getApplication().getLoginState()) {// 没有登录的话，触发登录

			Log.i(TAG, "1");
			String ip = SharedPrefsHelper
					.getPlatformIp(getApplicationContext());
			String username = SharedPrefsHelper
					.getLoginUser(getApplicationContext());
			String passwd = SharedPrefsHelper
					.getLoginPasswd(getApplicationContext());
			httpRequest(ip, username, passwd);

		} else {
			Log.i(TAG, "2");
			if (getIntent().hasExtra("keyword")) {
				isSearch = true;
				Log.i("lijie MainActivity", getIntent()
						.getStringExtra("keyword"));
			}
			instance = this;
			initSlidingMenu();// 初始化SlidingMenu, 创建滑动菜单实例对象
			ResourcePlatformApplication.getApplication().InitCourseData();
			bottomGroup = (RadioGroup) findViewById(R.id.rgNavigation);
			bottomGroup.setOnCheckedChangeListener(myOncheckedChangeListener);


			// 底部选择按钮
			bottomVod = (RadioButton) findViewById(R.id.rbVodPlay);
			bottomLive = (RadioButton) findViewById(R.id.rbLivePlay);
			bottomEvaluation = (RadioButton) findViewById(R.id.rbEvaluation);
			bottomCenter = (RadioButton) findViewById(R.id.rbCenter);
			filterLayout = (FrameLayout) findViewById(R.id.filterLayout);
			divider_line = findViewById(R.id.divider_line);
			// List order fixes the page index: 0 video, 1 live, 2 evaluation, 3 center.
			// setBottomCheck and the checked-change listener cast fragments by these indices.
			fragments.add(VideoFragment.newInstance());
			fragments.add(LiveFragment.newInstance());
			fragments.add(EvaluationFragment.newInstance());
			fragments.add(CenterFragment.newInstance());

			viewPager = (ViewPager) findViewById(R.id.viewPager);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(myOnPageChangeListener);
			// With four pages, a limit of 3 keeps every page alive, so no tab's fragment is torn
			// down when the user switches tabs.
			viewPager.setOffscreenPageLimit(3);

			startDownloadManagerService();
			boolean isEnable = SharedPrefsHelper
					.getClassReminder(getApplicationContext());
			if (isEnable) {
				startScheduleNotifyService();// 开启课程提醒
			}
			getClassifyInfo();
		}

	}

	private void httpRequest(final String ip, String username, String passwd) {
		// The login request is sent to the stored ip. Its callbacks finish the screen setup that
		// onCreate skipped.
		final HttpLogin volley = new HttpLogin(getApplicationContext(), ip);
		volley.setParam(username, passwd);
		volley.setCallBack(new HttpBase.CallBack() {

			@Override
			public void success() {
				// Only the role value decides anything here: a non-null role stores the logged-in
				// flag. The UI is built either way.
				volley.getUserUid();
				volley.getNickName();
				volley.getUserPhoto();
				volley.getRealName();
				String role = volley.getRoleType();

				if (role != null) {
					SharedPrefsHelper.setLogin(MainActivity.this
							.getApplicationContext(), true);
				}

				if (getIntent().hasExtra("keyword")) {
					isSearch = true;
					Log.i("lijie MainActivity", getIntent()
							.getStringExtra("keyword"));
				}
				instance = MainActivity.this;
				initSlidingMenu();// 初始化SlidingMenu, 创建滑动菜单实例对象
				ResourcePlatformApplication.getApplication().InitCourseData();
				bottomGroup = (RadioGroup) findViewById(R.id.rgNavigation);
				bottomGroup.setOnCheckedChangeListener(myOncheckedChangeListener);


				// 底部选择按钮
				bottomVod = (RadioButton) findViewById(R.id.rbVodPlay);
				bottomLive = (RadioButton) findViewById(R.id.rbLivePlay);
				bottomEvaluation = (RadioButton) findViewById(R.id.rbEvaluation);
				bottomCenter = (RadioButton) findViewById(R.id.rbCenter);
				divider_line = findViewById(R.id.divider_line);
				filterLayout = (FrameLayout) findViewById(R.id.filterLayout);
				fragments.add(VideoFragment.newInstance());
				fragments.add(LiveFragment.newInstance());
				fragments.add(EvaluationFragment.newInstance());
				fragments.add(CenterFragment.newInstance());

				viewPager = (ViewPager) findViewById(R.id.viewPager);
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(myOnPageChangeListener);
				viewPager.setOffscreenPageLimit(3);

				startDownloadManagerService();
				boolean isEnable = SharedPrefsHelper
						.getClassReminder(getApplicationContext());
				if (isEnable) {
					startScheduleNotifyService();// 开启课程提醒
				}
				getClassifyInfo();

			}

			@Override
			public void error(String result) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				if (getIntent().hasExtra("keyword")) {
					isSearch = true;
					Log.i("lijie MainActivity", getIntent()
							.getStringExtra("keyword"));
				}
				instance = MainActivity.this;
				initSlidingMenu();// 初始化SlidingMenu, 创建滑动菜单实例对象
				ResourcePlatformApplication.getApplication().InitCourseData();
				bottomGroup = (RadioGroup) findViewById(R.id.rgNavigation);
				bottomGroup.setOnCheckedChangeListener(myOncheckedChangeListener);


				// 底部选择按钮
				bottomVod = (RadioButton) findViewById(R.id.rbVodPlay);
				bottomLive = (RadioButton) findViewById(R.id.rbLivePlay);
				bottomEvaluation = (RadioButton) findViewById(R.id.rbEvaluation);
				bottomCenter = (RadioButton) findViewById(R.id.rbCenter);
				divider_line = findViewById(R.id.divider_line);
				filterLayout = (FrameLayout) findViewById(R.id.filterLayout);
				fragments.add(VideoFragment.newInstance());
				fragments.add(LiveFragment.newInstance());
				fragments.add(EvaluationFragment.newInstance());
				fragments.add(CenterFragment.newInstance());

				viewPager = (ViewPager) findViewById(R.id.viewPager);
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(myOnPageChangeListener);
				viewPager.setOffscreenPageLimit(3);

				startDownloadManagerService();
				boolean isEnable = SharedPrefsHelper
						.getClassReminder(getApplicationContext());
				if (isEnable) {
					startScheduleNotifyService();// 开启课程提醒
				}
				getClassifyInfo();
			}

		});
		// start sends the request. success or error fires later, so onCreate returns before any
		// view is wired in the not-logged-in case.
		volley.start();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {// 使输入法在界面外点击不显示
		// onTouchEvent only receives touches no child view consumed. A down press on empty space
		// hides the soft keyboard for whichever view holds focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		// Runs whether or not the schedule service was started; stopping a service that is not
		// running has no effect.
		stopScheduleNotifyService();// 停止课程提醒
	}

	private void startScheduleNotifyService() {
		Intent intent = new Intent(this, ScheduleNotifyService.class);
		startService(intent);
	}

	private void stopScheduleNotifyService() {
		Intent intent = new Intent(this, ScheduleNotifyService.class);
		stopService(intent);
	}

	private void startDownloadManagerService() {
		Intent intent = new Intent(this, DownloadManagerService.class);
		startService(intent);
	}

	/**
	 * The menu is attached to the content and uses the sliding_menu layout. TOUCHMODE_NONE means a
	 * swipe can never open it, so it opens only from code.
	 */
	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT); // 设置菜单的位置
		// 设置打开或者关闭的触屏模式 TOUCHMODE_FULLSCREEN全屏打开或者关闭；TOUCHMODE_MARGIN边缘打开或者关闭；TOUCHMODE_NONE不可打开或者关闭
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowDrawable(R.drawable.shadow);// 阴影的图片
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset); // 滑动后预留一部分空间，以SlidingMenu的width减去这段空间为SlidingMenu展开后的width
		menu.setFadeDegree(0.15f);// 画布的缩放 位置的变换范围
		menu.attachToActivity(MainActivity.this, SlidingMenu.SLIDING_CONTENT); // 滑动的模式，窗口或者内容
		menu.setMenu(R.layout.sliding_menu); // 设置滑动菜单的布局文件

		//获取侧滑过程中窗口大小变化的方法
		menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// percentOpen runs from 0 to 1 and is scaled to at most 0.6; for example, a
				// half-open menu gives 0.3. The value is posted to mHandler as WHAT_UPDATE_BG.
				float f = percentOpen * 0.6f;//获取蒙版渐变色透明度
				//将透明度发送给Handler
				mHandler.obtainMessage(WHAT_UPDATE_BG, new Float(f)).sendToTarget();

			}
		});

	}


	/**
	 * 展示过滤菜单栏
	 */
	public void showSlidingMenu() {
		// This shows the filterLayout panel, not the SlidingMenu object. It needs the UI setup to
		// have run, because filterLayout is null before it.
		filterLayout.setVisibility(View.VISIBLE);
		filterLayout.setAnimation(AnimationUtils.makeInAnimation(this, false));
	}


	/**
	 * 关闭菜单栏
	 */
	@Override
	public void closeSlidingMenu() {
		filterLayout.setVisibility(View.GONE);
		filterLayout.setAnimation(AnimationUtils.makeOutAnimation(this, true));
		// After hiding the panel, the divider and bottom bar are raised so they draw above
		// filterLayout again.
		divider_line.bringToFront();
		bottomGroup.bringToFront();
	}

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager viewPager;

	/**
	 * The video tab calls these when it leaves its home sub-page (hide) or returns to it (show).
	 */
	public void hideGroup() {
		divider_line.setVisibility(View.GONE);
		bottomGroup.setVisibility(View.GONE);
	}

	public void showGroup() {
		divider_line.setVisibility(View.VISIBLE);
		bottomGroup.setVisibility(View.VISIBLE);
		divider_line.bringToFront();
		bottomGroup.bringToFront();
	}

	/**
	 * Maps a page index to its radio button; any value outside 0 to 3 is ignored. Checking a
	 * button fires the group listener, which calls back here with the same index. The button is
	 * then already checked, so nothing fires a second time.
	 */
	private void setBottomCheck(int which) {
		switch (which) {
            case 0:
                bottomVod.setChecked(true);
                break;
			case 1:
				bottomLive.setChecked(true);
				break;
			case 2:
				bottomEvaluation.setChecked(true);
				
				break;
			case 3:
				bottomCenter.setChecked(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Serves pages straight from the fragments list. The count is 0 until the UI setup fills the
	 * list.
	 */
	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	};
	private RadioGroup.OnCheckedChangeListener myOncheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
                case R.id.rbVodPlay:
                    // A non-zero currentFragmentIndex means the video tab is showing a sub-page
                    // rather than its home, so the bottom bar is hidden there.
                    if (((VideoFragment) fragments.get(0)).currentFragmentIndex != 0) {
                        hideGroup();
                    } else {
                        showGroup();
                    }
                    // The first three tabs reload their data each time they are selected; the
                    // center tab only switches page.
                    viewPager.setCurrentItem(0);
                    setBottomCheck(0);
                    ((VideoFragment) fragments.get(0)).reloadData();
                    break;
				case R.id.rbLivePlay:
					showGroup();
					viewPager.setCurrentItem(1);
					setBottomCheck(1);
					((LiveFragment) fragments.get(1)).reloadData();
					break;
				case R.id.rbEvaluation:
					showGroup();
					viewPager.setCurrentItem(2);
					setBottomCheck(2);
					Log.i("lijietest","2");
					((EvaluationFragment) fragments.get(2)).reloadData();

					break;
				case R.id.rbCenter:
					showGroup();
					viewPager.setCurrentItem(3);
					setBottomCheck(3);
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in order: return from search, close an open filter panel, leave a video
		// sub-page, and otherwise ask to exit. Every branch consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSearch) {
				// 从搜索界面跳过来的
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
			// filterLayout is null while login is still pending. In that case back goes straight
			// to the exit dialog.
			if (filterLayout != null) {
				if (filterLayout.getVisibility() == View.VISIBLE) {
					filterLayout.setVisibility(View.GONE);
					filterLayout.setAnimation(AnimationUtils.makeOutAnimation(this, true));
					return true;
				} else {
					// On a video sub-page, back clears every stored filter choice, resets the
					// classify fragment if it exists, and sends the video tab to its home page.
					if (((VideoFragment) fragments.get(0)).currentFragmentIndex != 0) {
                        getEditor().clear().commit();// 返回时清空过滤选项
						if (newClassifyFragment != null) {
							newClassifyFragment.clear();// 重置筛选框
						}
						divider_line.bringToFront();
						bottomGroup.bringToFront();
						((VideoFragment) fragments.get(0))
								.switchVideoHomePageFragment();
						return true;
					}
				}
			}

			// "Yes" finishes the activity; "no" passes a null listener, which just dismisses the
			// dialog.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.exit))
					.setMessage(getString(R.string.are_you_sure))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setNegativeButton(getString(R.string.no), null).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// A swipe checks the matching button. The group listener then sets the same page again
			// and reloads that tab's data.
			setBottomCheck(position);
		}
	};

	@Override
	public void switchFragment(Fragment targetFragment, String anim) {
		// "l2r" and "r2l" (in any case) pick slide animations; null or any other value gives none.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (anim != null) {
			if (anim.equalsIgnoreCase("l2r")) {
				ft.setCustomAnimations(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			} else if (anim.equalsIgnoreCase("r2l")) {
				ft.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		}
		// Passing the fragment already shown commits nothing, so the animation settings are
		// dropped.
		if (mFragment != targetFragment) {
			if (!targetFragment.isAdded()) {// 添加
				if (mFragment == null) {
					// commitAllowingStateLoss keeps the commit from throwing if it runs after the
					// activity state was saved. This can happen when the handler message arrives
					// late.
					ft.add(R.id.filterLayout, targetFragment).commitAllowingStateLoss();
				} else {
					ft.hide(mFragment).add(R.id.filterLayout, targetFragment)
							.commitAllowingStateLoss();
				}
			} else {// 显示
				ft.hide(mFragment).show(targetFragment).commitAllowingStateLoss();
			}

			mFragment = targetFragment;
		}
	}

	@Override
	public SharedPreferences getSharedPreferences() {
		// The "edu" file holds the filter choices: the "edu" key itself plus one key per other
		// filter field.
		return getSharedPreferences("edu", Context.MODE_PRIVATE);
	}

	@Override
	public SharedPreferences.Editor getEditor() {

		SharedPreferences sp = getSharedPreferences("edu",
				Context.MODE_PRIVATE);
		return sp.edit();
	}

	/**
	 * 发送过滤信息
	 */

	@Override
	public void sendFilterVideoBroadcast() {
		// Receivers of this action get the joined filter string in the "param" extra.
		Intent intent = new Intent("com.belnetix.resourceplatform.intent.action.FILTER");
		intent.putExtra("param", getFilterParam());
		Log.i(TAG, getFilterParam());
		sendBroadcast(intent);
	}

	/**
	 * Returns "" when the "edu" key is missing or empty. Otherwise it joins every other non-empty
	 * entry as key=value separated by "&" and drops the trailing "&". Example: edu="x", grade="3",
	 * subject="" gives "grade=3". The order follows the map's iteration order, and each value is
	 * cast to String.
	 */
	private String getFilterParam() {
		SharedPreferences sp = getSharedPreferences("edu", MODE_PRIVATE);
		String param = "";
		String edu = sp.getString("edu", "");
		if (edu.isEmpty()) {
			return param;
		}
		Map<?, ?> tmpMap = sp.getAll();
		LogHelper.d(TAG, "all:" + tmpMap.toString());
		Iterator<?> iter = tmpMap.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			if (key.equals("edu")){
				continue;
			}
			Object value = tmpMap.get(key);
			String valueString = (String) value;
			if (valueString.isEmpty()) {
				continue;
			}
			param += key + "=" + value + "&";
		}
		if (!param.isEmpty()) {
			param = param.substring(0, param.length() - 1);
		}
		return param;
	}

	/**
	 * 获取过滤界面的分类信息,如"学段/学科-->年级-->", 的"学段/学科列表"
	 */
	private void getClassifyInfo(){
		String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
		// The category list URL is built from the stored platform ip; the request is sent without
		// parameters.
		String url = "http://" + ip + "/lrvp/api/public/video/videoCate/getList";
		new GetClassifyInfoThread(url).start();
	}
	@Override
	public FilterApi getClassification() {
		return classifyData;
	}
	/**
	 * Assigned on the main thread by mHandler once the classification loads. It is null before
	 * that, which is why the back key checks it.
	 */
	public NewClassifyFragment newClassifyFragment;
	/**
	 * Runs the classification request off the main thread, because HttpRequest.sendPost runs
	 * synchronously inside run.
	 */
	public class GetClassifyInfoThread extends Thread {

		private String url;

		public GetClassifyInfoThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			// An empty or null URL ends the thread without a request.
			if (url == null || url.isEmpty()) {
				return;
			}
			// 开始尝试发送请求并获取返回信息
			String result = HttpRequest.sendPost(getApplicationContext(), url,
					null);
			Log.i("lijie", result);
			try {
				// This first parse only pretty-prints the response for logging. A parse failure
				// here is printed and does not stop the second attempt below.
				JSONObject jsonObject = new JSONObject(result);
				LogHelper.d(TAG, "response:" + jsonObject.toString(4));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				// Only ret == 1 counts as success. The "data" string is then turned into a
				// FilterApi, and the UI is told to build the classify page.
				int ret = new JSONObject(result).getInt("ret");
				if (ret == 1) {
					String data = new JSONObject(result).getString("data");
					// 初始化分类信息
					classifyData = new FilterApi(data);
					// 将返回数据转化为Java对象
					classifyData.toJavaBean();
					//创建Classify页面
					mHandler.obtainMessage(WHAT_UPDATE_CLASSIFY).sendToTarget();

					// The same FilterApi is also stored application-wide, so other screens can
					// read it without this activity.
					ResourcePlatformApplication.getApplication()
							.setClassifyInfo(classifyData);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so the handler is bound to the
	 * main looper. Its messages from the worker thread are therefore handled where fragment
	 * transactions are allowed.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WHAT_UPDATE_BG:
					break;
				//创建Classify页面
				case WHAT_UPDATE_CLASSIFY:
					// Each WHAT_UPDATE_CLASSIFY creates a new fragment and shows it in
					// filterLayout. The request is started once per UI setup, so this normally
					// happens once.
					newClassifyFragment = new NewClassifyFragment();
					switchFragment(newClassifyFragment, null);
					break;
				default:
					break;
			}
		}

	};
}
