/*
 * Fills in and shows the end-of-practice result. Back presses and outside touches are turned off,
 * so the dialog can only be left through its two buttons.
 */
package com.syvavel.cgzq.view.dialog

import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.syvavel.cgzq.R
import com.syvavel.cgzq.view.activity.BaseActivity

/**
 * 练习答题结束：显示获得的金币和答对、答错题数。
 * “再来一局”让所在界面重新开始，“关闭”交给调用方处理。
 */
class AnswerFinishDialog(private val activity: BaseActivity<*>) : Dialog(activity, R.style.h6_dialog) {

    init {
        setContentView(R.layout.dialog_answer_finish)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun show(gold: Int, right: Int, wrong: Int, onClose: () -> Unit) {
        findViewById<TextView>(R.id.answer_finish_gold).text = "获得 $gold 金币"
        findViewById<TextView>(R.id.answer_finish_right).text = right.toString()
        findViewById<TextView>(R.id.answer_finish_wrong).text = wrong.toString()

        // Click listeners are set again on every show call and replace the earlier ones, so the
        // close button always runs the onClose from the latest call.
        findViewById<View>(R.id.answer_finish_again).setOnClickListener {
            dismiss()
            activity.restart()
        }
        findViewById<View>(R.id.answer_finish_close).setOnClickListener {
            dismiss()
            onClose()
        }
        show()
    }
}
