/* Replacement for pocketsphinx-android: the members this plug-in calls; Debian's pocketsphinx does the decoding. */
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the decoder's settings under pocketsphinx's own option names.
 */
public class SpeechRecognizerSetup {

    private final Map<String, String> options = new LinkedHashMap<String, String>();

    /**
     * pocketsphinx-android starts from the decoder's default config, with a 16000 sample rate;
     * this stub starts empty, so getRecognizer throws when setSampleRate was never called.
     */
    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        return setString("-hmm", model.getPath());
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        return setString("-dict", dictionary.getPath());
    }

    public SpeechRecognizerSetup setKeywordThreshold(float threshold) {
        return setString("-kws_threshold", String.valueOf(threshold));
    }

    public SpeechRecognizerSetup setSampleRate(int rate) {
        return setInteger("-samprate", rate);
    }

    public SpeechRecognizerSetup setString(String name, String value) {
        options.put(name, value);
        return this;
    }

    public SpeechRecognizerSetup setInteger(String name, int value) {
        return setString(name, String.valueOf(value));
    }

    public SpeechRecognizerSetup setBoolean(String name, boolean value) {
        return setString(name, value ? "yes" : "no");
    }

    /** Fails as the decoder would when the acoustic model or the dictionary is not there. */
    public SpeechRecognizer getRecognizer() throws IOException {
        if (!new File(options.get("-hmm"), "mdef").isFile() || !new File(options.get("-dict")).isFile()) {
            throw new IOException("no acoustic model or dictionary at " + options);
        }
        List<String> arguments = new ArrayList<String>();
        for (Map.Entry<String, String> option : options.entrySet()) {
            arguments.add(option.getKey());
            arguments.add(option.getValue());
        }
        return new SpeechRecognizer(arguments, Integer.parseInt(options.get("-samprate")));
    }
}
