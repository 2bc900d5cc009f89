/*
 * Sets up app-wide services when the process starts and keeps the running Application in a static
 * field. onCreate always initialises OssUtils, TaskGuide, DbManager and MicroTalk. It then runs
 * init() for sound, the ad SDK and analytics only when a saved flag equals 1. Because init() is
 * public, this deferred step can also be run later.
 */
package com.syvavel.cgzq

import android.app.Application
import android.content.Context
import android.os.StrictMode
import androidx.multidex.MultiDex
import com.privetra.microtalk.core.MicroTalk
import com.privetra.microtalk.database.ShareData
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.syvavel.cgzq.analytics.Analytics
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.utils.OssUtils
import com.syvavel.cgzq.utils.SoundPlayUtils
import com.syvavel.taskGuide.utils.TaskGuide

class AppApplication :Application() {


    companion object {
        /**
         * Stays null until onCreate assigns it, so any code that reads it must handle null.
         */
        var instance:AppApplication? = null
    }
    override fun onCreate() {
        super.onCreate()
        instance = this

        OssUtils.init(this)

        TaskGuide.init(this)

        // Installs an empty VM policy so that file:// URIs can be exposed
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()

        DbManager.getInstance(this)

        MicroTalk.init(this, 0)

        // The flag defaults to 0 when the key is unset, so a fresh install skips init() here.
        if (ShareData.getInt(Config.SHAREDATA.SHOW_YHXZ,0) == 1) {
            init()
        }
    }

    fun init() {

        SoundPlayUtils.init(this)

        var ttAdConfig = TTAdConfig.Builder().appId(Config.TTA.APP_ID).useTextureView(false).allowShowNotify(true).debug(true).directDownloadNetworkType(4, 3).supportMultiProcess(false).build()
        // Both callbacks are empty, so neither success nor the failure code and message lead to
        // any action.
        TTAdSdk.init(this,ttAdConfig,object : TTAdSdk.InitCallback {
            override fun success() {
            }

            override fun fail(p0: Int, p1: String?) {
            }
        })

        Analytics.init(this)



    }



    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate runs, so that classes in secondary dex
        // files can be loaded.
        MultiDex.install(this)
    }
}
