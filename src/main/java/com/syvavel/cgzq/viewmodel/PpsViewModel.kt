/*
 * Runs one quiz battle. It asks the server for an opponent, builds multiple-choice questions
 * locally from random OssUtils items, and reports each answer and the final result. It also
 * refreshes the stored user. Each network call subscribes on the io scheduler and is observed on
 * the main thread. Outcomes reach the UI only as EventBus posts. The current question and the
 * counters are public fields that callers read and update. matchUser and postResult read the user
 * id through DbManager.INSTANCE!!, so the database must be ready before they run.
 */
package com.syvavel.cgzq.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.privetra.microtalk.scheduler.Scheduler
import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.event.MatchUserEvent
import com.syvavel.cgzq.event.PpsRandQuestionEvent
import com.syvavel.cgzq.event.PpsToastEvent
import com.syvavel.cgzq.event.RefreshUserEvent
import com.syvavel.cgzq.event.SjdtAnswerEvent
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.MatchUserResp
import com.syvavel.cgzq.http.resp.RequestUserInfoResp
import com.syvavel.cgzq.http.resp.SjdtAnswerResp
import com.syvavel.cgzq.http.service.BattleService
import com.syvavel.cgzq.http.service.QuestionService
import com.syvavel.cgzq.http.service.UserService
import com.syvavel.cgzq.model.OssObject
import com.syvavel.cgzq.model.Question
import com.syvavel.cgzq.utils.OssUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class PpsViewModel(var context:Application) : AndroidViewModel(context){
    /**
     * No method here changes startAnswerTime, myNumber, otherNumber, myRights or myWrongs; callers
     * keep them up to date.
     */
    var startAnswerTime = 0L;
    var question_index = 0;
    var question: Question? = null
    var myNumber = 0;
    var otherNumber = 0;
    var myRights = 0
    var myWrongs = 0

    class ViewModelFactory(var context:Application):ViewModelProvider.NewInstanceFactory(){
        /**
         * Ignores modelClass and always builds a PpsViewModel cast to T, so it must only be asked
         * for PpsViewModel.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return PpsViewModel(context) as T
        }
    }

    fun matchUser(){
        val service = RetrofitManager.instance.create(BattleService::class.java)
        service.matchUser(DbManager.INSTANCE!!.userId!!,0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val resp = JSONObject.parseObject(it,MatchUserResp::class.java)
                LogUtils.d("MatchUserEvent msg => ${resp.msg}")
                LogUtils.d("MatchUserEvent data=> ${resp.data}")
                LogUtils.d("MatchUserEvent user => ${resp.user}")
                // A response without data posts the server's msg as a toast instead of a
                // MatchUserEvent.
                if(resp.data == null){
                    EventBus.getDefault().post(PpsToastEvent(resp.msg))
                }else{
                    EventBus.getDefault().post(MatchUserEvent(resp.data!!))
                }

            },{
                LogUtils.d("throwable => ${it.stackTrace}")
                // RxJava routes exceptions thrown in the success lambda here too, so a JSON parse
                // failure also shows this network toast.
                EventBus.getDefault().post(PpsToastEvent("网络无法连接"))
            })

    }
    fun isContains(list:List<OssObject>, name:String):Boolean{
        for(i in list){
            if(i.name == name){
                return true
            }
        }
        return false;
    }
    fun randQuestion(){
        // four songs with distinct names as the choices, one of them is the answer
        val names = arrayListOf<OssObject>()
        // Keeps drawing until four items with distinct names are collected, so OssUtils must be
        // able to return at least four distinct names or the loop never ends.
        while (names.size<4){
            val item = OssUtils.randOne()
            if(!isContains(names,item.name)){
                names.add(item)
            }
        }
        val question = Question()

        // Math.random() is in [0,1), so the result is 0 to 3; for example, 0.73 * 4 = 2.92
        // truncates to 2, making names[2] (option a3) the answer.
        val answerIndex = (Math.random()*4).toInt()
        val answerObj = names[answerIndex]
        OssUtils.randOne()
        question.title = answerObj.name
        question.a1 = names[0].songName
        question.a2 = names[1].songName
        question.a3 = names[2].songName
        question.a4 = names[3].songName
        // The answer is stored as the index string "0" to "3", which answer() converts back with
        // toInt() to compare with the choice.
        question.answer = answerIndex.toString()
        question.downloadPath = answerObj.downloadPath
        question.url = answerObj.downloadPath
        this.question = question;
        // question_index counts generated questions, not answered ones.
        question_index++

        Scheduler.delay({
            // Posts the local question captured here after 300 ms, so a second randQuestion call
            // before then does not change what this event carries.
            EventBus.getDefault().post(PpsRandQuestionEvent(question))
        },300)
    }
    fun postResult(result:Int,otherUserId:String){
        // The call is fire-and-forget: a successful response is ignored, and only a failure shows
        // a toast.
        RetrofitManager.instance.create(BattleService::class.java).postResult(DbManager.INSTANCE!!.userId!!,otherUserId,0,result)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            },{
                LogUtils.d("throwable => ${it.stackTrace}")
                EventBus.getDefault().post(PpsToastEvent("网络无法连接"))
            })
    }
    fun requestUserInfo(){
        val service = RetrofitManager.instance.create(UserService::class.java)
        service.requestUserInfo(DbManager.INSTANCE?.dbUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                val resp = JSONObject.parseObject(it,RequestUserInfoResp::class.java)
                LogUtils.d("requestUserInfo === 结果 : ${resp.data}")
                // insertUser runs inside the log template, so deleting this log line would also
                // drop the database insert.
                LogUtils.d("requestUserInfo === 插入 : ${DbManager.INSTANCE?.insertUser(resp.data)}")
                LogUtils.d("requestUserInfo === ${DbManager.INSTANCE?.userInfo()}")
                EventBus.getDefault().post(RefreshUserEvent())
            },{
                LogUtils.d("requestUserInfo === ${it.stackTrace}")
            })
    }
    fun answer(question: Question, userId:String, choice: Int) {
        LogUtils.d("fetchRandCategoryQuestions === start")
        // ask is 1 only when choice equals the stored index; for example, answer "2" with choice 2
        // gives 1. A non-numeric answer throws here, before any request is sent.
        val ask = if (question.answer.toInt() == choice) 1 else 0

        val service = RetrofitManager.instance.create(QuestionService::class.java)
        service.answer(userId, ask)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                val resp = JSONObject.parseObject(it, SjdtAnswerResp::class.java)
                LogUtils.d("fetchRandCategoryQuestions === $resp")
                // Only OK stores the returned user before posting. ENERGY_EMPTY posts the same
                // event without storing, and any other status is dropped.
                if (resp.status == Config.RESP.OK) {
                    if (resp.result == 1) {
                        LogUtils.d("answer 回答成功")
                    } else {
                        LogUtils.d("answer 回答失败")
                    }
                    LogUtils.d("answer 222")
                    DbManager.INSTANCE!!.insertUser(resp.user)
                    LogUtils.d("answer 3333")
                    EventBus.getDefault().post(SjdtAnswerEvent(resp.status, resp.result, resp.reward))
                } else if (resp.status == Config.RESP.ENERGY_EMPTY) {
                    EventBus.getDefault().post(SjdtAnswerEvent(resp.status, resp.result, resp.reward))
                }
            }, {
                LogUtils.d("requestUserInfo === ${it.stackTrace}")
                // A failed answer request posts no SjdtAnswerEvent, only this toast.
                EventBus.getDefault().post(PpsToastEvent("网络无法连接"))
            })
    }
}
