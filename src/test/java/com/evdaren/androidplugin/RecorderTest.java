/*
 * Checks Recorder's two services. Each Recorder call reaches a service as a startService intent
 * that AndroidHost.deliverServices hands on. The test then reads the static MediaRecorder or
 * MediaPlayer that the service holds, by reflection, and inspects it through its Robolectric
 * shadow.
 */
package com.evdaren.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import host.AndroidHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    @Test
    public void recordsTheMicrophoneToThePath() throws Exception {
        Activity unity = AndroidHost.startUnity();
        String path = new File(unity.getFilesDir(), "records/apple.amr").getPath();

        Recorder.instance().startRecordering(unity, path);
        AndroidHost.deliverServices();
        MediaRecorder recorder = ReflectionHelpers.getStaticField(RecorderService.class, "mRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(16000, shadow.getAudioSamplingRate());
        assertEquals(MediaRecorder.OutputFormat.AMR_WB, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_WB, shadow.getAudioEncoder());
        assertEquals(path, shadow.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertTrue(RecorderService.isRecordering());
        assertEquals(path, RecorderService.getOutputFilePath());
        assertTrue(RecorderService.getStartTime() > 0);

        // Stopping must release the recorder, and the service must stop itself, which makes
        // deliverServices destroy it.
        Recorder.instance().stopRecordering(unity);
        Service service = AndroidHost.deliverServices();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertFalse(RecorderService.isRecordering());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void playsTheRecording() throws Exception {
        Activity unity = AndroidHost.startUnity();
        String path = new File(unity.getFilesDir(), "records/apple.amr").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));

        Recorder.instance().play(unity, path);
        AndroidHost.deliverServices();
        MediaPlayer player = ReflectionHelpers.getStaticField(PlayService.class, "mPlayer");
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // Playing again while a player is already playing must end the old player (state END) and
        // put a new playing one in mPlayer.
        Recorder.instance().play(unity, path);
        AndroidHost.deliverServices();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        player = ReflectionHelpers.getStaticField(PlayService.class, "mPlayer");
        assertTrue(player.isPlaying());

        // stopPlay must end the player, set mPlayer to null and make the service stop itself.
        Recorder.instance().stopPlay(unity);
        Service service = AndroidHost.deliverServices();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(ReflectionHelpers.getStaticField(PlayService.class, "mPlayer"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
