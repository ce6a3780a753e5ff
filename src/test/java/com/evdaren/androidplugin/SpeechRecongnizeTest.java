/*
 * Recognizes three words of espeak-ng speech, using a dictionary and a unigram language model
 * written to the cache dir. The test also checks that init unpacks the acoustic model into
 * MyAssets on external storage and that delete removes it again.
 */
package com.evdaren.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import host.AndroidHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecongnizeTest {

    @Test
    public void recognizesTheSpokenWords() throws Exception {
        Activity unity = AndroidHost.startUnity();
        File dic = new File(unity.getCacheDir(), "words.dict");
        // Each dictionary line holds a word followed by its phones. In the model, the three words
        // and </s> share one log probability, so none of them is favoured.
        Files.write(dic.toPath(), "yes Y EH S\nno N OW\ngoodbye G UH D B AY\n".getBytes());
        File lm = new File(unity.getCacheDir(), "words.lm");
        Files.write(lm.toPath(), ("\\data\\\nngram 1=5\n\n\\1-grams:\n-0.6990 </s>\n-99 <s>\n"
                + "-0.6990 yes\n-0.6990 no\n-0.6990 goodbye\n\n\\end\\\n").getBytes());

        SpeechRecongnize speech = SpeechRecongnize.instance();
        speech.init(dic.getPath(), lm.getPath(), unity);
        File assets = new File(Environment.getExternalStorageDirectory(), "MyAssets");
        assertTrue(new File(assets, "en-us/mdef").isFile());

        AndroidHost.microphone(AndroidHost.speak("yes. no. goodbye."));
        speech.startSpeech(10000);
        AndroidHost.awaitMicrophone();
        speech.endSpeech();
        // The result is read only after the main looper has run what endSpeech posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes no goodbye", speech.getSpeechResult());
        speech.destory();

        speech.delete(assets);
        assertFalse(assets.exists());
    }
}
