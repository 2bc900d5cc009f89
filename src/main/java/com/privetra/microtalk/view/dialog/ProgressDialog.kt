/*
 * Builds a centred vertical layout holding a spinner and white text, shows it in a frameless
 * dialog, and offers createDialog, which constructs a dialog without showing it.
 */
package com.privetra.microtalk.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small, not cancelable "loading" dialog: a spinner and a line of text.
 */
class ProgressDialog(context: Context) : Dialog(context) {
    init {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Padding is 48 raw pixels on every side, not dp.
            setPadding(48, 48, 48, 48)
            setBackgroundColor(Color.parseColor("#CC000000"))
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                text = "请稍候..."
                setTextColor(Color.WHITE)
            })
        }
        setContentView(layout)
        // The transparent window lets only the layout's translucent black show, not the default
        // dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
    }

    companion object {
        fun createDialog(context: Context): ProgressDialog {
            return ProgressDialog(context)
        }
    }
}
