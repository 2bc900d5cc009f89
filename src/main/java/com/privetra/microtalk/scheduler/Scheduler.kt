package com.privetra.microtalk.scheduler

import android.os.Handler
import android.os.Looper

object Scheduler {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs block on the main thread after ms milliseconds.
     */
    fun delay(block: () -> Unit, ms: Long) {
        handler.postDelayed(block, ms)
    }
}
