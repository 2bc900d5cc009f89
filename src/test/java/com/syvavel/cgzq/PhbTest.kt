/*
 * whileOffline makes the app's shared OkHttpClient fail every call by swapping its interceptor
 * list, through reflection, for one interceptor that throws UnknownHostException. The finally
 * block puts the original list back even if the block throws. PhbTest credits three accounts with
 * different amounts of gold through the server's signed reward endpoint. It then opens the ranking
 * from home and checks each row's rank, name, gold and head image in order. The offline test
 * checks the failure toast and the empty list.
 */
package com.syvavel.cgzq

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.view.activity.MainActivity
import com.syvavel.cgzq.view.activity.PhbActivity
import com.syvavel.taskGuide.utils.SHA256
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.UnknownHostException

fun whileOffline(block: () -> Unit) {
    val client = RetrofitManager.instance.callFactory() as OkHttpClient
    // The interceptor list is private, so it is reached by reflection and made accessible first.
    val field = OkHttpClient::class.java.getDeclaredField("interceptors").apply { isAccessible = true }
    val kept = field.get(client)
    field.set(client, listOf(Interceptor { throw UnknownHostException("offline") }))
    try {
        block()
    } finally {
        field.set(client, kept)
    }
}

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhbTest : AppTest() {
    // The home phb button opens the ranking by gold (rank, name, default head, gold); back closes it.
    @Test
    fun rankingInOrder() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { built += it }
        waitFor { DbManager.INSTANCE!!.cacheUser != null }
        val me = DbManager.INSTANCE!!.cacheUser!!
        // Unique names keep accounts from earlier runs on the same server out of the expected
        // rows.
        val a = "甲" + System.nanoTime()
        val b = "乙" + System.nanoTime()
        gold(me.user_id, 2000000)
        apiCall("account/login", "user_id=$a&user_name=$a&sex=1")
        gold(a, 3000000)
        apiCall("account/login", "user_id=$b&user_name=$b&sex=1")
        gold(b, 1000000)
        main.get().findViewById<View>(R.id.phb).performClick()
        val phb = Robolectric.buildActivity(PhbActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().also { built += it }
        val list = phb.get().findViewById<RecyclerView>(R.id.phb_list)
        // Expected order is by gold, highest first: 3,000,000, 2,000,000, then 1,000,000.
        val want = listOf(a to 0xFFEC407A, me.user_name to 0xFF1E88E5, b to 0xFFEC407A)
        waitFor { list.childCount >= 3 }
        want.forEachIndexed { i, (name, head) ->
            val row = list.getChildAt(i)
            // Row i shows rank i+1 and 3000000 - 1000000*i gold; for i = 1 that is 2000000, the
            // app user's amount.
            assertEquals(listOf("${i + 1}", name, "${3000000 - 1000000 * i}"),
                listOf(R.id.rank, R.id.name, R.id.gold).map { row.findViewById<TextView>(it).text.toString() })
            // Each row's head image loads asynchronously, so the test polls its centre pixel.
            waitFor { (row.findViewById<ImageView>(R.id.head_img).drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) } == head.toInt() }
        }
        phb.get().findViewById<View>(R.id.common_title_back).performClick()
        assertTrue(phb.get().isFinishing)
    }

    // A ranking request that cannot reach the server (device offline) says so.
    @Test
    fun offlineSaysSo() = whileOffline {
        val phb = Robolectric.buildActivity(PhbActivity::class.java).setup().also { built += it }
        waitFor { ShadowToast.getTextOfLatestToast() == "排行榜加载失败" }
        assertEquals(0, phb.get().findViewById<RecyclerView>(R.id.phb_list).adapter!!.itemCount)
    }

    /**
     * The abc field is the SHA-256 of the id, the amount and StubServer.SALT joined in that order;
     * the server rejects a body whose signature does not match.
     */
    private fun gold(id: String, add: Int) =
        apiCall("account/getStepReward", "userId=$id&addition=$add&abc=" + SHA256.getSHA256(id + add + StubServer.SALT))
}
