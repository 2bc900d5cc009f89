/*
 * Holds the friend-battle room state and refreshes it on request with a blocking server call.
 * syncState moves the previous snapshot into oldBattleElement before storing the new one, so
 * callers can compare the two. A failed or non-OK sync leaves both fields unchanged. The fields
 * are volatile so that a write on the syncing thread is seen by readers on other threads.
 */
package com.syvavel.cgzq.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.RoomResp
import com.syvavel.cgzq.http.service.BattleService
import com.syvavel.cgzq.model.BattleElement

class FriendPkViewModel(var context: Application) : AndroidViewModel(context) {
    var token = ""

    /**
     * The state from the latest successful sync; oldBattleElement holds the one before it.
     */
    @Volatile
    var curBattleElement: BattleElement? = null

    @Volatile
    var oldBattleElement: BattleElement? = null

    /**
     * Builds this view model with the given Application, whatever class is asked for.
     */
    class ViewModelFactory(var context: Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return FriendPkViewModel(context) as T
        }
    }

    /**
     * Blocks the calling thread (the room timer) until the server answers.
     */
    fun syncState(token: String) {
        try {
            // A new service proxy is created on every call. blockingFirst waits for the first
            // emission and throws on error, and the catch below handles that.
            val response = RetrofitManager.instance.create(BattleService::class.java)
                .syncState(token)
                .blockingFirst()
            val resp = JSONObject.parseObject(response, RoomResp::class.java)
            if (resp.status == Config.RESP.OK) {
                oldBattleElement = curBattleElement
                curBattleElement = resp.data
            } else {
                LogUtils.d("syncState => ${resp.msg}")
            }
        } catch (e: Exception) {
            LogUtils.d("syncState error => $e")
        }
    }
}
