/*
 * Runs on a timer for the friend battle screen: it syncs battle state through the activity's view
 * model off the UI thread, then reads the result on the UI thread. A tick changes the screen only
 * when the battle status is waiting.
 */
package com.syvavel.cgzq.view.activity

import android.widget.ImageView
import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import java.util.TimerTask

class GameTaskTimerTask(private val activity: FriendPkActivity) : TimerTask() {
    override fun run() {
        activity.vm.syncState(activity.vm.token)
        activity.runOnUiThread {

            // Skip this tick until both the current and previous battle elements exist, since the
            // unchecked reads below rely on them.
            if (activity.vm.curBattleElement == null || activity.vm.oldBattleElement == null) {
                return@runOnUiThread
            }

            val battleElement = activity.vm.curBattleElement!!
            val battle = battleElement.battle
            val oldUserStatus = activity.vm.oldBattleElement!!
            val oldBattle = oldUserStatus.battle!!
            LogUtils.d("gameTask refresh : JSON " + JSONObject.toJSONString(battleElement))
            activity.splitPlayerInfo()


            LogUtils.d("gameTask refresh : 昵称 = ${activity.playerSelf!!.nickName}  ,当前的分 = ${activity.playerSelf!!.cur_answer_point}")
            when (battle.status) {
                Config.FRIEND_BATTLE_STATUS.WAIT -> {
                    //状态为 0 时刷新自己的头像
                    activity.loadHeadImage(
                        activity.findViewById<ImageView>(R.id.answer_my_head_img),
                        activity.playerSelf!!.headImg,
                        activity.playerSelf!!.sex
                    )
                }

                // The sending and answering statuses fall into an empty branch, so they change
                // nothing here.
                Config.FRIEND_BATTLE_STATUS.SENDING, Config.FRIEND_BATTLE_STATUS.ANSWER -> {
                }
            }


        }
    }
}
