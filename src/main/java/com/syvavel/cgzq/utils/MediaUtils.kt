package com.syvavel.cgzq.utils

import android.content.Context
import android.media.MediaPlayer
import com.privetra.microtalk.utils.LogUtils

/**
 * Plays the quiz songs, one at a time, looping until stopped.
 */
object MediaUtils {
    private var player: MediaPlayer? = null

    fun playSong(context: Context, path: String?) {
        stop()
        try {
            // Kept before preparing, so the catch's stop() releases a player that failed.
            MediaPlayer().also { player = it }.apply {
                setDataSource(path)
                isLooping = true
                prepare()
                start()
            }
        } catch (e: Exception) {
            LogUtils.d("playSong $path failed: $e")
            stop()
        }
    }

    /**
     * Stops the song; the player is kept until stop().
     */
    fun stopSong() {
        player?.let {
            if (it.isPlaying) it.stop()
        }
    }

    /**
     * Stops the song and releases the player.
     */
    fun stop() {
        stopSong()
        player?.release()
        player = null
    }
}
