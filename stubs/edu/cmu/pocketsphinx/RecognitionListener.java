/* Replacement for pocketsphinx-android: the members this plug-in calls; Debian's pocketsphinx does the decoding. */
package edu.cmu.pocketsphinx;

public interface RecognitionListener {

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onPartialResult(Hypothesis hypothesis);

    void onResult(Hypothesis hypothesis);

    void onError(Exception e);

    void onTimeout();
}
