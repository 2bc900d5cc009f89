/*
 * Shows the casual-battle rules from its layout. The confirm button only dismisses the dialog, and
 * back or outside touches still close it.
 */
package com.syvavel.cgzq.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.syvavel.cgzq.R

/**
 * 休闲对战规则。
 */
class PpsRuleDialog(activity: Activity) : Dialog(activity, R.style.h6_dialog) {

    init {
        setContentView(R.layout.dialog_pps_rule)
        findViewById<View>(R.id.pps_rule_ok).setOnClickListener {
            dismiss()
        }
    }
}
