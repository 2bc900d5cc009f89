/*
 * Fills the answer layout with one question and animates it in. It is a no-argument function
 * object. The number comes from activity.vm.question_index and the text from question. The choice
 * views in activity.chooseList slide in one after another, each on its own delay.
 */
package com.syvavel.cgzq.view.activity

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.privetra.microtalk.scheduler.Scheduler
import com.privetra.microtalk.utils.SystemUtils
import com.syvavel.cgzq.R
import com.syvavel.cgzq.model.Question
import com.syvavel.taskGuide.utils.GoldAnimateUtils as AnimateUtils

class PpsQuestionDisplay(private val activity: PpsActivity, private val question : Question) : () -> Unit {
    override fun invoke() {
        // Shows the question number, for example 第3题 when question_index is 3.
        activity.binding.answerLayout.findViewById<TextView>(R.id.question_index).text =
            "第${activity.vm.question_index}题"
        AnimateUtils.runAlphaIn(
            activity.binding.answerLayout.findViewById(R.id.question_index),
            1000
        )
        AnimateUtils.runAlphaIn(
            activity.binding.answerLayout.findViewById(R.id.question_title),
            1000
        )
        activity.binding.answerLayout.findViewById<TextView>(R.id.question_title).text =
            question.title
        activity.binding.answerLayout.findViewById<View>(R.id.choose1)
            .findViewById<TextView>(R.id.question_content).text = question.a1
        activity.binding.answerLayout.findViewById<View>(R.id.choose2)
            .findViewById<TextView>(R.id.question_content).text = question.a2

        // The third and fourth choices are optional. When one is empty, its view keeps whatever
        // text it already had.
        if (!TextUtils.isEmpty(question.a3))
            activity.binding.answerLayout.findViewById<View>(R.id.choose3)
                .findViewById<TextView>(R.id.question_content).text = question.a3
        if (!TextUtils.isEmpty(question.a4))
            activity.binding.answerLayout.findViewById<View>(R.id.choose4)
                .findViewById<TextView>(R.id.question_content).text = question.a4

        // Each choice starts 0.8 screen widths to the left, then slides and fades in over 400 ms.
        // They are staggered 200 ms apart, so four choices start at 0, 200, 400 and 600 ms.
        var index = 0
        for (view in activity.chooseList) {
            // The index is copied so that each delayed lambda uses its own position, not the final
            // counter.
            val i = index
            Scheduler.delay({
                activity.chooseList[i].translationX =
                    (-0.8 * SystemUtils.getScreenWidth(activity)).toFloat()
                AnimateUtils.runTranslationFromLeft(activity.chooseList[i], 400, null)
                AnimateUtils.runAlphaIn(activity.chooseList[i], 400)
            }, (200 * index).toLong())
            index++
        }
    }

}
