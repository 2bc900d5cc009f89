package com.syvavel.cgzq.view.activity

import android.view.View
import android.widget.TextView

import com.privetra.microtalk.scheduler.Scheduler
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.model.User
import com.syvavel.cgzq.utils.Tools

import kotlin.reflect.KMutableProperty0

/**
 * Shows the match panel with both players, then moves on to showSendPrepare after 2000 ms. Used by
 * both battles through the secondary constructors.
 */
class ShowMatchSuccessAction(
    private val matchLayout: View,
    private val self: User,
    private val otherUser: User?,
    private val status: KMutableProperty0<Int>,
    private val showSendPrepare: () -> Unit
) : () -> Unit {

    constructor(activity: PpsActivity) : this(
        activity.binding.matchLayout,
        activity.self,
        activity.otherUser,
        activity::status,
        activity::showSendPrepare
    )

    constructor(activity: PwsActivity) : this(
        activity.binding.matchLayout,
        activity.self,
        activity.otherUser,
        activity::status,
        activity::showSendPrepare
    )

    override fun invoke() {
        status.set(Config.BATTLE_STATUS.MATCHED)
        matchLayout.visibility = View.VISIBLE
        matchLayout.alpha = 1f

        matchLayout.findViewById<TextView>(R.id.match_my_name).text = self.user_name
        matchLayout.findViewById<TextView>(R.id.match_other_name).text = otherUser?.user_name

        // An empty head_img falls back to default_man for sex 0 and default_woman otherwise; a
        // missing opponent also gets default_woman.
        Tools.loadHead(
            matchLayout.findViewById(R.id.match_my_head_img),
            self.head_img,
            self.sex == 0
        )
        Tools.loadHead(
            matchLayout.findViewById(R.id.match_other_head_img),
            otherUser?.head_img,
            otherUser != null && otherUser.sex == 0
        )

        Scheduler.delay(showSendPrepare, 2000)
    }
}
