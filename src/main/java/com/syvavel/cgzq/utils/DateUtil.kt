package com.syvavel.cgzq.utils

object DateUtil {
    /**
     * The time from `from` to `to` (ms) as "mm:ss", or "HH:mm:ss" from an hour on.
     */
    fun sper2Str(from: Long, to: Long): String {
        val seconds = Math.max(0L, (to - from) / 1000)
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
