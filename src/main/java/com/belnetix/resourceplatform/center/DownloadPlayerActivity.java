/*
 * Plays one video from a URL passed in the launching Intent, under a control overlay that hides
 * itself after a while. Playback commands go through Player, which forwards each call to its
 * current State. The Start, Pause and Stop states either act on the IjkVideoView or switch Player
 * to another state and repeat the same call. A Handler created with the activity runs the UI work:
 * a one-shot message starts playback once the parameters are read, show and hide messages drive
 * the overlay with a five-second timeout, and a message that posts itself again refreshes the time
 * label and seek bar each second between onResume and onPause. currentPos keeps a saved position,
 * and onPrepared seeks back to it after a load.
 */
package com.belnetix.resourceplatform.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.BuildConfig;
import com.belnetix.resourceplatform.R;
import com.belnetix.utils.CommonMethod;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DownloadPlayerActivity extends FragmentActivity {
	private static final String TAG = "DownloadPlayerActivity";
	private IjkVideoView vv_player;
	private FrameLayout fl_player_window;
	private View include_play_control;
	private RelativeLayout relativeLayPlayBar;
	private TextView tv_name;
	private TextView tv_time;
	private SeekBar sb_seek;
	private CheckBox cbx_play;
	private ImageView iv_back;
	private Player player;

	private int currentState;
	/**
	 * Seek-bar progress in milliseconds, saved on pause or stop; onPrepared seeks to it after each
	 * load.
	 */
	private int currentPos;

	private DownloadPlayerActivityParam downloadPlayerActivityParam;

	private static final int WHAT_GET_BUNDLE_INFO = 1;
	private static final int WHAT_SHOW_CONTROL = 11;
	private static final int WHAT_HIDE_CONTROL = 12;
	private static final int WHAT_UPDATE_UI = 13;

	public static final int WAHT_UPDATE_LISTVIEW = 2;

	public static final int RESULT_OK = 101;
	/**
	 * Milliseconds the control overlay stays visible after WHAT_SHOW_CONTROL before
	 * WHAT_HIDE_CONTROL hides it.
	 */
	private final int sDefaultTime = 5000;
	private MyHandler myHandler = new MyHandler();

	/**
	 * Created with the activity, so its messages are handled on that thread and every case can
	 * touch views directly; messages come from lifecycle callbacks, touch handling and the play
	 * states.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_GET_BUNDLE_INFO:
				// getBundleInfo posts this only after the Intent parameter was read as non-null,
				// so initWidget can use downloadPlayerActivityParam.
				player.initWidget();
				break;
			case WAHT_UPDATE_LISTVIEW:
				// StartState.startPlay sends this with obj 0; apart from the null check it changes
				// nothing here.
				if (msg.obj == null) {
					return;
				}
				break;
			case WHAT_SHOW_CONTROL:
				include_play_control.setVisibility(View.VISIBLE);
				// Each show schedules its own hide; callers that show again first remove pending
				// show and hide messages, so an older timer cannot hide the overlay early.
				myHandler.sendEmptyMessageDelayed(WHAT_HIDE_CONTROL,
						sDefaultTime);
				break;
			case WHAT_HIDE_CONTROL:
				include_play_control.setVisibility(View.INVISIBLE);
				break;
			case WHAT_UPDATE_UI:
				// Rescheduled before the work, so the loop keeps running once a second until
				// onPause removes WHAT_UPDATE_UI.
				myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_UI, 1 * 1000);
				updateUi();
				checkEnd();
				break;
			case 211:
				// Cases 211 and 212 both toast msg.obj as text, so senders must attach a non-null
				// obj.
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 212:
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Context object of the state pattern: callers use startPlay, resumePlay, pausePlay, stopPlay
	 * and seek, and the current State decides what each does. mState stays null until setState
	 * runs, which initWidget does first, so no delegating call may come before it.
	 */
	public class Player {
		public IjkVideoView mVideoView;
		private State mState;
		private State mStartState;
		private State mPauseState;
		private State mStopState;

		public Player(IjkVideoView videoView) {
			mStartState = new StartState(this);
			mPauseState = new PauseState(this);
			mStopState = new StopState(this);
			mVideoView = videoView;
		}

		/**
		 * Shows the course name when present, then enters the start state and starts loading the
		 * URL.
		 */
		public void initWidget() {
			if (downloadPlayerActivityParam.courseName != null) {
				tv_name.setText(downloadPlayerActivityParam.courseName);
			}

			player.setState(player.getStartState());
			player.startPlay();
		}

		public void startPlay() {
			mState.startPlay();
		}

		public void resumePlay() {
			mState.resumePlay();
		}

		public void pausePlay() {
			mState.pausePlay();
		}

		public void stopPlay() {
			mState.stopPlay();
		}

		public void seek(int progress) {
			mState.seekPlay(progress);
		}

		public void fullscreen() {
		}

		public void next() {
		}

		public void setState(State state) {
			mState = state;
		}

		public State getStartState() {
			return mStartState;
		}

		public State getPauseState() {
			return mPauseState;
		}

		public State getStopState() {
			return mStopState;
		}
	}

	private interface State {
		public void startPlay();

		public void resumePlay();

		public void pausePlay();

		public void stopPlay();

		public void seekPlay(int progress);
	}

	/**
	 * Playing state: pause and stop switch to the Pause or Stop state and repeat the call, so the
	 * real pause and stop work lives in those states.
	 */
	private class StartState implements State {
		private Player player;

		public StartState(Player player) {
			this.player = player;
		}

		@Override
		public void startPlay() {
			Log.v(TAG, "StartState startPlay");
			cbx_play.setChecked(true);
			String url = downloadPlayerActivityParam.playUrl;
			// With a null URL nothing is loaded, though the play box has already been checked.
			if (url != null) {
				System.out.println("url:" + url);
				player.mVideoView.setVideoPath(url);
				player.mVideoView.start();
				myHandler.obtainMessage(WAHT_UPDATE_LISTVIEW, 0).sendToTarget();
			}
		}

		@Override
		public void resumePlay() {
			Log.v(TAG, "StartState resume");
			// 此方法恢复当前的视频
			cbx_play.setChecked(true);
			// Restarts the loaded video where it is, without setting the path again.
			vv_player.start();
		}

		@Override
		public void pausePlay() {
			player.setState(player.getPauseState());
			player.pausePlay();
		}

		@Override
		public void stopPlay() {
			player.setState(player.getStopState());
			player.stopPlay();
		}

		@Override
		public void seekPlay(int progress) {
			player.mVideoView.seekTo(progress);
		}
	}

	/**
	 * Paused state: start and resume go back to the start state, stop goes to the stop state, and
	 * seeking still works while paused.
	 */
	private class PauseState implements State {
		private Player player;

		public PauseState(Player player) {
			this.player = player;
		}

		@Override
		public void startPlay() {
			player.setState(player.getStartState());
			player.startPlay();
		}

		@Override
		public void resumePlay() {
			player.setState(player.getStartState());
			player.resumePlay();
		}

		@Override
		public void pausePlay() {
			Log.v(TAG, "PauseState pausePlay");
			cbx_play.setChecked(false);
			vv_player.pause();
			currentState = 2;
			// Progress is in milliseconds, the scale updateUi gives the seek bar, so onPrepared
			// can seek straight back here.
			currentPos = sb_seek.getProgress();
		}

		@Override
		public void stopPlay() {
			player.setState(player.getStopState());
			player.stopPlay();
		}

		@Override
		public void seekPlay(int progress) {
			player.mVideoView.seekTo(progress);
		}
	}

	/**
	 * Stopped state: playback has been released, so pausing and seeking do nothing and start or
	 * resume loads the URL again.
	 */
	private class StopState implements State {
		private Player player;

		public StopState(Player player) {
			this.player = player;
		}

		@Override
		public void startPlay() {
			player.setState(player.getStartState());
			player.startPlay();
		}

		@Override
		public void resumePlay() {
			// Zeroed before the reload so onPrepared starts at 0; StopState.startPlay keeps the
			// value, so that path resumes where stopPlay left off.
			currentPos = 0;
			player.setState(player.getStartState());
			player.startPlay();
		}

		@Override
		public void pausePlay() {
		}

		@Override
		public void stopPlay() {
			Log.v(TAG, "StopState stopPlay");
			cbx_play.setChecked(false);
			vv_player.stopPlayback();
			currentState = 2;
			currentPos = sb_seek.getProgress();
		}

		@Override
		public void seekPlay(int progress) {
		}
	}

	/**
	 * Launch helper: wraps name and URL in a Serializable parameter under the "param" key that
	 * getBundleInfo reads back.
	 */
	public static void StartActivity(Context context, String name, String playUrl) {
		DownloadPlayerActivityParam param = new DownloadPlayerActivityParam(
				name, playUrl);

		Intent intent = new Intent(context, DownloadPlayerActivity.class);
		intent.putExtra("param", param);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_player);
		CommonMethod.toggleHideBar(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		include_play_control = findViewById(R.id.include_play_control);
		// Controls start hidden; onResume posts WHAT_SHOW_CONTROL to show them.
		include_play_control.setVisibility(View.INVISIBLE);

		relativeLayPlayBar = (RelativeLayout) findViewById(R.id.relativeLayPlayBar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		sb_seek = (SeekBar) findViewById(R.id.sb_seek);
		sb_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the drag ends, using milliseconds, since updateUi sets the max
				// to the duration.
				player.seek(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		cbx_play = (CheckBox) findViewById(R.id.cbx_play);
		cbx_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already holds the toggled value when onClick runs, so checked means
				// resume and unchecked means pause.
				if (cbx_play.isChecked()) {
					player.resumePlay();
				} else {
					player.pausePlay();
				}
			}
		});
		fl_player_window = (FrameLayout) findViewById(R.id.fl_player_window);
		fl_player_window.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (include_play_control.getVisibility() == View.INVISIBLE) {// 未显示条目
					// Removing pending show and hide first gives the new show a full five-second
					// timer.
					myHandler.removeMessages(WHAT_HIDE_CONTROL);
					myHandler.removeMessages(WHAT_SHOW_CONTROL);
					myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
				} else {
					// 播放栏和手势下拉框是解耦合了，所以此处需要判断触摸坐标是否在playBar的位置
					int videoPlayerHeight = v.getMeasuredHeight();// 获取视频播放器的高，这个高可能是wrap_content，即0，这种情况就不处理
					int playBarHeight = relativeLayPlayBar.getMeasuredHeight();
					float y = event.getY();
					// Hides only for touches above the bar strip at the bottom: in a 600 px window
					// with an 80 px bar, y 500 hides the controls and y 550 leaves them.
					if (videoPlayerHeight > playBarHeight
							&& y < ((videoPlayerHeight - playBarHeight))) {
						myHandler.removeMessages(WHAT_HIDE_CONTROL);
						myHandler.removeMessages(WHAT_SHOW_CONTROL);
						myHandler.obtainMessage(WHAT_HIDE_CONTROL)
								.sendToTarget();
					}
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});
		vv_player = (IjkVideoView) findViewById(R.id.vv_player);
		vv_player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				if (BuildConfig.DEBUG) {
					int mVideoWidth = mp.getVideoWidth();
					int mVideoHeight = mp.getVideoHeight();
					long duration = mp.getDuration();
					System.out.println("Width:" + mVideoWidth + " Height:"
							+ mVideoHeight + " Duration:" + duration);
				}
				// Runs after each load is prepared; currentPos is 0 on the first load, so only
				// later loads land on a saved position.
				player.seek(Long.valueOf(currentPos).intValue());
				cbx_play.setChecked(true);
			}
		});
		vv_player
				.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(IMediaPlayer mp, int percent) {
					}
				});
		vv_player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				switch (what) {
				// Pauses during buffering and restarts at its end if still in the start state.
				// Returning true marks the info as handled.
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					mp.pause();
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					if (player.mState == player.getStartState()) {
						mp.start();
					}
					break;
				}
				return true;
			}
		});
		// Created before getBundleInfo so the posted WHAT_GET_BUNDLE_INFO finds player set.
		player = new Player(vv_player);
		getBundleInfo();
	}

	private void getBundleInfo() {
		downloadPlayerActivityParam = (DownloadPlayerActivityParam) getIntent()
				.getExtras().getSerializable("param");
		System.out.println("param:" + downloadPlayerActivityParam.toString());
		if (downloadPlayerActivityParam != null) {
			myHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Shows the controls and starts the one-second refresh loop that onPause stops.
		myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
		myHandler.obtainMessage(WHAT_UPDATE_UI).sendToTarget();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			// In the start state this moves to the pause state, which pauses the view and saves
			// the position.
			player.pausePlay();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myHandler.removeMessages(WHAT_UPDATE_UI);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 要释放
		if (player != null) {
			// Dispatches through the current state; from start or pause this moves to the stop
			// state, which calls stopPlayback.
			player.stopPlay();
		}
	}

	/**
	 * Intent payload; fields default to empty strings, but the two-argument constructor stores
	 * whatever it gets, nulls included.
	 */
	public static class DownloadPlayerActivityParam implements Serializable {
		String courseName = "";
		String playUrl = "";

		public DownloadPlayerActivityParam() {
		}

		public DownloadPlayerActivityParam(String courseName, String playUrl) {
			this.courseName = courseName;
			this.playUrl = playUrl;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("name:");
			sb.append(courseName);
			sb.append(" url:");
			sb.append(playUrl);
			return sb.toString();
		}
	}

	private void updateUi() {
		long duration = vv_player.getDuration();
		long pos = vv_player.getCurrentPosition();
		// temp is the zone's offset at the epoch, where the formatted values lie, negated. Adding
		// it cancels the local zone that SimpleDateFormat applies, so a millisecond count prints
		// as elapsed time. In UTC+8, temp is -28,800,000 and pos 65000 prints "00:01:05". Values
		// of 24 hours or more wrap.
		long temp = -TimeZone.getDefault().getOffset(0L);// 时区偏移
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String timePlay = df.format(pos + temp);
		String timeDuration = df.format(duration + temp);
		String time = timePlay + " / " + timeDuration;
		tv_time.setText(time);
		// Max and progress are the view's duration and position in milliseconds, the unit that
		// seek and onPrepared also use.
		sb_seek.setMax(new Long(duration).intValue());
		sb_seek.setProgress(new Long(pos).intValue());
	}

	private void checkEnd() {
		long pos = vv_player.getCurrentPosition();
		long duration = vv_player.getDuration();
	}
}
