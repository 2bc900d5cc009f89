/*
 * Runs a friend battle room: onCreate puts the room token from the intent into the view model and
 * shows it, then starts a timer that fires at once and then every second until onDestroy cancels
 * it. splitPlayerInfo reads vm.curBattleElement, so it needs a synced room state, and fills
 * playerSelf and playerOther for the name and head views.
 */
package com.syvavel.cgzq.view.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.model.Player
import com.syvavel.cgzq.utils.Tools
import com.syvavel.cgzq.viewmodel.FriendPkViewModel

import java.util.Timer

/**
 * 好友对战房间。GameTaskTimerTask 每秒同步一次房间状态并刷新双方信息。
 */
class FriendPkActivity : AppCompatActivity() {
    lateinit var vm: FriendPkViewModel
    var playerSelf: Player? = null
    var playerOther: Player? = null
    var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_pk)

        vm = ViewModelProvider(this, FriendPkViewModel.ViewModelFactory(application))
            .get(FriendPkViewModel::class.java)
        // A missing token extra becomes an empty string, so the room label then shows no number.
        vm.token = intent.getStringExtra(Config.INTENT.TOKEN) ?: ""

        findViewById<TextView>(R.id.room_token).text = "房间号：" + vm.token

        timer = Timer().also {
            it.schedule(GameTaskTimerTask(this), 0, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without cancel the timer thread keeps firing after the screen closes; cancel does not
        // stop a task that is already running.
        timer?.cancel()
    }

    /**
     * 从最新的房间状态里分出自己和对手，并显示双方昵称与对手头像。
     */
    fun splitPlayerInfo() {
        val userId = DbManager.INSTANCE!!.userId
        // Cleared on each call so the fields hold only the latest player list; if the own id
        // appears twice the later entry wins, and only the first other player is kept.
        playerSelf = null
        playerOther = null
        for (player in vm.curBattleElement!!.players) {
            if (player.user_id == userId) {
                playerSelf = player
            } else if (playerOther == null) {
                playerOther = player
            }
        }

        findViewById<TextView>(R.id.answer_my_name).text = playerSelf?.nickName
        val other = playerOther
        if (other != null) {
            findViewById<TextView>(R.id.answer_other_name).text = other.nickName
            loadHeadImage(findViewById(R.id.answer_other_head_img), other.headImg, other.sex)
            findViewById<TextView>(R.id.room_status).text = "好友已加入"
        }
    }

    /**
     * 头像为空时按性别显示默认头像：0 为男，其他为女。
     */
    fun loadHeadImage(view: ImageView, url: String?, sex: Int) {
        // A sync that was under way when the screen closed still arrives; Glide refuses a
        // destroyed activity.
        if (isDestroyed) return
        Tools.loadHead(view, url, sex == 0)
    }
}
