/* Plain stand-in for the iFlytek evaluator, a cloud service this project can't have: the members this plug-in calls. */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Listens on the microphone between startEvaluating and stopEvaluating, and scores the audio by
 * a plain rule of its own: the share of voiced 20 ms chunks, on the 0-5 scale. Listener calls
 * come on the main thread.
 */
public class SpeechEvaluator {

	public static final int ERROR_NO_TEXT = 20009;

	private static final int SAMPLE_RATE = 16000;

	private static final int CHUNK_BYTES = SAMPLE_RATE / 50 * 2;

	/** The RMS above which a chunk counts as voiced. */
	private static final double VOICED = 500;

	private final Handler main = new Handler(Looper.getMainLooper());

	private final Map<String, String> parameters = new HashMap<String, String>();

	private volatile Thread listening;

	private EvaluatorListener listener;

	private String word;

	private int chunks;

	private int voiced;

	public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
		return new SpeechEvaluator();
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public boolean isEvaluating() {
		return listening != null;
	}

	/** text is a "[word]" line and the word under it. Answers 0, or an error code. */
	public int startEvaluating(String text, String params, final EvaluatorListener listener) {
		String[] lines = text.split("\n", 2);
		word = lines.length < 2 ? "" : lines[1].trim();
		if (word.isEmpty()) {
			final SpeechError error = new SpeechError(ERROR_NO_TEXT, "no word to evaluate");
			main.post(() -> listener.onError(error));
			return ERROR_NO_TEXT;
		}
		this.listener = listener;
		chunks = 0;
		voiced = 0;
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, CHUNK_BYTES * 4);
		record.startRecording();
		main.post(listener::onBeginOfSpeech);
		listening = new Thread(() -> listen(record));
		listening.start();
		return 0;
	}

	private void listen(AudioRecord record) {
		byte[] chunk = new byte[CHUNK_BYTES];
		try {
			while (!Thread.interrupted()) {
				int read = record.read(chunk, 0, CHUNK_BYTES);
				if (read <= 0) {
					Thread.sleep(10);
					continue;
				}
				double sum = 0;
				for (int i = 0; i + 1 < read; i += 2) {
					double sample = (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8));
					sum += sample * sample;
				}
				double rms = Math.sqrt(sum / (read / 2));
				chunks++;
				if (rms > VOICED) {
					voiced++;
				}
				final int volume = (int) Math.min(30, rms * 30 / 8000);
				final byte[] data = Arrays.copyOf(chunk, read);
				main.post(() -> listener.onVolumeChanged(volume, data));
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			record.stop();
			record.release();
		}
	}

	public void stopEvaluating() {
		if (!end()) {
			return;
		}
		float score = chunks == 0 ? 0 : 5f * voiced / chunks;
		String xml = "plain".equals(parameters.get("result_level"))
				? String.format(Locale.US, "<?xml version=\"1.0\" ?><FinalResult><ret value=\"0\"/>"
						+ "<total_score value=\"%f\"/></FinalResult>", score)
				: String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml_result><read_word>"
						+ "<rec_paper><read_chapter content=\"%s\" total_score=\"%f\"/></rec_paper></read_word>"
						+ "</xml_result>", word, score);
		final EvaluatorResult result = new EvaluatorResult(xml);
		main.post(listener::onEndOfSpeech);
		main.post(() -> listener.onResult(result, true));
	}

	public void cancel() {
		end();
	}

	/** Ends listening; false when it was not listening. */
	private boolean end() {
		Thread thread = listening;
		if (thread == null) {
			return false;
		}
		listening = null;
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}
}
