/*
 * Writes debug-level Logcat lines, all under the one tag microtalk.
 */
package com.privetra.microtalk.utils

import android.util.Log

object LogUtils {
    private const val TAG = "microtalk"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
