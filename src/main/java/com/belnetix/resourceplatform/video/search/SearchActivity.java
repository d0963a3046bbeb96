/*
 * Search screen that lists earlier keywords and starts a search in MainActivity. Keywords are read
 * from the search_history table on a worker thread and handed back through mHandler on the main
 * thread, which refills historyList and refreshes the list. A search can come from the keyboard
 * action, a history row or one of the three type buttons. Each path finishes
 * MainActivity.instance, sets index where needed, calls search(), which stores the keyword and
 * starts a new MainActivity, and then finishes this screen. index must be set before search()
 * because search() reads the field.
 */
package com.belnetix.resourceplatform.video.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener {
	private ImageView iv_navi_back;
	private ImageView iv_clear_text;
	private AutoCompleteTextView edt_search;
	private TextView tv_cancel;
	private ListView lv_history;
	/**
	 * Backing list of the history adapter; it is only refilled in mHandler's case 15, which then
	 * calls notifyDataSetChanged so the ListView sees the new contents.
	 */
	private ArrayList<String> historyList = new ArrayList<String>();
	private ArrayAdapter adapter;
	private Intent intent;
	private String keyWord;
	private int index; // 1显示视屏，2显示专辑，3显示微课
	private TextView tv_video, tv_album, tv_weike;
	private TextView tv_clear_history;
	private DBHelper mDbHelper;
	/**
	 * Message code that mHandler answers by reloading the history from the database.
	 */
	public static final int WHAT_GET_DATE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		intent = getIntent();
		keyWord = intent.getStringExtra("keyword");
		// Built on the application context, so the helper does not keep a reference to this
		// activity.
		mDbHelper = new DBHelper(getApplicationContext(), "EtahDb", null, 1);
		iv_navi_back = (ImageView) findViewById(R.id.iv_navi_back);
		iv_navi_back.setOnClickListener(this);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		iv_clear_text = (ImageView) findViewById(R.id.imgClear);
		iv_clear_text.setOnClickListener(this);
		edt_search = (AutoCompleteTextView) findViewById(R.id.editSearch);
		if (keyWord != null) {
			edt_search.setText(keyWord);
		}

		// The TextWatcher is attached only below, so it does not see this setText; the clear icon
		// has to be shown here by hand for a non-empty starting keyword.
		if (keyWord != null && !keyWord.isEmpty()) {
			edt_search.setText(keyWord);
			iv_clear_text.setVisibility(View.VISIBLE);
		}
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
				// as text comes and goes.
				if (!arg0.toString().isEmpty()) {
					iv_clear_text.setVisibility(View.VISIBLE);
				} else {
					iv_clear_text.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME actions usually arrive with a null event, hence the null check before
				// reading the hardware Enter key code; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					MainActivity.instance.finish();
					// 搜索视屏
					index = 1;
					search(edt_search.getText().toString());
					finish();
					return true;
				} else {
					return false;
				}
			}
		});

		tv_clear_history = (TextView) findViewById(R.id.tv_clear_history);
		tv_clear_history.setOnClickListener(this);
		// The load is asynchronous, and its result is handled on the main thread only after
		// onCreate returns, so adapter below is already set when case 15 runs.
		getAllKeyWord();
		adapter = new ArrayAdapter(getApplicationContext(),
				R.layout.list_item_history, historyList);
		lv_history = (ListView) findViewById(R.id.lv_history);
		lv_history.setAdapter(adapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MainActivity.instance.finish();
				// index is not set on this path; with its default 0, search() adds no "index"
				// extra unless an earlier tap set one.
				search(historyList.get(position));
				finish();
			}
		});
		tv_video = (TextView) findViewById(R.id.tv_video);
		tv_video.setOnClickListener(this);
		tv_album = (TextView) findViewById(R.id.tv_album);
		tv_album.setOnClickListener(this);
		tv_weike = (TextView) findViewById(R.id.tv_weike);
		tv_weike.setOnClickListener(this);
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and list
	 * updates from the worker thread run there.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Sent by getAllKeyWord with the keywords read, which replace historyList here.
			case 15:
				historyList.clear();
				historyList.addAll((List<String>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case WHAT_GET_DATE:
				getAllKeyWord();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 监听系统返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the event is still passed on to the default key handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_navi_back:
			finish();
			break;
		case R.id.tv_cancel:
			finish();
			break;
		// Emptying the text fires the TextWatcher, which hides the clear icon.
		case R.id.imgClear:
			edt_search.setText("");
			break;
		case R.id.tv_video:
			MainActivity.instance.finish();
			index = 1;
			search(edt_search.getText().toString());
			finish();
			break;
		case R.id.tv_album:
			MainActivity.instance.finish();
			index = 2;
			search(edt_search.getText().toString());
			finish();
			break;
		case R.id.tv_weike:
			MainActivity.instance.finish();
			index = 3;
			search(edt_search.getText().toString());
			finish();
			break;
		case R.id.tv_clear_history:
			// The delete runs first on this thread, then a fresh reload thread reads the
			// now-emptied table, so the list clears.
			if (mDbHelper != null) {
				mDbHelper.delAllKeyWord();
				getAllKeyWord();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideSoftInput(edt_search);
	}

	/**
	 * Reads search_history on a new thread, then posts the keywords with message 15, which puts
	 * them in historyList and refreshes the adapter.
	 */
	private void getAllKeyWord() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mDbHelper == null) {
					return;
				}
				SQLiteDatabase db = mDbHelper.getReadableDatabase();
				Cursor c = db.rawQuery("SELECT * FROM search_history", null);
				List<String> keyWords = new ArrayList<String>();
				// moveToFirst is false for an empty table, leaving keyWords empty, which still
				// empties the shown list in case 15.
				if (c.moveToFirst()) {
					int idexKeyWord = c.getColumnIndex("keyword");
					do {
						keyWords.add(c.getString(idexKeyWord));
					} while (c.moveToNext());
				}
				c.close();
				// what 15 and the keyword list as obj match the case 15 branch of mHandler.
				mHandler.obtainMessage(15, keyWords).sendToTarget();
			}
		}).start();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Stores key through addKeyWord even when it is empty, then starts MainActivity with "keyword"
	 * set. "index" is copied only for 1, 2 or 3; for example tv_album sets index 2, giving
	 * index=2, while 0 leaves the extra out.
	 */
	private void search(String key) {
		if (mDbHelper != null) {
			mDbHelper.addKeyWord(key);
		}
		intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("keyword", key);
		if (index == 1) {
			intent.putExtra("index", 1);
		} else if (index == 2) {
			intent.putExtra("index", 2);
		} else if (index == 3) {
			intent.putExtra("index", 3);
		}
		startActivity(intent);
	}
}
