/*
 * Handles errors from the user-info request by only logging the full stack trace at debug level.
 */
package com.syvavel.cgzq.view.activity

import com.privetra.microtalk.utils.LogUtils
import io.reactivex.functions.Consumer

object PpsRequestUserInfoErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        LogUtils.d("requestUserInfo === ${it.stackTraceToString()}")
    }
}
