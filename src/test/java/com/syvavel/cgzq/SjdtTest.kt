/*
 * Holds QuizBase, the shared Robolectric setup for the quiz and battle tests, and the tests for
 * the sjdt quiz screen. home() builds MainActivity, waits for the cached user and the song
 * listing, then registers a media entry for every song path so ShadowMediaPlayer can play them.
 * tap() follows whichever activity a click starts. Every created player is kept in played, so
 * playing() checks the newest one. Question counts changed by tests are reset after each test.
 */
package com.syvavel.cgzq

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.MatchUserResp
import com.syvavel.cgzq.http.resp.RequestUserInfoResp
import com.syvavel.cgzq.http.service.BattleService
import com.syvavel.cgzq.http.service.UserService
import com.syvavel.cgzq.model.User
import com.syvavel.cgzq.utils.OssUtils
import com.syvavel.cgzq.view.activity.MainActivity
import com.syvavel.cgzq.view.activity.SjdtActivity
import com.syvavel.cgzq.view.custom.JumpingSpan
import com.syvavel.cgzq.view.dialog.AnswerFinishDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Proxy
import kotlin.concurrent.thread

abstract class QuizBase : AppTest() {
    /**
     * This list is filled by the create listener set in home(). playing() calls last() on it,
     * which throws if no player was created.
     */
    val played = mutableListOf<ShadowMediaPlayer>()

    /**
     * Runs after each test, so a test that shortens quizzes or battles does not carry that into
     * the next one.
     */
    @After
    fun resetQuestionCounts() {
        Config.QUESTION.MAX_QUERSTION_IN_SJDT = 10
        Config.BATTLE.MAX_QUERSTION_IN_BATTLE = 10
    }

    fun home(): MainActivity {
        Config.showProduct = true
        // The listener is set before the activity is built, so the first player created is
        // recorded.
        ShadowMediaPlayer.setCreateListener { _, s -> played += s }
        val main = Robolectric.buildActivity(MainActivity::class.java).also { built += it }.setup().get()
        // Waits up to 20 s for both the cached user and the song listing; the listing is needed
        // for the media entries below.
        waitFor(20000) { DbManager.INSTANCE?.cacheUser != null && OssUtils.isMusicLoaded }
        for (c in OssUtils.ossCategoryObjects) for (o in c.ossObjects.values)
            // ShadowMediaPlayer needs a MediaInfo for each data source it prepares. Each song gets
            // a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(o.downloadPath), MediaInfo(1000, 0))
        return main
    }

    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> tap(from: Activity, view: View): A {
        view.performClick()
        // The started intent is rebuilt as an activity of the named class with that intent, set
        // up, and added to built.
        val i: Intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<A>, i).also { built += it }.setup().get()
    }

    fun playing(path: String?) = played.last().let { it.state == ShadowMediaPlayer.State.STARTED && it.dataSource == DataSource.toDataSource(path) }
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * ImageViews are judged by their drawable, other views by their background. The result is null
     * when neither is set.
     */
    fun res(v: View) = (if (v is ImageView) v.drawable else v.background)?.let { shadowOf(it).createdFromResId }
    fun back(a: Activity) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
    /**
     * Returns the newest recorded dialog of that class that is still showing, and throws if there
     * is none.
     */
    fun dialog(c: Class<*>): Dialog = ShadowDialog.getShownDialogs().last { c.isInstance(it) && it.isShowing }

    fun adClose() {
        val v = arrayListOf<View>()
        // Searches every recorded dialog, so the close view is found whichever dialog hosts the
        // ad.
        waitFor { ShadowDialog.getShownDialogs().forEach { it.window!!.decorView.findViewsWithText(v, "ad_close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }; v.isNotEmpty() }
        v[0].performClick()
    }

    fun serverUser(): User = JSONObject.parseObject(RetrofitManager.instance.create(UserService::class.java)
        .requestUserInfo(DbManager.INSTANCE!!.userId).blockingFirst(), RequestUserInfoResp::class.java).data

    /**
     * Makes ten match calls on the server. Matching took 10 energy in the battle test, so a full
     * 100 ends at 0. Only the last returned user is kept.
     */
    fun drainEnergy(): User = (1..10).map {
        JSONObject.parseObject(RetrofitManager.instance.create(BattleService::class.java)
            .matchUser(DbManager.INSTANCE!!.userId!!, 0).blockingFirst(), MatchUserResp::class.java).user
    }.last()
}

class SjdtTest : QuizBase() {
    /**
     * With card, waits for the container to gain children and taps the first card; otherwise taps
     * the home sjdt button. The quiz is returned only after both loading views are gone.
     */
    private fun quiz(card: Boolean = false): SjdtActivity {
        val main = home()
        val cards = main.findViewById<ViewGroup>(R.id.container)
        if (card) waitFor { cards.childCount > 0 }
        return tap<SjdtActivity>(main, if (card) cards.getChildAt(0) else main.findViewById(R.id.sjdt)).also { shown(it) }
    }

    private fun shown(a: SjdtActivity) = waitFor { a.binding.loadingView.visibility == View.GONE && a.binding.loadingMusic.visibility == View.GONE }

    /**
     * Chooses the right index or a random wrong one, checks the selection mark, submits and waits
     * until the answer is posted.
     */
    private fun answer(a: SjdtActivity, right: Boolean) {
        val q = a.vm.questions[a.question_index]
        val i = if (right) q.toIntAnswer() else q.randAWrongAnswer()
        a.chooseList[i].performClick()
        assertTrue(a.chooseList[i].isSelected)
        a.binding.confirm.performClick()
        waitFor { a.isAnswerPost }
    }

    // The home sjdt button opens a random quiz of ten questions from the listing; each downloads and plays its song
    @Test
    fun randomQuizFromHomeBuildsTenQuestionsAndPlaysTheirSongs() {
        val a = quiz()
        assertEquals("随机听歌", a.binding.bigTitle.text.toString())
        assertEquals(10, a.vm.questions.size)
        val songs = OssUtils.ossCategoryObjects.flatMap { it.ossObjects.values }.associateBy { it.name }
        for (q in a.vm.questions) {
            val opts = listOf(q.a1, q.a2, q.a3, q.a4)
            assertEquals(4, opts.toSet().size)
            // The answer string is the index's letter, a dot and the title's song name, e.g. index
            // 2 with song X gives C.X. Every option, past its two-character prefix, names a listed
            // song.
            assertEquals("ABCD"[q.toIntAnswer()] + "." + songs[q.title]!!.songName, q.toStrAnswer())
            assertTrue(opts.all { o -> songs.values.any { o.substring(2) == it.songName } })
        }
        val q = a.vm.questions[0]
        assertEquals(q.title, a.binding.title.text.toString())
        assertTrue(File(q.downloadPath).length() > 0 && playing(q.downloadPath))
        assertEquals("正在加载歌曲", a.binding.loadingMusic.text.toString())
        // Six JumpingSpans cover the first six characters of the loading text.
        assertTrue((a.binding.loadingMusic.text as android.text.Spanned).getSpans(0, 6, JumpingSpan::class.java).size == 6)
        // After 1.3 s the title has faded in and every option has slid into place.
        pass(1300)
        assertEquals(1f, a.binding.title.alpha)
        assertTrue(a.chooseList.all { it.width > 0 && it.translationX == 0f && it.alpha == 1f })
    }

    // A category card opens that category's quiz; a song already downloaded plays at once
    @Test
    fun categoryCardQuizUsesOnlyThatCategoryAndPlaysCachedSongAtOnce() {
        waitFor(20000) { OssUtils.isMusicLoaded }
        // Writing a one-character file to every song path makes each song count as already
        // downloaded.
        for (c in OssUtils.ossCategoryObjects) for (o in c.ossObjects.values) File(o.downloadPath).apply { parentFile!!.mkdirs() }.writeText("x")
        val a = quiz(card = true)
        val cat = OssUtils.ossCategoryObjects.first { it.category_name == a.binding.bigTitle.text.toString() }
        val names = cat.ossObjects.values.map { it.songName }
        assertEquals(10, a.vm.questions.size)
        for (q in a.vm.questions) {
            assertTrue(q.title.startsWith(cat.category_name + "/"))
            assertTrue(listOf(q.a1, q.a2, q.a3, q.a4).all { it.substring(2) in names })
        }
        assertTrue(playing(a.vm.questions[0].downloadPath))
        // Only one player was created, for the first question, with no download in between.
        assertEquals(1, played.size)
    }

    // a song whose body ends before its length, or whose read fails, is not cached, and the download still finishes
    @Test
    fun downloadThatEndsEarlyOrFailsCachesNothingAndFinishes() {
        // The static ossClient is swapped through reflection for a proxy. Its asyncGetObject
        // reports success at once with contentLength 10, and every other call returns null.
        val client = OssUtils::class.java.getDeclaredField("ossClient").apply { isAccessible = true }
        val real = client.get(null)
        // One body gives 5 of the promised 10 bytes; the other throws on the first read.
        for (body in listOf(ByteArrayInputStream(ByteArray(5)), object : InputStream() { override fun read(): Int = throw IOException("reset") })) {
            client.set(null, Proxy.newProxyInstance(OSS::class.java.classLoader, arrayOf(OSS::class.java)) { _, m, args ->
                @Suppress("UNCHECKED_CAST")
                if (m.name == "asyncGetObject") (args[1] as OSSCompletedCallback<GetObjectRequest, GetObjectResult>)
                    .onSuccess(args[0] as GetObjectRequest, GetObjectResult().apply { contentLength = 10; objectContent = body })
                null
            })
            var finished = false
            // The download runs on a daemon thread joined for at most 5 s, so one that never
            // finishes fails the assertion instead of hanging the test.
            thread(isDaemon = true) { OssUtils.download("粤语/short.wav") { finished = true } }.join(5000)
            assertTrue(finished)
            assertFalse(File(OssUtils.getPathByName("粤语/short.wav")).exists())
        }
        // The real client is restored for later tests.
        client.set(null, real)
    }

    // Choosing, submitting, the marks, counts, toasts, gold and energy, then the next question
    @Test
    fun answersAreMarkedRewardedAndTheNextQuestionFollows() {
        val a = quiz()
        val q = a.vm.questions[0]
        // A right answer toasts 回答正确, marks the right option and reveals the answer. It adds 10
        // gold and takes 1 energy, 100 to 99.
        answer(a, true)
        assertEquals("回答正确", toast())
        assertEquals("下一题", a.binding.confirm.text.toString())
        assertEquals(R.drawable.answer_right, res(a.chooseList[q.toIntAnswer()].findViewById<ImageView>(R.id.icon)))
        assertEquals(q.toStrAnswer(), a.binding.rightAnswer.text.toString())
        assertTrue(a.binding.rightLayout.visibility == View.VISIBLE && a.binding.rateLayout.visibility == View.VISIBLE)
        assertEquals("金币:10", a.binding.curGold.text.toString())
        assertEquals("体力值:99/100", a.binding.tili.text.toString())
        a.binding.confirm.performClick()
        val q2 = a.vm.questions[1]
        waitFor { a.binding.title.text.toString() == q2.title && a.binding.loadingMusic.visibility == View.GONE }
        assertEquals("提交答案", a.binding.confirm.text.toString())
        assertTrue(a.chooseList.none { it.isSelected } && a.binding.rightLayout.visibility == View.GONE)
        a.binding.confirm.performClick()
        assertEquals("请选择答案", toast())
        // A wrong answer gives the chosen option the wrong background and the right option the
        // right one. Gold stays 10, and energy falls to 98 both locally and on the server.
        answer(a, false)
        assertEquals("您答错啦", toast())
        val chosen = a.chooseList.first { res(it.findViewById<ImageView>(R.id.icon)) == R.drawable.answer_wrong }
        assertEquals(R.drawable.sjdt_item_wrong_background, res(chosen))
        assertEquals(R.drawable.sjdt_item_right_background, res(a.chooseList[q2.toIntAnswer()]))
        assertEquals("金币:10", a.binding.curGold.text.toString())
        assertEquals("体力值:98/100", a.binding.tili.text.toString())
        assertEquals(98, serverUser().energy)
    }

    // After the last question the finish dialog shows gold and counts; 再来一局 restarts, 关闭 leaves
    @Test
    fun lastQuestionShowsFinishDialogThatRestartsOrCloses() {
        // One question per quiz, so the first answer ends it.
        Config.QUESTION.MAX_QUERSTION_IN_SJDT = 1
        val a = quiz()
        answer(a, true)
        var d = dialog(AnswerFinishDialog::class.java)
        assertEquals("获得 10 金币", text(d.window!!.decorView, R.id.answer_finish_gold))
        assertEquals("1", text(d.window!!.decorView, R.id.answer_finish_right))
        assertEquals("0", text(d.window!!.decorView, R.id.answer_finish_wrong))
        assertEquals(View.GONE, a.binding.confirm.visibility)
        d.findViewById<View>(R.id.answer_finish_again).performClick()
        shown(a)
        assertEquals(a.vm.questions[0].title, a.binding.title.text.toString())
        assertFalse(d.isShowing)
        assertEquals(1, a.vm.questions.size)
        assertEquals(View.VISIBLE, a.binding.confirm.visibility)
        assertEquals("提交答案", a.binding.confirm.text.toString())
        // The new quiz shows 0 gold and 0 right, 1 wrong, so its counts start afresh rather than
        // adding to the first quiz.
        answer(a, false)
        d = dialog(AnswerFinishDialog::class.java)
        assertEquals("获得 0 金币", text(d.window!!.decorView, R.id.answer_finish_gold))
        assertEquals("0", text(d.window!!.decorView, R.id.answer_finish_right))
        assertEquals("1", text(d.window!!.decorView, R.id.answer_finish_wrong))
        d.findViewById<View>(R.id.answer_finish_close).performClick()
        assertTrue(a.isFinishing)
    }

    // error paths: submitting without a choice, and with no energy left
    @Test
    fun submitNeedsAChoiceAndEnergy() {
        val a = quiz()
        a.binding.confirm.performClick()
        assertEquals("请选择答案", toast())
        // After 300 ms the server energy is still 100, so the empty submit charged nothing.
        pass(300)
        assertEquals(100, serverUser().energy)
        // Only the server is drained here. The refusal 体力不足，无法继续答题 is toasted, and the answer is
        // not marked posted.
        drainEnergy()
        a.chooseList[0].performClick()
        a.binding.confirm.performClick()
        waitFor { toast() == "体力不足，无法继续答题" }
        assertFalse(a.isAnswerPost)
        assertEquals("提交答案", a.binding.confirm.text.toString())
    }

    // Back warns (again once 2 s passed), a second back within 2 s leaves
    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val a = quiz()
        back(a)
        assertEquals("再点一次退出", toast())
        // 2.1 s is past the 2 s window, so the next back warns again instead of leaving.
        pass(2100)
        val n = ShadowToast.shownToastCount()
        back(a)
        assertEquals(n + 1, ShadowToast.shownToastCount())
        assertFalse(a.isFinishing)
        // This back comes straight after the last one, within 2 s, so the screen finishes.
        back(a)
        assertTrue(a.isFinishing)
    }

    // Share opens the WeChat share menu
    @Test
    fun shareOpensWechatMenu() {
        val a = quiz()
        a.binding.share.performClick()
        val p = shadowOf(a.application).latestPopupWindow
        assertTrue(p.isShowing && p.contentView.findViewById<View>(R.id.share_session) != null && p.contentView.findViewById<View>(R.id.share_timeline) != null)
    }
}
