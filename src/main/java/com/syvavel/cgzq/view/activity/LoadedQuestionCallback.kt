/*
 * Handles the finished download of a question's audio. It hides the loading label and starts the
 * CD Lottie animation through a zero-delay Scheduler.delay call, then plays the song from the
 * question's downloadPath.
 */
package com.syvavel.cgzq.view.activity

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import android.widget.TextView
import com.privetra.microtalk.scheduler.Scheduler
import com.syvavel.cgzq.R
import com.syvavel.cgzq.model.Question
import com.syvavel.cgzq.utils.MediaUtils
import com.syvavel.cgzq.utils.OssUtils

class LoadedQuestionCallback(private val activity: PwsActivity, private val question: Question) :
        OssUtils.DownloadCallback {
    override fun onFinish() {
        Scheduler.delay({
            activity.binding.answerLayout.findViewById<TextView>(R.id.loading_music).visibility =
                    View.GONE
            activity.binding.answerLayout.findViewById<LottieAnimationView>(R.id.cd_view).playAnimation()
        }, 0)
        // downloadPath must be set by the time the download finishes, or the !! throws.
        MediaUtils.playSong(activity, question.downloadPath!!)
    }
}
