package com.syvavel.cgzq.analytics

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object Analytics {
    /**
     * Starts Umeng with the app key and channel of the manifest's UMENG_APPKEY / UMENG_CHANNEL
     * meta-data; LogoActivity and MainActivity report their pages through MobclickAgent.
     */
    @JvmStatic
    fun init(context: Context) {
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL)
    }
}
