/*
 * Fills the ranked battle's answer layout for one question when invoked: the number comes from the
 * view model, and the title and the four choice texts come from question, each choice going into
 * its own view from choose1 to choose4.
 */
package com.syvavel.cgzq.view.activity

import android.view.View
import android.widget.TextView

import com.privetra.microtalk.scheduler.Scheduler
import com.syvavel.cgzq.R
import com.syvavel.cgzq.model.Question
import com.syvavel.taskGuide.utils.GoldAnimateUtils as AnimateUtils

/**
 * Shows the loaded question in the ranked battle: index and title fade in, the four choices get
 * their texts and slide in from the left, 200 ms apart.
 */
class LoadedQuestionAction(private val activity: PwsActivity, private val question: Question) : () -> Unit {
    override fun invoke() {
        val answerLayout = activity.binding.answerLayout
        answerLayout.findViewById<TextView>(R.id.question_index).text =
            "第${activity.vm.question_index}题"
        AnimateUtils.runAlphaIn(answerLayout.findViewById(R.id.question_index), 1000)
        AnimateUtils.runAlphaIn(answerLayout.findViewById(R.id.question_title), 1000)
        answerLayout.findViewById<TextView>(R.id.question_title).text = question.title

        answerLayout.findViewById<View>(R.id.choose1)
            .findViewById<TextView>(R.id.question_content).text = question.a1
        answerLayout.findViewById<View>(R.id.choose2)
            .findViewById<TextView>(R.id.question_content).text = question.a2
        answerLayout.findViewById<View>(R.id.choose3)
            .findViewById<TextView>(R.id.question_content).text = question.a3
        answerLayout.findViewById<View>(R.id.choose4)
            .findViewById<TextView>(R.id.question_content).text = question.a4

        // One slide for each entry of chooseList, each started 200 ms after the one before: with
        // four choices they start at 0, 200, 400 and 600 ms.
        for (i in activity.chooseList.indices) {
            Scheduler.delay(ChooseSlideAnimation(activity, i), 200L * i)
        }
    }
}
