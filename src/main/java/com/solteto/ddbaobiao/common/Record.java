/*
 * Records microphone audio to a file and plays files back through static MediaRecorder and
 * MediaPlayer fields shared by every caller. The public on… methods delegate to private start and
 * stop helpers, which create or release those instances, so a stop pairs with the most recent
 * start.
 */
package com.solteto.ddbaobiao.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.Toast;

import java.io.IOException;

/**
 * Only one player and one recorder are tracked. Each start replaces the stored instance; a new
 * playback releases the previous player first.
 */
public class Record {

    /**
     * Public, so other code can reach the current player directly.
     */
    public static MediaPlayer mPlayer = null;
    private static MediaRecorder mRecorder= null;

    public static void onRecordStart(Context con, String path){
        startRecording(con, path);
    }

    /**
     * Does nothing without a started recording (mRecorder is null before a start, after a failed
     * prepare and after a stop).
     */
    public static void onRecordStop(){
        stopRecording(mRecorder);
    }

    public static void onPlayStart(Context con, String path){
        startPlaying(con, path);
    }

    public static void onPlayStop(){
        stopPlaying(mPlayer);
    }

    private static void startPlaying(Context con, String mFileName) {
        // Any earlier player is released before a new one is built, so an older playback does not
        // keep running.
        stopPlaying(mPlayer);
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Toast.makeText(con, "录音失败，重新录音后播放", Toast.LENGTH_SHORT).show();
            mPlayer.release();
        }
    }

    private static void stopPlaying(MediaPlayer mPlayer) {
        if (mPlayer != null){
            mPlayer.release();
        }
    }

    private static void startRecording(Context con, String mFileName) {
        // MediaRecorder expects this order: audio source, output format, output file and encoder,
        // then prepare, then start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // Writes a 3GP container with AMR narrowband audio to the given path.
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Toast.makeText(con, "录音失败", Toast.LENGTH_SHORT).show();
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
    }

    /**
     * The parameter shadows the static field, so the field is cleared through the class name.
     */
    private static void stopRecording(MediaRecorder mRecorder) {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            Record.mRecorder = null;
        }
    }

}
