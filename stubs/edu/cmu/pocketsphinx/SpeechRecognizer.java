/* Replacement for pocketsphinx-android: the members this plug-in calls; Debian's pocketsphinx does the decoding. */
package edu.cmu.pocketsphinx;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens on the microphone between start and stop; at stop it decodes what it heard with
 * pocketsphinx_continuous. Listener calls come on the main thread.
 */
public class SpeechRecognizer {

    private final List<String> arguments;

    private final int sampleRate;

    private final Set<RecognitionListener> listeners = new HashSet<RecognitionListener>();

    private final Handler main = new Handler(Looper.getMainLooper());

    private Thread listening;

    private ByteArrayOutputStream heard;

    SpeechRecognizer(List<String> arguments, int sampleRate) {
        this.arguments = arguments;
        this.sampleRate = sampleRate;
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    /** Listens until stop or cancel, or until timeout milliseconds of audio (-1: no timeout). */
    public boolean start(final int timeout) {
        if (listening != null) {
            return false;
        }
        heard = new ByteArrayOutputStream();
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, sampleRate);
        record.startRecording();
        listening = new Thread(() -> listen(record, timeout < 0 ? Long.MAX_VALUE : 2L * sampleRate * timeout / 1000));
        listening.start();
        return true;
    }

    private void listen(AudioRecord record, long limit) {
        byte[] buffer = new byte[sampleRate / 10];
        try {
            // Here listening only gathers audio, and decoding waits for stop. pocketsphinx-android
            // decodes while it listens and calls onBeginningOfSpeech, onEndOfSpeech and
            // onPartialResult along the way; this stub never calls those three.
            while (!Thread.interrupted()) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    Thread.sleep(10);
                    continue;
                }
                heard.write(buffer, 0, read);
                if (heard.size() >= limit) {
                    main.post(() -> {
                        for (RecognitionListener listener : listeners) {
                            listener.onTimeout();
                        }
                    });
                    break;
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            record.stop();
            record.release();
        }
    }

    private boolean end() {
        if (listening == null) {
            return false;
        }
        listening.interrupt();
        try {
            listening.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        listening = null;
        return true;
    }

    /** Ends listening and hands the words heard to onResult. */
    public boolean stop() {
        if (!end()) {
            return false;
        }
        Hypothesis hypothesis = null;
        Exception error = null;
        try {
            hypothesis = decode(heard.toByteArray());
        } catch (IOException | InterruptedException e) {
            error = e;
        }
        final Hypothesis result = hypothesis;
        final Exception failure = error;
        main.post(() -> {
            for (RecognitionListener listener : listeners) {
                if (failure != null) {
                    listener.onError(failure);
                } else {
                    listener.onResult(result);
                }
            }
        });
        return true;
    }

    /** Ends listening with no result. */
    public boolean cancel() {
        return end();
    }

    public void shutdown() {
        end();
        listeners.clear();
    }

    private Hypothesis decode(byte[] audio) throws IOException, InterruptedException {
        File raw = File.createTempFile("heard", ".raw");
        try {
            Files.write(raw.toPath(), audio);
            List<String> command = new ArrayList<String>();
            command.add("pocketsphinx_continuous");
            command.add("-infile");
            command.add(raw.getPath());
            command.addAll(arguments);
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String words = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("pocketsphinx_continuous failed on " + raw);
            }
            words = words.trim().replaceAll("\\s+", " ");
            return words.isEmpty() ? null : new Hypothesis(words);
        } finally {
            raw.delete();
        }
    }
}
