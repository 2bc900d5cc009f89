/*
 * Tests the casual battle screen opened from the home pps button, with an opponent robot supplied
 * by the server. pps sets how many questions a battle has before opening the screen. round waits
 * for a question and makes the robot answer at once, correctly or not. It then checks the title,
 * the four options and the audio, taps the right option, a wrong one or none, and waits for the
 * rest phase and the revealed answer. The tests cover a won battle with its reward video, a
 * timeout followed by a tie, the start checks, and the rule, cancel and back behaviour.
 */
package com.syvavel.cgzq

import android.view.View
import android.widget.ImageView
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.config.Config.BATTLE_STATUS
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.view.activity.PpsActivity
import com.syvavel.cgzq.view.dialog.PpsRuleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PpsTest : QuizBase() {
    private fun pps(rounds: Int = 1): PpsActivity {
        // A static setting, written before the screen opens so the battle is built with it.
        Config.BATTLE.MAX_QUERSTION_IN_BATTLE = rounds
        val main = home()
        return tap(main, main.findViewById(R.id.pps))
    }

    private fun start(a: PpsActivity) = a.binding.preapre.findViewById<View>(R.id.startBattle).performClick()

    private fun round(a: PpsActivity, robotRight: Boolean, mine: Boolean?) {
        waitFor { a.status == BATTLE_STATUS.ANSWER_PREPARE }
        // Set once the question is being prepared: answer time 0 makes the robot answer at once,
        // and a rate of 100 or 0 makes it always right or always wrong.
        a.otherUser!!.answerTime = 0
        a.otherUser!!.rightRate = if (robotRight) 100 else 0
        waitFor { a.isOtherAnswer }
        val q = a.vm.question!!
        assertEquals(q.title, text(a.binding.answerLayout, R.id.question_title))
        assertEquals(listOf(q.a1, q.a2, q.a3, q.a4), a.chooseList.map { text(it, R.id.question_content) })
        assertTrue(a.chooseList.all { it.translationX == 0f && it.alpha == 1f } && playing(q.downloadPath))
        // With mine null nothing is tapped, so the round ends only when the answer time runs out;
        // hence the 12 s wait below.
        if (mine != null) a.chooseList[if (mine) q.toIntAnswer() else q.randAWrongAnswer()].performClick()
        waitFor(12000) { a.status == BATTLE_STATUS.REST }
        waitFor { text(a.binding.answerLayout, R.id.right_answer) == "正确答案：" + q.toStrAnswer() }
    }

    // Home pps -> match a robot from the server -> a question -> win panel -> the reward video pays, cancel closes
    @Test
    fun casualBattleFromHomeBeatsARobotAndTheRewardVideoPays() {
        val a = pps()
        start(a)
        assertEquals("正在匹配", text(a.binding.preapre, R.id.match_text))
        pass(600)
        assertEquals(1f, a.binding.preapre.findViewById<View>(R.id.match_time).alpha)
        waitFor { a.binding.matchLayout.visibility == View.VISIBLE }
        assertTrue(a.otherUser!!.user_id.startsWith("robot-"))
        assertEquals(a.self.user_name, text(a.binding.matchLayout, R.id.match_my_name))
        assertEquals(a.otherUser!!.user_name, text(a.binding.matchLayout, R.id.match_other_name))
        round(a, robotRight = false, mine = true)
        a.chooseList[0].performClick() // a second tap sends no second answer
        assertEquals(a.otherUser!!.user_name, text(a.binding.answerLayout, R.id.answer_other_name))
        // One right answer scores 10.
        assertEquals("10", text(a.binding.answerLayout, R.id.my_number))
        waitFor { a.status == BATTLE_STATUS.FINISH }
        val f = a.binding.answerLayout.findViewById<View>(R.id.finish_layout)
        assertEquals(View.VISIBLE, f.visibility)
        assertEquals(R.drawable.tiaozhan_success, res(f.findViewById<ImageView>(R.id.result)))
        assertEquals("1", text(f, R.id.dadui))
        assertEquals("0", text(f, R.id.dacuo))
        assertEquals(DbManager.INSTANCE!!.cacheUser!!.balance.toString(), text(f, R.id.balance))
        // The server records the win's reward of 50.
        waitFor { serverUser().last_reward == "50" }
        assertEquals(89, serverUser().energy)
        // With ads on, confirm goes through the reward video; the button then offers the 50 gold
        // and another battle.
        Config.showAd = true
        f.findViewById<View>(R.id.confirm).performClick()
        waitFor { text(f, R.id.confirm) == "获得50金币,再来一局" }
        assertEquals(serverUser().balance.toString(), text(f, R.id.cur_gold))
        assertEquals("休息一会", text(f, R.id.cancel))
        f.findViewById<View>(R.id.cancel).performClick()
        // Cancel on the finish panel closes the screen.
        assertTrue(a.isFinishing)
    }

    // rules: a timeout counts wrong, scores add up per round, the winner needs more than the opponent's total (a tie loses); no ads restarts
    @Test
    fun timeoutCountsWrongAndATieOnTotalsLoses() {
        // Two rounds: a timeout against a right robot (0 to 10), then a right answer against a
        // wrong robot (10 to 10). The totals tie, and a tie loses.
        val a = pps(rounds = 2)
        start(a)
        round(a, robotRight = true, mine = null)
        assertEquals(1, a.vm.myWrongs)
        pass(300)
        assertEquals("0", text(a.binding.answerLayout, R.id.my_number))
        assertEquals("10", text(a.binding.answerLayout, R.id.other_number))
        round(a, robotRight = false, mine = true)
        pass(300)
        assertEquals("10", text(a.binding.answerLayout, R.id.my_number))
        assertEquals("10", text(a.binding.answerLayout, R.id.other_number))
        waitFor { a.status == BATTLE_STATUS.FINISH }
        val f = a.binding.answerLayout.findViewById<View>(R.id.finish_layout)
        assertEquals(R.drawable.tiaozhan_fail, res(f.findViewById<ImageView>(R.id.result)))
        assertEquals("1", text(f, R.id.dadui))
        assertEquals("1", text(f, R.id.dacuo))
        // A loss records a reward of 10.
        waitFor { serverUser().last_reward == "10" }
        // showAd is false again here, so confirm claims the reward directly and returns the screen
        // to READY.
        f.findViewById<View>(R.id.confirm).performClick()
        assertEquals("领取成功", toast())
        assertEquals(BATTLE_STATUS.READY, a.status)
        assertTrue(f.visibility == View.GONE && a.binding.preapre.visibility == View.VISIBLE)
    }

    // error paths: energy below 10 stops the start; a server answer without a robot toasts its msg
    @Test
    fun startNeedsEnergyAndARobotFromTheServer() {
        val a = pps()
        val stored = DbManager.INSTANCE!!.cacheUser!!
        // Energy below 10 in the local user stops the start locally with a toast, and the state
        // stays READY.
        DbManager.INSTANCE!!.insertUser(drainEnergy())
        start(a)
        assertEquals("体力不足啦", toast())
        assertEquals(BATTLE_STATUS.READY, a.status)
        DbManager.INSTANCE!!.insertUser(stored)
        start(a)
        // With the stored user restored locally, the start reaches the server; its reply holds no
        // robot, so its msg is toasted and no opponent is set.
        waitFor { toast() == "体力不足" }
        assertNull(a.otherUser)
    }

    // Rule opens PpsRuleDialog; cancel_match returns to ready; back is swallowed unless ready
    @Test
    fun ruleCancelAndBackOnlyWhenReady() {
        val a = pps()
        a.binding.preapre.findViewById<View>(R.id.rule).performClick()
        assertTrue(ShadowDialog.getLatestDialog().let { it is PpsRuleDialog && it.isShowing })
        ShadowDialog.getLatestDialog().dismiss()
        start(a)
        // Back during matching is swallowed.
        back(a)
        assertFalse(a.isFinishing)
        a.binding.preapre.findViewById<View>(R.id.cancel_match).performClick()
        assertEquals("开始匹配", text(a.binding.preapre, R.id.match_text))
        // Time passes after the cancel to show that no match arrives late.
        pass(1200)
        assertEquals(BATTLE_STATUS.READY, a.status)
        assertNull(a.otherUser)
        // Once ready, back finishes the screen.
        back(a)
        assertTrue(a.isFinishing)
    }
}
