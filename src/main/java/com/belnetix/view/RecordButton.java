/*
 * Implements a press-and-hold button that records audio while held and, on release, either
 * discards the take or hands it off for upload. A press starts AudioHelper recording into a new
 * UUID-named file on external storage. A fast upward swipe well above the button marks the take as
 * cancelled. Release then deletes the file, or registers it with the upload listener and starts an
 * UploadHelper whose results are forwarded by UUID. The fields uuid, mAudioFile and mStartTime
 * carry one recording from press to release.
 */
package com.belnetix.view;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.AudioHelper;
import com.belnetix.resourceplatform.common.UploadHelper;

import java.io.File;
import java.util.UUID;

public class RecordButton extends AppCompatButton {
    private Context context;
    private static final int MIN_INTERVAL_TIME = 1000;// 1s
    private static final int MAX_INTERVAL_TIME = 60 * 1000;// 60s
    /**
     * Regenerated for each press; the same value names the file and is passed to
     * OnUploadListener.add and to UploadHelper, so later success and fail calls can be matched to
     * that entry.
     */
    private UUID uuid;
    private long mStartTime;
    private String mAudioFile;
    private String mAudioFileName;
    private AudioHelper mAudioHelper;
    private OnCommonListener onCommonListener;
    private OnUploadListener onUploadListener;
    private OnCancelSendListener onCancelSendListener;

    //手指移动的Y坐标
    private float y1 = 0;   //上一次
    private float y2 = 0;   //本次
    //记录手指移动时间
    private long currentTime = 0;   //上一次
    /**
     * Lets only the first move of each press re-show the swipe-up hint; reset on every press.
     */
    private boolean isFirstActionMove = true;
    //手指移动的速度是否过快
    private boolean isHighSpeed = false;

    public RecordButton(Context context) {
        super(context);
        this.context = context;
        this.mAudioHelper = new AudioHelper();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mAudioHelper = new AudioHelper();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.mAudioHelper = new AudioHelper();
    }

    /**
     * 获取文件的绝对路径，sd卡未挂载时返回null
     */
    private String getFileAbsolutePath() {
        // A null return makes init skip recording, and because mAudioFile is then null, both
        // cancelRecord and finishRecord return at once on release.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        uuid = UUID.randomUUID();
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        String absolutePath = sdCardRoot + "/resourceplatform//tmp/record";
        File file = new File(absolutePath);
        if (!file.exists()) {
            // The directory is created on demand, and the bare file name is kept in mAudioFileName
            // for UploadHelper.
            file.mkdirs();
        }
        mAudioFileName = uuid + ".mp3";
        return absolutePath + "/" + mAudioFileName;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {    //监听事件的类型
            case MotionEvent.ACTION_DOWN: {
                isFirstActionMove = true;
                isHighSpeed = false;
                this.setText(context.getResources().getString(R.string.loosen_to_finish));
                // Recording starts before the hint is shown; onCancelSendListener must already be
                // set, since it is called here and on every move and release without a null check.
                init();
                y1 = event.getY(); //记录手指按下去时的坐标
                //记录时间，用于计算手指上滑的速度
                currentTime = System.currentTimeMillis();
                onCancelSendListener.showCancelSendUp();
            }
            break;

            case MotionEvent.ACTION_UP:  //手指放开
            case MotionEvent.ACTION_CANCEL:  //取消
            {
                this.setText(context.getResources().getString(R.string.hold_to_speak));
                // isHighSpeed, once set during a move, stays set until the next press, so sliding
                // back down before release still cancels the take.
                if (isHighSpeed) {
                    onCancelSendListener.hideCancelSend();
                    onCancelSendListener.hideCancelSendUp();
                    cancelRecord();

                } else {
                    onCancelSendListener.hideCancelSend();
                    onCancelSendListener.hideCancelSendUp();
                    finishRecord();
                }
                Log.i("jdoetest", event.getY() + "");
            }
            break;

            case MotionEvent.ACTION_MOVE:
                if (isFirstActionMove) {
                    isFirstActionMove = false;
                    onCancelSendListener.showCancelSendUp();
                }
                y2 = event.getY();

                // Y is relative to the button, so below -50 means more than 50 pixels above its
                // top edge. Speed is upward pixels per second since the previous sample: moving
                // from -20 to -60 in 30 ms gives 40*1000/30 ≈ 1333, which is over 1000 and
                // cancels. The arithmetic is done in float, so a zero-millisecond gap does not
                // throw.
                if (event.getY() < -50) {
                    if ((y1 - y2) * 1000 / (System.currentTimeMillis() - currentTime) > 1000) {
                        isHighSpeed = true;

                    }
                }
                Log.i("RecordButtonjdoe", (y1 - y2) * 1000 / (System.currentTimeMillis() - currentTime) + "");
                if (isHighSpeed) {
                    onCancelSendListener.hideCancelSendUp();
                    onCancelSendListener.showCancelSend();
                }
                // The previous sample is replaced on every move, so speed is measured between
                // consecutive events, not from the press point.
                y1 = event.getY();
                currentTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
        // Every event is consumed and super.onTouchEvent is never called, so the button keeps
        // receiving the moves and the release of each press, and normal click handling does not
        // run.
        return true;
    }

    /**
     * 初始化
     */
    private void init() {
        mAudioFile = getFileAbsolutePath();
        if (mAudioFile == null) {
            return;
        }
        // mStartTime is set only when a file path exists; finishRecord measures the held duration
        // from it.
        mStartTime = System.currentTimeMillis();
        startRecord();
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        mAudioHelper.setAudioFile(mAudioFile);
        mAudioHelper.startRecord();
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        if (mAudioHelper != null) {
            mAudioHelper.stopRecord();
        }
    }

    private void cancelRecord() {
        if (mAudioFile == null) {
            return;
        }
        stopRecord();
        File file = new File(mAudioFile);
        file.delete();
    }

    /**
     * 完成录音
     */
    private void finishRecord() {
        if (mAudioFile == null) {
            return;
        }
        stopRecord();

        long intervalTime = System.currentTimeMillis() - mStartTime;
        // Takes under 1000 ms are deleted after a toast, so a quick tap never reaches the
        // listeners.
        if (intervalTime < MIN_INTERVAL_TIME) {
            Toast.makeText(context, context.getResources().getString(R.string.record_time_is_too_short), Toast.LENGTH_SHORT).show();
            File file = new File(mAudioFile);
            file.delete();
            return;
        }
        // Without a position listener, or with a position of 0, the file stays on disk but nothing
        // is added or uploaded; the same holds when onUploadListener is unset.
        if (onCommonListener == null || onCommonListener.getPosSec() == 0) {
            return;
        }
        if (onUploadListener != null) {
            long posSec = onCommonListener.getPosSec();
            String guid = onCommonListener.getGuid();
            // The duration is truncated to whole seconds, so 2500 ms gives 2.
            long duration = intervalTime / 1000;
            // The entry is added before the upload starts, so the listener already holds this UUID
            // when success or fail arrives for it.
            onUploadListener.add(mAudioFile, posSec, duration, uuid);

            UploadHelper fileUploadHelper = new UploadHelper(context, mAudioFile, mAudioFileName, uuid, guid, posSec);
            fileUploadHelper.setUploadResultListener(new UploadHelper.UploadResultListener() {
                @Override
                public void success(UUID uuid, String fileId) {
                    onUploadListener.success(uuid, fileId);
                }

                @Override
                public void fail(UUID uuid) {
                    onUploadListener.fail(uuid);
                }
            });
            fileUploadHelper.upload();
        }

    }

    /**
     * 位置信息接口
     */
    public void setOnCommonListener(OnCommonListener onCommonListener) {
        this.onCommonListener = onCommonListener;
    }

    /**
     * 上传文件状态监听接口
     */
    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    public void setOnCancelSendListener(OnCancelSendListener onCancelSendListener) {
        this.onCancelSendListener = onCancelSendListener;
    }

    /**
     * 位置信息接口
     */
    public interface OnCommonListener {
        /**
         * 获取当前时间
         */
        long getPosSec();

        /**
         * 获取guid
         */
        String getGuid();
    }

    /**
     * 上传文件状态监听接口
     */
    public interface OnUploadListener {
        /**
         * 添加文件
         *
         * @param id
         */
        void add(String fileName, long posSec, long duration, UUID id);

        /**
         * 成功
         *
         * @param id
         * @param fileId
         */
        void success(UUID id, String fileId);

        /**
         * 失败
         *
         * @param id
         */
        void fail(UUID id);
    }

    /**
     * Hint callbacks: showCancelSendUp on press and on the first move, hideCancelSendUp with
     * showCancelSend once a fast upward swipe is detected, and both hide methods on release or
     * cancel.
     */
    public interface OnCancelSendListener {
        void showCancelSendUp();

        void hideCancelSendUp();

        void showCancelSend();

        void hideCancelSend();

    }
}
