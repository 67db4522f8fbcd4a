/*
 * Plays short sine beeps as feedback for tag reads, driven by intents that the IntentService
 * handles one at a time on its worker thread. Static helpers post an action intent; onHandleIntent
 * drops every action other than START while Application.IS_AUDIO_STARTED is false, so START must
 * come first and stopAction mutes it again. Each event maps to a fixed pitch, while the
 * tag-located beep rises with its proximity value. All tones share one static AudioTrack that is
 * appended to while it plays and rebuilt when it does not.
 */
package com.fendatro.android.assetcontrol.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.fendatro.android.assetcontrol.core.Application;

import java.util.Arrays;

public class AudioService extends IntentService {
    private static final String ACTION_START = "com.fendatro.android.rfidmobile.services.action.START";
    private static final String ACTION_PLAY_NEW_TAG = "com.fendatro.android.rfidmobile.services.action.PLAY_NEW_TAG";
    private static final String ACTION_PLAY_WRONG_LOCATED_TAG = "com.fendatro.android.rfidmobile.services.action.PLAY_WRONG_LOCATED_TAG";
    private static final String ACTION_PLAY_WELL_LOCATED_TAG = "com.fendatro.android.rfidmobile.services.action.PLAY_WELL_LOCATED_TAG";
    private static final String ACTION_PLAY_TAG_FOUND = "com.fendatro.android.rfidmobile.services.action.PLAY_TAG_FOUND";
    private static final String ACTION_PLAY_TAG_LOCATED = "com.fendatro.android.rfidmobile.services.action.PLAY_TAG_LOCATED";

    /**
     * Shared by every tone and by stopAction; it stays in the playing state after a write, so
     * later beeps append to it instead of creating a new one.
     */
    private static AudioTrack audioTrack;

    public AudioService() {
        super("AudioService");
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    public static void playNewTag(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_PLAY_NEW_TAG);
        context.startService(intent);
    }

    public static void playWrongLocatedTag(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_PLAY_WRONG_LOCATED_TAG);
        context.startService(intent);
    }

    public static void playWellLocatedTag(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_PLAY_WELL_LOCATED_TAG);
        context.startService(intent);
    }

    public static void playTagFoundAction(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_PLAY_TAG_FOUND);
        context.startService(intent);
    }

    /**
     * Read back in onHandleIntent with 0 as the default when missing.
     */
    public static void playTagLocatedAction(Context context, double signalDistance) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_PLAY_TAG_LOCATED);
        intent.putExtra("proximity", signalDistance);
        context.startService(intent);
    }

    /**
     * This runs on the caller's thread, not through an intent. After the stop, the next tone finds
     * the track not playing, releases it and builds a new one.
     */
    public static void stopAction() {
        // Clearing the flag makes onHandleIntent drop later play intents until a START arrives.
        Application.IS_AUDIO_STARTED = false;
        try {
            if (audioTrack != null)
                audioTrack.stop();
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // && binds tighter than ||, so this returns on a null action, or on any non-START
            // action while audio is off.
            if (action == null || !Application.IS_AUDIO_STARTED && !action.equals(ACTION_START))
                return;

            switch (action) {
                case ACTION_PLAY_NEW_TAG:
                    handleActionPlayNewTag();
                    break;
                case ACTION_PLAY_WRONG_LOCATED_TAG:
                    handleActionPlayWrongLocatedTag();
                    break;
                case ACTION_PLAY_WELL_LOCATED_TAG:
                    handleActionPlayWellLocatedTag();
                    break;
                case ACTION_PLAY_TAG_FOUND:
                    handleActionPlayTagFound();
                    break;
                case ACTION_PLAY_TAG_LOCATED:
                    handleActionPlayTagLocated(intent.getDoubleExtra("proximity", 0));
                    break;
                case ACTION_START:
                    handleActionStart();
                    break;
            }
        }
    }

    private void handleActionStart() {
        Application.IS_AUDIO_STARTED = true;
    }

    private void handleActionPlayNewTag() {
        play(2000, 100);
    }

    private void handleActionPlayWrongLocatedTag() {
        play(500, 100);
    }

    private void handleActionPlayWellLocatedTag() {
        play(800, 100);
    }

    private void handleActionPlayTagFound() {
        play(1400, 100);
    }

    public void handleActionPlayTagLocated(double signalDistance) {
        // Pitch rises 10 Hz per unit above a 600 Hz base, so 20 gives 800 Hz, played for 50 ms.
        double frecuency = 600 + (signalDistance * 10d);

        play(frecuency, 50);
    }

    private void play(double freqOfTone, int durationMs) {
        play(freqOfTone, durationMs, 1f);
    }

    private void play(double freqOfTone, int durationMs, float volumen) {
        try {
            generateTone(freqOfTone, durationMs, volumen);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private static void generateTone(double freqOfTone, int durationMs, float volumen) {
        int fSample = 44100;
        // two interleaved channels per frame; keep the count even so every frame is complete
        int numSamples = ((int) (durationMs / 1000.0 * 2 * fSample)) & ~1;

        short[] generatedSound = new short[numSamples];
        for (int i = 0; i < numSamples; i += 2) {
            // The phase follows the frame, i / 2, since each frame holds two samples.
            final short val = (short) (Math.sin((i / 2) * 2 * Math.PI / (fSample / freqOfTone)) * 32767);
            generatedSound[i] = val;
            generatedSound[i + 1] = val;
        }

        // A quarter-length block of zeros, 2205 samples or about 25 ms of stereo for a 100 ms
        // tone, is written ahead of the tone on a reused track.
        final short[] generatedSoundWithPowerOff = new short[generatedSound.length/4];
        Arrays.fill(generatedSoundWithPowerOff, (short) 0);

        // play sound
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.flush();
            audioTrack.write(generatedSoundWithPowerOff, 0, generatedSoundWithPowerOff.length);
            audioTrack.write(generatedSound, 0, generatedSound.length);
        }
        else {
            if (audioTrack != null)
                audioTrack.release();
            // The buffer is sized in bytes, two per 16-bit sample, so it holds exactly this tone:
            // 8820 samples make 17640 bytes. Data is written before play so playback starts with
            // the tone queued.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, fSample,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    generatedSound.length * 2, AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(volumen, volumen);
            audioTrack.write(generatedSound, 0, generatedSound.length);
            audioTrack.play();
        }
    }
}
