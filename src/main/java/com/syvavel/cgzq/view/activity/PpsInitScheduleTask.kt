/*
 * Drives the battle on a timer, one tick at a time, on the UI thread. Each tick reads
 * activity.status and moves the battle along: MATCHING goes to RAND_USER, ANSWER_PREPARE to
 * ANSWERING, ANSWERING to REST, and REST to SEND_PREPARE or FINISH. Each step is decided by
 * wall-clock time measured against timestamps kept on PpsActivity and its vm. Those timestamps
 * must be set before their status is entered. The same tick also fires the virtual opponent's
 * answer once its answerTime has passed.
 */
package com.syvavel.cgzq.view.activity

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.privetra.microtalk.scheduler.Scheduler
import com.github.lzyzsd.circleprogress.ArcProgress
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.taskGuide.utils.GoldAnimateUtils as AnimateUtils
import com.syvavel.cgzq.utils.DateUtil
import com.syvavel.cgzq.utils.MathUtils
import com.syvavel.cgzq.utils.MediaUtils
import com.syvavel.cgzq.view.dialog.PpsFinishDialog
import java.util.TimerTask

class PpsInitScheduleTask(private val activity: PpsActivity) : TimerTask() {
    override fun run() {
        // The timer thread is not the UI thread, so the view updates and the shared status changes
        // are posted here.
        activity.runOnUiThread {
            if (activity.status == Config.BATTLE_STATUS.MATCHING) {
                activity.binding.preapre.findViewById<TextView>(R.id.match_time).text =
                    DateUtil.sper2Str(
                        activity.startMathingTime,
                        System.currentTimeMillis()
                    )
                // Once matchTime ms have passed, the status leaves MATCHING, so matchUser is
                // called only on this one tick.
                if (System.currentTimeMillis() - activity.startMathingTime >= activity.matchTime) {
                    activity.status = Config.BATTLE_STATUS.RAND_USER
                    activity.vm.matchUser()
                    AnimateUtils.runAlphaOut(
                        activity.binding.preapre.findViewById(R.id.match_time),
                        500
                    )
                }
            } else if (activity.status == Config.BATTLE_STATUS.ANSWERING) {
                // The answer window is a fixed 10000 ms, counted from vm.startAnswerTime.
                val time = System.currentTimeMillis() - activity.vm.startAnswerTime
                // Whole seconds left, rounded down. At 3400 ms elapsed this gives 6600/1000 = 6,
                // and the label shows 7, so the countdown reads 10 down to 1.
                val remainTime =
                    (10000 - (System.currentTimeMillis() - activity.vm.startAnswerTime)) / 1000

                // The fraction of the window used. At 3400 ms it is 0.34, so precentSpeed is 34
                // and the arc shows 66, draining from 100.
                val speed = (System.currentTimeMillis() - activity.vm.startAnswerTime)
                    .toFloat() / 10000
                val precentSpeed = 100 * speed

                activity.binding.answerLayout.findViewById<TextView>(R.id.progress_text).text =
                    (remainTime + 1).toString()
                activity.binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).progress = 100 - (precentSpeed.toInt())

                //虚拟对手回答
                if (time >= activity.otherUser!!.answerTime && !activity.isOtherAnswer) {
                    // The flag is set before answering, so the opponent answers at most once per
                    // question.
                    activity.isOtherAnswer = true
                    // The opponent picks the right answer with probability rightRate, otherwise a
                    // random wrong one.
                    if (MathUtils.doProperty(activity.otherUser!!.rightRate)) {
                        activity.otherAnswer(activity.vm.question!!.toIntAnswer())
                    } else {
                        activity.otherAnswer(activity.vm.question!!.randAWrongAnswer())
                    }
                }
                //用户回答时间用完
                if (precentSpeed >= 100) {
                    // A user who has not answered when time runs out is counted as wrong.
                    if (!activity.isMyAnswer) {
                        activity.vm.myWrongs += 1
                    }
                    activity.binding.answerLayout.findViewById<TextView>(R.id.progress_text).text =
                        "0"
                    // Switching to REST ends this branch, and startRestTime starts the 3000 ms
                    // rest.
                    activity.status = Config.BATTLE_STATUS.REST
                    activity.showOtherAnswer()
                    activity.startRestTime = System.currentTimeMillis()
                }
            } else if (activity.status == Config.BATTLE_STATUS.REST) {
                // These run on every REST tick until the 3000 ms pass.
                activity.showRightAnswer()
                MediaUtils.stopSong()
                if (System.currentTimeMillis() - activity.startRestTime > 3000) {
                    // The answer flags are reset on both paths, so the next question, if any,
                    // starts with neither side having answered.
                    if (activity.vm.question_index < Config.BATTLE.MAX_QUERSTION_IN_BATTLE) {
                        activity.status = Config.BATTLE_STATUS.SEND_PREPARE
                        activity.isMyAnswer = false
                        activity.isOtherAnswer = false
                        activity.vm.randQuestion()
                    } else {
                        activity.status = Config.BATTLE_STATUS.FINISH
                        activity.isMyAnswer = false
                        activity.isOtherAnswer = false
                        PpsFinishDialog(activity)
                        // Passes 0 only when my total is strictly higher. A tie passes 1.
                        activity.showFinish(if (activity.myPointTotal > activity.otherPointTotal) 0 else 1)
                    }
                }
            } else if (activity.status == Config.BATTLE_STATUS.ANSWER_PREPARE) {
                // The arc and label are held at 0 for 2000 ms after startAnswerPrepareTime.
                activity.binding.answerLayout.findViewById<TextView>(R.id.progress_text).text = "0"
                activity.binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).progress =
                    0
                if (System.currentTimeMillis() - activity.startAnswerPrepareTime > 2000) {
                    activity.status = Config.BATTLE_STATUS.ANSWERING
                    // The answer timer starts at the end of the prepare pause, not when the
                    // question was shown.
                    activity.vm.startAnswerTime = System.currentTimeMillis()
                    // Sweeps the arc linearly from 0 to 100 over 300 ms to start the countdown.
                    val valueAnimator = ValueAnimator.ofInt(0, 100)
                    valueAnimator.apply {
                        interpolator = LinearInterpolator()
                        duration = 300
                        addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            override fun onAnimationUpdate(animation: ValueAnimator) {
                                activity.binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).progress =
                                    animation.animatedValue as Int
                            }
                        })
                    }.start()

                    Scheduler.delay({
                        activity.status = Config.BATTLE_STATUS.ANSWERING
                    }, 500)

                }
            } else if (activity.status == Config.BATTLE_STATUS.FINISH) {

            }

        }
    }
}
