/*
 * Records microphone audio as AMR-WB into a file from a started service that is controlled by
 * intents carrying "action_type" 1 or 2. startRecordering stores the path in a static field before
 * it sends the start intent. localStartRecordering then creates the folder, deletes an old file,
 * configures and starts the shared static MediaRecorder, and records the start time.
 * localStopRecordering stops and releases the recorder and stops the service. Because the
 * recorder, the path and the start time are static, the static getters report the state to any
 * caller without binding.
 */
package com.evdaren.androidplugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

public class RecorderService extends Service {

    public static final String ACTION_NAME = "action_type";
    private static TLog log = TLog.getLogger(RecorderService.class);

    /**
     * Null after a stop or a failed start. It is also non-null between onCreate and the first
     * start, so isRecordering reports true then too.
     */
    private static MediaRecorder mRecorder = null;
    /**
     * Milliseconds since the epoch, taken once the start step has run; 0 before the first start.
     */
    private static long mStartTime = 0;

    public static final int ACTION_INVALID = 0;
    public static final int ACTION_START_RECORDER = 1;
    public static final int ACTION_STOP_RECORDER = 2;

    private static String mOutputFilePath = null;

    @Override
    public void onCreate() {
        super.onCreate();

        log.e("recorder service oncreate");

        // Created eagerly so that the first start finds a recorder, and later starts reuse it.
        mRecorder = new MediaRecorder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // a sticky restart delivers a null intent
        Bundle b = intent != null ? intent.getExtras() : null;

        if (b != null && b.containsKey(ACTION_NAME)) {
            int command = b.getInt(ACTION_NAME, ACTION_INVALID);
            // Codes other than 1 and 2 do nothing but still make the service sticky.
            switch (command) {
                case ACTION_START_RECORDER:

                    log.e("service start recordering");

                    localStartRecordering();
                    break;
                case ACTION_STOP_RECORDER:

                    log.e("service end recordering");

                    localStopRecordering();
                    break;
            }
            return START_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void localStartRecordering() {

        log.e("localStartRecordering " + mOutputFilePath);

        // Requires startRecordering to have set a path that has a folder part: getParent of a bare
        // name is null, and new File(null) throws.
        File file = new File(mOutputFilePath);
        File parentFolder = new File(file.getParent());
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }

        if (file.exists()) {
            // An earlier recording at the same path is removed before the new one is written.
            file.delete();
        }

        // A failed start released the recorder, and a recording still running is stopped by reset.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }
        // reset returns the recorder to its initial state, so the setters below are accepted.
        mRecorder.reset();

        // MediaRecorder requires the source before the output format, the format before the
        // encoder, and all of them before prepare; 16000 Hz is the rate AMR-WB encodes at.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setAudioSamplingRate(16000);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        mRecorder.setOutputFile(mOutputFilePath);

        try {
            mRecorder.prepare();
        } catch (IllegalStateException e) {
            log.e("1-recorder start exception: " + e.getMessage());

            e.printStackTrace();
            resetRecorder();
        } catch (IOException e) {
            log.e("2-recorder start exception: " + e.getMessage());
            e.printStackTrace();
            resetRecorder();
        }

        // the recorder was released after a failed prepare
        if (mRecorder == null) {
            return;
        }

        try {
            // start throws RuntimeException, for example when the microphone is unavailable.
            // Releasing the recorder then makes isRecordering false.
            mRecorder.start();
        } catch (RuntimeException e) {
            resetRecorder();
        }
        mStartTime = System.currentTimeMillis();
    }

    private void localStopRecordering() {

        log.e("localStopRecordering");

        if (mRecorder != null) {
            try {
                // stop throws RuntimeException when no valid audio was captured, for example when
                // it is called right after start; the release still follows.
                mRecorder.stop();
            } catch (RuntimeException e) {
                log.e("recorder stop exception: " + e.getMessage());
            }

            mRecorder.release();
            mRecorder = null;
        }

        RecorderService.this.stopSelf();
    }

    /**
     * Assumes mRecorder is non-null; it is called only right after the recorder has been used.
     */
    private void resetRecorder() {
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
    }

    public static long getStartTime() {
        return mStartTime;
    }

    /**
     * Only tests that the recorder field is non-null.
     */
    public static boolean isRecordering() {
        return mRecorder != null;
    }

    public static String getOutputFilePath() {
        return mOutputFilePath;
    }

    public static void startRecordering(Context cxt, String outputFilePath) {
        mOutputFilePath = outputFilePath;

        Intent i = new Intent(cxt, RecorderService.class);
        i.putExtra(ACTION_NAME, ACTION_START_RECORDER);
        cxt.startService(i);
    }

    public static void stopRecordering(Context cxt) {
        Intent i = new Intent(cxt, RecorderService.class);
        i.putExtra(ACTION_NAME, ACTION_STOP_RECORDER);
        cxt.startService(i);
    }
}
