/*
 * Slides one choice view in from the left: it starts 80% of the screen width off to the left, then
 * moves back and fades in together over 400 ms.
 */
package com.syvavel.cgzq.view.activity

import android.view.View
import com.privetra.microtalk.utils.SystemUtils
import com.syvavel.taskGuide.utils.GoldAnimateUtils as AnimateUtils

class ChooseSlideAnimation(private val activity: PwsActivity, private val index: Int) : () -> Unit {
    override fun invoke() {
        activity.chooseList[index].translationX =
                (-0.8 * SystemUtils.getScreenWidth(activity)).toFloat()
        AnimateUtils.runTranslationFromLeft(activity.chooseList[index], 400, null)
        AnimateUtils.runAlphaIn(activity.chooseList[index], 400)
    }

}
