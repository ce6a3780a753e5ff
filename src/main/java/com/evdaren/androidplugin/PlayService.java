/*
 * Plays one audio file at a time from a started service that is driven only by intents. playArm
 * stores the path in a static field and then sends an intent whose "action_type" extra is 3, and
 * stopPlay sends 5. onStartCommand reads that code and runs localPlay or localStopPlay. The
 * MediaPlayer is kept in a static field shared by all of these calls. Starting a new play releases
 * the earlier player, and completion, error or stop each release it and set the field back to
 * null.
 */
package com.evdaren.androidplugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;

public class PlayService extends Service {

    private static TLog log = TLog.getLogger(PlayService.class);
    public static final String ACTION_NAME = "action_type";

    /**
     * Null whenever no player holds resources; every release goes through resetPlayer, which also
     * clears this field.
     */
    private static MediaPlayer mPlayer = null;
    /**
     * Fallback code returned by getInt when the extra cannot be read as an int, and it matches no
     * case.
     */
    public static final int ACTION_INVALID = 0;
    public static final int ACTION_PLAYER_RECORDER = 3;
    public static final int ACTION_PLAYER_STOP = 5;

    /**
     * Set by playArm but read later, when onStartCommand runs; two playArm calls made before the
     * first is handled both play the newer path.
     */
    private static String mOutputFilePath = null;

    @Override
    public void onCreate() {
        super.onCreate();

        log.e("play service oncreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is reached only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // a sticky restart delivers a null intent
        Bundle b = intent != null ? intent.getExtras() : null;

        if (b != null && b.containsKey(ACTION_NAME)) {
            int command = b.getInt(ACTION_NAME, ACTION_INVALID);
            // Unknown codes, such as ACTION_INVALID, do nothing but still return START_STICKY.
            switch (command) {

                case ACTION_PLAYER_RECORDER:
                    log.e("play service start play");
                    localPlay();
                    break;
                case ACTION_PLAYER_STOP:
                    log.e("play service stop play");
                    localStopPlay();
                    break;
            }
            // the system may restart the service after killing it and pass a null intent
            return START_STICKY;
        }

        // Default result for intents that carry no command extra.
        return super.onStartCommand(intent, flags, startId);
    }

    private void localPlay() {

        log.e("play local play");

        // a player still playing an earlier file is released first
        resetPlayer();
        mPlayer = new MediaPlayer();

        try {
            log.e("play play : " + mOutputFilePath);

            // The stream type and data source must be set before prepare; prepare is synchronous
            // and blocks the calling thread until the file is ready.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(mOutputFilePath);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            log.e("play IllegalArgumentException : " + e.getMessage());
            e.printStackTrace();
            resetPlayer();
        } catch (SecurityException e) {
            log.e("play SecurityException : " + e.getMessage());
            e.printStackTrace();
            resetPlayer();
        } catch (IllegalStateException e) {
            log.e("play IllegalStateException : " + e.getMessage());
            e.printStackTrace();
            resetPlayer();
        } catch (IOException e) {
            log.e("play IOException : " + e.getMessage());
            e.printStackTrace();
            resetPlayer();
        }

        // the player was released after a failure
        if (mPlayer == null) {
            return;
        }

        // Completion frees the player, but the service keeps running until stopPlay.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                log.e("play onCompletion");
                resetPlayer();
            }
        });

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                log.e("play error");
                resetPlayer();
                // Returning false lets the player also report completion; resetPlayer checks for
                // null, so a second call does nothing.
                return false;
            }
        });
    }

    private void resetPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void localStopPlay() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException in states where stopping is not allowed; it is
                // ignored because the release below happens regardless.
                mPlayer.stop();
            } catch (RuntimeException e) {
            }
            resetPlayer();
        }
        // Runs even when nothing was playing; the static path stays set.
        PlayService.this.stopSelf();
    }

    public static void playArm(Context cxt, String outputFilePath) {

        log.e("play arm " + outputFilePath);

        mOutputFilePath = outputFilePath;

        Intent i = new Intent(cxt, PlayService.class);
        i.putExtra(ACTION_NAME, ACTION_PLAYER_RECORDER);
        cxt.startService(i);
    }

    /**
     * Starts the service if it is not running, only for it to stop itself.
     */
    public static void stopPlay(Context cxt) {
        Intent i = new Intent(cxt, PlayService.class);
        i.putExtra(ACTION_NAME, ACTION_PLAYER_STOP);
        cxt.startService(i);
    }
}
