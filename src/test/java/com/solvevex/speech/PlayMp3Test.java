/*
 * Checks PlayMp3's static controls on Robolectric's MediaPlayer. That player plays a path only if
 * media info is registered for it, and it throws the exception registered for a path.
 */
package com.solvevex.speech;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayMp3Test
{
	@Test
	public void playsPausesResumesAndStops() throws Exception
	{
		// With no player, every control answers false.
		assertFalse(PlayMp3.IsPlaying());
		assertFalse(PlayMp3.Pause());
		assertFalse(PlayMp3.PlayByPause());
		assertFalse(PlayMp3.Stop());

		String path = "/sdcard/words/apple.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		assertTrue(PlayMp3.Play(path));
		assertTrue(PlayMp3.IsPlaying());
		// Pause answers true only while playing, and PlayByPause resumes. After Stop, even Pause
		// answers false again.
		assertTrue(PlayMp3.Pause());
		assertFalse(PlayMp3.IsPlaying());
		assertTrue(PlayMp3.PlayByPause());
		assertTrue(PlayMp3.IsPlaying());
		assertTrue(PlayMp3.Stop());
		assertFalse(PlayMp3.IsPlaying());
		assertFalse(PlayMp3.Pause());
	}

	@Test
	public void dropsAPlayerThatFailsAndPlaysTheNextFile() throws Exception
	{
		String missing = "/sdcard/words/missing.mp3";
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
		// The data source exception reaches Play's caller, and a Stop after it finds no player.
		assertThrows(FileNotFoundException.class, () -> PlayMp3.Play(missing));
		assertFalse(PlayMp3.Stop());

		String broken = "/sdcard/words/broken.mp3";
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
		// The error scheduled at 500 ms fires once the main looper has run for a second. After it,
		// Pause finds nothing to pause, yet the next Play still works.
		info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), info);
		assertTrue(PlayMp3.Play(broken));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(PlayMp3.Pause());

		String path = "/sdcard/words/apple.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		assertTrue(PlayMp3.Play(path));
		assertTrue(PlayMp3.IsPlaying());
		assertTrue(PlayMp3.Stop());
	}
}
