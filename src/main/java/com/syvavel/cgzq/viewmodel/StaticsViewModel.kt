/*
 * Loads the stored user's answer statistics from AnalyseService and keeps them in three lists for
 * a statistics screen. fetchStatics does nothing without a userId in DbManager; the reply is
 * handled on the main thread, where the lists are refilled and categories are sorted and collapsed
 * into at most six slices. The screen hears of results only through StaticsFirstLoadEvent: true
 * when data is too thin or an early request fails, false once on the first successful load.
 */
package com.syvavel.cgzq.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syvavel.cgzq.config.Config
import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.event.StaticsFirstLoadEvent
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.StaticsResp
import com.syvavel.cgzq.http.service.AnalyseService
import com.syvavel.cgzq.model.Analyse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class StaticsViewModel(context: Application) : AndroidViewModel(context) {
    lateinit var context: Application
    var myAnswers: ArrayList<Analyse> = ArrayList()
    var myRightRate: ArrayList<Analyse> = ArrayList()
    /**
     * Declared as MutableList because collapsing replaces it with a subList view of the earlier
     * list; later refreshes clear and refill through that view.
     */
    var myCategories: MutableList<Analyse> = ArrayList()
    /**
     * Counts categories as received, before collapsing, so it can exceed myCategories.size.
     */
    var categoryTotal = 0
    /**
     * Set on the first successful load and never reset, so later refreshes update the lists
     * silently and later errors post nothing.
     */
    var isFirstLoaded = false
    fun fetchStatics() {
        val userId = DbManager.INSTANCE?.userId ?: return
        RetrofitManager.instance
                .create(AnalyseService::class.java)
                .selectStatics(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<String> {
                    override fun accept(data: String) {
                        val resp = JSONObject.parseObject(data, StaticsResp::class.java)
                        LogUtils.d("datasize == " + JSONObject.toJSONString(resp))
                        // One entry or fewer counts as too little data; this path posts on every
                        // call, whatever isFirstLoaded is, and leaves the lists unchanged.
                        if (resp.answer_statics == null || resp.answer_statics!!.size <= 1) {
                            EventBus.getDefault().post(StaticsFirstLoadEvent(true, resp.status))
                        } else {
                            if (resp.answer_statics != null) {
                                myAnswers.clear()
                                myAnswers.addAll(resp.answer_statics!!)
                            }
                            if (resp.rate_statics != null) {
                                myRightRate.clear()
                                myRightRate.addAll(resp.rate_statics!!)
                            }
                            if (resp.category_statics != null) {
                                myCategories.clear()
                                categoryTotal = resp.category_statics!!.size
                                myCategories.addAll(resp.category_statics!!)
                                if (myCategories.size > 1) {
                                    // Ascending by percent, so the smallest categories come first
                                    // and the five largest sit at the end.
                                    myCategories.sortBy { it.percent }
                                }
                                if (myCategories.size >= 6) {
                                    // "其他" sums the smallest categories that do not get a slice of their own
                                    val others = myCategories.subList(0, myCategories.size - 5)
                                    val otherPercent = others.sumOf { it.percent.toDouble() }.toFloat()
                                    val otherCount = others.sumOf { it.count }
                                    // Keeps the last six; with 8 categories others holds indices
                                    // 0..2 and the kept list starts at index 2, which is also in
                                    // others, so overwriting it with the sums gives five real
                                    // slices plus one combined slice without counting an item
                                    // twice. With exactly six, only the smallest is renamed.
                                    myCategories =
                                            myCategories.subList(myCategories.size - 6, myCategories.size)
                                    myCategories[0].category_name = "其他"
                                    myCategories[0].percent = otherPercent
                                    myCategories[0].count = otherCount
                                }
                            }
                            LogUtils.d("fetchStatics ok => " + myCategories.size)
                            if (!isFirstLoaded) {
                                isFirstLoaded = true
                                EventBus.getDefault().post(StaticsFirstLoadEvent(false, resp.status))
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        LogUtils.d("fetchStatics error => " + throwable.message + " " + throwable.message)
                        if (!isFirstLoaded) {
                            EventBus.getDefault().post(StaticsFirstLoadEvent(true, Config.RESP.ERROR))
                        }
                    }
                })
    }

    class ViewModelFactory(var context: Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A new StaticsViewModel for any requested class, through an unchecked cast.
            return StaticsViewModel(context) as T
        }
    }

    init {
        this.context = context
    }
}
