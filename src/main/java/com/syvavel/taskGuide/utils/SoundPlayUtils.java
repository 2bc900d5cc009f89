/*
 * Wraps one shared SoundPool that plays up to four streams at once. init loads one raw sound and
 * stores its id in DRINK_VOICE, so it must run before that id is usable. play sounds an id once,
 * playLoop repeats it and records the stream it started, and stop ends that recorded stream.
 */
package com.syvavel.taskGuide.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.syvavel.taskGuide.R;

public class SoundPlayUtils {
    static Context mContext;
    public static SoundPool mSoundPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    public static SoundPlayUtils soundPlayUtils;
    public static int DRINK_VOICE = 0;
    /**
     * The stream ids of the loops playLoop started, by sound id: SoundPool.stop takes a stream id.
     */
    static SparseIntArray loopStreams = new SparseIntArray();

    public static SoundPlayUtils init(Context context) {
        // Only the first call loads the sound and keeps its context; later calls return the same
        // instance and ignore their argument.
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
            mContext = context;
            DRINK_VOICE = mSoundPlayer.load(context, R.raw.gold, 2);
            mSoundPlayer.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                System.out.println("setOnLoadCompleteListener = " + sampleId + "  " + status);
            });
        }

        return soundPlayUtils;
    }

    public static void play(int soundId) {
        mSoundPlayer.play(soundId, 1, 1, 1, 0, 1);
    }

    public static void playLoop(int soundId) {
        // A loop count of -1 repeats until stopped; the returned stream id is kept under the sound
        // id for stop.
        loopStreams.put(soundId, mSoundPlayer.play(soundId, 1, 1, 1, -1, 1));
    }

    public static void stop(int soundId) {
        mSoundPlayer.stop(loopStreams.get(soundId));
    }

}
