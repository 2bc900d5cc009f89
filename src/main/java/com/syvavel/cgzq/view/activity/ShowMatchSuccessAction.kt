package com.syvavel.cgzq.view.activity

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.privetra.microtalk.glide.RoundConerFactory
import com.privetra.microtalk.scheduler.Scheduler
import com.bumptech.glide.Glide
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.model.User

import kotlin.reflect.KMutableProperty0

/**
 * Shows the match panel with both players, then moves on to showSendPrepare after 2000 ms. Used by
 * both battles through the secondary constructors.
 */
class ShowMatchSuccessAction(
    private val activity: Activity,
    private val matchLayout: View,
    private val self: User,
    private val otherUser: User?,
    private val status: KMutableProperty0<Int>,
    private val showSendPrepare: () -> Unit
) : () -> Unit {

    constructor(activity: PpsActivity) : this(
        activity,
        activity.binding.matchLayout,
        activity.self,
        activity.otherUser,
        activity::status,
        activity::showSendPrepare
    )

    constructor(activity: PwsActivity) : this(
        activity,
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
        loadHead(
            matchLayout.findViewById(R.id.match_my_head_img),
            self.head_img,
            self.sex == 0
        )
        loadHead(
            matchLayout.findViewById(R.id.match_other_head_img),
            otherUser?.head_img,
            otherUser != null && otherUser.sex == 0
        )

        Scheduler.delay(showSendPrepare, 2000)
    }

    private fun loadHead(view: ImageView, url: String?, isMan: Boolean) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(view)
                .load(if (isMan) R.drawable.default_man else R.drawable.default_woman)
                .apply(RoundConerFactory.getRoundOptions(activity))
                .into(view)
        } else {
            Glide.with(view)
                .load(url)
                .apply(RoundConerFactory.getRoundOptions(activity))
                .into(view)
        }
    }
}
