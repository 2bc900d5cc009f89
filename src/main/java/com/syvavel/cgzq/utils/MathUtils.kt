package com.syvavel.cgzq.utils

object MathUtils {
    /**
     * A whole number from min to max, both included.
     */
    fun randRange(min: Int, max: Int): Int {
        return min + (Math.random() * (max - min + 1)).toInt()
    }

    fun rand(min: Int, max: Int): Int {
        return randRange(min, max)
    }

    /**
     * True with a chance of percent in a hundred.
     */
    fun doProperty(percent: Int): Boolean {
        return Math.random() * 100 < percent
    }

    /**
     * True with a chance of p (0 to 1).
     */
    fun probCut(p: Float): Boolean {
        return Math.random() < p
    }
}
