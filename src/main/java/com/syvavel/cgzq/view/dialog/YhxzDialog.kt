package com.syvavel.cgzq.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View

import com.privetra.microtalk.utils.SystemUtils
import com.syvavel.cgzq.R
import com.syvavel.cgzq.view.activity.PrivacyActivity
import com.syvavel.cgzq.view.activity.PrivacyHWActivity
import com.syvavel.cgzq.view.activity.UserProtocolActivity

/**
 * 首次启动的用户协议与隐私政策提示。不能取消：同意后关闭并回调，不同意则关闭当前界面。
 */
class YhxzDialog(private val activity: Activity, private val callback: () -> Unit) :
    Dialog(activity, R.style.h6_dialog) {

    init {
        setContentView(R.layout.dialog_yhxz)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<View>(R.id.yhxz_protocol).setOnClickListener {
            activity.startActivity(Intent(activity, UserProtocolActivity::class.java))
        }
        findViewById<View>(R.id.yhxz_privacy).setOnClickListener {
            if (SystemUtils.getMarket(activity).equals("huawei", true)) {
                activity.startActivity(Intent(activity, PrivacyHWActivity::class.java))
            } else {
                activity.startActivity(Intent(activity, PrivacyActivity::class.java))
            }
        }
        findViewById<View>(R.id.yhxz_agree).setOnClickListener {
            dismiss()
            callback()
        }
        findViewById<View>(R.id.yhxz_disagree).setOnClickListener {
            dismiss()
            activity.finish()
        }
    }
}
