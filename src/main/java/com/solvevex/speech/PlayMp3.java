/*
 * Plays one audio file at a time through a single static MediaPlayer that all the static methods
 * share; null means no player exists. Play replaces any current player. The player releases itself
 * and clears the field when playback completes or fails, after which Pause, PlayByPause and
 * IsPlaying return false.
 */
package com.solvevex.speech;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class PlayMp3
{

	private static MediaPlayer mediaPlayer;

	public static boolean IsPlaying()
	{
		if (mediaPlayer == null)
		{
			return false;
		}

		return mediaPlayer.isPlaying();
	}

	public static boolean Pause()
	{
		if (mediaPlayer == null)
		{
			return false;
		}

		mediaPlayer.pause();
		return true;
	}

	public static boolean PlayByPause()
	{
		if (mediaPlayer == null)
		{

			return false;
		}

		mediaPlayer.start();
		return true;
	}

	public static boolean Play(String filePath)
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
	{
		// Stop always leaves the field null, so the check below creates a fresh player and fresh
		// listeners on every call.
		Stop();

		if (mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					mp.release();
					mediaPlayer = null;
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					Log.e("PlayMp3", String.format("onError(%d,%d)", what, extra));
					// Returning true marks the error as handled, so the completion listener does
					// not run: the player is released here instead.
					mp.release();
					mediaPlayer = null;
					return true;
				}
			});
		}

		try
		{
			mediaPlayer.setDataSource(filePath);
			// prepare loads synchronously, so Play blocks until the file is ready to start.
			mediaPlayer.prepare();
		}
		catch (IOException | RuntimeException e)
		{
			// a player that can't load the file is not kept
			mediaPlayer.release();
			mediaPlayer = null;
			throw e;
		}
		mediaPlayer.start();
		return true;
	}

	public static boolean Stop()
	{
		if (mediaPlayer == null)
		{
			return false;
		}

		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
		return true;
	}
}
