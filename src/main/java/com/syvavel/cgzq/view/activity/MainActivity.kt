/*
 * Sets up the home screen and logs the user in. onCreate places MainFragment at once, wires the
 * login button to LoginActivity and calls login, which picks its request by whether DbManager
 * already has a registered user. Either reply is parsed as RequestUserInfoResp on the main thread;
 * on OK the user is stored and LoginEvent is posted, otherwise a toast reports no network.
 */
package com.syvavel.cgzq.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.privetra.microtalk.database.ShareData
import com.privetra.microtalk.http.service.AccountService
import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.event.LoginEvent
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.RequestUserInfoResp
import com.syvavel.cgzq.http.service.UserService
import com.syvavel.cgzq.utils.ToastUtils
import com.syvavel.cgzq.view.fragment.MainFragment
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.UUID

import org.greenrobot.eventbus.EventBus

/**
 * Home screen holding MainFragment. On start it registers a guest user the first time, or
 * refreshes the stored user, and posts LoginEvent once the user is stored.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // commitNow adds the fragment before login runs, so it is in place when the reply arrives.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, MainFragment())
            .commitNow()

        findViewById<View>(R.id.login).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }

        login()
    }

    private fun login() {
        val db = DbManager.INSTANCE!!
        val request = if (!db.hasRegister()) {
            // A random UUID without dashes serves as the guest id: its last four characters make
            // the name, so an id ending in 9f3e gives 游客9f3e, and its first eight characters are
            // passed as well.
            val userId = UUID.randomUUID().toString().replace("-", "")
            RetrofitManager.instance.create(AccountService::class.java).login(
                userId,
                "游客" + userId.takeLast(4),
                0,
                "",
                Locale.getDefault().toString(),
                null,
                null,
                userId.take(8),
                21
            )
        } else {
            RetrofitManager.instance.create(UserService::class.java)
                .requestUserInfo(db.dbUserId())
        }
        // The request runs on an io thread and the reply is handled on the main thread, which the
        // toasts need.
        request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val resp = JSONObject.parseObject(it, RequestUserInfoResp::class.java)
                LogUtils.d("login => ${resp.status} ${resp.data}")
                if (resp.status == Config.RESP.OK) {
                    // The first launch counts once its guest is stored (after MainFragment has
                    // read the count); MainFragment counts the later launches.
                    if (ShareData.getInt(Config.SHAREDATA.KEY_LAUNCH_TIMES, 0) == 0) {
                        ShareData.putInt(Config.SHAREDATA.KEY_LAUNCH_TIMES, 1)
                    }
                    // The user is stored before LoginEvent is posted, so subscribers that read
                    // DbManager find it.
                    DbManager.INSTANCE!!.insertUser(resp.data)
                    EventBus.getDefault().post(LoginEvent())
                } else {
                    ToastUtils.showToast(this, "网络无法连接")
                }
            }, {
                // A failure in the request, or an exception thrown while handling the reply, ends
                // here with the same toast as a non-OK status.
                LogUtils.d("login throwable => ${it.stackTrace}")
                ToastUtils.showToast(this, "网络无法连接")
            })
    }

    override fun onResume() {
        super.onResume()
        // MobclickAgent is told when this screen gains and loses focus, so both calls must stay
        // paired.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
