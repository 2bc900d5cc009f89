/*
 * Returns whether the package in WEIXIN_PACKAGE is installed: getPackageInfo finds it, or throws
 * NameNotFoundException, which gives false.
 */
package com.syvavel.cgzq.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {
    private const val WEIXIN_PACKAGE = "com.tencent.mm"

    @JvmStatic
    fun isWeixinAvilible(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(WEIXIN_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
