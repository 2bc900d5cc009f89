package com.syvavel.cgzq.utils

import android.content.Context
import android.content.MutableContextWrapper
import android.view.LayoutInflater
import android.view.View

/**
 * Inflates a screen's layout ahead of time (the splash loads the battle screens); BaseActivity
 * takes the view once and moves it onto itself through the MutableContextWrapper.
 */
object ViewCacheUtils {
    private val cache = HashMap<Int, View>()

    fun load(context: Context, layout: Int) {
        if (!cache.containsKey(layout)) {
            cache[layout] = LayoutInflater.from(context).cloneInContext(MutableContextWrapper(context))
                .inflate(layout, null)
        }
    }

    fun take(layout: Int): View? {
        return cache.remove(layout)
    }
}
