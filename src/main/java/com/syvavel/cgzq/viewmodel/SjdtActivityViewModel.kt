/*
 * Builds four-option music quiz questions from random storage objects and reports answers to the
 * server, reaching the screen only through EventBus posts. Either fetch method appends its
 * questions to the shared questions list, then posts SjdtLoadQuestionEvent(0) for the listener to
 * read them. answer sends 1 or 0 through QuestionService, saves the returned user and then posts
 * SjdtAnswerEvent on the main thread.
 */
package com.syvavel.cgzq.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.privetra.microtalk.eventbus.ToastEvent
import com.privetra.microtalk.scheduler.Scheduler
import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.event.SjdtAnswerEvent
import com.syvavel.cgzq.event.SjdtLoadQuestionEvent
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.SjdtAnswerResp
import com.syvavel.cgzq.http.service.QuestionService
import com.syvavel.cgzq.model.OssObject
import com.syvavel.cgzq.model.Question
import com.syvavel.cgzq.utils.OssUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class SjdtActivityViewModel(context: Application) : AndroidViewModel(context) {
    lateinit var context: Application
    /**
     * Both fetch methods append and nothing here clears it, so a second fetch adds another batch
     * after the first.
     */
    var questions: MutableList<Question> = ArrayList()

    fun fetchRandQuestions() {
        var i = 0
        while (i < Config.QUESTION.MAX_QUERSTION_IN_SJDT) {
            val questionObjects: MutableList<OssObject> = ArrayList()
            // Draws until four objects with different names are collected, discarding duplicates
            // by name, so the pool must offer at least four distinct names or this loop does not
            // end.
            while (questionObjects.size < 4) {
                val randomOne = OssUtils.randOne()
                if (!isContains(questionObjects, randomOne.name)) {
                    questionObjects.add(randomOne)
                }
            }
            // Math.random() is in [0,1), so this yields 0 to 3; for example 0.62 * 4 = 2.48
            // truncates to 2, making option C correct.
            val rightIndex = (Math.random() * 4).toInt()
            val rightQuestion = questionObjects[rightIndex]
            val question = Question()
            question.title = rightQuestion.name
            question.a1 = "A." + questionObjects[0].songName
            question.a2 = "B." + questionObjects[1].songName
            question.a3 = "C." + questionObjects[2].songName
            question.a4 = "D." + questionObjects[3].songName
            // The shown counts are random: right times fall in 1000..3999 and wrong times in
            // 200..2199 after truncation.
            question.answer_right_times = (1000 + Math.random() * 3000).toInt()
            question.answer_wrong_times = (200 + Math.random() * 2000).toInt()
            // Stored as the zero-based index text, which answer() parses and compares with the
            // chosen position.
            question.answer = rightIndex.toString()
            question.downloadPath = rightQuestion.downloadPath
            question.url = rightQuestion.downloadPath
            questions.add(question)
            LogUtils.d("fetchRandQuestions === $question")
            i++
        }
        // Posted once, after the whole batch is appended, and delayed by 300 through Scheduler
        // rather than sent at once.
        Scheduler.delay({ EventBus.getDefault().post(SjdtLoadQuestionEvent(0)) }, 300)
    }

    fun isContains(list: List<OssObject>, name: String): Boolean {
        for (item in list) {
            if (item.name == name) {
                return true
            }
        }
        return false
    }

    /**
     * Same construction as fetchRandQuestions, except each candidate comes from the given
     * category, so that category also needs four distinct names for the draw loop to finish.
     */
    fun fetchRandCategoryQuestions(category: String) {
        var i = 0
        while (i < Config.QUESTION.MAX_QUERSTION_IN_SJDT) {
            val questionObjects: MutableList<OssObject> = ArrayList()
            while (questionObjects.size < 4) {
                val ossObject = OssUtils.randByCategory(category)
                if (!isContains(questionObjects, ossObject.name)) {
                    questionObjects.add(ossObject)
                }
            }
            val rightIndex = (Math.random() * 4).toInt()
            val rightQuestion = questionObjects[rightIndex]
            val question = Question()
            question.title = rightQuestion.name
            question.a1 = "A." + questionObjects[0].songName
            question.a2 = "B." + questionObjects[1].songName
            question.a3 = "C." + questionObjects[2].songName
            question.a4 = "D." + questionObjects[3].songName
            question.answer_right_times = (1000 + Math.random() * 3000).toInt()
            question.answer_wrong_times = (200 + Math.random() * 2000).toInt()
            question.answer = rightIndex.toString()
            question.downloadPath = rightQuestion.downloadPath
            question.url = rightQuestion.downloadPath
            questions.add(question)
            LogUtils.d("fetchRandQuestions === $question")
            i++
        }
        Scheduler.delay({ EventBus.getDefault().post(SjdtLoadQuestionEvent(0)) }, 300)
    }

    fun answer(question: Question, userId: String, choosed: Int) {
        LogUtils.d("fetchRandCategoryQuestions === start")
        // choosed must follow the same zero-based order as the stored answer: picking option C
        // means passing 2.
        val answer = question.answer.toInt() == choosed

        RetrofitManager.instance
                .create(QuestionService::class.java)
                .answer(userId, if (answer) 1 else 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { data ->
                    val resp = JSONObject.parseObject(data, SjdtAnswerResp::class.java)
                    LogUtils.d("fetchRandCategoryQuestions === $resp")
                    // Only the OK and ENERGY_EMPTY statuses produce an event; any other status is
                    // dropped after logging.
                    if (resp.status == Config.RESP.OK) {
                        // result only changes the log line here; the event below carries it to the
                        // listener either way.
                        if (resp.result == 1) {
                            LogUtils.d("answer 回答成功")
                        } else {
                            LogUtils.d("answer 回答失败")
                        }
                        LogUtils.d("answer 222")
                        // The user is saved before the event is posted, so a listener reading
                        // DbManager sees the updated user; this throws if DbManager.INSTANCE is
                        // null.
                        DbManager.INSTANCE!!.insertUser(resp.user)
                        LogUtils.d("answer 3333")
                        EventBus.getDefault().post(SjdtAnswerEvent(resp.status, resp.result, resp.reward))
                    } else if (resp.status == Config.RESP.ENERGY_EMPTY) {
                        EventBus.getDefault().post(SjdtAnswerEvent(resp.status, resp.result, resp.reward))
                    }
                }, Consumer<Throwable> { throwable: Throwable ->
                    LogUtils.d("requestUserInfo === " + throwable.stackTrace)
                    // An error from the request ends in a toast only; no SjdtAnswerEvent is
                    // posted.
                    EventBus.getDefault().post(ToastEvent("网络无法连接"))
                })
    }

    class ViewModelFactory(var context: Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a new SjdtActivityViewModel whatever modelClass asks for, through an
            // unchecked cast.
            return SjdtActivityViewModel(context) as T
        }
    }

    init {
        this.context = context
    }
}
