/* Replacement for pocketsphinx-android: the members this plug-in calls; Debian's pocketsphinx does the decoding. */
package edu.cmu.pocketsphinx;

public class Hypothesis {

    private final String hypstr;

    public Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
