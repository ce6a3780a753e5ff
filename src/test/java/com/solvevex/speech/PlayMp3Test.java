package com.solvevex.speech;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayMp3Test
{
	@Test
	public void playsPausesResumesAndStops() throws Exception
	{
		assertFalse(PlayMp3.IsPlaying());
		assertFalse(PlayMp3.Pause());
		assertFalse(PlayMp3.PlayByPause());
		assertFalse(PlayMp3.Stop());

		String path = "/sdcard/words/apple.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		assertTrue(PlayMp3.Play(path));
		assertTrue(PlayMp3.IsPlaying());
		assertTrue(PlayMp3.Pause());
		assertFalse(PlayMp3.IsPlaying());
		assertTrue(PlayMp3.PlayByPause());
		assertTrue(PlayMp3.IsPlaying());
		assertTrue(PlayMp3.Stop());
		assertFalse(PlayMp3.IsPlaying());
		assertFalse(PlayMp3.Pause());
	}
}
