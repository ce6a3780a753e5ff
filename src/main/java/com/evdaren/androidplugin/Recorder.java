/*
 * Singleton that logs each call and forwards recording to RecorderService and playback to
 * PlayService through their static helpers, passing the given context and file name unchanged.
 */
package com.evdaren.androidplugin;

import android.content.Context;

public class Recorder {
    private static Recorder instance = null;

    private static TLog log = TLog.getLogger(Recorder.class);

    /**
     * Created on first use and then reused for every later call.
     */
    public static Recorder instance() {
        if (instance == null) {
            instance = new Recorder();
        }
        return instance;
    }

    public void startRecordering(Context cxt, String fname) {

        log.e("plugin start recordering");
        RecorderService.startRecordering(cxt, fname);
    }

    public void stopRecordering(Context cxt) {

        log.e("plugin end recordering");
        RecorderService.stopRecordering(cxt);
    }

    public void play(Context cxt, String fname) {

        log.e("plugin playing");

        PlayService.playArm(cxt, fname);
    }

    public void stopPlay(Context cxt) {

        log.e("stopPlay");

        PlayService.stopPlay(cxt);
    }
}
