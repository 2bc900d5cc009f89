package com.syvavel.cgzq.view.dialog

import android.app.Activity
import android.app.Dialog

import com.syvavel.cgzq.R

/**
 * 对战结束提示。
 */
class PpsFinishDialog(activity: Activity) : Dialog(activity, R.style.h6_dialog) {

    init {
        setContentView(R.layout.dialog_pps_finish)
    }
}
