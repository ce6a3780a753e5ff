/*
 * Feeds audio to SpeechEvaluate through AndroidHost's microphone and follows the callbacks it
 * sends to Unity's SpeechEvaluator object. The plain result level is set so that onResult carries
 * only the score.
 */
package com.solvevex.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import host.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechEvaluateTest
{
	@Before
	public void setUp()
	{
		AndroidHost.startUnity();
		SpeechEvaluate.Init("5a1b2c3d");
	}

	/**
	 * The callbacks must come in order: onBeginOfSpeech, then a volume of at least 0. After Stop
	 * come onEndOfSpeech and the score parsed from onResult.
	 */
	private float score(byte[] audio) throws Exception
	{
		SpeechEvaluate.SetParameter("result_level", "plain");
		AndroidHost.microphone(audio);
		assertEquals(0, SpeechEvaluate.Start("apple"));
		assertTrue(SpeechEvaluate.isEvaluating());
		AndroidHost.awaitMessage("SpeechEvaluator.onBeginOfSpeech");
		assertTrue(Integer.parseInt(AndroidHost.awaitMessage("SpeechEvaluator.onVolumeChanged")) >= 0);
		AndroidHost.awaitMicrophone();
		SpeechEvaluate.Stop();
		assertFalse(SpeechEvaluate.isEvaluating());
		AndroidHost.awaitMessage("SpeechEvaluator.onEndOfSpeech");
		return Float.parseFloat(AndroidHost.awaitMessage("SpeechEvaluator.onResult"));
	}

	@Test
	public void scoresTheSpokenWord() throws Exception
	{
		float score = score(AndroidHost.speak("apple"));
		assertTrue(score > 0 && score <= 5);
	}

	@Test
	public void silenceScoresZero() throws Exception
	{
		// 32000 zero bytes, which is one second of silence at 16 kHz 16-bit mono, must score
		// exactly 0.
		assertEquals(0f, score(new byte[32000]), 0f);
	}

	@Test
	public void cancelAnEmptyWordOrAnotherResultLevelSendNoScore() throws Exception
	{
		AndroidHost.microphone(AndroidHost.speak("apple"));
		SpeechEvaluate.SetParameter("result_level", "plain");
		SpeechEvaluate.Start("apple");
		SpeechEvaluate.Cancel();
		assertFalse(SpeechEvaluate.isEvaluating());

		assertNotEquals(0, SpeechEvaluate.Start(""));
		AndroidHost.awaitMessage("SpeechEvaluator.onError");

		SpeechEvaluate.SetParameter("result_level", "complete");
		SpeechEvaluate.Start("apple");
		SpeechEvaluate.Stop();
		AndroidHost.awaitMessage("SpeechEvaluator.onEndOfSpeech");
		shadowOf(Looper.getMainLooper()).idle();
		for (String[] message : UnityPlayer.messages)
		{
			assertNotEquals("onResult", message[1]);
		}
	}
}
