/*
 * Shows the ranked-match rules. The confirm button only dismisses the dialog, and the default
 * cancel behaviour is left on.
 */
package com.syvavel.cgzq.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.syvavel.cgzq.R

/**
 * 排位赛规则。
 */
class PwsRuleDialog(activity: Activity) : Dialog(activity, R.style.h6_dialog) {

    init {
        setContentView(R.layout.dialog_pws_rule)
        findViewById<View>(R.id.pws_rule_ok).setOnClickListener {
            dismiss()
        }
    }
}
