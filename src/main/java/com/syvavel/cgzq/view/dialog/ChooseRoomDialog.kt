/*
 * Creates a room or joins one by code by sending the matching BattleService request with the
 * stored user id. The server's JSON reply leads either to a FriendPkActivity launch that carries
 * the room token or to a toast. Both buttons feed one request path: the Observable overload runs
 * the request on the IO scheduler and hands the raw string, on the main thread, to the String
 * overload, which parses it and decides.
 */
package com.syvavel.cgzq.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText

import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.RoomResp
import com.syvavel.cgzq.http.service.BattleService
import com.syvavel.cgzq.utils.ToastUtils
import com.syvavel.cgzq.view.activity.FriendPkActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 好友对战：创建房间，或输入房间号加入。成功后进入 FriendPkActivity 并带上房间号。
 */
@SuppressLint("CheckResult")
class ChooseRoomDialog(private val activity: Activity) : Dialog(activity, R.style.h6_dialog) {

    private val service = RetrofitManager.instance.create(BattleService::class.java)

    init {
        setContentView(R.layout.dialog_choose_room)

        findViewById<View>(R.id.room_create).setOnClickListener {
            // Needs a stored user; the double-bang throws before any request if the manager or its
            // user id is null.
            enterRoom(service.createRoom(DbManager.INSTANCE!!.userId!!))
        }
        findViewById<View>(R.id.room_join).setOnClickListener {
            // Input made only of spaces is empty after trim, so no request is sent for it.
            val code = findViewById<EditText>(R.id.room_code).text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.showToast(activity, "请输入房间号")
                return@setOnClickListener
            }
            enterRoom(service.joinRoom(DbManager.INSTANCE!!.userId!!, code))
        }
    }

    private fun enterRoom(request: Observable<String>) {
        request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                enterRoom(it)
            }, {
                // A failed request lands here, and so does an exception thrown while the reply is
                // handled in the String overload, such as a parse failure; both show the same
                // toast.
                LogUtils.d("room => $it")
                ToastUtils.showToast(activity, "网络无法连接")
            })
    }

    private fun enterRoom(response: String) {
        val resp = JSONObject.parseObject(response, RoomResp::class.java)
        if (resp.status == Config.RESP.OK) {
            dismiss()
            val intent = Intent(activity, FriendPkActivity::class.java)
            // The activity receives the token from the reply, not the code the user typed.
            intent.putExtra(Config.INTENT.TOKEN, resp.token)
            activity.startActivity(intent)
        } else {
            ToastUtils.showToast(activity, resp.msg)
        }
    }
}
