/*
 * Plays 32000 seeded random bytes from a file through PlayPCM and collects, through a shadow
 * listener, every byte that reaches AudioTrack.
 */
package com.solvevex.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.AndroidHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class PlayPCMTest
{
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();

	private File file;

	private byte[] pcm = new byte[32000];

	@Before
	public void setUp() throws Exception
	{
		new Random(7).nextBytes(pcm);
		file = new File(AndroidHost.startUnity().getCacheDir(), "apple.pcm");
		Files.write(file.toPath(), pcm);
	}

	@Test
	public void playsTheFileThroughAudioTrack() throws Exception
	{
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));

		assertTrue(PlayPCM.Play(file.getPath()));
		assertTrue(PlayPCM.IsPlaying());
		// The playing thread finishing is not enough: IsPlaying stays true until the main looper
		// handles the message MyThread sends when it is done.
		PlayPCM.mThread.join();
		assertTrue(PlayPCM.IsPlaying());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PlayPCM.IsPlaying());
		// Every byte must reach the track in order, buffer by buffer.
		assertArrayEquals(pcm, played.toByteArray());
	}

	@Test
	public void aMissingFileLeavesPlaybackGoingAndStopEndsItEarly() throws Exception
	{
		// The latch holds the listener inside the first write, so playback is still running when
		// the second Play and Stop are called.
		final CountDownLatch hold = new CountDownLatch(1);
		ShadowAudioTrack.addAudioDataListener((track, data, format) ->
		{
			played.write(data, 0, data.length);
			try
			{
				hold.await();
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is set again so that MyThread's loop still sees Stop's
				// interrupt after the await is cut short.
				Thread.currentThread().interrupt();
			}
		});

		assertTrue(PlayPCM.Play(file.getPath()));
		Thread playing = PlayPCM.mThread;
		// A missing file makes Play answer false and leaves the running thread in mThread.
		assertFalse(PlayPCM.Play(new File(file.getParent(), "missing.pcm").getPath()));
		assertSame(playing, PlayPCM.mThread);

		// Stop answers true and clears the state at once. Releasing the latch then lets the
		// interrupted thread end before all the data is played, and a second Stop answers false.
		assertTrue(PlayPCM.Stop());
		assertFalse(PlayPCM.IsPlaying());
		hold.countDown();
		playing.join();
		assertTrue(played.size() < pcm.length);
		assertFalse(PlayPCM.Stop());
	}
}
