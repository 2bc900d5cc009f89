/*
 * Runs a head-to-head quiz screen. It builds four-choice questions from randomly drawn OssObject
 * entries and sends match, answer and result requests through Retrofit services, with fastjson
 * parsing each raw response. Requests run on the io scheduler and their handlers run on the main
 * thread, where returned users are saved through DbManager. Results reach the UI either through
 * caller-supplied callbacks or through EventBus events. The current question and the counters are
 * plain mutable fields that whoever holds this view model can read and change.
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
import com.syvavel.cgzq.http.resp.PostBattleResp
import com.syvavel.cgzq.http.resp.RequestUserInfoResp
import com.syvavel.cgzq.http.resp.SjdtAnswerResp
import com.syvavel.cgzq.http.service.BattleService
import com.syvavel.cgzq.http.service.QuestionService
import com.syvavel.cgzq.http.service.UserService
import com.syvavel.cgzq.model.OssObject
import com.syvavel.cgzq.model.Question
import com.syvavel.cgzq.model.User
import com.syvavel.cgzq.utils.OssUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class PwsViewModel (context: Application) : AndroidViewModel(context){

    var context: Application = context

    /**
     * The factory ignores modelClass and hands the stored Application to each new PwsViewModel it
     * creates.
     */
    class ViewModelFactory(var context: Application): ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return PwsViewModel(context) as T
        }
    }

    /**
     * Holds the wall-clock time in milliseconds of the latest startAnswer call.
     */
    var startAnswerTime: Long = 0

    /**
     * Starts at 0 and rises by one on each randQuestion call, so it reads 1 once the first
     * question is built.
     */
    var question_index: Int = 0
    var question: Question? = null

    var myNumber: Int = 0
    var otherNumber: Int = 0

    var myRights: Int = 0
    var myWrongs: Int = 0

    fun startAnswer() {
        startAnswerTime = System.currentTimeMillis()
    }

    /**
     * Compares by name only, so randQuestion treats two entries with the same songName but
     * different names as distinct choices.
     */
    fun isContains(list: List<OssObject>, name: String) : Boolean{
        for (item in list){
            if(item.name == name){
                return true
            }
        }
        return false
    }

    /**
     * Sends the current user's id, the opponent's id, a constant 1 and the result. On success it
     * saves res.data and posts RefreshUserEvent before invoking the callback with that user and
     * status. On failure the callback gets null and Config.RESP.ERROR. DbManager.INSTANCE and its
     * userId must be non-null, or the !! operators throw before any request is made.
     */
    fun postResult(result: Int, otherUserId: String, callback: (User?, Int) -> Unit){
        val service = RetrofitManager.instance
                .create(BattleService::class.java)
        service.postResult(DbManager.INSTANCE!!.userId!!, otherUserId, 1, result)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val res = JSONObject.parseObject(it, PostBattleResp::class.java)
                    DbManager.INSTANCE?.insertUser(res.data)
                    EventBus.getDefault().post(RefreshUserEvent())
                    callback(res.data, res.status)
                }, {
                    LogUtils.d("throwable => " + it.stackTrace)
                    callback(null, Config.RESP.ERROR)
                })
    }

    /**
     * The callback receives the status before any event is posted. A null data means no opponent
     * was found, and the server message is posted as a toast event. On a network error only a
     * toast event is posted and the callback is never called.
     */
    fun matchUser(callback: (Int) -> Unit){
        val service = RetrofitManager.instance
                .create(BattleService::class.java)
        service.matchUser(DbManager.INSTANCE!!.userId!!, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val res = JSONObject.parseObject(it, MatchUserResp::class.java)
                    DbManager.INSTANCE?.insertUser(res.user)
                    callback(res.status)
                    if (res.data == null){
                        EventBus.getDefault().post(PpsToastEvent(res.msg))
                    }else{
                        EventBus.getDefault().post(MatchUserEvent(res.data))
                    }
                }, {
                    LogUtils.d("throwable => " + it.stackTrace)
                    EventBus.getDefault().post(PpsToastEvent("网络无法连接"))
                })

    }

    fun randQuestion(){
        // Four distinct entries; one of them is picked as the answer
        val tempArr = ArrayList<OssObject>()

        // The loop ends only after OssUtils.randOne has yielded four different names, so the pool
        // must offer at least four.
        while (tempArr.size < 4){
            val oss = OssUtils.randOne()
            if(!isContains(tempArr, oss.name)){
                tempArr.add(oss)
            }
        }

        val question = Question()
        // Math.random() returns a value in [0,1), so pos falls in 0..3. For example, 0.62 * 4 =
        // 2.48 truncates to 2, which makes the third entry (option C) the answer and sets answer
        // to "2".
        val pos = (Math.random() * 4).toInt()
        val oss = tempArr[pos]
        OssUtils.randOne()
        question.title = oss.name
        question.a1 = "A." + tempArr[0].songName
        question.a2 = "B." + tempArr[1].songName
        question.a3 = "C." + tempArr[2].songName
        question.a4 = "D." + tempArr[3].songName
        // Stores the zero-based index as text, which answer() later parses and compares with the
        // chosen result.
        question.answer = pos.toString()

        question.downloadPath = oss.downloadPath

        question.url = oss.downloadPath

        this.question = question

        question_index++

        Scheduler.delay({
            EventBus.getDefault().post(PpsRandQuestionEvent(question))
        }, 300)
    }

    /**
     * Fetches the user stored in DbManager, saves the returned data and posts RefreshUserEvent;
     * errors are only logged.
     */
    fun requestUserInfo(){
        val service = RetrofitManager.instance
                .create(UserService::class.java)
        service.requestUserInfo(DbManager.INSTANCE?.dbUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val res = JSONObject.parseObject(it, RequestUserInfoResp::class.java)
                    LogUtils.d("requestUserInfo === 结果 : ${res.data}")
                    LogUtils.d("requestUserInfo === 插入 : ${DbManager.INSTANCE?.insertUser(res.data)}")
                    LogUtils.d("requestUserInfo === ${DbManager.INSTANCE?.userInfo()}")
                    EventBus.getDefault().post(RefreshUserEvent())
                }, {
                    LogUtils.d("requestUserInfo === ${it.stackTrace}")
                })
    }

    /**
     * Correctness is decided locally, so ask is 1 only when result equals the stored index. An OK
     * status saves the returned user before posting SjdtAnswerEvent. ENERGY_EMPTY posts the event
     * without saving. Any other status posts nothing, and a network error posts a toast event.
     */
    fun answer(question: Question, userId: String, result: Int){
        LogUtils.d("fetchRandCategoryQuestions === start")
        val flag = question.answer.toInt() == result
        val ask = if(flag) 1 else 0

        val service = RetrofitManager.instance
                .create(QuestionService::class.java)

        service.answer(userId, ask)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val res = JSONObject.parseObject(it, SjdtAnswerResp::class.java)
                    LogUtils.d("fetchRandCategoryQuestions === $res")
                    if (res.status == Config.RESP.OK) {
                        if (res.result == 1) {
                            LogUtils.d("answer 回答成功")
                        } else {
                            LogUtils.d("answer 回答失败")
                        }
                        LogUtils.d("answer 222")
                        DbManager.INSTANCE!!.insertUser(res.user)
                        LogUtils.d("answer 3333")
                        EventBus.getDefault().post(SjdtAnswerEvent(res.status, res.result, res.reward))
                    } else if (res.status == Config.RESP.ENERGY_EMPTY) {
                        EventBus.getDefault().post(SjdtAnswerEvent(res.status, res.result, res.reward))
                    }
                }, {
                    LogUtils.d("requestUserInfo === ${it.stackTrace}")
                    EventBus.getDefault().post(PpsToastEvent("网络无法连接"))
                })
    }
}
