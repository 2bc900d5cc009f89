/*
 * Drives the pws battle screen under Robolectric. pws() sets the round count, can raise the stored
 * level by posting results directly, opens the screen from home and presses start. round() pins
 * the robot's timing and correctness before answering one question, so each test knows the totals
 * in advance. finished() checks the result panel against a fresh server fetch. The round count is
 * a shared Config setting, so it goes through pws() and QuizBase restores it after each test.
 */
package com.syvavel.cgzq

import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.privetra.microtalk.core.MicroTalk
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.config.Config.BATTLE_STATUS
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.PostBattleResp
import com.syvavel.cgzq.http.service.BattleService
import com.syvavel.cgzq.view.activity.PwsActivity
import com.syvavel.cgzq.view.dialog.PwsRuleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PwsTest : QuizBase() {
    /**
     * Each repetition of level posts one result for the current user against robot-0 and stores
     * the returned user locally. So level = 1 starts at 白银 rather than 青铜, as the tie test checks.
     */
    private fun pws(rounds: Int = 1, level: Int = 0): PwsActivity {
        Config.BATTLE.MAX_QUERSTION_IN_BATTLE = rounds
        val main = home()
        repeat(level) {
            DbManager.INSTANCE!!.insertUser(JSONObject.parseObject(RetrofitManager.instance.create(BattleService::class.java)
                .postResult(DbManager.INSTANCE!!.userId!!, "robot-0", 1, 1).blockingFirst(), PostBattleResp::class.java).data)
        }
        return tap<PwsActivity>(main, main.findViewById(R.id.pws)).also { it.binding.preapre.findViewById<View>(R.id.startBattle).performClick() }
    }

    private fun round(a: PwsActivity, robotRight: Boolean, mine: Boolean) {
        // The robot's fields are overwritten only once the round reaches ANSWER_PREPARE.
        // answerTime 0 makes it answer at once, and rightRate 100 or 0 fixes whether that answer
        // is right.
        waitFor { a.status == BATTLE_STATUS.ANSWER_PREPARE }
        a.otherUser!!.answerTime = 0
        a.otherUser!!.rightRate = if (robotRight) 100 else 0
        waitFor { a.isOtherAnswer }
        val q = a.vm.question!!
        assertEquals(listOf(q.a1, q.a2, q.a3, q.a4), a.chooseList.map { text(it, R.id.question_content) })
        assertTrue(a.chooseList.all { it.translationX == 0f && it.alpha == 1f } && playing(q.downloadPath))
        // Taps the right index or a random wrong one. The round then ends in REST, whose panel
        // reveals the answer, e.g. 正确答案：B.<song> for index 1.
        a.chooseList[if (mine) q.toIntAnswer() else q.randAWrongAnswer()].performClick()
        waitFor { a.status == BATTLE_STATUS.REST }
        waitFor { text(a.binding.answerLayout, R.id.right_answer) == "正确答案：" + q.toStrAnswer() }
    }

    private fun finished(a: PwsActivity, won: Boolean, from: String, to: String, rights: Int, wrongs: Int): View {
        val f = a.binding.answerLayout.findViewById<View>(R.id.finish_layout)
        waitFor { f.visibility == View.VISIBLE }
        assertEquals(if (won) R.drawable.tiaozhan_success else R.drawable.tiaozhan_fail, res(f.findViewById<ImageView>(R.id.result)))
        assertEquals(from + to, text(f, R.id.origin_level_name) + text(f, R.id.level_name))
        // Level images map 青铜 to dw_0 and every other name to dw_1.
        assertEquals(listOf(from, to).map { if (it == "青铜") R.drawable.dw_0 else R.drawable.dw_1 },
            listOf(R.id.origin_level_image, R.id.level_image).map { res(f.findViewById<ImageView>(it)) })
        assertEquals("$rights/$wrongs", text(f, R.id.dadui) + "/" + text(f, R.id.dacuo))
        assertEquals(serverUser().balance.toString(), text(f, R.id.balance))
        return f
    }

    // Home pws shows energy and level, matches a robot (type 1), a win promotes; the finished video pays, cancel closes
    @Test
    fun rankedWinFromHomePromotesAndTheRewardVideoPays() {
        val a = pws()
        val p = a.binding.preapre
        assertEquals("体力值：100/100", text(p, R.id.tili))
        assertEquals("青铜", text(p, R.id.prepare_level_name))
        assertEquals(R.drawable.dw_0, res(p.findViewById<ImageView>(R.id.prepare_level_image)))
        waitFor { a.binding.matchLayout.visibility == View.VISIBLE }
        assertTrue(a.otherUser!!.user_id.startsWith("robot-"))
        // Matching takes the local energy from 100 to 90. The server reports 89 once the result is
        // posted.
        assertEquals(90, a.self.energy)
        assertEquals(a.otherUser!!.user_name, text(a.binding.matchLayout, R.id.match_other_name))
        round(a, robotRight = false, mine = true)
        a.chooseList[0].performClick() // a second tap sends no second answer
        val f = finished(a, true, "青铜", "白银", 1, 0)
        assertEquals(89, serverUser().energy)
        // With showAd, confirm plays a reward video. Once it ends, confirm reads 获得50金币,再来一局 and a
        // toast reports the 50 gold. Closing the video keeps the screen open with no dialog
        // showing.
        Config.showAd = true
        f.findViewById<View>(R.id.confirm).performClick()
        waitFor { text(f, R.id.confirm) == "获得50金币,再来一局" }
        assertEquals("本次获得：50金币", toast())
        adClose()
        assertFalse(a.isFinishing || MicroTalk.isDialogShowing())
        assertEquals("休息一会", text(f, R.id.cancel))
        f.findViewById<View>(R.id.cancel).performClick()
        assertTrue(a.isFinishing)
    }

    // rules: the winner needs more than the opponent's total, a tie loses and demotes; closing the video early leaves
    @Test
    fun tieOnTotalsLosesAndDemotesAndAnEarlyClosedVideoLeaves() {
        // The robot is right in round one and the player in round two, so totals tie at one each,
        // which loses and demotes 白银 to 青铜.
        val a = pws(rounds = 2, level = 1)
        assertEquals("白银", text(a.binding.preapre, R.id.prepare_level_name))
        round(a, robotRight = true, mine = false)
        round(a, robotRight = false, mine = true)
        val f = finished(a, false, "白银", "青铜", 1, 1)
        Config.showAd = true
        f.findViewById<View>(R.id.confirm).performClick()
        adClose()
        assertTrue(a.isFinishing)
    }

    // error path: a refused result post says 网络无法连接 and shows no panel
    @Test
    fun refusedResultPostSaysNoConnection() {
        val a = pws()
        round(a, robotRight = false, mine = true)
        // This is set after the last answer, so the result post that follows carries an id the
        // server refuses.
        DbManager.INSTANCE!!.cacheUser!!.user_id = "gone"
        waitFor { toast() == "网络无法连接" }
        assertEquals(View.GONE, a.binding.answerLayout.findViewById<View>(R.id.finish_layout).visibility)
    }

    // Rule opens PwsRuleDialog; energy below 10 stops the start; a match the server refuses toasts its msg
    @Test
    fun ruleRefusedMatchAndLowEnergy() {
        val main = home()
        val stored = DbManager.INSTANCE!!.cacheUser!!
        val a = tap<PwsActivity>(main, main.findViewById(R.id.pws))
        a.binding.preapre.findViewById<View>(R.id.rule).performClick()
        assertTrue(ShadowDialog.getLatestDialog().let { it is PwsRuleDialog && it.isShowing })
        // The drained user is stored only locally. The local check therefore refuses with 体力不足啦,
        // and status stays READY.
        DbManager.INSTANCE!!.insertUser(drainEnergy())
        a.binding.preapre.findViewById<View>(R.id.startBattle).performClick()
        assertEquals("体力不足啦", toast())
        assertEquals(BATTLE_STATUS.READY, a.status)
        // Restoring the full local user passes the local check, but the server is still drained.
        // Its refusal text 体力不足 is toasted, and no opponent is set.
        DbManager.INSTANCE!!.insertUser(stored)
        a.binding.preapre.findViewById<View>(R.id.startBattle).performClick()
        waitFor { toast() == "体力不足" }
        assertNull(a.otherUser)
    }
}
