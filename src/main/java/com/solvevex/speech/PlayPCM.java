/*
 * Plays PCM data on a worker thread held in the static mThread, whose non-null value is what
 * IsPlaying reports. Play reads the whole file into memory, stops any current thread, then starts
 * a MyThread given the data and a Handler on the main looper. A 0x100 message on that handler
 * clears mThread. Stop interrupts the thread and clears the field at once.
 */
package com.solvevex.speech;

import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PlayPCM
{
	static Thread mThread = null;
	static Handler mHandler = null;

	public static boolean IsPlaying()
	{
		return mThread != null;
	}

	public static boolean Play(String filePath)
	{
		byte[] data = GetFileBytes(filePath);
		// An unreadable file returns false here, before Stop, so a sound already playing keeps
		// going.
		if (data == null)
		{
			return false;
		}

		Stop();

		if (mHandler == null)
		{
			// Needs UnityPlayer.currentActivity set on the first call; the handler is built once
			// and reused afterwards.
			mHandler = new Handler(UnityPlayer.currentActivity.getMainLooper())
			{
				public void handleMessage(Message msg)
				{
					// playback thread finished
					if (msg.what == 0x100)
					{
						mThread = null;
					}
				}
			};
		}

		mThread = new Thread(new MyThread(data, mHandler));
		mThread.start();

		return true;
	}

	public static boolean Stop()
	{
		if (mThread == null)
		{
			return false;
		}

		mThread.interrupt(); // 设置中断标志
		mThread = null;
		return true;
	}

	private static byte[] GetFileBytes(String filePath)
	{
		File file = new File(filePath);
		if (file == null)
		{
			return null;
		}

		try
		{
			FileInputStream inStream = new FileInputStream(file);
			if (inStream != null)
			{
				long size = file.length();
				byte[] data = new byte[(int) size];
				try
				{
					inStream.read(data);
					return data;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						inStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
