/*
 * Full-screen on-demand video player that reads a VodInfo from the launching intent, plays the
 * current chapter's stream and hands the updated VodInfo back as its result when closed. Every
 * playback command goes through Player, which forwards it to one of three state objects; most
 * state methods switch the active state first and then forward the command again. A main-thread
 * handler refreshes the time text and seek bar once a second, hides the control bar five seconds
 * after it is shown, starts playback, and rebuilds the chapter index list. A second panel lets the
 * user mark begin and end seconds, which are kept in the default SharedPreferences, and submit a
 * named clip once its range checks pass. getBundleInfo must run before the start message is
 * handled, because every playback path first checks vodInfo.
 */
package com.belnetix.resourceplatform.video.vod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.BuildConfig;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpVideoAddSeekTime;
import com.belnetix.resourceplatform.video.utils.info.ChapterInfo;
import com.belnetix.resourceplatform.video.utils.info.VodInfo;
import com.belnetix.resourceplatform.video.utils.operator.KnowledgeAdd;
import com.belnetix.resourceplatform.video.vod.adapter.IndexExpandableAdapter;
import com.belnetix.utils.CommonMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/*
 * 使用getExtras方法和putExtras方法回传数据
 */
public class VodPlayerFullActivity extends FragmentActivity {
    private static final String TAG = "VodPlayerFullActivity";
    /**
     * 退出返回该状态值
     */
    public final static int RESULT_OK = 101;
    /**
     * Message codes handled by MyHandler. WAHT_UPDATE_LISTVIEW uses 2, and 211 and 212 are matched
     * as raw numbers, so a new code must not reuse any of these values.
     */
    private static final int WHAT_GET_BUNDLE_INFO = 1;
    private static final int WHAT_SHOW_CONTROL = 11;
    private static final int WHAT_HIDE_CONTROL = 12;
    private static final int WHAT_UPDATE_UI = 13;
    /**
     * Delay in milliseconds, here 5,000, between WHAT_SHOW_CONTROL making the control bar visible
     * and the WHAT_HIDE_CONTROL message that hides it again.
     */
    private final int sDefaultTime = 5 * 1000;
    private IjkVideoView vv_player;
    private Button btn_return;
    private Button btn_save;
    private EditText edt_weike_name;
    private Button btn_begin_time;
    private Button btn_end_time;
    private ImageView begin_time_dec;
    private ImageView begin_time_add;
    private ImageView end_time_dec;
    private ImageView end_time_add;
    private ImageView iv_back;
    private ImageView iv_full_play;
    private ImageView iv_weike_create;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_buf_progress;
    private View include_play_control;
    private View include_weike_create;
    private RelativeLayout ly_buf_progress;
    private ImageView iv_next_video;
    private SeekBar sb_seek;
    /**
     * Built in onCreate around vv_player. Every click, seek and lifecycle handler controls
     * playback through this object rather than through the view.
     */
    private Player player;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and its
     * messages may touch views directly.
     */
    private MyHandler myHandler = new MyHandler();
    private CheckBox cbx_play;
    private FrameLayout fl_player_window;
    private ExpandableListView explv_anthology;
    /**
     * The adapter is given these two lists. setExpListView clears and refills them in place, so
     * the adapter keeps the same references after the first build.
     */
    private List<String> groupList = new ArrayList<String>();
    private List<List<String>> childList = new ArrayList<List<String>>();
    private IndexExpandableAdapter adapter;
    private TextView tv_begin_time;
    private TextView tv_end_time;
    /**
     * Chapter bounds as "HH:mm:ss" text. They are set at the end of onCreate when vodInfo and its
     * current chapter exist, and the clip save check uses them as the allowed range.
     */
    private String strStartTime;
    private String strEndTime;

    private Spinner qualitySpinner;
    /**
     * Chosen by the quality spinner. StartState.startPlay reads it to pick low_url over url when
     * the chapter has one.
     */
    private boolean playLowDatarate = false;
    /**
     * Backing list for the spinner adapter; adapter.add appends the quality labels to it.
     */
    private List<String> spinnerItemDatas = new ArrayList<String>();
    private RelativeLayout reLayPlayerBar;
    /**
     * Playback state shared by all handlers: currentAnthology picks the chapter, and currentPos
     * (in milliseconds) and currentState are written on pause and stop. The object goes back to
     * the caller in setResultData.
     */
    private VodInfo vodInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listeners are wired first. After that the video view is found, Player is built, the
        // intent extras are read, the quality spinner is filled, the start message is posted, and
        // the clip range strings are computed last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player_full);
        qualitySpinner = (Spinner) findViewById(R.id.qualitySpinner);
        reLayPlayerBar = (RelativeLayout) findViewById(R.id.reLayPlayerBar);
        include_weike_create = findViewById(R.id.include_weike_create);
        // The clip panel starts hidden and only the clip button toggles it.
        include_weike_create.setVisibility(View.INVISIBLE);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultData();
            }
        });
        iv_full_play = (ImageView) findViewById(R.id.iv_full_play);
        iv_full_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultData();
            }
        });
        iv_weike_create = (ImageView) findViewById(R.id.iv_weike_create);
        iv_weike_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (include_weike_create.getVisibility() == View.VISIBLE) {
                    include_weike_create.setVisibility(View.INVISIBLE);
                } else {
                    include_weike_create.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_begin_time = (Button) findViewById(R.id.btn_begin_time);
        btn_begin_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the position truncated to whole seconds but labels the full millisecond
                // value. At 83,450 ms it stores 83 and shows 00:01:23.
                if (vv_player != null) {
                    long currentPosition = vv_player.getCurrentPosition();
                    // 抵消时区偏移, 使毫秒数按时长格式化
                    long timeZoneMillis = -TimeZone.getDefault().getOffset(0L);
                    int nSecond = Long.valueOf(currentPosition / 1000).intValue();
                    saveToSharePreference(true, nSecond);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    String hms = sdf.format(currentPosition + timeZoneMillis);
                    tv_begin_time.setText(hms);
                }
            }
        });
        begin_time_dec = (ImageView) findViewById(R.id.begin_time_dec);
        begin_time_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps the stored begin second down by one and redraws the label from that value.
                // A stored 83 becomes 82, and the label shows 00:01:22.
                int nSecond = CommonMethod.getKnowledgeBeginTime(getApplicationContext());
                long timeZoneMillis = -TimeZone.getDefault().getOffset(0L);
                Log.i("begin_time_dec", nSecond + "");
                nSecond--;
                Log.i("begin_time_dec", nSecond + "");
                saveToSharePreference(true, nSecond);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String hms = sdf.format((nSecond * 1000) + timeZoneMillis);
                tv_begin_time.setText(hms);
            }
        });
        begin_time_add = (ImageView) findViewById(R.id.begin_time_add);
        begin_time_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the decrement button, but raises the stored begin second by one.
                int nSecond = CommonMethod.getKnowledgeBeginTime(getApplicationContext());
                long timeZoneMillis = -TimeZone.getDefault().getOffset(0L);
                Log.i("begin_time_add", nSecond + "");
                nSecond++;
                Log.i("begin_time_add", nSecond + "");
                saveToSharePreference(true, nSecond);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String hms = sdf.format((nSecond * 1000) + timeZoneMillis);
                tv_begin_time.setText(hms);
            }
        });
        end_time_dec = (ImageView) findViewById(R.id.end_time_dec);
        end_time_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same step-by-one logic as the begin buttons, applied to the stored end second
                // and its label.
                int nSecond = CommonMethod.getKnowledgeEndTime(getApplicationContext());
                long timeZoneMillis = -TimeZone.getDefault().getOffset(0L);
                nSecond--;
                saveToSharePreference(false, nSecond);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String hms = sdf.format((nSecond * 1000) + timeZoneMillis);
                tv_end_time.setText(hms);
            }
        });
        end_time_add = (ImageView) findViewById(R.id.end_time_add);
        end_time_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int nSecond = CommonMethod.getKnowledgeEndTime(getApplicationContext());
                long timeZoneMillis = -TimeZone.getDefault().getOffset(0L);
                nSecond++;
                saveToSharePreference(false, nSecond);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String hms = sdf.format((nSecond * 1000) + timeZoneMillis);
                tv_end_time.setText(hms);
            }
        });
        btn_end_time = (Button) findViewById(R.id.btn_end_time);
        btn_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vv_player != null) {
                    // Mirrors btn_begin_time: it stores the current second as the end time and
                    // labels the full position.
                    long currentPosition = vv_player.getCurrentPosition();
                    long timeZoneMillis = -TimeZone.getDefault().getOffset(0L);
                    int nSecond = Long.valueOf(currentPosition / 1000).intValue();
                    saveToSharePreference(false, nSecond);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    String hms = sdf.format(currentPosition + timeZoneMillis);
                    tv_end_time.setText(hms);
                }
            }
        });
        btn_return = (Button) findViewById(R.id.btn_return);
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the panel. The stored seconds and the label text stay as they are.
                include_weike_create.setVisibility(View.INVISIBLE);
            }
        });
        btn_save = (Button) findViewById(R.id.btn_save);
        //添加微课保存时间校验
        btn_save.setOnClickListener(new View.OnClickListener() {
            // Both the chapter range and the labels are converted to seconds, and an empty label
            // counts as 0. The checks run in order: name present, both labels present, start
            // inside the range, end inside the range, start before end. With a 600 s chapter, 60
            // to 150 passes, while 150 to 150 is rejected as start not before end.
            @Override
            public void onClick(View view) {
                //视频开始结束时间
                long longStartTime = formatTurnSecond(strStartTime);
                long longEndTime = formatTurnSecond(strEndTime);
                //录制微课开始结束时间
                long longStartTime2 = formatTurnSecond(tv_begin_time.getText().toString());
                long longEndTime2 = formatTurnSecond(tv_end_time.getText().toString());
                Log.i("devtest10", longStartTime + "");
                Log.i("devtest10", longEndTime + "");
                Log.i("devtest10", longStartTime2 + "");
                Log.i("devtest10", longEndTime2 + "");
                //判断微课名称是否为空
                if (edt_weike_name.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.content_isnot_empty), Toast.LENGTH_SHORT).show();
                } else if (!(tv_begin_time.getText().toString().isEmpty() || tv_end_time.getText().toString().isEmpty())) {//判断微课时间是否为空
                    //判断微课开始时间是否在视频的的时间范围
                    if ((longStartTime2 - longStartTime >= 0) && (longStartTime2 - longEndTime <= 0)) {
                        //判断微课结束时间是否在视频的的时间范围
                        if ((longEndTime2 - longStartTime >= 0) && (longEndTime2 - longEndTime <= 0)) {
                            //判断微课的开始时间是否小于结束时间
                            if ((longStartTime2 - longEndTime2) >= 0) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.the_start_time_should_not_be_greater_than_or_equal_to_the_end_time), Toast.LENGTH_SHORT).show();
                            } else {
                                //满足条件调用接口次啊能成功
                                knowledgeAdd();
                                include_weike_create.setVisibility(View.INVISIBLE);
                                tv_begin_time.setText("");
                                tv_end_time.setText("");
                                edt_weike_name.setText("");
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.end_time_setting_beyond_video_range), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_time_setting_beyond_video_range), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_isnot_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // These views are looked up after the listeners above that use them. This works because
        // the listeners read the fields only when clicked.
        tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        edt_weike_name = (EditText) findViewById(R.id.edt_weike_name);
        include_play_control = findViewById(R.id.include_play_control);
        // Hidden at first; onResume posts the message that shows it.
        include_play_control.setVisibility(View.INVISIBLE);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ly_buf_progress = (RelativeLayout) findViewById(R.id.ly_buf_progress);
        // The info listener below shows this buffering overlay.
        ly_buf_progress.setVisibility(View.INVISIBLE);
        tv_buf_progress = (TextView) findViewById(R.id.tv_buf_progress);
        iv_next_video = (ImageView) findViewById(R.id.iv_next_video);
        iv_next_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the next chapter, or stops playback when the current one is the last.
                player.next();
            }
        });
        sb_seek = (SeekBar) findViewById(R.id.sb_seek);
        sb_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (vodInfo == null) {
                    return;
                }
                if (vodInfo.chapterInfoList.get(vodInfo.currentAnthology) == null) {
                    return;
                }
                // The seek bar is measured in milliseconds because updateUi sets its max to the
                // chapter duration in ms. The value can go straight to seek.
                int progress = seekBar.getProgress();
                player.seek(progress);
            }
        });
        cbx_play = (CheckBox) findViewById(R.id.cbx_play);
        cbx_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the checkbox when this runs, so checked means the
                // user asked to play.
                if (cbx_play.isChecked()) {
                    player.resumePlay();
                } else {
                    player.pausePlay();
                }
            }
        });
        fl_player_window = (FrameLayout) findViewById(R.id.fl_player_window);
        fl_player_window.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap shows a hidden bar. A tap on a visible bar hides it only when it lands
                // above the bar's height, so touches on the bar itself keep it open. With a 1080
                // px window and a 120 px bar, taps at y < 960 hide it. Pending show and hide
                // messages are cleared first so an older delayed hide cannot fire right after a
                // new show.
                if (include_play_control.getVisibility() == View.INVISIBLE) {
                    myHandler.removeMessages(WHAT_HIDE_CONTROL);
                    myHandler.removeMessages(WHAT_SHOW_CONTROL);
                    myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
                } else {
                    int windowHeight = v.getMeasuredHeight();
                    int controlHeight = reLayPlayerBar.getMeasuredHeight();
                    float y = event.getY();
                    if (windowHeight > controlHeight) {
                        if (y < (windowHeight - controlHeight)) {
                            myHandler.removeMessages(WHAT_HIDE_CONTROL);
                            myHandler.removeMessages(WHAT_SHOW_CONTROL);
                            myHandler.obtainMessage(WHAT_HIDE_CONTROL).sendToTarget();
                        }
                    }
                }
                // Returning false lets the touch continue on to the views under the window.
                return false;
            }
        });
        explv_anthology = (ExpandableListView) findViewById(R.id.explv_anthology);

        explv_anthology.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row is highlighted before the vodInfo check, so it changes even when no seek
                // follows.
                adapter.setSelectedItem(childPosition);
                adapter.notifyDataSetChanged();
                if (vodInfo == null) {
                    return false;
                }
                // Looks up the index entry under the current chapter, which matches the single
                // group that setExpListView builds.
                String s_time = vodInfo.chapterInfoList.get(vodInfo.currentAnthology).indexInfoList.get(childPosition).seek_time;
                // seek_time is in seconds and may be fractional. The value is scaled before
                // truncation, so "12.7" seeks to 12,700 ms.
                int seekTime = (int) (Float.valueOf(s_time) * 1000);
                player.seek(seekTime);
                return false;
            }
        });

        //设置播放器音视频准备完成监听器
        vv_player = (IjkVideoView) findViewById(R.id.vv_player);
        vv_player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (BuildConfig.DEBUG) {
                    int width = mp.getVideoWidth();
                    int height = mp.getVideoHeight();
                    long duration = mp.getDuration();
                    System.out.println("Width:" + width + " Height:" + height + " Duration:" + duration);
                }
                // Reapplies the full-screen size once the stream is ready.
                setWindowSize();
                if (vodInfo != null) {
                    // Restores the saved position. The seek goes through the active state, so it
                    // does nothing while StopState is active.
                    long currentPos = vodInfo.currentPos;
                    System.out.println("OnPrepared currentPos:" + currentPos);
                    player.seek((int) currentPos);
                    cbx_play.setChecked(true);
                }

            }
        });
        //设置播放器缓冲监听器
        vv_player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                // The percentage is written only while the buffering overlay is on screen.
                if (tv_buf_progress.getVisibility() == View.VISIBLE) {
                    tv_buf_progress.setText(String.valueOf(percent));
                }
            }
        });
        //设置播放器状态改变监听器
        vv_player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    // 701 shows the buffering overlay and pauses. 702 hides the overlay, resets
                    // the percentage text to 0 and resumes unless the user has paused meanwhile.
                    case 701:
                        ly_buf_progress.setVisibility(View.VISIBLE);
                        mp.pause();
                        break;
                    case 702:
                        ly_buf_progress.setVisibility(View.INVISIBLE);
                        tv_buf_progress.setText("0");
                        if (cbx_play.isChecked()) {
                            mp.start();
                        }
                        break;
                }
                // Every info code is reported as handled, including codes the switch ignores.
                return true;
            }
        });

        // Player needs vv_player, which is found above. getBundleInfo must run before the vodInfo
        // checks that follow.
        setWindowSize();
        player = new Player(vv_player);
        getBundleInfo();

        // Quality labels come from the first chapter's URLs only. High is added before low, and
        // position 0 maps to playLowDatarate false while any other position maps to true.
        if (vodInfo != null && vodInfo.chapterInfoList != null && vodInfo.chapterInfoList.size() > 0) {
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner, spinnerItemDatas) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Rows are reused when Android passes an old view back. Only the label text is
                    // rebound.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.list_item_spinner_video_quality, parent, false);
                    }
                    TextView label = (TextView) convertView.findViewById(R.id.txtSpinnerItem);
                    label.setText(getItem(position));
                    return convertView;
                }
            };
            if (vodInfo.chapterInfoList.get(0).url != null) {
                spinnerAdapter.add(getResources().getString(R.string.video_quality_high));
            }
            if (vodInfo.chapterInfoList.get(0).low_url != null) {
                spinnerAdapter.add(getResources().getString(R.string.video_quality_low));
            }
            qualitySpinner.setAdapter(spinnerAdapter);
            qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (position == 0) {
                        playLowDatarate = false;
                    } else {
                        playLowDatarate = true;
                    }
                    // Takes the seek bar position, so the stream restarts about where it was
                    // after a quality switch. The call made as the spinner is first laid out finds
                    // the bar still at 0 and keeps the position handed over.
                    if (sb_seek.getProgress() > 0) {
                        vodInfo.currentPos = sb_seek.getProgress();
                    }
                    // Restarts the stream with the chosen URL, and onPrepared then seeks to
                    // vodInfo.currentPos.
                    player.startPlay();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        if (vodInfo != null) {
            // Posting rather than calling defers initWidget, and with it the first startPlay,
            // until onCreate has returned.
            myHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
        }

        if (vodInfo != null && vodInfo.chapterInfoList.get(vodInfo.currentAnthology) != null) {
            // The chapter duration is a seconds string. "600" becomes 600,000 ms, which the
            // offset-adjusted formatter prints as "00:10:00".
            long duration_s = Long.valueOf(vodInfo.chapterInfoList.get(vodInfo.currentAnthology).duration) * 1000;
            long timeZoneMillis = -TimeZone.getDefault().getOffset(0L);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            strStartTime = "00:00:00";
            strEndTime = sdf.format(Long.valueOf(duration_s + timeZoneMillis));
            Log.i("devtest", strStartTime);
            Log.i("devtest", strEndTime);
        }
    }



    /**
     * 把00:00:00形式的时间转换为秒
     */

    public long formatTurnSecond(String Time) {
        // Splits on the first two colons and sums hours, minutes and seconds, so "01:02:03" gives
        // 3,723. A part that isn't an integer makes parseInt throw NumberFormatException.
        String time = Time;
        int index1 = time.indexOf(":"); // 返回从0开始"时分秒"的下标
        int index2 = time.indexOf(":", index1 + 1);
        // 不是时分秒格式(如空文本)时按0秒处理
        if (index1 < 0 || index2 < 0) {
            // Empty or colon-free text gives 0, which is how empty labels reach the range checks
            // in the save handler.
            return 0;
        }
        int hh = Integer.parseInt(time.substring(0, index1));
        int mi = Integer.parseInt(time.substring(index1 + 1, index2));
        int ss = Integer.parseInt(time.substring(index2 + 1));
        Log.e(TAG, "formatTurnSecond: 时间== " + (hh * 60 * 60 + mi * 60 + ss));
        long second = hh * 60 * 60 + mi * 60 + ss;
        return second;
    }



    /**
     * Active while playing. startPlay loads a chapter URL, and pause and stop move control to the
     * other states.
     */
    private class StartState implements State {
        private Player player;

        public StartState(Player player) {
            this.player = player;
        }

        @Override
        public synchronized void startPlay() {
            if (vodInfo == null) {
                return;
            }
            // The checkbox is set before loading so the 702 branch of the info listener resumes
            // playback after buffering.
            cbx_play.setChecked(true);
            int anthology = vodInfo.currentAnthology;
            // The chapter index must be inside the list and the chapter must have a high-quality
            // URL. Otherwise the toast is shown and nothing plays.
            if (vodInfo.chapterInfoList != null && vodInfo.chapterInfoList.size() > anthology && vodInfo.chapterInfoList.get(anthology) != null && vodInfo.chapterInfoList.get(anthology).url != null) {
                String url = vodInfo.chapterInfoList.get(anthology).url;
                // low_url is used only when the flag is set and that URL exists. Otherwise
                // playback falls back to url.
                if(playLowDatarate && vodInfo.chapterInfoList.get(anthology).low_url != null){
                    url = vodInfo.chapterInfoList.get(anthology).low_url;
                }
                Log.i("devtest50", player.mVideoView.getCurrentPosition()+"");
                // Setting a new path restarts loading. Playback resumes at the saved position only
                // when onPrepared seeks to vodInfo.currentPos.
                player.mVideoView.setVideoPath(url);
                player.mVideoView.start();
                Log.i("devtest50", "切换高清或流畅");
                Log.i("devtest50", sb_seek.getProgress()+"");

                // The chapter index travels as a boxed Integer in msg.obj; the handler parses it
                // back from its text.
                myHandler.obtainMessage(WAHT_UPDATE_LISTVIEW, anthology).sendToTarget();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_is_not_exist), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public synchronized void resumePlay() {
            Log.v(TAG, "StartState resume");
            cbx_play.setChecked(true);
            vv_player.start();
        }

        @Override
        public synchronized void pausePlay() {
            // Switches to the pause state and then forwards the call, so PauseState.pausePlay does
            // the actual pausing. stopPlay below follows the same pattern.
            player.setState(player.getPauseState());
            player.pausePlay();
        }

        @Override
        public synchronized void stopPlay() {
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public synchronized void seekPlay(int progress) {
            // Negative progress is ignored in this state. A seek to the very start, or a saved
            // position of 0 in onPrepared, seeks to the beginning.
            if (progress >= 0) {
                player.mVideoView.seekTo(progress);
            }
        }
    }

    /**
     * Paused state. Start and resume return control to StartState first, and seeks still move the
     * player.
     */
    private class PauseState implements State {
        private Player player;

        public PauseState(Player player) {
            this.player = player;
        }

        @Override
        public synchronized void startPlay() {
            player.setState(player.getStartState());
            player.startPlay();
        }

        @Override
        public synchronized void resumePlay() {
            player.setState(player.getStartState());
            player.resumePlay();
        }

        @Override
        public synchronized void pausePlay() {
            if (vodInfo != null) {
                // Pauses the view and saves the seek bar position in milliseconds as currentPos,
                // so a later prepare or returned result resumes there. The code stores 2 in
                // currentState.
                cbx_play.setChecked(false);
                vv_player.pause();
                vodInfo.currentState = 2;
                vodInfo.currentPos = sb_seek.getProgress();
            }
        }

        @Override
        public synchronized void stopPlay() {
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public synchronized void seekPlay(int progress) {
            // Unlike StartState, this state sends any value, including a negative one, straight to
            // the view.
            player.mVideoView.seekTo(progress);
        }
    }

    /**
     * Stopped state. pausePlay and seekPlay do nothing here, and resume or start reloads the
     * chapter through StartState.
     */
    private class StopState implements State {
        private Player player;

        public StopState(Player player) {
            this.player = player;
        }

        @Override
        public synchronized void startPlay() {
            player.setState(player.getStartState());
            player.startPlay();
        }

        @Override
        public synchronized void resumePlay() {
            if (vodInfo != null) {
                // Resuming from a stop starts the chapter over, because onPrepared seeks to this
                // zeroed position.
                vodInfo.currentPos = 0;
                player.setState(player.getStartState());
                player.startPlay();
            }
        }

        @Override
        public synchronized void pausePlay() {

        }

        @Override
        public synchronized void stopPlay() {
            if (vodInfo != null) {
                cbx_play.setChecked(false);
                // Releases the stream and records the last seek bar position and state in vodInfo.
                // setResultData relies on this so the caller gets the final position back.
                vv_player.stopPlayback();
                vodInfo.currentState = 2;
                vodInfo.currentPos = sb_seek.getProgress();
            }
        }

        @Override
        public synchronized void seekPlay(int progress) {

        }
    }

    /**
     * Holds the current State and forwards each command to it. The three state objects are built
     * once and reused. mState stays null until setState runs, which happens first in initWidget.
     */
    public class Player {
        private State mState;
        private State mStartState = new StartState(this);
        private State mPauseState = new PauseState(this);
        private State mStopState = new StopState(this);
        public IjkVideoView mVideoView;// VideoView控件

        public Player(IjkVideoView videoView) {
            mVideoView = videoView;
        }

        /**
         * Runs from the WHAT_GET_BUNDLE_INFO message. It sets the title and index list, then
         * forces StartState and loads the current chapter. The player field it uses is this
         * instance by the time the handler runs.
         */
        public synchronized void initWidget() {
            if (vodInfo == null) {
                return;
            }
            if (vodInfo.name != null) {
                tv_name.setText(vodInfo.name);
            }

            int anthology = vodInfo.currentAnthology;
            if (vodInfo.chapterInfoList.get(anthology) != null) {
                setExpListView(anthology);
            }
            List<ChapterInfo> chapterInfoList = vodInfo.chapterInfoList;
            if (chapterInfoList != null) {
                int currentState = vodInfo.currentState;
                player.setState(player.getStartState());
                player.startPlay();
            }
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

        public synchronized void next() {
            if (vodInfo == null) {
                return;
            }
            // With three chapters and currentAnthology 2, 2 + 1 equals the size, so playback
            // stops. Otherwise the next chapter starts from position 0.
            if ((vodInfo.currentAnthology + 1) == vodInfo.chapterInfoList.size()) {
                player.stopPlay();
            } else {
                vodInfo.currentAnthology = vodInfo.currentAnthology + 1;
                vodInfo.currentPos = 0;
                player.startPlay();
            }
        }

        /**
         * The index is not range-checked here. StartState.startPlay shows the not-found toast when
         * it is out of range.
         */
        public synchronized void chooseAnthology(int anthology) {
            if (vodInfo != null) {
                vodInfo.currentAnthology = anthology;
                vodInfo.currentPos = 0;
                player.startPlay();
            }
        }

        /**
         * Only swaps the reference. Callers that switch states forward the command again
         * themselves.
         */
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

    /**
     * The five commands every playback state must handle.
     */
    private interface State {
        public void startPlay();

        public void resumePlay();

        public void pausePlay();

        public void stopPlay();

        public void seekPlay(int progress);
    }

    /**
     * 设置播放器窗口大小为全屏
     */
    private void setWindowSize() {
        // Sizes the player window to the display's full pixel size. The params type assumes
        // fl_player_window sits inside a RelativeLayout.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        fl_player_window.setLayoutParams(layoutParams);
    }

    /**
     * 获取启动页面时传递的数据
     */
    private void getBundleInfo() {
        // Expects a serialized VodInfo under the "VodInfo" key. Both the extras and that entry
        // must be present, because the print line dereferences them.
        Bundle extras = getIntent().getExtras();
        vodInfo = (VodInfo) extras.getSerializable("VodInfo");
        System.out.println("VodInfo:" + vodInfo.toString());
    }

    /*
    提交知识点
     */
    private void knowledgeAdd() {
        // Sends the clip using the platform IP, the name field and the begin and end seconds from
        // CommonMethod. Results come back through myHandler. When vodInfo is null, setParam is
        // skipped but start still runs.
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        KnowledgeAdd knowledgeAdd = new KnowledgeAdd(getApplicationContext(), myHandler);
        knowledgeAdd.setIp(ip);
        int beginTime = CommonMethod.getKnowledgeBeginTime(getApplicationContext());
        int endTime = CommonMethod.getKnowledgeEndTime(getApplicationContext());
        if (vodInfo != null) {
            knowledgeAdd.setParam(edt_weike_name.getText().toString(), vodInfo.id, beginTime, endTime, (vodInfo.currentAnthology));
        }

        knowledgeAdd.start();
    }

    /**
     * 保存ond格式的时间到SharedPreferences中
     */
    private void saveToSharePreference(boolean bBeginTime, int nSecond) {
        // commit writes synchronously before returning. bBeginTime selects the begin or end key.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        if (bBeginTime == true) {
            editor.putInt("knowledge_begin_time", nSecond);
            editor.commit();
        } else {
            editor.putInt("knowledge_end_time", nSecond);
            editor.commit();
        }

    }

    /**
     * Back finishes with the result data, the same as the two close icons. Other keys return false
     * without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultData();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while resumed. This shows the controls and starts the
        // one-second UI tick.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
        myHandler.obtainMessage(WHAT_UPDATE_UI).sendToTarget();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Pauses playback, which also records the position in vodInfo. The tick is removed so
            // it stops while hidden, and the position is reported in whole seconds, 83,450 ms
            // becoming 83.
            player.pausePlay();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myHandler.removeMessages(WHAT_UPDATE_UI);
        if (vodInfo != null) {
            saveSeekTime(vodInfo.id, vodInfo.currentAnthology, sb_seek.getProgress() / 1000);
        }

    }

    public void saveSeekTime(String guid, int index, long time) {
        // Positions of 5 seconds or less are not sent. 5 is skipped and 6 is reported.
        if (time <= 5) {
            return;
        }
        Log.v("devuser", "save" + " guid=" + guid + " index=" + String.valueOf(index) + " time=" + String.valueOf(time));
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        HttpVideoAddSeekTime httpVideoAddSeekTime = new HttpVideoAddSeekTime(getApplicationContext(), ip);
        httpVideoAddSeekTime.setParam(guid, index, time);
        httpVideoAddSeekTime.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {

            }

            @Override
            public void error(String reason) {
                Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
            }
        });
        httpVideoAddSeekTime.start();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the stream when the activity is destroyed.
        super.onDestroy();
        if (player != null) {
            player.stopPlay();
        }
    }

    private void setResultData() {
        // Stops first so StopState writes the final position into vodInfo before it is packed. The
        // class's own RESULT_OK of 101 hides Activity.RESULT_OK, so the caller must check for 101.
        player.stopPlay();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("VodInfo", vodInfo);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on the main looper, so every branch may update views directly.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_GET_BUNDLE_INFO:
                    player.initWidget();
                    break;
                case WHAT_SHOW_CONTROL:
                    include_play_control.setVisibility(View.VISIBLE);
                    // Each show schedules its own hide five seconds later. The touch listener
                    // clears pending messages so only the latest one counts.
                    myHandler.sendEmptyMessageDelayed(WHAT_HIDE_CONTROL, sDefaultTime);
                    break;
                case WHAT_HIDE_CONTROL:
                    include_play_control.setVisibility(View.INVISIBLE);
                    // Hiding the controls also folds the index list's single group.
                    explv_anthology.collapseGroup(0);
                    break;
                case WHAT_UPDATE_UI:
                    // Reschedules itself before doing the work, so the tick repeats every second
                    // until onPause removes it.
                    myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_UI, 1000);
                    updateUi();
                    checkEnd();
                    break;
                case 211:
                    // Shows the text carried in msg.obj; both 211 and 212 are handled this way.
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 212:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case WAHT_UPDATE_LISTVIEW:
                    if (msg.obj == null) {
                        return;
                    }
                    // Rebuilds the index list for the chapter index that StartState.startPlay
                    // posted.
                    int nAnthology = Integer.valueOf(msg.obj.toString());
                    setExpListView(nAnthology);
                    break;

            }
        }
    }

    /**
     * Shares the message space with the codes above; its value 2 must stay distinct from them.
     */
    public static final int WAHT_UPDATE_LISTVIEW = 2;

    /*
    更新时间轴及滑动条
     */
    private void updateUi() {
        // Writes "current / duration" and moves the seek bar in milliseconds. At 83,450 ms of a
        // "600" chapter it shows "00:01:23 / 00:10:00", with max 600,000 and progress 83,450.
        if (vodInfo == null) {
            return;
        }
        if (vodInfo.chapterInfoList.get(vodInfo.currentAnthology) == null) {
            return;
        }
        long duration = Long.valueOf(vodInfo.chapterInfoList.get(vodInfo.currentAnthology).duration) * 1000;
        long currentPosition = vv_player.getCurrentPosition();
        long timeZoneMillis = -TimeZone.getDefault().getOffset(0L);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time = sdf.format(currentPosition + timeZoneMillis) + " / " + sdf.format(duration + timeZoneMillis);
        tv_time.setText(time);
        sb_seek.setMax((int) duration);
        sb_seek.setProgress((int) currentPosition);
    }

    /*
    检查是否播放到结尾
     */
    private void checkEnd() {
        // Compares the player's position with the chapter's declared duration. Once it reaches the
        // duration, next() moves on or stops. Called once per tick.
        if (vodInfo == null) {
            return;
        }
        if (vodInfo.chapterInfoList.get(vodInfo.currentAnthology) == null) {
            return;
        }
        long currentPosition = vv_player.getCurrentPosition();
        long duration = Long.valueOf(vodInfo.chapterInfoList.get(vodInfo.currentAnthology).duration) * 1000;
        if (currentPosition >= duration) {
            player.next();
        }
    }

    /*
    设置知识点列表
     */
    private void setExpListView(int anthology) {
        // Builds one group, the chapter name, with children numbered from 1 as "1.title". A
        // chapter without index entries gets a null child list. The first call creates the adapter
        // over the shared lists; later calls refill those lists in place and notify it.
        if (vodInfo == null) {
            return;
        }
        List<String> groupList2 = new ArrayList<String>();
        List<List<String>> childList2 = new ArrayList<List<String>>();
        groupList2.add(vodInfo.chapterInfoList.get(anthology).name);
        List<ChapterInfo.IndexInfo> indexInfoList = vodInfo.chapterInfoList.get(anthology).indexInfoList;
        if (indexInfoList != null && !indexInfoList.isEmpty()) {
            int length = vodInfo.chapterInfoList.get(anthology).indexInfoList.size();
            List<String> itemInfoList = new ArrayList<String>();
            for (int j = 0; j < length; j++) {
                String item = String.valueOf(j + 1) + "." + vodInfo.chapterInfoList.get(anthology).indexInfoList.get(j).title;
                itemInfoList.add(item);
            }
            childList2.add(itemInfoList);
        } else {
            childList2.add(null);
        }
        if (adapter == null) {
            groupList.addAll(groupList2);
            childList.addAll(childList2);
            adapter = new IndexExpandableAdapter(
                    getApplicationContext(), groupList, childList);
            explv_anthology.setAdapter(adapter);
        } else {
            groupList.clear();
            childList.clear();
            groupList.addAll(groupList2);
            childList.addAll(childList2);
            adapter.notifyDataSetChanged();
        }
    }
}
