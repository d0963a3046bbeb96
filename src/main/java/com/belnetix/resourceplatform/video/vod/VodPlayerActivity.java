/*
 * Plays one on-demand video chosen by a guid and shows its detail, chapter, comment and attachment
 * pages below the player. onCreate wires the views, then asks the platform server for the video's
 * info; the success callback builds a VodInfo and posts WHAT_GET_BUNDLE_INFO to the main-thread
 * handler, which builds the pager and calls Player.initWidget to start playback. Every playback
 * command goes through Player, which forwards it to its current StartState, PauseState or
 * StopState object, and that object either drives the IjkVideoView or switches state and
 * dispatches again. A WHAT_UPDATE_UI message reposts itself every second to refresh the time text
 * and seek bar and to move to the next chapter at the end. vodInfo is the shared state that
 * listeners, states, fragment callbacks and the full-screen round trip all read and replace.
 */
package com.belnetix.resourceplatform.video.vod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpGetVideoInfo;
import com.belnetix.resourceplatform.http.HttpVideoAddPv;
import com.belnetix.resourceplatform.http.HttpVideoAddSeekTime;
import com.belnetix.resourceplatform.model.DownloadModelInfo;
import com.belnetix.resourceplatform.video.CommentFragment;
import com.belnetix.resourceplatform.video.DetailFragment;
import com.belnetix.resourceplatform.video.EnclosureFragment;
import com.belnetix.resourceplatform.video.utils.info.ChapterInfo;
import com.belnetix.resourceplatform.video.utils.info.Info;
import com.belnetix.resourceplatform.video.utils.info.VodInfo;
import com.belnetix.resourceplatform.video.utils.operator.VideoScore;
import com.belnetix.resourceplatform.video.utils.operator.VideoStore;
import com.belnetix.view.EtahDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the callbacks of the four tab fragments, so they can read vodInfo through getInfo,
 * register their handlers, and ask the activity to switch chapters or seek.
 */
public class VodPlayerActivity extends FragmentActivity implements DetailFragment.CallBack,
        CommentFragment.CallBack, AnthologyFragment.CallBack, EnclosureFragment.CallBack {

    private final static String TAG = "VodPlayerActivity";
    /**
     * Set to this in onCreate and used as the dialog context in scoreVideo.
     */
    private VodPlayerActivity instance;
    private static final String GUID = "guid";

    // consts
    private static final int WHAT_GET_BUNDLE_INFO = 1;
    /**
     * MyHandler handles these codes together with the literal codes 201 to 206, whose messages
     * carry a text in obj.
     */
    private static final int WHAT_SHOW_CONTROL = 11;
    private static final int WHAT_HIDE_CONTROL = 12;
    private static final int WHAT_UPDATE_UI = 13;
    private static final int WHAT_ADD_DOWNLOAD_SUCCESS = 14;

    private static final int REQUEST_CODE_SCORE = 0; //评分设置的返回码
    /**
     * onActivityResult acts only on this request code when the result code is 101.
     */
    private static final int REQUEST_CODE_FULL_PLAY = 1; //全屏播放的返回码

    // View
    private RelativeLayout reLayPlayerBar;

    /**
     * onPageSelected casts getChildAt(position) to RadioButton, so the group's first four children
     * must be the tab buttons in page order.
     */
    private RadioGroup rg_navigation;

    private TextView tv_pv;

    private CheckBox cbx_score;
    private CheckBox cbx_store;
    private CheckBox cbx_download;

    /**
     * The four divider buttons mirror the selected tab, with exactly one of them checked; the tab
     * listener and onPageSelected both set all four at once.
     */
    private RadioButton rb_detail_divider;
    private RadioButton rb_anthology_divider;
    private RadioButton rb_comment_divider;
    private RadioButton rb_enclosure_divider;

    /**
     * InfoPagerListener uses this as the tab line's starting slot.
     */
    private int currentIndex = 0; //共0-3四个界面，默认为0
    /**
     * Filled in by initTabLine and used to size and move the tab line in quarter-screen steps.
     */
    private int screenWidth = 0; //屏幕宽度
    private ImageView iv_tab_line;
    private ViewPager vp_content;

    /**
     * The control overlay. WHAT_SHOW_CONTROL shows it and WHAT_HIDE_CONTROL hides it, and touches
     * on the player window switch between the two.
     */
    private View include_play_control;
    private ImageView iv_back;
    private ImageView iv_full_play;
    private TextView tv_name;
    private TextView tv_time;
    private SeekBar sb_seek;
    private TextView tv_buf_progress;
    private RelativeLayout ly_buf_progress;
    private CheckBox cbx_play;

    /**
     * setWindowSize replaces its layout params so its height follows the video's aspect ratio.
     */
    private FrameLayout fl_player_window;
    private IjkVideoView vv_player;
    /**
     * Wraps vv_player and holds the current playback state; created in onCreate before the info
     * request starts.
     */
    private Player player;
    /**
     * Milliseconds the controls stay visible after WHAT_SHOW_CONTROL before the delayed hide
     * message arrives.
     */
    private final int sDefaultTime = 5000;
    /**
     * Null until the info request succeeds and parses. Almost every action checks it first, and
     * onActivityResult replaces it with the copy returned from full screen.
     */
    private VodInfo vodInfo;
    /**
     * Stays null when the intent lacks the extra, and then no info request is made.
     */
    private String guid;
    /**
     * Set only by onBackPressed; fragments read it through getBackPress.
     */
    private boolean bBackPress = false;

    //主线程Handler
    private MyHandler myHandler = new MyHandler();
    /**
     * Becomes true when WHAT_GET_BUNDLE_INFO is handled; until then each WHAT_UPDATE_UI tick only
     * reposts itself.
     */
    private boolean getData = false;

    //Fragment回调的Handler
    private Handler detailHandler;
    /**
     * Registered by the chapter fragment through setHandler and by the detail fragment through
     * setDetailHandler. StartState sends the chapter handler message 2 with the chapter index, and
     * httpRequestVideoScoreInfo sends the detail handler message 2 with the score.
     */
    private Handler anthologyHandler;

    /**
     * The FLAG_ACTIVITY_NEW_TASK flag lets callers start the activity from a context that is not
     * an activity.
     */
    public static void start(Context context, String guid) {
        Intent intent = new Intent(context, VodPlayerActivity.class);
        intent.putExtra(GUID, guid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Parses the info JSON through VodApi and copies its fields into a new VodInfo. It returns
     * null when parsing fails or VodApi reports no movie, so callers must check the result; type
     * is fixed to "V" and the added-score flag becomes the string "1" or "0".
     */
    public static VodInfo createVodInfo(String content) {
        VodApi vodApi = new VodApi(content);

        Log.i(TAG, content);

        // Logs long content in 4000-character pieces, each tagged with its start offset, because
        // logcat cuts long entries. For example, 9000 characters go out as msg0, msg4000 and
        // msg8000 with 4000, 4000 and 1000 characters.
        int len = 4000;
        if (content.length() > len) {
            for (int i = 0; i < content.length(); i += len) {

                if (i + len < content.length()) {
                    Log.i("msg" + i, content.substring(i, i + len));
                } else {
                    Log.i("msg" + i, content.substring(i, content.length()));
                }
            }
        } else {
            Log.i("msg", content);
        }

        if (!vodApi.toJavaBean() || vodApi.isMovNull()) {
            return null;
        }

        VodInfo vodInfo = new VodInfo();
        vodInfo.chapterInfoList = vodApi.getChapter();
        vodInfo.downloadMovInfoList = vodApi.getDownloadMovInfo();
        vodInfo.cateList = vodApi.getCateInfo();
        vodInfo.pv = vodApi.getPv();
        vodInfo.addTime = vodApi.getAdd_date();
        vodInfo.id = vodApi.getGuid();
        vodInfo.isAddFavoriteFlag = vodApi.isAddFavorite();
        vodInfo.name = vodApi.getName();
        vodInfo.score = vodApi.getScore();
        vodInfo.speaker = vodApi.getSpeaker();
        vodInfo.summary = vodApi.getDescription();
        vodInfo.type = "V";
        vodInfo.thumb = vodApi.getThumb();
        vodInfo.recordMode = vodApi.getRecordMode();
        vodInfo.isScore = vodApi.isAddScore() ? "1" : "0";
        vodInfo.videoFile = vodApi.getVideoFile();

        // Copied only when the server sends a seek record; otherwise seekTimeInfo keeps the values
        // VodInfo gives it. initWidget later parses both fields with Integer.valueOf.
        if( vodApi.getSeekTimeInfo() != null ) {
            vodInfo.seekTimeInfo.chapterNum = vodApi.getSeekTimeInfo().chapter_num;
            vodInfo.seekTimeInfo.seekTime = vodApi.getSeekTimeInfo().seektime;
            Log.i(TAG, vodInfo.seekTimeInfo.chapterNum + vodInfo.seekTimeInfo.seekTime);
        }

        return vodInfo;
    }

    /**
     * The info request is made only when the launch intent carries the guid extra.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra(GUID)) {
            guid = intent.getStringExtra(GUID);
            httpRequest(guid);
        }
    }

    /**
     * Fetches the video's info from the platform address saved in preferences. On success it
     * parses the JSON into vodInfo and hands the rest to the main-thread handler; on failure it
     * only shows the server's message, and vodInfo stays null.
     */
    private void httpRequest(final String guid) {
        final String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());

        final HttpGetVideoInfo volley = new HttpGetVideoInfo(getApplicationContext(), ip);
        volley.setParam(guid);
        volley.setCallBack(new HttpBase.CallBack() {

            @Override
            public void success() {

                // A missing info object or a failed parse ends the callback silently, so the pages
                // and playback are never set up.
                if (volley.getVideoInfo() != null) {
                    JSONObject videoInfoJsonObject = volley.getVideoInfo();
                    String content = videoInfoJsonObject.toString();

                    Log.i("jdoe_info", content);
                    vodInfo = createVodInfo(content);
                    if (vodInfo != null) {
                        //将相对图片地址转换成绝对地址
                        if (vodInfo.thumb != null) {
                            vodInfo.thumb = "http://" + ip + "/" + vodInfo.thumb;
                        }

                        // View setup and playback start run in MyHandler, which was created on the
                        // main thread, rather than in the network callback.
                        myHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
                    }
                }
            }

            @Override
            public void error(final String result) {

                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        volley.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        instance = this;

        reLayPlayerBar = (RelativeLayout) findViewById(R.id.reLayPlayerBar);

        rg_navigation = (RadioGroup) findViewById(R.id.rg_navigation);
        // Records the chosen tab, checks the matching divider and moves the pager. vp_content is
        // null until the info arrives, so taps made before that only change the dividers.
        rg_navigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_detail:

                        currentIndex = 0;
                        rb_detail_divider.setChecked(true);
                        rb_anthology_divider.setChecked(false);
                        rb_comment_divider.setChecked(false);
                        rb_enclosure_divider.setChecked(false);
                        break;

                    case R.id.rb_anthology:

                        currentIndex = 1;
                        rb_detail_divider.setChecked(false);
                        rb_anthology_divider.setChecked(true);
                        rb_comment_divider.setChecked(false);
                        rb_enclosure_divider.setChecked(false);
                        break;

                    case R.id.rb_comment:

                        currentIndex = 2;
                        rb_detail_divider.setChecked(false);
                        rb_anthology_divider.setChecked(false);
                        rb_comment_divider.setChecked(true);
                        rb_enclosure_divider.setChecked(false);
                        break;

                    case R.id.rb_enclosure:
                        currentIndex = 3;
                        rb_detail_divider.setChecked(false);
                        rb_anthology_divider.setChecked(false);
                        rb_comment_divider.setChecked(false);
                        rb_enclosure_divider.setChecked(true);
                        break;

                    default:
                        break;
                }
                if (vp_content != null) {
                    vp_content.setCurrentItem(currentIndex);
                }

            }
        });

        tv_pv = (TextView) findViewById(R.id.tv_pv);

        cbx_score = (CheckBox) findViewById(R.id.cbx_score);
        // The click has just toggled the box, so it is cleared at once; only message 201 marks it
        // checked, after the server answers.
        cbx_score.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                cbx_score.setChecked(false);
                displayNewGradeDialog();
            }
        });
        cbx_store = (CheckBox) findViewById(R.id.cbx_store);
        // The click has already toggled the box, so isChecked is the new state. A checked box
        // sends the status "uncollected" and an unchecked one sends "collected". Without vodInfo
        // the toggle is undone and a failure toast shows, and otherwise handler cases 203 to 206
        // set the final state.
        cbx_store.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (cbx_store.isChecked()) {
                    if (vodInfo != null) {
                        storeVideo("uncollected");
                    } else {
                        Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT)
                                .show();
                        cbx_store.setChecked(false);
                    }
                } else {
                    if (vodInfo != null) {
                        storeVideo("collected");
                    } else {
                        Toast.makeText(getApplicationContext(), "取消收藏失败", Toast.LENGTH_SHORT)
                                .show();
                        cbx_store.setChecked(true);
                    }
                }

            }
        });
        cbx_download = (CheckBox) findViewById(R.id.cbx_download);
        // Queues each downloadable file of the video in the application's download list, skipping
        // any whose URL is already queued or finished. One success message is posted if at least
        // one file was added.
        cbx_download.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ResourcePlatformApplication application = (ResourcePlatformApplication) getApplication();
                List<DownloadModelInfo> downloadModelInfoList = application
                        .getDownloadModelInfoList();
                List<DownloadModelInfo> downloadFinishedModelInfoList = application
                        .getDownloadFinishedModelInfoList();

                if (vodInfo != null && vodInfo.downloadMovInfoList != null
                        && vodInfo.downloadMovInfoList.size() > 0) {
                    boolean addSuccess = false;
                    for (int i = 0; i < vodInfo.downloadMovInfoList.size(); i++) {
                        String loginIp = SharedPrefsHelper
                                .getPlatformIp(getApplicationContext());

                        String downloadUrl = "http://";
                        downloadUrl += loginIp;
                        downloadUrl += "/";
                        downloadUrl += "lrvp/api/public/video/video/download/";
                        downloadUrl += vodInfo.downloadMovInfoList.get(i).url;
                        Log.v("vendor_debug", "downloadUrl = " + downloadUrl);
                        Log.i("jdoe", "downloadUrl = " + downloadUrl);

                        String fSize = vodInfo.downloadMovInfoList.get(i).fsize;
                        // fsize is expected to be megabytes written like "12M". It becomes "12"
                        // and then 12 * 1024 * 1024 = 12582912 bytes. A fractional value such as
                        // "12.5" is accepted, and a missing size counts as 0.
                        fSize = fSize == null ? "0" : fSize.toLowerCase().replace("m", "");

                        // bReapeat marks a URL that is already queued or finished, and
                        // bAlreadyDownload marks the finished case, which picks the toast shown
                        // for the skipped file.
                        boolean bReapeat = false;
                        boolean bAlreadyDownload = false;

                        for (int j = 0; j < downloadModelInfoList.size(); j++) {
                            if (downloadModelInfoList.get(j).getDownloadUrl()
                                    .equals(downloadUrl)) {
                                bReapeat = true;
                                break;
                            }
                        }

                        // The finished list is searched only when the URL is not already queued,
                        // so a URL in both lists gets the repeat message.
                        if (!bReapeat) {
                            for (int j = 0; j < downloadFinishedModelInfoList
                                    .size(); j++) {
                                if (downloadFinishedModelInfoList.get(j)
                                        .getDownloadUrl().equals(downloadUrl)) {
                                    bReapeat = true;
                                    bAlreadyDownload = true;
                                    break;
                                }
                            }
                        }

                        if (!bReapeat) {
                            String courseName = vodInfo.name;
                            // With more than one file, the name gets the fixed digit string and
                            // the file index appended, so files 0 and 1 of the same video get
                            // different names.
                            if (vodInfo.downloadMovInfoList.size() > 1) {
                                courseName += "2131230786";
                                courseName += String.valueOf(i);
                            }

                            DownloadModelInfo modelInfo = new DownloadModelInfo(
                                    downloadUrl, courseName, vodInfo.id);
                            Log.i("jdoe VodPlayerActivity", String.valueOf(vodInfo.thumb));
                            modelInfo.setCoursePictureUrl(vodInfo.thumb);
                            // Converts megabytes to bytes, so "12.5" gives 13107200. A size with
                            // letters other than m makes parseDouble throw NumberFormatException.
                            long downloadFileTotalSize = (long) (Double.parseDouble(fSize) * 1024 * 1024);
                            modelInfo.setTeacher(vodInfo.speaker);
                            modelInfo.setDownloadFileTotalSize(downloadFileTotalSize);
                            modelInfo.GenerateCourseConfig();

                            // The model goes into the list the application returned, not a copy
                            // made here.
                            downloadModelInfoList.add(modelInfo);
                            addSuccess = true;
                        } else {
                            if (bAlreadyDownload) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.already_download_message,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        R.string.repeat_add_message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    // A single toast covers the whole batch, however many files were added.
                    if (addSuccess) {
                        myHandler.obtainMessage(WHAT_ADD_DOWNLOAD_SUCCESS)
                                .sendToTarget();
                    }
                }

            }
        });

        include_play_control = findViewById(R.id.include_play_control);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        iv_full_play = (ImageView) findViewById(R.id.iv_full_play);
        iv_full_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // fullscreen saves the position, stops playback and opens the full-screen activity
                // for a result.
                player.fullscreen();
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        sb_seek = (SeekBar) findViewById(R.id.sb_seek);
        tv_buf_progress = (TextView) findViewById(R.id.tv_buf_progress);
        ly_buf_progress = (RelativeLayout) findViewById(R.id.ly_buf_progress);
        // The bar's max and progress are set in milliseconds by updateUi, so the progress read
        // when the finger lifts is a position in milliseconds.
        sb_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Nothing is seeked before the info is loaded.
                if (vodInfo == null
                        || vodInfo.chapterInfoList.get(vodInfo.currentAnthology) == null) {
                    return;
                }

                // currentPos is cleared because the position now comes from the bar, and
                // onPrepared seeks to currentPos only when the stream is prepared again.
                vodInfo.currentPos = 0;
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
        cbx_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so a checked box means the user asked to
                // play.
                if (cbx_play.isChecked()) {
                    player.resumePlay();
                }
                else {
                    player.pausePlay();
                }
            }
        });

        fl_player_window = (FrameLayout) findViewById(R.id.fl_player_window);
        // While the controls are hidden, any touch shows them and restarts the five-second hide
        // timer. While they are shown, a touch above the bottom band, which is as tall as
        // reLayPlayerBar, hides them. Returning false leaves the event unconsumed.
        fl_player_window.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (include_play_control.getVisibility() == View.INVISIBLE) {
                    myHandler.removeMessages(WHAT_HIDE_CONTROL);
                    myHandler.removeMessages(WHAT_SHOW_CONTROL);
                    myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
                } else {

                    // For example, with a 600 px window and a 100 px bar, touches with y below 500
                    // hide the controls and touches in the bottom 100 px do nothing.
                    int topHeight = v.getMeasuredHeight();
                    int paletHeight = reLayPlayerBar.getMeasuredHeight();
                    float y = event.getY();

                    if (topHeight > paletHeight && y < topHeight - paletHeight) {

                        myHandler.removeMessages(WHAT_HIDE_CONTROL);
                        myHandler.removeMessages(WHAT_SHOW_CONTROL);
                        myHandler.obtainMessage(WHAT_HIDE_CONTROL)
                                .sendToTarget();
                    }
                }

                return false;
            }
        });

        vv_player = (IjkVideoView) findViewById(R.id.vv_player);
        // Once a stream is prepared, the window is resized to the video's aspect ratio, playback
        // jumps to the saved currentPos and the play box is checked.
        vv_player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer player) {

                if (vodInfo != null) {
                    int width = player.getVideoWidth();
                    int height = player.getVideoHeight();
                    long duration = player.getDuration();
                    LogHelper.d(TAG, "Width:" + width + " Height:" + height + " Duration:" + duration);

                    // For a 1280 by 720 video the ratio is 720 / 1280 = 0.5625, the same as the
                    // default set in onCreate.
                    float windowSize = (float) height / (float) width;
                    setWindowSize(windowSize);

                    long seekPos = vodInfo.currentPos;
                    // Resuming at currentPos lets a chapter restart, a return from full screen or
                    // a stored seek time continue from the saved point; a position of 0 starts at
                    // the beginning.
                    VodPlayerActivity.this.player.seek(Long.valueOf(seekPos).intValue());
                    cbx_play.setChecked(true);
                }
            }
        });
        vv_player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer player) {
            }
        });
        vv_player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(IMediaPlayer player, int percent) {
                // The percentage is written only while the label is visible.
                if (tv_buf_progress.getVisibility() == View.VISIBLE) {
                    tv_buf_progress.setText(String.valueOf(percent));
                }
            }
        });
        // Buffering start shows the buffer overlay and pauses the player. Buffering end hides it,
        // resets the percentage and restarts only when the play box is checked, so a user pause is
        // not overridden. Returning true marks every info event as handled.
        vv_player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {

                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        //开始缓存，暂停播放
                        ly_buf_progress.setVisibility(View.VISIBLE);
                        mp.pause();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        //缓存完成，继续播放
                        ly_buf_progress.setVisibility(View.INVISIBLE);
                        tv_buf_progress.setText("0");
                        if (cbx_play.isChecked()) {
                            mp.start();
                        }
                        break;
                }
                return true;
            }
        });

        // Starts the window at 9:16 of the screen width until onPrepared sets the video's real
        // ratio.
        setWindowSize(0.5625f);
        // Created before getIntentData so it exists when WHAT_GET_BUNDLE_INFO calls
        // player.initWidget.
        player = new Player(vv_player);

        getIntentData();
        initTabLine(); // 初始化标签滚动条

        rb_detail_divider = (RadioButton) findViewById(R.id.rb_detail_divider);
        rb_anthology_divider = (RadioButton) findViewById(R.id.rb_anthology_divider);
        rb_comment_divider = (RadioButton) findViewById(R.id.rb_comment_divider);
        rb_enclosure_divider = (RadioButton) findViewById(R.id.rb_enclosure_divider);

        // Reports a page view for the guid. Both callbacks are empty, so the result is ignored.
        httpRequestVideoAddPv("V", guid);
    }

    private void httpRequestVideoAddPv(String type, String guid) {

        final String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());

        final HttpVideoAddPv volley = new HttpVideoAddPv(getApplicationContext(), ip);
        volley.setParam(type, guid);
        volley.setCallBack(new HttpBase.CallBack() {

            @Override
            public void success() {
            }

            @Override
            public void error(String result) {

            }
        });
        volley.start();
    }

    /**
     * time is in seconds, because onPause passes the seek bar's milliseconds divided by 1000.
     * Times of 5 seconds or less are not saved: a progress of 4999 ms gives 4 and is skipped,
     * while 65000 ms gives 65 and is sent.
     */
    public void saveSeekTime(final String guid, final int chapterIndex, final long time) {

        /* 如果没有时间，不用记录 */
        if (time <= 5) {
            return;
        }

        Log.v("msmith", "save guid=" + guid + " index=" + String.valueOf(chapterIndex) + " time=" + String.valueOf(time));

        final String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());

        final HttpVideoAddSeekTime volley = new HttpVideoAddSeekTime(getApplicationContext(), ip);
        volley.setParam(guid, chapterIndex, time);
        volley.setCallBack(new HttpBase.CallBack() {

            @Override
            public void success() {
            }

            @Override
            public void error(final String result) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    @SuppressWarnings("deprecation")
    private void setWindowSize(float f) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        d.getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int newHeight = Float.valueOf((float) widthPixels * f).intValue();

        RelativeLayout.LayoutParams p =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        p.width = widthPixels;
        p.height = newHeight;

        fl_player_window.setLayoutParams(p);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The screen stays on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Shows the controls, which also schedules their hide, and starts the once-per-second
        // update loop. The loop reposts itself, so onPause must remove it to stop it.
        myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
        myHandler.obtainMessage(WHAT_UPDATE_UI).sendToTarget();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing through Player also stores the current position in vodInfo.currentPos.
        if( player != null ) {
            player.pausePlay();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myHandler.removeMessages(WHAT_UPDATE_UI);

        // The seek bar holds the position from the last update tick, in milliseconds, and is saved
        // in seconds with the current chapter index.
        if( vodInfo != null ) {
            //Save seek time to server
            saveSeekTime(vodInfo.id, vodInfo.currentAnthology, sb_seek.getProgress()/1000);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag lets fragments tell a back-key exit from other finishes through getBackPress.
        bBackPress = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops through the current state. When the player is already stopped, StopState calls
        // stopPlayback again.
        if( player != null) {
            player.stopPlay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The full-screen activity returns result 101 with a VodInfo holding the chapter and
        // position it reached. That object replaces vodInfo and playback starts again from the
        // StopState that fullscreen left, and onPrepared then seeks to the returned currentPos.
        if (requestCode == REQUEST_CODE_FULL_PLAY && resultCode == 101) {
            Bundle extras = data.getExtras();
            if (extras.getSerializable("VodInfo") != null) {
                Log.v("VodPlayerActivity", "onActivityResult");
                vodInfo = (VodInfo) extras.getSerializable("VodInfo");
                player.startPlay();
            }
        }
    }

    /**
     * 初始化标签滚动条
     */
    private void initTabLine() {
        // Makes the tab line a quarter of the screen wide, matching the four tabs.
        iv_tab_line = (ImageView) findViewById(R.id.iv_tab_line);
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LayoutParams lp = (LayoutParams) iv_tab_line.getLayoutParams();
        // The tab line is a quarter of the screen width, for example 1080 px gives 270 px.
        lp.width = screenWidth / 4;
        iv_tab_line.setLayoutParams(lp);
    }

    /**
     * Moves the tab line while the pager is swiped and syncs the tab buttons and dividers once a
     * page is selected.
     */
    public class InfoPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

            LayoutParams lp = (LayoutParams) iv_tab_line.getLayoutParams();
            // position equal to currentIndex means a swipe toward the next tab, where the offset
            // grows from 0. position one below currentIndex means a swipe back, where the line
            // moves left of its slot as the offset falls from 1. Any other pair leaves the margin
            // as it was.
            if (currentIndex == 0 && position == 0) {
                // The margin is the current tab's slot plus the scroll fraction of one slot. For
                // example, on a 1080 px screen at index 0 with offset 0.5, it is 135 px.
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 1 && position == 0) {
                // For example, on a 1080 px screen at index 1, position 0 and offset 0.75, the
                // margin is -0.25 * 270 + 270 = 202.5, stored as 202.
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 1 && position == 1) {
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 2 && position == 1) {
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 2 && position == 2) {
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 3 && position == 2) {
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            }
            iv_tab_line.setLayoutParams(lp);
        }

        /**
         * Checking the group's button also runs the group listener, which sets currentIndex and
         * the dividers; the divider updates below set them the same way.
         */
        @Override
        public void onPageSelected(int position) {

            ((RadioButton) rg_navigation.getChildAt(position)).setChecked(true);

            //设置对应的顶部条目为选中状态
            if (position == 0) {
                rb_detail_divider.setChecked(true);
                rb_anthology_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_enclosure_divider.setChecked(false);

            } else if (position == 1) {
                rb_detail_divider.setChecked(false);
                rb_anthology_divider.setChecked(true);
                rb_comment_divider.setChecked(false);
                rb_enclosure_divider.setChecked(false);

            } else if (position == 2) {
                rb_detail_divider.setChecked(false);
                rb_anthology_divider.setChecked(false);
                rb_comment_divider.setChecked(true);
                rb_enclosure_divider.setChecked(false);

            } else if (position == 3) {
                rb_detail_divider.setChecked(false);
                rb_anthology_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_enclosure_divider.setChecked(true);
            }
        }
    }

    /**
     * Runs once the info has arrived, from WHAT_GET_BUNDLE_INFO. An offscreen limit of 2 keeps
     * pages up to two away from the shown one alive, so from page 0 the pages 0 to 2 are kept.
     */
    private void initViewPagerInfo() {

        vp_content = (ViewPager) findViewById(R.id.vp_content);
        // 设置viewpager数据变化监听器
        vp_content.setOnPageChangeListener(new InfoPagerListener());

        List<Fragment> fragmentList = getFragmentList();
        vp_content.setAdapter(new InfoPagerAdapter(getSupportFragmentManager(), fragmentList));
        vp_content.setOffscreenPageLimit(2);
    }

    /**
     * The page order must match the tab order 0 to 3 used by the radio listener, the divider
     * updates and the tab line.
     */
    private List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new DetailFragment());
        fragmentList.add(new AnthologyFragment());
        fragmentList.add(new CommentFragment());
        fragmentList.add(new EnclosureFragment());
        return fragmentList;
    }

    /**
     * Needs a non-null vodInfo, which the favorite click checks first. The operator is given
     * myHandler, whose cases 203 to 206 set the favorite box and vodInfo's flags.
     */
    private void storeVideo(String status) {
        final String ip = SharedPrefsHelper
                .getPlatformIp(getApplicationContext());

        final VideoStore operator = new VideoStore(getApplicationContext(),
                myHandler);
        operator.setIp(ip);
        operator.setParam(null, vodInfo.id, status, "V");
        operator.start();
    }

    /**
     * Builds a rating dialog whose submit button sends the score for guid. The rating is doubled
     * and truncated, so 3.5 stars send "7".
     */
    public void scoreVideo() {

        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.dialog_rating, null);
        final RatingBar ratingBar = (RatingBar) view
                .findViewById(R.id.ratingBar);

        EtahDialog dialog = new EtahDialog(instance);
        dialog.setTitle(R.string.title_activity_score);
        dialog.setView(view);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.submit, new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String ip = SharedPrefsHelper
                        .getPlatformIp(getApplicationContext());

                // The doubled star count becomes the score string; 5 stars send "10".
                String score = String.valueOf((int) (ratingBar.getRating() * 2));

                VideoScore operator = new VideoScore(
                        getApplicationContext(), myHandler);
                operator.setIp(ip);
                operator.setParam(null, guid, score, "V");
                operator.start();
            }
        });
    }

    /**
     * Shows the rating dialog in use. Confirm sends the doubled rating, for example 4.5 stars as
     * "9", and closes the dialog at once; the result arrives in MyHandler as case 201 or 202.
     */
    private void displayNewGradeDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_rating, null);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_submit);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
                String score = String.valueOf((int) (ratingBar.getRating() * 2));
                VideoScore operator = new VideoScore(getApplicationContext(), myHandler);
                operator.setIp(ip);
                operator.setParam(null, guid, score, "V");
                operator.start();

                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Requests the video info again after a score is accepted and passes its "score" string to the
     * detail fragment as message 2. Nothing is sent when the detail fragment has not registered a
     * handler or the field is missing.
     */
    private void httpRequestVideoScoreInfo(String guid) {

        final String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());

        final HttpGetVideoInfo volley = new HttpGetVideoInfo(getApplicationContext(), ip);
        volley.setParam(guid);
        volley.setCallBack(new HttpBase.CallBack() {

            @Override
            public void success() {

                final JSONObject data = volley.getVideoInfo();
                android.util.Log.i("Video", data.toString());
                if (!data.equals(null) && data.has("score") && detailHandler != null) {
                    try {
                        String score = data.getString("score");
                        if (detailHandler != null)
                            detailHandler.obtainMessage(2, score).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void error(String result) {

            }
        });
        volley.start();
    }


    /**
     * Player keeps one object of each state and forwards every command to the current one. A state
     * either acts on the video view or switches Player to another state and calls the same command
     * again.
     */
    private interface State {
        void startPlay();

        void resumePlay();

        void pausePlay();

        void stopPlay();

        void seekPlay(int msec);
    }

    /**
     * The playing state. It starts, resumes and seeks directly, and for pause or stop it switches
     * state and dispatches again, so the new state does the work.
     */
    private class StartState implements State {
        private Player player;

        public StartState(Player player) {

            this.player = player;
        }

        @Override
        public synchronized void startPlay() {

            // Plays vodInfo's current chapter. It needs a chapter list with a non-null entry and
            // url at currentAnthology, and otherwise shows a not-found toast and returns; the seek
            // to currentPos happens later in onPrepared.
            if( vodInfo != null ) {
                cbx_play.setChecked(true);

                final int index = vodInfo.currentAnthology;
                if (vodInfo.chapterInfoList == null || vodInfo.chapterInfoList.size() <= index
                        || vodInfo.chapterInfoList.get(index) == null || vodInfo.chapterInfoList.get(index).url == null) {
                    /* avoid video is not exist */
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_is_not_exist), Toast.LENGTH_SHORT).show();
                    return;
                }

                String url = vodInfo.chapterInfoList.get(index).url;

                player.mVideoView.setVideoPath(url);
                player.mVideoView.start();
                player.mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                        /* video error */
                        return false;
                    }
                });

                // Tells the chapter fragment which chapter is playing. If that fragment has not
                // registered its handler yet, a background thread checks every 100 ms and sends
                // the message once setHandler has run; until then the thread keeps waiting.
                if (anthologyHandler != null) {
                    anthologyHandler.obtainMessage(2, index).sendToTarget();
                } else {
                    // 等待选集Fragment注册Handler后再通知当前集数
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (anthologyHandler == null) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            anthologyHandler.obtainMessage(2, index).sendToTarget();
                        }
                    }).start();
                }
            }
        }

        /**
         * Resuming while already in the playing state only restarts the view and checks the play
         * box.
         */
        @Override
        public synchronized void resumePlay() {

            cbx_play.setChecked(true);
            vv_player.start();
        }

        /**
         * Switching first and then calling player.pausePlay sends the call to
         * PauseState.pausePlay, which does the actual pause. For example, pausing while playing
         * goes StartState.pausePlay, then PauseState.pausePlay, which pauses and stores the
         * position.
         */
        @Override
        public synchronized void pausePlay() {

            player.setState(player.getPauseState());
            player.pausePlay();
        }

        @Override
        public synchronized void stopPlay() {

            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public synchronized void seekPlay(int msec) {

            // Seeks go straight to the view, in milliseconds.
            player.mVideoView.seekTo(msec);
        }
    }

    /**
     * The paused state. Its pausePlay does the pause and saves the position, and start or resume
     * switch back to StartState first.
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
            // Resuming from pause goes through StartState.resumePlay, which restarts the view
            // without reloading the chapter.
            player.resumePlay();
        }

        @Override
        public synchronized void pausePlay() {

            if( vodInfo != null ) {

                cbx_play.setChecked(false);

                vv_player.pause();
                vodInfo.currentState = 2;

                // The position is stored only while the current chapter index is valid; a progress
                // of 42000 becomes currentPos 42000, which onPrepared seeks to after a later
                // start.
                if (vodInfo.chapterInfoList == null || vodInfo.currentAnthology >= vodInfo.chapterInfoList.size() || vodInfo.chapterInfoList.get(vodInfo.currentAnthology) == null) {
                    return;
                }

                vodInfo.currentPos = sb_seek.getProgress();
            }
        }

        @Override
        public synchronized void stopPlay() {

            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public synchronized void seekPlay(int msec) {

            player.mVideoView.seekTo(msec);
        }
    }

    /**
     * The stopped state. Its stopPlay does the actual stop, start keeps currentPos, resume
     * restarts the chapter from 0, and pause and seek are ignored.
     */
    private class StopState implements State {
        private Player player;

        public StopState(Player player) {

            this.player = player;
        }

        @Override
        public synchronized void startPlay() {

            player.setState(player.getStartState());
            // currentPos is kept here, which is how a return from full screen resumes at the
            // position it reported.
            player.startPlay();
        }

        @Override
        public synchronized void resumePlay() {
            if( vodInfo != null ) {
                // Clearing currentPos makes a resume after a stop play the chapter from the
                // beginning.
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

            if( vodInfo != null ) {
                // Only acts when vodInfo exists; without it the view keeps playing, though Player
                // is already in StopState.
                vodInfo.currentState = 4;
                cbx_play.setChecked(false);
                vv_player.stopPlayback();
            }
        }

        @Override
        public synchronized void seekPlay(int msec) {

        }
    }

    /**
     * Holds one object for each state, starts in StartState, and forwards each public command to
     * the current state. The chapter methods change vodInfo's chapter and position before calling
     * startPlay, so the seek in onPrepared uses the new values.
     */
    public class Player {
        private State mStartState = new StartState(this);
        private State mPauseState = new PauseState(this);
        private State mStopState = new StopState(this);
        public IjkVideoView mVideoView;
        private State mState;

        public Player(IjkVideoView v) {

            mVideoView = v;
            mState = mStartState;
        }

        /**
         * Called once from WHAT_GET_BUNDLE_INFO. It fills the header from vodInfo, starts the
         * current chapter and, when the stored chapter index is in range, switches to it and seeks
         * to the stored seconds times 1000. For example, chapter "1" and seek time "90" with three
         * chapters play chapter 1 from 90000 ms. A non-numeric value makes Integer.valueOf throw
         * NumberFormatException.
         */
        public synchronized void initWidget() {

            if( vodInfo != null ) {
                if (vodInfo.pv != null) {
                    tv_pv.setText(vodInfo.pv);
                }
                if (vodInfo.name != null) {
                    tv_name.setText(vodInfo.name);
                }

                // Only the initial favorite state is taken from the server here; later changes
                // arrive through handler cases 203 to 206.
                cbx_store.setChecked(vodInfo.isAddFavoriteFlag);

                // A video already scored shows a checked, disabled score box, so it cannot be
                // scored again from this screen.
                if(vodInfo.isScore != null && vodInfo.isScore.equals("1")) { //视频已评分
                    cbx_score.setChecked(true);
                    cbx_score.setEnabled(false);
                }

                List<ChapterInfo> chapterInfoList = vodInfo.chapterInfoList;
                if(chapterInfoList != null) {
                    player.startPlay();
                    int seekTimeSecond    = Integer.valueOf(vodInfo.seekTimeInfo.seekTime);
                    int seekChapterId     = Integer.valueOf(vodInfo.seekTimeInfo.chapterNum);

                    if(seekChapterId >= 0 && seekChapterId < chapterInfoList.size()) {
                        player.chooseAnthology(seekChapterId);
                        vodInfo.currentPos = Integer.valueOf(seekTimeSecond) * 1000;
                        // This seek can arrive before the new stream is prepared; onPrepared seeks
                        // to currentPos as well, which is set on the line before.
                        player.seek(Integer.valueOf(seekTimeSecond) * 1000);
                    }
                }
            }

        }

        // 默认直接启动播放
        public void startPlay() {

            if( mState != null ) {
                mState.startPlay();
            }
        }

        public void resumePlay() {

            if( mState != null ) {
                mState.resumePlay();
            }
        }

        public void pausePlay() {

            if( mState != null ) {
                mState.pausePlay();
            }
        }

        public void stopPlay() {

            if( mState != null ) {
                mState.stopPlay();
            }
        }

        /**
         * Negative positions are ignored, and StopState ignores seeks of any value.
         */
        public void seek(int progress) {

            if( progress < 0 ) {
                return;
            }

            if( mState != null ) {
                mState.seekPlay(progress);
            }
        }

        /**
         * Saves the current position, stops through the current state (so playing or paused moves
         * to StopState), then passes vodInfo as a serializable extra to the full-screen activity.
         * Its result comes back in onActivityResult.
         */
        public synchronized void fullscreen() {

            if( vodInfo != null ){
                vodInfo.currentPos = vv_player.getCurrentPosition();
            }

            if( mState != null ) {
                mState.stopPlay();
            }

            Intent intent = new Intent(getApplicationContext(), VodPlayerFullActivity.class);
            Bundle build = new Bundle();
            build.putSerializable("VodInfo", vodInfo);
            intent.putExtras(build);
            startActivityForResult(intent, REQUEST_CODE_FULL_PLAY);
        }

        /**
         * Called by checkEnd when a chapter reaches its end. On the last chapter it stops;
         * otherwise it plays the next chapter from 0. With three chapters at index 2, 2 + 1 equals
         * the size, so playback stops. player is the activity's field, which holds this same
         * object.
         */
        public synchronized void next() {

            if( vodInfo != null ){
                if( (vodInfo.currentAnthology+1) == vodInfo.chapterInfoList.size() ) {
                    //最后一集
                    player.stopPlay();
                }
                else {
                    vodInfo.currentAnthology += 1;
                    vodInfo.currentPos = 0;

                    player.startPlay();
                }
            }
        }

        /**
         * The index is not checked here; StartState.startPlay shows the not-found toast for an
         * index outside the list.
         */
        public synchronized void chooseAnthology(int index) {

            if( vodInfo != null ) {
                vodInfo.currentAnthology = index;
                vodInfo.currentPos = 0;
                player.startPlay();
            }
        }

        /**
         * Keeps the given position in currentPos so onPrepared resumes the chosen chapter there.
         */
        public synchronized void chooseAnthology(int index, long pos) {
            if( vodInfo != null ) {
                vodInfo.currentAnthology = index;
                vodInfo.currentPos = pos;
                player.startPlay();
            }
        }

        /**
         * Only swaps the state; callers dispatch the command again afterwards.
         */
        public void setState(State state) {

            this.mState = state;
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
     * Created as a field of the activity, so it runs on the main thread and may touch views. Codes
     * 201 to 206 come back from the score and favorite operators that receive it.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 201 locks the score box as scored and asks for the info again so the detail page
                // gets the new score; 202 only shows the message.
                case 201:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_score.setChecked(true);
                    cbx_score.setEnabled(false);

                    httpRequestVideoScoreInfo(guid);
                    break;

                case 202:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                // 203 and 205 set the favorite box and vodInfo's flags to collected or not
                // collected; 204 and 206 only set the box, unchecked and checked, and leave
                // vodInfo alone.
                case 203:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_store.setChecked(true);
                    if (vodInfo != null) {
                        vodInfo.isCollected = "1";
                        vodInfo.isAddFavoriteFlag = true;
                    }
                    break;

                case 204:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_store.setChecked(false);
                    break;

                case 205:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_store.setChecked(false);
                    if (vodInfo != null) {
                        vodInfo.isCollected = "0";
                        vodInfo.isAddFavoriteFlag = false;
                    }
                    break;

                case 206:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_store.setChecked(true);
                    break;

                // Callers remove pending show and hide messages first, so each show restarts the
                // five-second hide timer.
                case WHAT_SHOW_CONTROL:
                    include_play_control.setVisibility(View.VISIBLE);
                    myHandler.sendEmptyMessageDelayed(WHAT_HIDE_CONTROL, sDefaultTime);
                    break;

                case WHAT_HIDE_CONTROL:
                    include_play_control.setVisibility(View.INVISIBLE);
                    break;

                // The tick reposts itself before doing its work, keeping a one-second cadence
                // until onPause removes it.
                case WHAT_UPDATE_UI:
                    myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_UI, 1000);

                    if (getData) {
                        updateUi();
                        checkEnd();
                    }
                    break;

                // The pager is built first so the fragments exist, then initWidget starts
                // playback.
                case WHAT_GET_BUNDLE_INFO:
                    getData = true;
                    initViewPagerInfo();
                    player.initWidget();

                    break;

                case WHAT_ADD_DOWNLOAD_SUCCESS:
                    Toast.makeText(getApplicationContext(), R.string.add_download_success_message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Shows the played and total time and sets the seek bar in milliseconds. The total is the
     * chapter's duration in seconds times 1000, or 0 when the chapter has none, so duration "600"
     * gives a bar max of 600000.
     */
    private void updateUi() {

        if (vodInfo == null || vodInfo.chapterInfoList == null || vodInfo.currentAnthology >= vodInfo.chapterInfoList.size()) {
            return;
        }

        if (vodInfo.chapterInfoList.get(vodInfo.currentAnthology) == null) {
            return;
        }

        long total = 0;
        if (vodInfo.chapterInfoList.get(vodInfo.currentAnthology).duration != null) {
            total = Long.valueOf(vodInfo.chapterInfoList.get(vodInfo.currentAnthology).duration) * 1000;
        }

        long current = vv_player.getCurrentPosition();

        //抵消本地时区偏移，使时长按 HH:mm:ss 显示
        long timezone = -TimeZone.getDefault().getOffset(0L);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        // timezone is UTC minus local time at the epoch, where the formatted values lie, so adding
        // it cancels the local zone and a duration is shown as a clock time. For example, at UTC+8
        // the offset is -480 minutes, or -28800000 ms, and a position of 65000 ms prints as
        // 00:01:05. Durations of 24 hours or more wrap around.
        String time = df.format(current + timezone) + " / " + df.format(total + timezone);
        tv_time.setText(time);
        // Seek bar values are milliseconds, which the seek listener and onPause rely on; the int
        // casts hold up to about 24 days.
        sb_seek.setMax(new Long(total).intValue());
        sb_seek.setProgress(new Long(current).intValue());
    }

    /**
     * Moves to the next chapter once the played position reaches the chapter's duration, using the
     * server duration in seconds times 1000 when present and the player's own duration otherwise.
     */
    private void checkEnd() {

        if (vodInfo == null || vodInfo.chapterInfoList == null || vodInfo.currentAnthology >= vodInfo.chapterInfoList.size()) {
            return;
        }

        if (vodInfo.chapterInfoList.get(vodInfo.currentAnthology) == null) {
            return;
        }

        long total = vv_player.getDuration();
        if (vodInfo.chapterInfoList.get(vodInfo.currentAnthology).duration != null) {
            total = Long.valueOf(vodInfo.chapterInfoList.get(vodInfo.currentAnthology).duration) * 1000;
        }

        long current = vv_player.getCurrentPosition();
        // This runs every second from WHAT_UPDATE_UI. When a chapter has no duration, total is the
        // player's duration, which is not positive until the stream is prepared, and then the end
        // is not checked.
        if (total > 0 && current >= total) {
            player.next();
        }
    }

    /**
     * The chapter fragment's choice restarts playback at that chapter from 0.
     */
    @Override
    public void anthology(int index) {

        player.chooseAnthology(index);
    }

    @Override
    public void anthologyIndex(int position, long pos) {

        // Used when a fragment picks a chapter and a starting position together.
        player.chooseAnthology(position, pos);
    }

    @Override
    public void seekTo(long pos) {

        // The position is a long in milliseconds, narrowed to int for the view.
        player.seek(Long.valueOf(pos).intValue());
    }

    /**
     * Registering this handler also ends the waiting thread that StartState starts when the
     * handler is still missing.
     */
    @Override
    public void setHandler(Handler handler) {

        anthologyHandler = handler;
    }

    @Override
    public void setDetailHandler(Handler handler) {

        detailHandler = handler;
    }

    /**
     * Fragments read the shared VodInfo here; it is null until the info request has been handled.
     */
    @Override
    public Info getInfo() {

        return vodInfo;
    }

    @Override
    public boolean getBackPress() {

        return bBackPress;
    }

    /**
     * Serves the fixed fragment list in order, so the page count is the list size, four here.
     */
    public class InfoPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public InfoPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {

            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }

        @Override
        public int getCount() {

            return fragmentList.size();
        }
    }
}
