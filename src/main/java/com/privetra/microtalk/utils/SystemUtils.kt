/*
 * Reads app meta-data, the version code, screen size and network state from a Context, and scales
 * design pixels to the screen width.
 */
package com.privetra.microtalk.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

object SystemUtils {
    /**
     * The design width the layouts' pixel sizes are given for; getScaleSize scales to the screen.
     */
    private const val DESIGN_WIDTH = 1080f

    fun getMetaData(ctx: Context, key: String): String {
        val info = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
        // Missing meta-data or a missing key gives an empty string; any other value comes back
        // through toString.
        return info.metaData?.get(key)?.toString() ?: ""
    }

    fun getMarket(ctx: Context): String {
        return getMetaData(ctx, "market")
    }

    fun getVersionCode(ctx: Context): Int {
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
    }

    fun getScreenWidth(ctx: Context): Int {
        return ctx.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(ctx: Context): Int {
        return ctx.resources.displayMetrics.heightPixels
    }

    fun getScaleSize(ctx: Context, size: Int): Int {
        // Truncates toward zero: size 100 on a 720-pixel-wide screen gives 100*720/1080 = 66.67,
        // so 66.
        return (size * getScreenWidth(ctx) / DESIGN_WIDTH).toInt()
    }

    fun isNetworkConnected(ctx: Context): Boolean {
        val manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, so the result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
