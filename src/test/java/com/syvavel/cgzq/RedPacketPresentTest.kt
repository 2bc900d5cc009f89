/*
 * Exercises the home screen's red packet and present flows, the gold coin animation and
 * TaskGuide's step, sound and signing helpers. UI tests build MainActivity through start() and
 * switch behaviour with Config.showProduct and Config.showAd. They read outcomes from
 * Robolectric's record of shown dialogs, the cached user's balance and the current step in
 * TaskGuideShareData. The first test rebuilds the activity mid-test to reach the state after a
 * granted packet, and each UI test destroys its controller at the end.
 */
package com.syvavel.cgzq

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.view.activity.MainActivity
import com.syvavel.cgzq.view.dialog.RedPacketDialog
import com.syvavel.cgzq.view.fragment.MainFragment
import com.syvavel.taskGuide.utils.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class RedPacketPresentTest : AppTest() {
    private val guide = "超级助力礼包，每人仅限一次"
    private fun start(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun frag(c: ActivityController<MainActivity>) =
        c.get().supportFragmentManager.findFragmentById(R.id.main_container) as MainFragment
    private fun balance() = DbManager.INSTANCE!!.cacheUser?.balance
    /**
     * ShadowDialog records every dialog shown during the test, closed ones included, so sizes here
     * count dialogs ever shown.
     */
    private fun packets() = ShadowDialog.getShownDialogs().filterIsInstance<RedPacketDialog>()
    /**
     * Searches only the latest dialog's views by content description. The result is null when no
     * dialog exists or none matches.
     */
    private fun adButton(name: String): View? = ArrayList<View>().also {
        ShadowDialog.getLatestDialog()?.window?.decorView?.findViewsWithText(it, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    }.firstOrNull()
    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()
    private fun step() = TaskGuideShareData.getInt(TaskGuideContants.KEY_CUR_STEP)

    // The timer's one check shows the packet; its video grants the amount; once granted the full ad's close shows the present guide
    @Test
    fun redPacketVideoGrantsAmountThenFullAdShowsPresentGuide() {
        Config.showProduct = true
        Config.showAd = true
        var c = start()
        waitFor { packets().isNotEmpty() }
        // After 1.5 s more there is still one packet, so the timer's check does not show it twice.
        pass(1500)
        assertEquals(1, packets().size)
        packets()[0].findViewById<View>(R.id.red_packet_open).performClick()
        // Opening adds the result dialog as a second record. The granted amount is between 1 and
        // 10 and appears in its text.
        waitFor { packets().size == 2 }
        val got = balance()!!
        assertTrue(got in 1..10)
        assertEquals("恭喜获得 $got 元现金红包", text(packets()[1], R.id.red_packet_amount))
        c.pause().stop().destroy()
        // A fresh MainActivity now shows the full ad rather than another packet, so the count
        // stays at 2.
        c = start()
        waitFor { adButton("ad_close") != null }
        assertEquals(2, packets().size)
        adButton("ad_close")!!.performClick()
        waitFor { viewWithText(c.get().window.decorView, guide) != null }
        c.pause().stop().destroy()
    }

    // Closing the packet with x shows the present guide and plays no video
    @Test
    fun closingRedPacketShowsPresentGuide() {
        Config.showProduct = true
        Config.showAd = true
        val c = start()
        waitFor { packets().isNotEmpty() }
        packets()[0].findViewById<View>(R.id.red_packet_close).performClick()
        assertTrue(RedPacketDialog.isClosed())
        waitFor { viewWithText(c.get().window.decorView, guide) != null }
        assertNull(adButton("ad_close"))
        c.pause().stop().destroy()
    }

    // Present dialog steps: watch (reward), download (bar click), invite (share menu); no packet without showProduct
    @Test
    fun presentStepsPlayVideosRewardAndShare() {
        val c = start()
        val b = frag(c).binding!!
        waitFor { balance() != null }
        b.presentBtn.performClick()
        var p = ShadowDialog.getLatestDialog() as PresentDialog
        assertEquals("进行中", text(p, R.id.present_state0))
        assertEquals("未开始", text(p, R.id.present_state1))
        p.findViewById<View>(R.id.present_btn).performClick()
        waitFor { adButton("ad_close") != null }
        // The close is pressed only after step1Rewarded is true. The balance then reaches 20000,
        // and step 0 progress is 1.
        waitFor { frag(c).step1Rewarded }
        adButton("ad_close")!!.performClick()
        waitFor { balance() == 20000 }
        assertEquals(1, TaskGuide.getStepProgress(0))
        // Posting 3 for step 0 completes it, so the reopened dialog shows step 0 done and step 1
        // in progress.
        TaskGuide.postStep(0, 3)
        b.presentBtn.performClick()
        p = ShadowDialog.getLatestDialog() as PresentDialog
        assertEquals("已完成", text(p, R.id.present_state0))
        assertEquals("进行中", text(p, R.id.present_state1))
        p.findViewById<View>(R.id.present_btn).performClick()
        waitFor { adButton("ad_bar") != null }
        // The download step needs a tap on the ad bar before the close. It pays up to 50000 and
        // moves the current step to 2.
        adButton("ad_bar")!!.performClick()
        adButton("ad_close")!!.performClick()
        waitFor { balance() == 50000 }
        assertEquals(2, step())
        b.presentBtn.performClick()
        (ShadowDialog.getLatestDialog() as PresentDialog).findViewById<View>(R.id.present_btn).performClick()
        assertTrue(shadowOf(c.get().application).latestPopupWindow!!.isShowing)
        // This test never sets showProduct, and no packet dialog was recorded.
        assertTrue(packets().isEmpty())
        c.pause().stop().destroy()
    }

    // GoldEffectUtils: each coin flight calls back once, when the last of its seven coins has landed (left at 600 ms, flew 1000 ms)
    @Test
    fun goldCoinsCallBackWhenTheLastLands() {
        val c = start()
        val a = c.get()
        val t0 = SystemClock.uptimeMillis()
        val landed = ArrayList<Long>()
        // One overload flies between two views, the other from coordinates 0,0 to a view. Idling 3
        // s lets both finish, and each lands no sooner than 1600 ms, the 600 ms start plus the
        // 1000 ms flight.
        GoldEffectUtils.startAnimation(a, R.drawable.answer_right, View(a), View(a)) { landed.add(SystemClock.uptimeMillis() - t0) }
        GoldEffectUtils.startAnimation(a, R.drawable.answer_right, 0, 0, View(a)) { landed.add(SystemClock.uptimeMillis() - t0) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(2, landed.size)
        assertTrue(landed.toString(), landed.all { it >= 1600 })
        c.pause().stop().destroy()
    }

    // TaskGuide's step thresholds (addStep and postStep) and SHA256
    @Test
    fun taskGuideStepRulesAndSha256() {
        // Two addStep calls leave the step at 0. The third makes it 1, the fourth 2, and three
        // more make it 3. Progress for indices 0, 1 and 2 then reads 3, 1, 3.
        repeat(2) { TaskGuide.addStep(0) }
        assertEquals(0, step())
        TaskGuide.addStep(0)
        assertEquals(1, step())
        TaskGuide.addStep(0)
        assertEquals(2, step())
        repeat(3) { TaskGuide.addStep(0) }
        assertEquals(3, step())
        assertEquals(listOf(3, 1, 3), (0..2).map { TaskGuide.getStepProgress(it) })
        // postStep(1, 0) and postStep(0, 2) keep the step at 3. postStep(0, 3) drops it to 1, then
        // postStep(1, 1) gives 2 and postStep(2, 3) gives 3.
        TaskGuide.postStep(1, 0)
        TaskGuide.postStep(0, 2)
        assertEquals(3, step())
        assertEquals(2, TaskGuide.getStepProgress(0))
        TaskGuide.postStep(0, 3)
        assertEquals(1, step())
        TaskGuide.postStep(1, 1)
        assertEquals(2, step())
        TaskGuide.postStep(2, 3)
        assertEquals(3, step())
        SoundPlayUtils.play(SoundPlayUtils.DRINK_VOICE)
        assertTrue(shadowOf(SoundPlayUtils.mSoundPlayer).wasResourcePlayed(R.raw.gold))
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SHA256.getSHA256("abc"))
        // Keys are sorted, the empty value and the sign key are dropped, values are trimmed and
        // key=s is appended. So b=" 2 " and a=1 hash as a=1&b=2&key=s.
        assertEquals(SHA256.getSHA256("a=1&b=2&key=s"),
            SHA256.generateSignature(mapOf("b" to " 2 ", "a" to "1", "c" to "", "sign" to "x"), "s"))
    }
}
