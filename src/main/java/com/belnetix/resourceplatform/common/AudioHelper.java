/*
 * Wraps MediaRecorder to record AAC audio in an MPEG-4 container into the file set by
 * setAudioFile, and MediaPlayer to play a path. startRecord and stopRecord share mediaRecorder,
 * which is null whenever no recording is open. startPlay creates a new player on each call; its
 * completion and error listeners, or the failure branch, release it.
 */
package com.belnetix.resourceplatform.common;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone into one file and plays a local file or an http url. Callers make a new
 * instance per use and never stop the playback: the player releases itself on completion or error.
 */
public class AudioHelper {
    private static final String TAG = "AudioHelper";
    private String audioFile;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;

    public AudioHelper() {
    }

    /**
     * Must be called before startRecord, because the path is handed to MediaRecorder.setOutputFile
     * there.
     */
    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    /**
     * 开始录音，写入setAudioFile设置的文件
     */
    public void startRecord() {
        mediaRecorder = new MediaRecorder();
        // The setters run in the order MediaRecorder requires: source, then output format, then
        // encoder and output file, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioFile);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            LogHelper.d(TAG, "record start:" + audioFile);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the recorder is released and set to null, so a later stopRecord does
            // nothing.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * 停止录音，没有在录音时什么也不做
     */
    public void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet, e.g. on a very short press.
            LogHelper.e(TAG, "record stop:" + e.toString());
        }
        // Release runs whether or not stop succeeded, so the recorder never outlives this call.
        mediaRecorder.release();
        mediaRecorder = null;
        LogHelper.d(TAG, "record stop:" + audioFile);
    }

    /**
     * 播放本地文件或网络音频，播放完成后释放
     */
    public void startPlay(String path) {
        // Each call replaces the field with a new player; an earlier player is not touched here.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogHelper.e(TAG, "play error:" + what + "," + extra);
                mp.release();
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the source is ready, which for an http url means network access
            // on the calling thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
            LogHelper.d(TAG, "play:" + path);
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is caught; release then frees a player that never started.
            mediaPlayer.release();
        }
    }
}
