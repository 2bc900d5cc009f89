/*
 * Handles the end of a question's audio download. When it finishes, a zero-delay Scheduler task
 * hides the loading label and starts the CD animation, and the downloaded file begins playing.
 */
package com.syvavel.cgzq.view.activity

import android.view.View
import android.widget.TextView
import com.privetra.microtalk.scheduler.Scheduler
import com.airbnb.lottie.LottieAnimationView
import com.syvavel.cgzq.R
import com.syvavel.cgzq.model.Question
import com.syvavel.cgzq.utils.MediaUtils
import com.syvavel.cgzq.utils.OssUtils

class PpsLoadedQuestionCallback(
    private val activity: PpsActivity,
    private val question: Question
) : OssUtils.DownloadCallback {
    override fun onFinish() {
        Scheduler.delay({
            activity.binding.answerLayout.findViewById<TextView>(R.id.loading_music).visibility =
                View.GONE
            activity.binding.answerLayout.findViewById<LottieAnimationView>(R.id.cd_view)
                .playAnimation()
        }, 0)
        // downloadPath is force-unwrapped, so it must be set by the time onFinish is called.
        MediaUtils.playSong(activity, question.downloadPath!!)
    }
}
