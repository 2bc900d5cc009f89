/*
 * Builds the ranked battle's finish panel when run: hides the answering layout, shows
 * finish_layout and fills it from PwsActivity's view model, its saved level and the cached user
 * from DbManager. Entry animations are staggered through Scheduler.delay. The confirm button
 * restarts the activity, or hands result to showRewardVedio when ads are on and no reward was
 * taken yet; cancel closes the activity.
 */
package com.syvavel.cgzq.view.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.privetra.microtalk.scheduler.Scheduler
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.utils.SoundPlayUtils
import com.syvavel.cgzq.utils.ToastUtils
import com.syvavel.cgzq.utils.Tools
import com.syvavel.taskGuide.utils.GoldAnimateUtils as AnimateUtils

/**
 * Shows the ranked battle's finish panel: win or lose animation, the right and wrong counts, the
 * balance, and the level before and after the result was posted. result 0 means the player won.
 */
class GotoResultAction(private val activity: PwsActivity, private val result: Int) : Runnable {
    override fun run() {
        // May be null; the new level views are then left as laid out.
        val user = DbManager.INSTANCE!!.cacheUser
        val answerLayout = activity.binding.answerLayout
        val finishLayout = answerLayout.findViewById<LinearLayout>(R.id.finish_layout)

        answerLayout.findViewById<LinearLayout>(R.id.answering_layout).visibility = View.GONE
        finishLayout.visibility = View.VISIBLE

        val anim = finishLayout.findViewById<LottieAnimationView>(R.id.anim)
        // Images that the Lottie JSON refers to are loaded from this assets folder.
        anim.imageAssetsFolder = "lottie/"
        if (result == 0) {
            anim.setAnimation("cup.json")
            finishLayout.findViewById<ImageView>(R.id.result).setImageResource(R.drawable.tiaozhan_success)
        } else {
            anim.setAnimation("lose.json")
            finishLayout.findViewById<ImageView>(R.id.result).setImageResource(R.drawable.tiaozhan_fail)
        }
        // Plays at 0.8 of normal speed and repeats without end.
        anim.speed = 0.8f
        anim.loop(true)
        anim.playAnimation()

        // The right-count row starts after 100 ms and the wrong-count row after 300 ms, so they
        // come in one after the other.
        Scheduler.delay({
            AnimateUtils.runTranslationFromLeft(
                finishLayout.findViewById<LinearLayout>(R.id.dadui_layout), 2000, null
            )
        }, 100)
        Scheduler.delay({
            AnimateUtils.runTranslationFromLeft(
                finishLayout.findViewById<LinearLayout>(R.id.dacuo_layout), 2000, null
            )
        }, 300)
        finishLayout.findViewById<TextView>(R.id.dadui).text = activity.vm.myRights.toString()
        finishLayout.findViewById<TextView>(R.id.dacuo).text = activity.vm.myWrongs.toString()

        // The level before the battle was kept by startMatch; the cached user already holds the
        // level after the result was posted.
        finishLayout.findViewById<TextView>(R.id.origin_level_name).text = activity.originLevelName
        finishLayout.findViewById<ImageView>(R.id.origin_level_image).setImageResource(activity.originLevelRes)
        if (user != null) {
            finishLayout.findViewById<TextView>(R.id.level_name).text = user.levelToStr()
            finishLayout.findViewById<ImageView>(R.id.level_image).setImageResource(Tools.getDwResByLevel(user))
        }

        // isRewarded picks the path: once rewarded, confirm only restarts; with ads off a toast
        // announces the reward without a video and the battle restarts; otherwise the video path
        // gets result, which is 0 for a win.
        finishLayout.findViewById<TextView>(R.id.confirm).setOnClickListener {
            SoundPlayUtils.play(3)
            if (activity.isRewarded) {
                activity.restart()
            } else {
                if (!Config.showAd) {
                    ToastUtils.showToast(activity, "领取成功")
                    activity.restart()
                } else {
                    activity.showRewardVedio(result)
                }
            }
        }
        finishLayout.findViewById<TextView>(R.id.cancel).setOnClickListener {
            SoundPlayUtils.play(3)
            activity.finish()
        }

        // Posted to the view's queue so the bounce runs after this method has returned, with the
        // image already set.
        finishLayout.findViewById<ImageView>(R.id.result).post {
            AnimateUtils.runScaleBounce(finishLayout.findViewById<ImageView>(R.id.result), 1000, 0.5f, 0.5f)
        }

        // FinishSoundCallback receives result and runs 200 ms after the panel is shown.
        Scheduler.delay(FinishSoundCallback(result), 200)
        AnimateUtils.runBounceInOut(finishLayout.findViewById<TextView>(R.id.confirm), 1.1f, 3000)

        finishLayout.findViewById<TextView>(R.id.balance).text = user?.balance.toString()
    }
}
