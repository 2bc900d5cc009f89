/*
 * Drives the friend-room flow against the test server. The app is driven through its views, while
 * apiCall posts form bodies directly to the server so that a second account can log in, join and
 * create rooms. createJoinAndSync first creates a room from the home dialog. It then checks that
 * the room screen shows both players' names and head images as each one arrives, and that
 * destroying the screen cancels its timer. Last, it tries a wrong code and then a real one in the
 * join dialog.
 */
package com.syvavel.cgzq

import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.view.activity.FriendPkActivity
import com.syvavel.cgzq.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/**
 * With a form, doOutput makes HttpURLConnection send a POST with that body; without one it is a
 * GET. The response body is parsed as JSON.
 */
fun apiCall(path: String, form: String? = null): JSONObject =
    (URL(AppTest.server.baseUrl() + path).openConnection() as HttpURLConnection).run {
        form?.let { f -> doOutput = true; outputStream.use { it.write(f.toByteArray()) } }
        JSONObject.parseObject(inputStream.reader().readText())
    }

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FriendRoomTest : AppTest() {
    // The home room dialog creates a room, rejects a wrong code, joins by code; the room screen syncs its players.
    @Test
    fun createJoinAndSync() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { built += it }
        waitFor { DbManager.INSTANCE!!.cacheUser != null }
        val me = DbManager.INSTANCE!!.cacheUser!!
        // The server lives for the whole run, so a nanoTime suffix gives each run a new friend
        // account.
        val friend = "friend" + System.nanoTime()
        apiCall("account/login", "user_id=$friend&user_name=阿友&sex=1&head_img=")
        main.get().findViewById<TextView>(R.id.room).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.room_create).performClick()
        waitFor { shadowOf(main.get()).peekNextStartedActivity() != null }
        // Creating a room closes the home dialog before the room screen starts.
        assertTrue(!dialog.isShowing)
        val room = Robolectric.buildActivity(FriendPkActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().also { built += it }
        val pk = room.get()
        val token = pk.vm.token
        assertEquals("房间号：$token", pk.findViewById<TextView>(R.id.room_token).text.toString())
        waitFor { pk.findViewById<TextView>(R.id.answer_my_name).text.toString() == me.user_name }
        // The head image is loaded asynchronously, so the test polls the bitmap's centre pixel
        // until it matches the expected colour.
        waitFor { centre(pk.findViewById(R.id.answer_my_head_img)) == 0xFF1E88E5.toInt() }
        assertEquals(me.user_id, pk.playerSelf!!.user_id)
        apiCall("room/join", "user_id=$friend&token=$token")
        waitFor { pk.findViewById<TextView>(R.id.answer_other_name).text.toString() == "阿友" }
        waitFor { centre(pk.findViewById(R.id.answer_other_head_img)) == 0xFFEC407A.toInt() }
        // Once the second player joins, the synced battle element must be a new object, not the
        // earlier one.
        assertNotSame(pk.vm.curBattleElement, pk.vm.oldBattleElement!!)
        room.pause().stop().destroy()
        // After destroy the screen's java.util.Timer must be cancelled; scheduling on a cancelled
        // Timer throws, so the run must fail.
        assertTrue(runCatching { pk.timer!!.schedule(object : java.util.TimerTask() { override fun run() {} }, 0) }.isFailure)

        main.get().findViewById<TextView>(R.id.room).performClick()
        val join = ShadowDialog.getLatestDialog()
        join.findViewById<EditText>(R.id.room_code).setText("000000")
        join.findViewById<TextView>(R.id.room_join).performClick()
        // An unknown code produces a toast and leaves the join dialog open.
        waitFor { ShadowToast.getTextOfLatestToast() == "房间不存在" }
        assertTrue(join.isShowing)
        // The friend creates a second room through the server, so the dialog joins by a code the
        // app did not make itself.
        val other = apiCall("room/create", "user_id=$friend").getString("token")
        join.findViewById<EditText>(R.id.room_code).setText(other)
        join.findViewById<TextView>(R.id.room_join).performClick()
        waitFor { shadowOf(main.get()).peekNextStartedActivity() != null }
        assertEquals(other, shadowOf(main.get()).nextStartedActivity.getStringExtra(Config.INTENT.TOKEN))
        // The server's room state now lists two players: the room's creator and the app user who
        // joined.
        assertEquals(2, apiCall("room/state?token=$other").getJSONObject("data").getJSONArray("players").size)
    }

    /**
     * Returns null until the drawable is a bitmap, so a waitFor on it keeps polling instead of
     * failing.
     */
    private fun centre(v: ImageView) = (v.drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) }
}
