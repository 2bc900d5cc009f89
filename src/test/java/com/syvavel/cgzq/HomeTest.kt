/*
 * Checks the home screen (MainActivity and its MainFragment) against the test server. It covers
 * guest registration and launch counting, the category cards and retry, and the first-run guide
 * with pull to refresh and load more. It also covers the timed gold reward and energy tip, the
 * entry buttons with and without a network, and the search screen. Small helpers build the
 * activity, read its fragment and the last started screen, and fake a vertical swipe from raw
 * touch events. Each test builds its own activities and destroys them itself.
 */
package com.syvavel.cgzq

import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import com.privetra.microtalk.database.ShareData
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.model.Category
import com.syvavel.cgzq.utils.GuideUtils
import com.syvavel.cgzq.utils.OssUtils
import com.syvavel.cgzq.view.activity.*
import com.syvavel.cgzq.view.dialog.ChooseRoomDialog
import com.syvavel.cgzq.view.dialog.RecvGoldDialog
import com.syvavel.cgzq.view.fragment.MainFragment
import com.syvavel.taskGuide.utils.PresentDialog
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.TimerTask

class HomeTest : AppTest() {
    private fun start(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun frag(c: ActivityController<MainActivity>) =
        c.get().supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
    private fun db() = DbManager.INSTANCE!!
    /**
     * nextStartedActivity removes the intent it returns, so each launch is seen once; the result
     * is null when nothing was started.
     */
    private fun started(c: ActivityController<*>) = shadowOf(c.get()).nextStartedActivity?.component?.className
    /**
     * Sends a down event at x=50, y=from, then ten moves each a tenth of the way, then an up event
     * at y=to. For 50 to 400 the steps are 35 px. A downward drag pulls to refresh; an upward drag
     * at the bottom loads more.
     */
    private fun drag(v: View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, from, 0))
        for (i in 1..10) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50f, from + (to - from) * i / 10, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50f, to, 0))
    }

    // Guest registration, refresh on later starts, LoginEvent, launch count, login entry
    @Test
    fun mainActivityRegistersGuestThenRefreshesAndCountsLaunches() {
        // A var, because the test starts the activity a second time to see what changes on a later
        // launch.
        var c = start()
        waitFor { db().cacheUser != null }
        val id = db().userId!!
        // A newly registered guest starts with full energy.
        assertEquals("体力值：100/100", frag(c).binding!!.tili.text.toString())
        assertEquals(1, ShareData.getInt(Config.SHAREDATA.KEY_LAUNCH_TIMES, 0))
        // The first launch shows no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        c.pause().stop().destroy()
        // Only the local copy is set to energy 5; the second start's text returning to 100/100
        // shows the user was refreshed from the server.
        db().insertUser(db().cacheUser!!.also { it.energy = 5 })
        c = start()
        waitFor { frag(c).binding!!.tili.text.toString() == "体力值：100/100" }
        assertEquals(id, db().dbUserId())
        assertEquals(2, ShareData.getInt(Config.SHAREDATA.KEY_LAUNCH_TIMES, 0))
        // The second launch opens the task guide's gift dialog.
        assertTrue(ShadowDialog.getLatestDialog() is PresentDialog)
        c.get().findViewById<View>(R.id.login).performClick()
        assertEquals(LoginActivity::class.java.name, started(c))
        c.pause().stop().destroy()
    }

    // Category cards, card tap, loading view retry
    @Test
    fun homeShowsCardsAndRetryReloads() {
        val c = start()
        val b = frag(c).binding!!
        waitFor { b.container.childCount == 5 && b.loaddingView.visibility == View.GONE }
        val first = OssUtils.ossCategoryObjects[0]
        val card = b.container.getChildAt(0)
        assertNotNull(viewWithText(card, first.category_name))
        assertNotNull(viewWithText(card, first.tips))
        // answer_total is shown in units of ten thousand with two decimals; for example, 12345
        // becomes 1.23 followed by the suffix.
        assertNotNull(viewWithText(card, String.format("%.2f", first.answer_total / 10000f) + "w人回答过"))
        card.performClick()
        val intent = shadowOf(c.get()).nextStartedActivity
        assertEquals(SjdtActivity::class.java.name, intent.component!!.className)
        assertEquals(first.category_name, (intent.getSerializableExtra(Config.INTENT.CATEGORY_DATA) as Category).category_name)
        c.get().findViewById<View>(R.id.loading_retry).performClick()
        // Retry shows the loading view again at once, before the reload finishes and hides it.
        assertEquals(View.VISIBLE, b.loaddingView.visibility)
        waitFor { b.container.childCount == 5 && b.loaddingView.visibility == View.GONE }
        c.pause().stop().destroy()
    }

    // The guide waits for the home content; it blocks pulling until its target is clicked; pull down refreshes the user, pull up loads more
    @Test
    fun guideThenPullRefreshesAndLoadsMore() {
        // Offline, the first start only toasts the network error and creates no guide, because the
        // guide waits for the home content.
        whileOffline {
            val offline = start()
            waitFor { ShadowToast.getTextOfLatestToast() == "网络无法连接" }
            assertNull(frag(offline).introView)
            offline.pause().stop().destroy()
        }
        val c = start()
        val f = frag(c)
        val b = f.binding!!
        waitFor { b.container.childCount == 5 && b.loaddingView.visibility == View.GONE }
        // While the guide is up, a pull does not start refreshing.
        drag(b.refresh, 50f, 400f)
        assertFalse(b.refresh.isRefreshing)
        val intro = f.introView!!
        assertNotNull(viewWithText(intro, "点击这里开始答题练习"))
        // Maps the sjdt button's centre into the intro view's coordinates (button position minus
        // intro position plus half its size), so the tap lands on the guide's target.
        val at = IntArray(2).also { b.sjdt.getLocationInWindow(it) }
        val o = IntArray(2).also { intro.getLocationInWindow(it) }
        val x = at[0] - o[0] + b.sjdt.width / 2f
        val y = at[1] - o[1] + b.sjdt.height / 2f
        val t = SystemClock.uptimeMillis()
        intro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        intro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        assertEquals(SjdtActivity::class.java.name, started(c))
        // Tapping through the guide both opens the screen and marks every guide finished.
        assertTrue(GuideUtils.isAllGuideFinish())
        // The local user is set to energy 5 again, so the refreshed 100/100 shows the pull
        // reloaded the user.
        db().insertUser(db().cacheUser!!.also { it.energy = 5 })
        drag(b.refresh, 50f, 400f)
        assertTrue(b.refresh.isRefreshing)
        waitFor { !b.refresh.isRefreshing }
        assertEquals("体力值：100/100", b.tili.text.toString())
        // An offline refresh must still end, leaving the layout ready for the load-more drag.
        whileOffline {
            drag(b.refresh, 50f, 400f)
            waitFor { !b.refresh.isRefreshing }
        }
        (b.container.parent.parent as ScrollView).fullScroll(View.FOCUS_DOWN)
        drag(b.refresh, 400f, 50f)
        assertTrue(b.refresh.isLoading)
        waitFor { !b.refresh.isLoading }
        // With no further pages, load more ends with this toast.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast())
        c.pause().stop().destroy()
    }

    // Timed gold when due, '过一会再来吧' when not; energy tip shows when full and hides on Iknow; the count ends with the screen
    @Test
    fun randGoldAndEnergyTip() {
        // Set before start, so the fragment is built with it; AppTest resets it after each test.
        Config.showProduct = true
        val c = start()
        val b = frag(c).binding!!
        waitFor { frag(c).bCanRecv }
        assertEquals("可领取", b.nextGoldTime.text.toString())
        b.randGoldLayout.performClick()
        waitFor { ShadowDialog.getShownDialogs().any { it is RecvGoldDialog } }
        val d = ShadowDialog.getShownDialogs().first { it is RecvGoldDialog }
        val gold = db().cacheUser!!.balance
        // A new guest's balance equals the reward it just received, which must be between 10 and
        // 50.
        assertTrue(gold in 10..50)
        assertNotNull(viewWithText(d.window!!.decorView, "恭喜获得 $gold 金币"))
        // After a claim, the countdown to the next gold starts in the ninth minute.
        waitFor { b.nextGoldTime.text.toString().startsWith("09:") }
        b.randGoldLayout.performClick()
        assertEquals("过一会再来吧", ShadowToast.getTextOfLatestToast())
        // The energy tip slides in (translationY 0) and Iknow slides it out again.
        waitFor { b.tiliTipLayout.translationY == 0f }
        b.tiliTipLayout.findViewById<View>(R.id.Iknow).performClick()
        waitFor { b.tiliTipLayout.translationY > 0f }
        val f = frag(c)
        c.pause().stop().destroy()
        // Destroying the screen cancels the fragment's Timer, so any further schedule throws.
        assertThrows(IllegalStateException::class.java) { f.timer!!.schedule(object : TimerTask() { override fun run() {} }, 0) }
    }

    // A user with no next gold time sees '可领取' and gets the gold
    @Test
    fun goldWithoutANextTimeIsClaimable() {
        Config.showProduct = true
        val c = start()
        val b = frag(c).binding!!
        waitFor { db().cacheUser != null }
        // Cleared after the user has loaded, so the fragment must treat a missing time as
        // claimable.
        db().cacheUser!!.next_gold_time = null
        waitFor { frag(c).bCanRecv }
        assertEquals("可领取", b.nextGoldTime.text.toString())
        b.randGoldLayout.performClick()
        waitFor { ShadowDialog.getShownDialogs().any { it is RecvGoldDialog } }
        c.pause().stop().destroy()
    }

    // Buttons open their screens, say '网络未连接' without a network; search filters and opens the chosen one
    @Test
    fun buttonsOpenScreensAndSearchFilters() {
        Config.showProduct = true
        val c = start()
        val b = frag(c).binding!!
        waitFor { OssUtils.isMusicLoaded }
        // Both the search icon and the search bar open the search screen.
        val screens = mapOf(b.sjdt to SjdtActivity::class.java, b.pps to PpsActivity::class.java,
            b.pws to PwsActivity::class.java, b.phb to PhbActivity::class.java,
            b.search to SearchCategoryActivity::class.java, b.searchLayout to SearchCategoryActivity::class.java)
        for ((v, cls) in screens) {
            v.performClick()
            assertEquals(cls.name, started(c))
        }
        b.room.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ChooseRoomDialog)
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network, each of these three buttons toasts and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null)
        for (v in listOf(b.sjdt, b.pps, b.pws)) {
            ShadowToast.reset()
            v.performClick()
            assertEquals("网络未连接", ShadowToast.getTextOfLatestToast())
            assertNull(started(c))
        }
        c.pause().stop().destroy()
        val s = Robolectric.buildActivity(SearchCategoryActivity::class.java).setup()
        val list = s.get().findViewById<RecyclerView>(R.id.search_list)
        assertEquals(5, list.adapter!!.itemCount)
        s.get().findViewById<EditText>(R.id.search_input).setText("经")
        // Runs the queued filter work on the main looper before the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Measure and layout make the RecyclerView create child views, so getChildAt(0) has a row
        // to click.
        list.measure(0, 0); list.layout(0, 0, 320, 470)
        // The single character matches one of the five categories.
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        val intent = shadowOf(s.get()).nextStartedActivity
        assertEquals(SjdtActivity::class.java.name, intent.component!!.className)
        assertEquals("经典", (intent.getSerializableExtra(Config.INTENT.CATEGORY_DATA) as Category).category_name)
        s.pause().stop().destroy()
    }
}
