/*
 * Streams an audio address into a static MediaPlayer and starts playback. An IOException is
 * printed, leaving the new player unprepared and silent.
 */
package com.solteto.ddbaobiao.common;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放网络上的语音（维修单的语音描述）。调用方通过 mMediaPlayer 设置播完回调和停止播放。
 */
public class InternetVoice {

	/** 当前的播放器，init_mediaPlayer 新建；调用方停止或播完后置为 null */
	public static MediaPlayer mMediaPlayer;

	/**
	 * 新建播放器，缓冲 url 的语音并开始播放
	 */
	public static void init_mediaPlayer(String url) {
		// Each call replaces the static reference, and callers reach the new player through
		// mMediaPlayer.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mMediaPlayer.setDataSource(url);
			// 同步缓冲，返回时已在播放，调用方随后可以直接 stop()
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
