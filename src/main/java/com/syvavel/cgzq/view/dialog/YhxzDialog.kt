/*
 * Blocks the screen until the user chooses. The callback runs only on agreement and only after
 * dismiss, so it can show other UI without this dialog on top.
 */
package com.syvavel.cgzq.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.syvavel.cgzq.R

/**
 * 首次启动的用户协议与隐私政策提示。不能取消：同意后关闭并回调，不同意则关闭当前界面。
 */
class YhxzDialog(private val activity: Activity, private val callback: () -> Unit) :
    Dialog(activity, R.style.h6_dialog) {

    init {
        setContentView(R.layout.dialog_yhxz)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<View>(R.id.yhxz_agree).setOnClickListener {
            dismiss()
            callback()
        }
        findViewById<View>(R.id.yhxz_disagree).setOnClickListener {
            dismiss()
            // The callback never runs on this path.
            activity.finish()
        }
    }
}
