/*
 * Loads the ranking once in onCreate and shows it in a RecyclerView. loadRanking asks UserService
 * for the ranking of the current user, parses the reply as RankResp on the main thread, copies its
 * data into users and refreshes the adapter; RankAdapter reads that same list to show each row's
 * place, name, gold and head.
 */
package com.syvavel.cgzq.view.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.RankResp
import com.syvavel.cgzq.http.service.UserService
import com.syvavel.cgzq.model.User
import com.syvavel.cgzq.utils.ToastUtils
import com.syvavel.cgzq.utils.Tools
import com.syvavel.cgzq.view.custom.CommonTitleView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Ranking: every user the server returns, in its order (most gold first).
 */
class PhbActivity : AppCompatActivity() {

    /**
     * Shared by loadRanking and RankAdapter; both use it only on the main thread.
     */
    private val users = ArrayList<User>()
    private lateinit var adapter: RankAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phb)

        // Back closes this screen.
        findViewById<CommonTitleView>(R.id.titlebar).setCLickListener(Runnable { finish() }, null)

        adapter = RankAdapter()
        val list = findViewById<RecyclerView>(R.id.phb_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        loadRanking()
    }

    private fun loadRanking() {
        RetrofitManager.instance
            .create(UserService::class.java)
            .ranking(DbManager.INSTANCE!!.userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val resp = JSONObject.parseObject(it, RankResp::class.java)
                LogUtils.d("ranking => ${resp.status} ${resp.data?.size}")
                if (resp.status == Config.RESP.OK) {
                    // Cleared before adding, so the list holds only this reply; null data leaves
                    // it empty instead of keeping old rows.
                    users.clear()
                    if (resp.data != null) {
                        users.addAll(resp.data)
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    // On a non-OK status the list is left as it was, which is still empty from
                    // onCreate.
                    ToastUtils.showToast(this, "排行榜加载失败")
                }
            }, {
                LogUtils.d("ranking throwable => ${it.stackTrace}")
                ToastUtils.showToast(this, "排行榜加载失败")
            })
    }

    private class RankHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.rank)
        val name: TextView = view.findViewById(R.id.name)
        val gold: TextView = view.findViewById(R.id.gold)
        val headImg: ImageView = view.findViewById(R.id.head_img)
    }

    /**
     * Inner, so it can read the activity's users list.
     */
    private inner class RankAdapter : RecyclerView.Adapter<RankHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankHolder {
            return RankHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.phb_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RankHolder, position: Int) {
            val user = users[position]
            // The place is position plus one, so the first row shows 1.
            holder.rank.text = (position + 1).toString()
            holder.name.text = user.user_name
            holder.gold.text = user.balance.toString()
            // When head_img is empty, sex 0 gets the default male head and any other value the
            // female one.
            Tools.loadHead(holder.headImg, user.head_img, user.sex == 0)
        }

        override fun getItemCount(): Int {
            return users.size
        }
    }
}
