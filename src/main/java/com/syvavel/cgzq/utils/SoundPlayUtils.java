/*
 * Keeps one shared SoundPool for short game effects. init loads five raw sounds once, guarded by
 * the static instance. play checks a stored sound-effect setting before playing, while playLoop
 * records each loop's stream id so stop can end it later.
 */
package com.syvavel.cgzq.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.privetra.microtalk.database.ShareData;
import com.syvavel.cgzq.R;
import com.syvavel.cgzq.config.Config;

public class SoundPlayUtils {
    static Context mContext;

    public static SoundPlayUtils soundPlayUtils;
    /**
     * Allows at most 4 sounds playing at once; a new play past that limit makes SoundPool drop one
     * of the playing streams.
     */
    public static SoundPool mSoundPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    public static int DRINK_VOICE = 0;
    /**
     * The stream ids of the loops playLoop started, by sound id: SoundPool.stop takes a stream id.
     */
    static SparseIntArray loopStreams = new SparseIntArray();

    public static SoundPlayUtils init(Context context) {
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
            mContext = context;
            // The sample ids returned by load are not kept, so callers pass ids directly to play.
            mSoundPlayer.load(mContext, R.raw.answer_complete, 2);
            mSoundPlayer.load(mContext, R.raw.answer_wrong, 2);
            mSoundPlayer.load(mContext, R.raw.pps_button_click, 2);
            mSoundPlayer.load(mContext, R.raw.win, 2);
            mSoundPlayer.load(mContext, R.raw.lose, 2);

            // Registered after the loads are queued and only prints each sample id and its status.
            mSoundPlayer.setOnLoadCompleteListener((SoundPool soundPool, int sampleId, int status) -> {
                System.out.println("setOnLoadCompleteListener = " + sampleId + "  " + status);
            });
        }
        return soundPlayUtils;
    }


    public static void play(int soundID) {
        // The setting is read on every call, and the default of 1 means effects play when nothing
        // has been stored yet.
        boolean whether_play_sound = ShareData.INSTANCE.getInt(Config.SHAREDATA.INSTANCE.getYINXIAO(), 1) == 1;
        if (whether_play_sound)
            mSoundPlayer.play(soundID, 1, 1, 1, 0, 1);
    }


    public static void playLoop(int soundID) {
        // Loop count -1 repeats without end. A second loop of the same sound replaces the stored
        // stream id, so only the newest one can be stopped.
        loopStreams.put(soundID, mSoundPlayer.play(soundID, 1, 1, 1, -1, 1));
    }

    public static void stop(int soundID) {
        // The entry is kept after stopping, and an unknown sound id reads as 0.
        mSoundPlayer.stop(loopStreams.get(soundID));
    }
}
