/*
 * Polls the SDK for the current channel's audio frames and writes them to one streaming
 * AudioTrack. Init must run before start and before any other call. ResumePlay and PausePlay
 * switch the output on and off, and StopRun releases the track for good. Those three calls and
 * each pass of the loop lock the thread object, so the track is not written during a pause, a stop
 * or a release.
 */
package com.jallevan.thread;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jallevan.sdk.AVStreamData;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;

/**
 * Plays the current channel's audio (8 kHz 16-bit mono PCM from the SDK) while resumed: the
 * listening counterpart of TalkThread. DoRun is VideoMain's record of whether listening is on.
 */
public class AudioThread extends Thread {
	private AudioTrack mAudioTrack;
	public boolean DoRun = false;
	private boolean IsPlay = false;
	private boolean IsStop = false;
	private AVStreamData mData = new AVStreamData();

	public void Init() {
		setDaemon(true);
		int minsize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is four times the larger of the platform minimum and 640 bytes. 640 bytes is
		// 40 ms of audio here, since 8000 samples × 2 bytes = 16000 bytes per second.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minsize, 640) * 4, AudioTrack.MODE_STREAM);
	}

	public synchronized void ResumePlay() {
		if (!IsStop) {
			mAudioTrack.play();
			IsPlay = true;
		}
	}

	public synchronized void PausePlay() {
		IsPlay = false;
		if (!IsStop) {
			mAudioTrack.pause();
			// flush drops the queued samples, so resuming does not replay old audio.
			mAudioTrack.flush();
		}
	}

	public synchronized void StopRun() {
		IsPlay = false;
		DoRun = false;
		if (!IsStop) {
			IsStop = true;
			mAudioTrack.stop();
			mAudioTrack.release();
		}
	}

	@Override
	public void run() {
		while (UserData.IsRun && !IsStop) {
			synchronized (this) {
				// The channel is read once, so the IsAudio check and the fetch use the same index.
				int ch = UserData.CurChannel;
				if (IsPlay && UserData.OnLineNum > 0 && UserData.IsAudio[ch]
						&& FSApi.getAudioStreamData(mData, ch) > 0) {
					mAudioTrack.write(mData.data, 0, mData.dataLen);
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
