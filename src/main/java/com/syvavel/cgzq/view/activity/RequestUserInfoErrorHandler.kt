/*
 * An RxJava error consumer that logs the failure's stack trace as a single debug line and does not
 * rethrow.
 */
package com.syvavel.cgzq.view.activity

import com.privetra.microtalk.utils.LogUtils
import io.reactivex.functions.Consumer

/**
 * 记录 requestUserInfo 请求失败的日志
 */
object RequestUserInfoErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        LogUtils.d("requestUserInfo === " + it.stackTrace.contentToString())
    }
}
