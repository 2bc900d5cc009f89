/*
 * Runs the battle screen as a state machine: on each timer tick it switches to the UI thread and
 * branches on activity.status. MATCHING updates the elapsed-match label and, once matchTime has
 * passed, asks the view model for an opponent. ANSWER_PREPARE waits 2 s, then starts a 10 s
 * ANSWERING countdown. During that countdown the tick updates the number and arc, makes the
 * simulated opponent answer, and moves to REST on timeout. REST shows the right answer for 3 s,
 * then loads the next question or ends the battle. All state lives on the activity and its vm, and
 * is shared with the activity's own answer and display methods.
 */
package com.syvavel.cgzq.view.activity

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.privetra.microtalk.scheduler.Scheduler
import com.privetra.microtalk.utils.LogUtils
import com.github.lzyzsd.circleprogress.ArcProgress
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.config.Config.BATTLE_STATUS
import com.syvavel.cgzq.database.DbManager
import com.syvavel.taskGuide.utils.GoldAnimateUtils as AnimateUtils
import com.syvavel.cgzq.utils.DateUtil
import com.syvavel.cgzq.utils.MathUtils
import com.syvavel.cgzq.view.dialog.PpsFinishDialog
import java.util.TimerTask

class ScheduleTimerTask(private val activity: PwsActivity):TimerTask() {
    override fun run() {
        // TimerTask.run executes on the timer's thread, so every view change is posted to the UI
        // thread.
        activity.runOnUiThread{
            if (activity.status == BATTLE_STATUS.MATCHING) {
                activity.binding.preapre.findViewById<TextView>(R.id.match_time)
                    .text = DateUtil.sper2Str(activity.startMathingTime, System.currentTimeMillis())
                // Switching to RAND_USER leaves the MATCHING branch, so matchUser is requested
                // only once.
                if (System.currentTimeMillis() - activity.startMathingTime >= activity.matchTime) {
                    activity.status = BATTLE_STATUS.RAND_USER
                    activity.vm.matchUser {
                        // The matched user is taken from the cached user in DbManager once
                        // matchUser calls back.
                        activity.self = DbManager.INSTANCE!!.cacheUser!!
                        LogUtils.d("self ==> " + activity.self.levelToStr())
                    }
                    AnimateUtils.runAlphaOut(
                        activity.binding.preapre.findViewById<TextView>(R.id.match_time),
                        500
                    )
                }
            } else if (activity.status == BATTLE_STATUS.ANSWERING) {
                val useT = System.currentTimeMillis() - activity.vm.startAnswerTime
                // This is Long integer division, and the label shows restT + 1. For example, 3500
                // ms elapsed gives 6500 / 1000 = 6, so the label reads 7.
                val restT = (10000 - (System.currentTimeMillis() - activity.vm.startAnswerTime)) / 1000
                // rate is elapsed time as a percentage of 10 s. At 3500 ms it is 35, so the arc
                // below shows 65.
                var rate = ((System.currentTimeMillis() - activity.vm.startAnswerTime) * 1f / 10000) * 100f
                activity.binding.answerLayout.findViewById<TextView>(R.id.progress_text).text = (restT + 1).toString()
                activity.binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).progress = 100 - rate.toInt()
                // The opponent answers once elapsed time reaches its answerTime. The isOtherAnswer
                // flag keeps it to one answer per question.
                if (useT >= activity.otherUser!!.answerTime && !activity.isOtherAnswer) {
                    // 对手按正确率模拟作答
                    activity.isOtherAnswer = true
                    val doAnswer = MathUtils.doProperty(activity.otherUser!!.rightRate)
                    if (doAnswer) {
                        activity.otherAnswer(activity.vm.question!!.toIntAnswer())
                    } else {
                        activity.otherAnswer(activity.vm.question!!.randAWrongAnswer())
                    }
                }
                if (rate >= 100f) {
                    if (!activity.isMyAnswer) activity.vm.myWrongs++
                    activity.binding.answerLayout.findViewById<TextView>(R.id.progress_text)
                        .text = "0"
                    activity.status = BATTLE_STATUS.REST
                    activity.showOtherAnswer()
                    activity.startRestTime = System.currentTimeMillis()
                }
            } else if (activity.status == BATTLE_STATUS.REST) {
                // This is called on every tick while in REST, not just once.
                activity.showRightAnswer()
                if (System.currentTimeMillis() - activity.startRestTime > 3000) {
                    // Below the question limit the battle goes on: the flags are cleared and a new
                    // question is drawn.
                    if (activity.vm.question_index < Config.BATTLE.MAX_QUERSTION_IN_BATTLE) {
                        activity.status = BATTLE_STATUS.SEND_PREPARE
                        // 重置结果
                        activity.isMyAnswer = false
                        activity.isOtherAnswer = false
                        activity.vm.randQuestion()
                    } else {
                        activity.status = BATTLE_STATUS.FINISH
                        // 重置结果
                        activity.isMyAnswer = false
                        activity.isOtherAnswer = false
                        PpsFinishDialog(activity)
                        // The comparison is strict, so a tie in points goes to the opponent (1).
                        var winner: Int  = if (activity.myPointTotal > activity.otherPointTotal) {
                            0 // 我赢
                        } else {
                            1 // 对手赢
                        }
                        activity.showFinish(winner)
                    }
                }
            } else if (activity.status == BATTLE_STATUS.ANSWER_PREPARE){
                activity.binding.answerLayout.findViewById<TextView>(R.id.progress_text).text = "0"
                activity.binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).progress = 0
                // The prepare phase lasts a little over 2000 ms, measured from
                // startAnswerPrepareTime.
                if (System.currentTimeMillis() - activity.startAnswerPrepareTime > 2000) {
                    // 开始答题
                    activity.status = BATTLE_STATUS.ANSWERING
                    // The countdown and the opponent's answer timing in the ANSWERING branch are
                    // both measured from this start time.
                    activity.vm.startAnswerTime = System.currentTimeMillis()
                    // This refills the arc from 0 to 100 over 300 ms, matching the full value the
                    // countdown starts from.
                    var anim    =   ValueAnimator.ofInt(0, 100)
                    anim.interpolator = LinearInterpolator()
                    anim.setDuration(300)
                    anim.addUpdateListener {
                        activity.binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).progress = it.animatedValue as Int
                    }
                    anim.start()
                    Scheduler.delay({
                        activity.status = BATTLE_STATUS.ANSWERING
                    }, 500)
                }
            } else if (activity.status == BATTLE_STATUS.FINISH) {

            }
        }

    }
}
