/*
 * Wraps a PocketSphinx SpeechRecognizer in a lazily created singleton that also receives the
 * recognizer's callbacks. init copies the "en-us" asset folder to MyAssets/en-us on external
 * storage unless that folder already exists. It then builds the recognizer from that acoustic
 * model and the given dictionary and language-model files. After init, startSpeech and endSpeech
 * control listening, and each hypothesis overwrites mResult, which getSpeechResult returns.
 * destory cancels the recognizer and shuts it down. Every control method does nothing while
 * recognizer is null, for example after setup failed.
 */
package com.evdaren.androidplugin;

import android.content.Context;
import android.os.Environment;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SpeechRecongnize implements RecognitionListener {

    /**
     * Created on the first instance() call and then kept for the life of the process.
     */
    public static SpeechRecongnize instance = null;
    private SpeechRecognizer recognizer;
    private static TLog log = TLog.getLogger(SpeechRecongnize.class);

    /**
     * The latest hypothesis text. It is null until the first non-null hypothesis and is not
     * cleared between sessions, so it can still hold the previous utterance.
     */
    private String mResult;

    private SpeechRecongnize() {
    }

    public interface OnResultListener {
        public void getResult(String result);
    }

    public static SpeechRecongnize instance() {
        if (instance == null) {
            instance = new SpeechRecongnize();
        }
        return instance;
    }

    /**
     * dic and lm are file-system paths. If listing the assets throws, the catch at the end skips
     * setup entirely.
     */
    public void init(String dic, String lm, Context cxt) {

        log.e("init");

        InputStream in = null;
        OutputStream out = null;
        try {
            // Names directly under "en-us"; the copy is flat, one level deep.
            String list[] = cxt.getAssets().list("en-us");
            File f = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/MyAssets/" + "en-us");
            // An existing folder is taken as complete and the copy is skipped. A failed copy deletes
            // the folder, so that the next init copies again.
            if (!f.exists()) {
                f.mkdirs();

                // copy the acoustic model from the assets to external storage
                for (String file : list) {
                    log.e("file list: " + file);
                    try {
                        in = cxt.getAssets().open("en-us/" + file);
                        File outFile = new File(f.getPath() + "/" + file);
                        out = new FileOutputStream(outFile);
                        byte[] buf = new byte[1024];
                        // The loop ends on -1. For a 2500-byte file the reads return 1024, 1024,
                        // 452 and then -1.
                        while (true) {
                            int count = in.read(buf);
                            if (count == -1)
                                break;
                            log.e("init read");
                            // A zero-byte read falls back to a single-byte read, which either
                            // writes that byte or, on -1, ends this file.
                            if (count == 0) {
                                count = in.read();

                                if (count >= 0) {
                                    out.write(count);
                                } else {
                                    break;
                                }
                            } else {
                                out.write(buf, 0, count);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Removing the folder makes the next init copy everything again instead of
                        // trusting a partial copy.
                        delete(f);
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs on every init, even when the folder already existed, and replaces any earlier
            // recognizer.
            setupRecongnizer(dic, lm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getSpeechResult() {
        log.e("getSpeechResult: " + mResult);

        return mResult;
    }

    public void startSpeech(int millis) {
        if (recognizer != null) {

            log.e("startSpeech");

            // millis is passed unchanged to the recognizer's start.
            recognizer.start(millis);
        }
    }

    public void endSpeech() {
        if (recognizer != null) {

            log.e("endSpeech");

            recognizer.stop();
        }
    }

    public void destory() {
        if (recognizer != null) {

            log.e("destory");

            // cancel stops listening, then shutdown frees the recognizer.
            recognizer.cancel();
            recognizer.shutdown();
        }
    }

    private void setupRecongnizer(String dic, String lm) {
        try {
            log.e("setupRecongnizer init");
            log.e("dic: " + dic + "  lm: " + lm);
            // The acoustic model is the folder copied in init. Float.MIN_VALUE is the smallest
            // positive float. 16000 matches the recording rate used elsewhere in the plugin.
            // -maxhmmpf 3000 and -maxwpf 10 cap the HMMs and the distinct words searched per
            // frame.
            recognizer = SpeechRecognizerSetup
                    .defaultSetup()
                    .setAcousticModel(
                            new File(Environment
                                    .getExternalStorageDirectory().getPath(),
                                    "/MyAssets/en-us"))
                    .setDictionary(new File(dic))
                    .setKeywordThreshold(Float.MIN_VALUE).setSampleRate(16000)
                    .setString("-lm", new File(lm).getPath())
                    .setInteger("-maxhmmpf", 3000)
                    .setBoolean("-remove_noise", true)
                    .setBoolean("-backtrace", true)
                    .setBoolean("-bestpath", true).setInteger("-maxwpf", 10)
                    .getRecognizer();
        } catch (IOException e) {
            // On failure recognizer keeps its old value: null on the first init, or the earlier
            // recognizer on later calls.
            e.printStackTrace();
        }

        if (recognizer != null) {
            // Registers this object, so that the callbacks below fill mResult.
            recognizer.addListener(this);
        }
        log.e("setupRecongnizer end");
    }

    @Override
    public void onBeginningOfSpeech() {
        log.e("onBeginningOfSpeech");
    }

    @Override
    public void onEndOfSpeech() {
        log.e("onEndOfSpeech");

    }

    @Override
    public void onError(Exception e) {
        log.e("onError: " + e.getMessage());
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {

        log.e("onPartialResult");

        if (hypothesis != null) {
            log.e("partial result: " + hypothesis.getHypstr());

            // Partial results overwrite mResult, so reading it mid-utterance gives the text heard
            // so far.
            mResult = hypothesis.getHypstr();
        }
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        if (hypothesis != null) {

            // A null final hypothesis leaves the last partial text in place.
            mResult = hypothesis.getHypstr();
            log.e("onResult :  " + mResult);
        }
    }

    @Override
    public void onTimeout() {
        log.e("onTimeout");
    }

    /**
     * Removes a file, or a directory with everything in it.
     */
    public void delete(File f) {
        // Works depth-first: each child is removed before its folder.
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            // listFiles returns null on an I/O error; then only the folder itself is deleted,
            // which fails if it still has contents.
            File files[] = f.listFiles();
            if (files == null || files.length == 0) {
                f.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                f.delete();
            }

        }
    }
}
