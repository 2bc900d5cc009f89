/*
 * Shows the new-user red packet in one of two looks, chosen by isGet, and reports which button was
 * pressed through a shared flag plus the callback. Because closed lives in the companion object,
 * all instances share it. It keeps the value from the last press until the next one.
 */
package com.syvavel.cgzq.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.syvavel.cgzq.R

/**
 * 新人现金红包。isGet 为 false 时是待拆的红包（“开”或关闭），为 true 时显示已领到的金额。
 * 每个按钮都先记下是否关闭，再关闭弹窗并回调；回调里用 isClosed() 读取。
 */
class RedPacketDialog(
    activity: Activity,
    private val isGet: Boolean,
    private val callback: () -> Unit
) : Dialog(activity, R.style.h6_dialog) {

    companion object {
        private var closed = false

        fun isClosed(): Boolean {
            return closed
        }
    }

    init {
        setContentView(R.layout.dialog_red_packet)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<View>(R.id.red_packet_open).setOnClickListener {
            closed = false
            dismiss()
            callback()
        }
        findViewById<View>(R.id.red_packet_close).setOnClickListener {
            closed = true
            dismiss()
            callback()
        }
        findViewById<View>(R.id.red_packet_take).setOnClickListener {
            closed = false
            dismiss()
            callback()
        }
    }

    /**
     * With isGet false nothing is changed, so the layout's own default look shows and amount goes
     * unused. A null amount prints as the word null.
     */
    fun show(amount: String?) {
        if (isGet) {
            findViewById<View>(R.id.red_packet_closed_layout).visibility = View.GONE
            findViewById<View>(R.id.red_packet_close).visibility = View.GONE
            findViewById<View>(R.id.red_packet_got_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.red_packet_amount).text = "恭喜获得 $amount 元现金红包"
        }
        show()
    }
}
