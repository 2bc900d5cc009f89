package com.privetra.microtalk.database

import android.content.Context
import com.privetra.microtalk.core.MicroTalk

/**
 * Integer settings in one SharedPreferences file of the context MicroTalk.init was given.
 */
object ShareData {
    private const val NAME = "microtalk_share_data"

    private fun preferences() = MicroTalk.context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getInt(key: String, default: Int): Int {
        return preferences().getInt(key, default)
    }

    fun putInt(key: String, value: Int) {
        preferences().edit().putInt(key, value).commit()
    }
}
