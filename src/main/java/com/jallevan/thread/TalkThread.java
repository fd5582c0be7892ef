/*
 * Records microphone audio as 16-bit PCM at 8000 Hz and sends it through FSApi.sendTalkFrame to
 * the current channel. Init must run before startTalk, PauseTalk or StopTalk. StopTalk releases
 * the recorder, so Init must run again before reuse. run polls every 10 ms while UserData.IsRun is
 * set, and reads only when a device is online, talk is on for that channel and DoTalk is true.
 */
package com.jallevan.thread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;

public class TalkThread extends Thread {
	private AudioRecord mAudioRecord;
	public boolean DoTalk = false;
	/**
	 * 8000 samples/s times 2 bytes is 16000 bytes/s, so 960 bytes is 60 ms and 640 bytes is 40 ms.
	 */
	byte[] buffer = new byte[960];

	public void Init() {
		int minsize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
		// 缓冲区取最小值的15倍
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_DEFAULT,AudioFormat.ENCODING_PCM_16BIT, minsize * 15);
	}

	public void startTalk() {
		mAudioRecord.startRecording();
	}

	public void PauseTalk() {
		mAudioRecord.stop();
	}

	public void StopTalk() {
		DoTalk = false;
		mAudioRecord.stop();
		mAudioRecord.release();
	}

	@Override
	public void run() {
		while (UserData.IsRun) {
			if ((UserData.OnLineNum > 0)
					&& UserData.IsTalk[UserData.CurChannel] && DoTalk) {
				int length=960;
				int type=UserData.OnLineDevs[UserData.CurChannel].devType;
				if (type==0) {// devType 0 每次读取640字节
					length=640;
				}
				
				// Only a positive count is forwarded; zero or an error code sends nothing.
				int ReadSize = mAudioRecord.read(buffer, 0, length);
				if (ReadSize > 0) {
					FSApi.sendTalkFrame(buffer, ReadSize, UserData.CurChannel);
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.run();
	}
}
