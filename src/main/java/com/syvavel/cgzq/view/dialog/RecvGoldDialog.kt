/*
 * Reports how much timed gold was received; the OK button only dismisses it.
 */
package com.syvavel.cgzq.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.syvavel.cgzq.R

/**
 * 领取定时金币的结果。
 */
class RecvGoldDialog(activity: Activity) : Dialog(activity, R.style.h6_dialog) {

    init {
        setContentView(R.layout.dialog_recv_gold)
        findViewById<View>(R.id.recv_gold_ok).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The amount text is set before showing, so each call shows its own gold value.
     */
    fun show(gold: Int) {
        findViewById<TextView>(R.id.recv_gold_text).text = "恭喜获得 $gold 金币"
        show()
    }
}
