/*
 * Backs the main category list and the user's gold and red-packet actions. The list grows page by
 * page from OssUtils.ossCategoryObjects. Every action reports its outcome through EventBus events
 * rather than return values: page done, reload, toast, gold received, red-packet state and user
 * refresh. The three network calls share one shape. Each sends a request with the stored user id
 * on the IO scheduler and parses the JSON reply on the main thread. On success it saves the
 * returned user and posts events; on failure it posts a toast or only logs.
 */
package com.syvavel.cgzq.viewmodel

import android.app.Application

import androidx.databinding.ObservableArrayList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.event.GetRedPacketEvent
import com.syvavel.cgzq.event.MainCategoryToastEvent
import com.syvavel.cgzq.event.MainCategroyReloadEvent
import com.syvavel.cgzq.event.PullDoneEvent
import com.syvavel.cgzq.event.RecvGoldEvent
import com.syvavel.cgzq.event.RefreshUserEvent
import com.syvavel.cgzq.event.ShowRedPacketEvent
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.RecvGoldResp
import com.syvavel.cgzq.http.resp.RedPacketResp
import com.syvavel.cgzq.http.service.UserService
import com.syvavel.cgzq.model.Category
import com.syvavel.cgzq.utils.OssUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class MainCategoryViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * Given a new list at creation; the methods below assert it is non-null with the double-bang.
     */
    var categories: ObservableArrayList<Category>? = ObservableArrayList()

    class ViewModelFactory(var context: Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return MainCategoryViewModel(context) as T
        }
    }

    /**
     * Adds the next PAGESIZE categories that are not shown yet, in one addAll, so listeners get a
     * single range insert. With none left it posts a toast instead. PullDoneEvent follows either
     * way.
     */
    fun fetchMainCategory() {
        val shown = categories!!
        val next = ArrayList<Category>()
        // Walks the full source list from the start on every call and skips items already shown.
        // For example, if PAGESIZE were 10 and the source held 25 items, three calls would add 10,
        // 10 and 5, and a fourth would find nothing and post the toast.
        for (category in OssUtils.ossCategoryObjects) {
            if (next.size >= Config.PAGE.PAGESIZE) break
            if (!shown.contains(category)) {
                next.add(category)
            }
        }
        LogUtils.d("fetchMainCategory => ${next.size}")
        if (next.isEmpty()) {
            EventBus.getDefault().post(MainCategoryToastEvent("没有更多了"))
        } else {
            shown.addAll(next)
        }
        // Posted on both paths, so anything waiting for the page to finish is released even when
        // nothing was added.
        EventBus.getDefault().post(PullDoneEvent())
    }

    fun reloadCategoryList() {
        // Only empties the list. A handler of the reload event can then call fetchMainCategory,
        // which starts again from the first source item.
        categories!!.clear()
        EventBus.getDefault().post(MainCategroyReloadEvent())
    }

    /**
     * Loads the next page exactly like fetchMainCategory.
     */
    fun fetchCategories() {
        fetchMainCategory()
    }

    fun isCategoryListLoaded(): Boolean {
        // False for a null list as well as for an empty one.
        return !categories.isNullOrEmpty()
    }

    fun isRandCategoryLoaded(): Boolean {
        // Reads a flag kept by OssUtils, not anything held in this view model.
        return OssUtils.isMusicLoaded
    }

    fun recGold() {
        val service = RetrofitManager.instance.create(UserService::class.java)
        // Needs a stored user; the double-bang throws before any request if the manager or its
        // user id is null.
        service.recvGold(DbManager.INSTANCE!!.userId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val resp = JSONObject.parseObject(it, RecvGoldResp::class.java)
                LogUtils.d("recGold => ${resp.status} ${resp.gold}")
                if (resp.status == Config.RESP.OK) {
                    // The user from the reply is saved before either event is posted, so the save
                    // call has already run when RefreshUserEvent handlers run.
                    DbManager.INSTANCE!!.insertUser(resp.data)
                    EventBus.getDefault().post(RecvGoldEvent(resp.gold))
                    EventBus.getDefault().post(RefreshUserEvent())
                } else {
                    // A non-OK status shows the server's own message.
                    EventBus.getDefault().post(MainCategoryToastEvent(resp.msg))
                }
            }, {
                // Network failures land here, and so do exceptions thrown while the reply is
                // handled above; both post a fixed toast.
                LogUtils.d("recGold throwable => ${it.stackTrace}")
                EventBus.getDefault().post(MainCategoryToastEvent("网络无法连接"))
            })
    }

    fun checkRedPacketTask() {
        val service = RetrofitManager.instance.create(UserService::class.java)
        service.checkRedPacket(DbManager.INSTANCE!!.userId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val resp = JSONObject.parseObject(it, RedPacketResp::class.java)
                LogUtils.d("checkRedPacketTask => ${resp.status} ${resp.show}")
                if (resp.status == Config.RESP.OK) {
                    // Only an OK reply posts an event, and the show value is passed on unchanged.
                    // A non-OK status or a failure is only logged, so the user sees nothing.
                    EventBus.getDefault().post(ShowRedPacketEvent(resp.show))
                }
            }, {
                LogUtils.d("checkRedPacketTask throwable => ${it.stackTrace}")
            })
    }

    fun getRedPacketTask() {
        val service = RetrofitManager.instance.create(UserService::class.java)
        service.getRedPacket(DbManager.INSTANCE!!.userId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val resp = JSONObject.parseObject(it, RedPacketResp::class.java)
                LogUtils.d("getRedPacketTask => ${resp.status} ${resp.reward}")
                if (resp.status == Config.RESP.OK) {
                    // As in recGold, the user is saved before the reward and refresh events are
                    // posted.
                    DbManager.INSTANCE!!.insertUser(resp.data)
                    EventBus.getDefault().post(GetRedPacketEvent(resp.reward))
                    EventBus.getDefault().post(RefreshUserEvent())
                } else {
                    EventBus.getDefault().post(MainCategoryToastEvent(resp.msg))
                }
            }, {
                // Unlike recGold, a failure here is only logged and no toast is posted.
                LogUtils.d("getRedPacketTask throwable => ${it.stackTrace}")
            })
    }
}
