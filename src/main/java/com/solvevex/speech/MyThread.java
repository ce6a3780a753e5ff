package com.solvevex.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

/**
 * Plays 16 kHz mono 16-bit PCM bytes through an AudioTrack, then sends the handler 0x100.
 * Interrupting the thread that runs it ends playback early.
 */
public class MyThread implements Runnable
{
	static String TAG = "MyThread";
	static final int SAMPLE_RATE = 16000;

	private byte[] mData;
	private Handler mHandler;

	public MyThread(byte[] data, Handler handler)
	{
		mData = data;
		mHandler = handler;
	}

	@Override
	public void run()
	{
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		track.play();
		// One buffer at a time, so that PlayPCM.Stop's interrupt is seen between two writes.
		for (int offset = 0; offset < mData.length && !Thread.currentThread().isInterrupted(); offset += bufferSize)
		{
			track.write(mData, offset, Math.min(bufferSize, mData.length - offset));
		}
		track.stop();
		track.release();
		Log.d(TAG, "pcm playback ended");

		// A stopped thread sends nothing: Stop has already cleared PlayPCM's state, which the
		// thread of a later Play may hold by now.
		if (!Thread.currentThread().isInterrupted())
		{
			mHandler.sendEmptyMessage(0x100);
		}
	}
}
