/*
 * Drives a timed song-quiz battle screen with a prepare panel, where the player starts or cancels
 * matching, and an answer panel, where each question's song plays and both sides pick one of four
 * choices. Progress is held in the shared `status` field, which moves READY → MATCHING →
 * ANSWER_PREPARE → ANSWERING → REST and then back to a new question or to FINISH. Click handlers
 * and EventBus subscribers change it directly, while ScheduleTask's run() advances it when the
 * stored start timestamps have aged enough. Per-question flags (isMyAnswer, isOtherAnswer,
 * isRightAnswerShowed) and running point totals are shared by these paths, and restart() puts
 * every one of them back to its starting value.
 */
package com.syvavel.cgzq.view.activity

import android.animation.ValueAnimator
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.transition.Slide
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.privetra.microtalk.core.MicroTalk
import com.privetra.microtalk.glide.RoundConerFactory
import com.privetra.microtalk.scheduler.Scheduler
import com.privetra.microtalk.utils.LogUtils
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.github.lzyzsd.circleprogress.ArcProgress
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.databinding.ActivityPwsBinding
import com.syvavel.cgzq.event.MatchUserEvent
import com.syvavel.cgzq.event.PpsRandQuestionEvent
import com.syvavel.cgzq.event.PpsToastEvent
import com.syvavel.cgzq.event.RefreshUserEvent
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.RequestUserInfoResp
import com.syvavel.cgzq.http.service.UserService
import com.syvavel.cgzq.model.User
import com.syvavel.taskGuide.utils.GoldAnimateUtils as AnimateUtils
import com.syvavel.cgzq.utils.MathUtils
import com.syvavel.cgzq.utils.MediaUtils
import com.syvavel.cgzq.utils.OssUtils
import com.syvavel.cgzq.utils.SoundPlayUtils
import com.syvavel.cgzq.utils.ToastUtils
import com.syvavel.cgzq.utils.Tools
import com.syvavel.cgzq.view.custom.JumpingSpan
import com.syvavel.cgzq.view.dialog.PwsRuleDialog
import com.syvavel.cgzq.view.elastic.ElasticFrameLayout
import com.syvavel.cgzq.view.elastic.ElasticTextView
import com.syvavel.cgzq.viewmodel.PwsViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode

class PwsActivity : BaseActivity<ActivityPwsBinding>(), View.OnClickListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_pws
    }
    /**
     * Taken from the ViewModel bound in onCreate, so the layout binding and this activity share
     * one instance.
     */
    lateinit var vm: PwsViewModel
    var originLevelName = ""
    var originLevelRes = 0
    var vedioAd: TTRewardVideoAd? = null
    /**
     * Set by startMatch. The MATCHING branch of ScheduleTask measures matchTime from this value.
     */
    var startMathingTime = 0L
    /**
     * Set when a round enters REST. ScheduleTask waits 1500 ms from this value before loading the
     * next question or finishing.
     */
    var startRestTime = 0L
    /**
     * Set by loadedQuestion and cleared once ANSWER_PREPARE has lasted 4000 ms and answering
     * begins.
     */
    var startAnswerPrepareTime = 0L
    lateinit var self : User
    var shadowAnimator : ValueAnimator? = null
    /**
     * Matching wait in milliseconds, chosen in startMatch. When it runs out, ScheduleTask assigns
     * a robot opponent.
     */
    var matchTime = 0
    var otherUser : User? = null
    /**
     * True once the player has answered the current question, including the timeout answer of -1.
     * It blocks any second scoring, and loadedQuestion clears it.
     */
    var isMyAnswer = false

    /**
     * True once the opponent's answer for the current question is recorded. It keeps the ANSWERING
     * branch from answering for the opponent twice.
     */
    var isOtherAnswer = false

    /**
     * Becomes true only when requestUserInfo succeeds. After that, closing the reward ad does not
     * finish the activity.
     */
    var isRewarded = false

    /**
     * Gold amount from the last user-info response, shown on the confirm button text.
     */
    var reward = 0

    /**
     * Keeps showRightAnswer from rebuilding and re-animating the answer text more than once per
     * question.
     */
    var isRightAnswerShowed = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.lifecycleOwner = this
        // The ViewModel is stored under the activity's simple class name, so the same instance is
        // returned on every lookup with this key.
        binding.vm = ViewModelProvider(this, PwsViewModel.ViewModelFactory(application)).get(this.javaClass.simpleName, PwsViewModel::class.java)
        vm = binding.vm!!

        window.enterTransition = Slide(Gravity.RIGHT)
        window.returnTransition = Slide(Gravity.RIGHT)

        // The stored user must exist before this screen opens, because both `!!` assertions fail
        // on null.
        self = DbManager.INSTANCE!!.userInfo()!!

        this.initView()

        this.initSchedule()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.setWindowBlackStatusBarColor()
    }

    fun initView() {

        // Starts on the prepare panel only. The answer and match layouts stay hidden until a match
        // succeeds.
        binding.preapre.visibility = View.VISIBLE
        binding.preapre.alpha = 1f
        binding.answerLayout.visibility = View.GONE
        binding.matchLayout.visibility = View.GONE

        // When Config.showProduct is false, check_layout is hidden.
        if(!Config.showProduct) {
            binding.preapre.findViewById<LinearLayout>(R.id.check_layout).visibility = View.GONE
        }

        runShadownAnim()

        // The match timer stays invisible until startMatch fades it in.
        binding.preapre.findViewById<TextView>(R.id.match_time).alpha = 0f

        binding.preapre.findViewById<ElasticFrameLayout>(R.id.startBattle).setOnClickListener{
            SoundPlayUtils.play(3)
            startMatch()
        }
        binding.preapre.findViewById<ElasticTextView>(R.id.cancel_match).setOnClickListener {
            SoundPlayUtils.play(3)
            cancelMatch()
        }
        // Each choice view reports to onClick, which maps choose1..choose4 to indexes 0..3.
        binding.answerLayout.findViewById<View>(R.id.choose1).setOnClickListener(this)
        binding.answerLayout.findViewById<View>(R.id.choose2).setOnClickListener(this)
        binding.answerLayout.findViewById<View>(R.id.choose3).setOnClickListener(this)
        binding.answerLayout.findViewById<View>(R.id.choose4).setOnClickListener(this)

        // The list order must match onClick's index mapping, because myAnswer and showOtherAnswer
        // look up views by answer index. The list only grows here, so restart replaces it before
        // it calls initView again.
        chooseList.add(binding.answerLayout.findViewById(R.id.choose1))
        chooseList.add(binding.answerLayout.findViewById(R.id.choose2))
        chooseList.add(binding.answerLayout.findViewById(R.id.choose3))
        chooseList.add(binding.answerLayout.findViewById(R.id.choose4))

        val user = DbManager.INSTANCE!!.cacheUser!!

        // Shows current and maximum energy from the cached user. startMatch needs at least 10
        // energy.
        binding.preapre.findViewById<TextView>(R.id.tili).text = "体力值："+user.energy.toString()+"/"+user.max_energy.toString()

        binding.preapre.findViewById<TextView>(R.id.prepare_level_name).text = user.levelToStr()

        binding.preapre.findViewById<ImageView>(R.id.prepare_level_image).setImageResource(Tools.getDwResByLevel(user))

        binding.preapre.findViewById<TextView>(R.id.rule).paint.flags = Paint.UNDERLINE_TEXT_FLAG

        binding.preapre.findViewById<TextView>(R.id.rule).setOnClickListener {
            PwsRuleDialog(this).show()
        }

        // The looping CD animation is stopped by loadedQuestion while a song loads and started
        // again when playback begins.
        val cdIv  = binding.answerLayout.findViewById<LottieAnimationView>(R.id.cd_view)
        cdIv.imageAssetsFolder = "lottie/"
        cdIv.setAnimation("cd.json")
        cdIv.loop(true)
        cdIv.playAnimation()

    }

    lateinit var timer: Timer

    fun initSchedule() {
        // The task first runs after 50 ms and then every 50 ms on the Timer's own thread until
        // onDestroy cancels the timer.
        timer = Timer()
        timer.schedule(ScheduleTimerTask(this), 50, 50)
    }

    /**
     * Called from ScheduleTask once the player has answered and the opponent has not, after about
     * 8333 ms.
     */
    fun showRightAnswer() {
        if(isRightAnswerShowed) {
            return
        }

        isRightAnswerShowed = true

        var ts = SpannableString("正确答案：" + vm.question!!.toStrAnswer())
        val highlight = resources.getColor(R.color.white)
        // The prefix "正确答案：" is 5 characters long, so the span over 5..6 colours only the first
        // character of the answer text.
        ts.setSpan(ForegroundColorSpan(highlight), 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.answerLayout.findViewById<TextView>(R.id.right_answer).text = ts
        binding.answerLayout.findViewById<TextView>(R.id.right_answer).visibility = View.VISIBLE
        AnimateUtils.runScaleBounce(binding.answerLayout.findViewById<TextView>(R.id.right_answer), 300, 0.5f, 0.5f)
    }

    /**
     * POSTING mode runs this on the poster's thread. A null user cancels the match, but only while
     * status is still MATCHING.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun matchUser(event: MatchUserEvent){
        if(event.user != null) {
            otherUser = event.user
            event.user?.dealRobotAI()
            showMatchSuccess()
        }else{
            cancelMatch()
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun showToast(event: PpsToastEvent){
        ToastUtils.showToast(this, event.msg)
    }

    /**
     * Attaches one JumpingSpan to each character so the characters bounce in turn. The count comes
     * from the TextView's current text, not from sbb. For a 6-character text, delayMills = 1000 /
     * (6 × 2.4) = 69 ms between characters.
     */
    private fun buildWavingSpans(sbb: SpannableStringBuilder, tv: TextView): Array<JumpingSpan?> {
        val len = tv.text.length

        val spanDuration = 1000
        val speedFactor = 0.65f
        val delayMills = (spanDuration / (len * 2.4f)).toInt()
        val spans = arrayOfNulls<JumpingSpan>(len)
        for (i in 0 until len) {
            spans[i] = JumpingSpan(tv, spanDuration, i, delayMills, speedFactor)
            sbb.setSpan(spans[i], i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spans
    }
    /**
     * Delivered on the main thread after a PREPARE step or the first vm.randQuestion. It resets
     * the answer panel and starts the 4000 ms ANSWER_PREPARE countdown that ScheduleTask watches.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun loadedQuestion(event: PpsRandQuestionEvent){
        // The waving "正在加载歌曲" text stays visible until the song is ready. For local songs it is
        // hidden right away below.
        val sbb = SpannableStringBuilder("正在加载歌曲")
        buildWavingSpans(sbb, binding.answerLayout.findViewById(R.id.loading_music))
        binding.answerLayout.findViewById<TextView>(R.id.loading_music).text = sbb
        binding.answerLayout.findViewById<TextView>(R.id.loading_music).visibility = View.VISIBLE

        binding.answerLayout.findViewById<LottieAnimationView>(R.id.cd_view).cancelAnimation()

        val question = event.question
        LogUtils.d("startNextQuestion => $question")
        if(question != null){
            startAnswerPrepareTime = System.currentTimeMillis()
            status = Config.BATTLE_STATUS.ANSWER_PREPARE
            // Songs that need downloading are fetched through OssUtils with a
            // LoadedQuestionCallback. Songs that are already local start playing immediately.
            if(question.isNeedDownload) {
                OssUtils.download(question.title, LoadedQuestionCallback(this, question))
            }else{
                binding.answerLayout.findViewById<TextView>(R.id.loading_music).visibility = View.GONE
                binding.answerLayout.findViewById<LottieAnimationView>(R.id.cd_view).playAnimation()
                MediaUtils.playSong(this@PwsActivity, question.downloadPath)
            }

            // Clears last round's right/wrong backgrounds and both players' answer icons.
            for (it in chooseList) {
                it.setBackgroundResource(R.drawable.sjdt_item_background)
                it.findViewById<ImageView>(R.id.my_icon).setImageResource(0)
                it.findViewById<ImageView>(R.id.other_icon).setImageResource(0)
            }

            // From the second question onward, the previous question's text and choices fade out.
            // The ANSWER_PREPARE branch of ScheduleTask fades them back in.
            if (vm.question_index != 0) {
                AnimateUtils.runAlphaOut(binding.answerLayout.findViewById<TextView>(R.id.question_index), 300)
                AnimateUtils.runAlphaOut(binding.answerLayout.findViewById<TextView>(R.id.question_title), 300)
                var index = 0
                for (it in chooseList) {
                    AnimateUtils.runAlphaOut(chooseList[index++], 300)
                }
            }
            otherUser?.dealRobotAI()

            binding.answerLayout.findViewById<TextView>(R.id.right_answer).visibility = View.GONE
            // Reset so both sides can answer and showRightAnswer can display again for this
            // question.
            isMyAnswer = false
            isOtherAnswer = false
            isRightAnswerShowed = false

            // LoadedQuestionAction runs after 500 ms, once the 300 ms fade-outs above have
            // finished.
            Scheduler.delay(LoadedQuestionAction(this, question), 500)
        }
    }



    /**
     * Timed state machine, checked on each run(). Each branch acts only when its phase's timestamp
     * has aged past its limit and then moves status on. UI changes are sent through runOnUiThread.
     */
    internal class ScheduleTask(val activity: PwsActivity) : TimerTask() {
        override fun run() {
            if(activity.status == Config.BATTLE_STATUS.MATCHING){
                // Once matchTime has elapsed with no MatchUserEvent, a random robot from the
                // database becomes the opponent.
                if(System.currentTimeMillis() - activity.startMathingTime >= activity.matchTime.toLong()){
                    // Moving to RAND_USER stops this branch from assigning another robot on later
                    // ticks.
                    activity.status = Config.BATTLE_STATUS.RAND_USER
                    activity.otherUser = DbManager.INSTANCE!!.randRobot()
                    activity.otherUser?.dealRobotAI()
                    activity.runOnUiThread { activity.showMatchSuccess() }
                }
            } else if(activity.status == Config.BATTLE_STATUS.REST){
                // A round stays in REST for 1.5 s so both answers remain visible before the next
                // step.
                if(System.currentTimeMillis() - activity.startRestTime >= 1500L){
                    // The battle ends once question_index reaches 7. FINISH stops this branch from
                    // posting the result again; the player wins (0) only with more points.
                    if(activity.vm.question_index >= 7){
                        activity.status = Config.BATTLE_STATUS.FINISH
                        activity.showFinish(if (activity.myPointTotal > activity.otherPointTotal) 0 else 1)
                    }else{
                        activity.status = Config.BATTLE_STATUS.PREPARE
                        // PREPARE blocks this branch from firing again while the next question is
                        // requested through the event.
                        EventBus.getDefault().post(PpsRandQuestionEvent())
                    }

                }
            }else if(activity.status == Config.BATTLE_STATUS.ANSWER_PREPARE){
                // The song plays for 4 s before the answering clock starts. vm.startAnswer is
                // expected to set vm.startAnswerTime, which the ANSWERING branch measures.
                if(System.currentTimeMillis() - activity.startAnswerPrepareTime >= 4000L) {
                    activity.startAnswerPrepareTime = 0L
                    activity.status = Config.BATTLE_STATUS.ANSWERING
                    activity.vm.startAnswer()
                    activity.runOnUiThread {
                        activity.binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).suffixTextSize = 66f
                        activity.binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).suffixText = "秒"
                        AnimateUtils.runAlphaIn(activity.binding.answerLayout.findViewById(R.id.question_index), 300)
                        AnimateUtils.runAlphaIn(activity.binding.answerLayout.findViewById<TextView>(R.id.question_title), 300)
                        var i = 0
                        for (it in activity.chooseList) {
                            AnimateUtils.runAlphaIn(activity.chooseList[i++], 250)
                        }
                    }
                }
            }else if(activity.status == Config.BATTLE_STATUS.ANSWERING){
                // After 8 s, whichever side has not answered is answered for. The opponent gets
                // the right answer when MathUtils.probCut(0.5f) holds and MathUtils.rand(0,2)
                // otherwise. The player gets -1, which counts as wrong.
                if(System.currentTimeMillis() - activity.vm.startAnswerTime >= 8000L){
                    if(!activity.isOtherAnswer){
                        activity.otherAnswer(if (MathUtils.probCut(0.5f)) activity.vm.question!!.toIntAnswer() else MathUtils.rand(0,2))
                    }
                    if(!activity.isMyAnswer){
                        activity.myAnswer(-1)
                    }
                }else {
                    // robotAnswerTime is compared to the current time, so it acts as an absolute
                    // timestamp for the robot's answer. robotRightRate then decides how likely
                    // that answer is right.
                    if(!activity.isOtherAnswer && System.currentTimeMillis() >= activity.otherUser?.robotAnswerTime!!.toLong()){
                        activity.otherAnswer(if (MathUtils.probCut(activity.otherUser?.robotRightRate!!)) activity.vm.question!!.toIntAnswer() else MathUtils.rand(0,2))
                    }
                }
                // 50*1000/6 is 8333 ms under integer division. After that, the correct answer is
                // revealed if only the player has answered.
                if(System.currentTimeMillis() - activity.vm.startAnswerTime >= 50*1000/6){
                    if(activity.isMyAnswer && !activity.isOtherAnswer){
                        activity.runOnUiThread {
                            activity.showRightAnswer()
                        }
                    }
                }
                // Updates the clock during the 8 s window. For example, at 2500 ms the arc shows
                // 2500/80 = 31 and the text shows (8000−2500)/1000 = 5 seconds left.
                if(System.currentTimeMillis() - activity.vm.startAnswerTime < 8000L) {
                    activity.runOnUiThread {
                        val leftTime = System.currentTimeMillis() - activity.vm.startAnswerTime
                        activity.binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).progress = (leftTime / 80).toInt()
                        activity.binding.answerLayout.findViewById<TextView>(R.id.progress_text).text = ((8000 - leftTime) / 1000).toInt().toString()
                    }
                }
            }
        }
    }
    var chooseList : MutableList<View> = ArrayList()

    /**
     * Single battle phase shared by the UI thread and the timer thread. READY is the only phase in
     * which back navigation and startMatch work.
     */
    var status = Config.BATTLE_STATUS.READY

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During any phase except READY, the back key is consumed so a battle in progress
            // cannot be left this way.
            if(status != Config.BATTLE_STATUS.READY){
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Opponent's chosen index for the current question. showOtherAnswer uses it to mark a choice
     * view.
     */
    var otherAnswer = -1


     /**
      * Scoring, marking and vm.answer run once per question, guarded by isMyAnswer, and only while
      * ANSWERING; any other call does nothing. index -1 (no choice) counts wrong and marks nothing.
      */
     fun myAnswer(index : Int){
        if(!isMyAnswer && status == Config.BATTLE_STATUS.ANSWERING){
            // isRight returns 1 for a correct index. A null question gives 0, so no points are
            // scored.
            if((vm.question?.isRight(index)?:0) == 1){
                val currentTimeMillis = System.currentTimeMillis()
                // Points are the elapsed answering milliseconds multiplied by 125, capped at 10.
                // At 2000 ms, for example, 250000 is capped to 10.
                val gold = Math.min(10, ((currentTimeMillis - vm.startAnswerTime) * 125f).toInt())
                AnimateUtils.runTextNumber(binding.answerLayout.findViewById(R.id.my_number), myPointTotal, myPointTotal+ gold)
                myPointTotal += gold
            }
            if(index != vm.question!!.toIntAnswer()){
                vm.myWrongs++
                chooseList.getOrNull(index)?.setBackgroundResource(R.drawable.sjdt_item_wrong_background)
                chooseList.getOrNull(index)?.findViewById<ImageView>(R.id.my_icon)?.setImageResource(R.drawable.answer_wrong)
                SoundPlayUtils.play(Config.SOUND.ANSWER_WRONG)
            }else{
                vm.myRights++
                chooseList[index].setBackgroundResource(R.drawable.sjdt_item_right_background)
                chooseList[index].findViewById<ImageView>(R.id.my_icon).setImageResource(R.drawable.answer_right)
                SoundPlayUtils.play(Config.SOUND.ANSWER_RIGHT)
            }
            isMyAnswer = true
        } else {
            return
        }

        // Only reached after a first answer during ANSWERING, because every other call returns
        // inside the else branch.
        vm.answer(vm.question!!, DbManager.INSTANCE!!.userId!!, index)

        LogUtils.d("aaaa => $isOtherAnswer,"+(System.currentTimeMillis() - vm.startAnswerTime))
        // Whichever side answers second, within 8 s, schedules the move to REST after 1.5 s.
        // otherAnswer holds the mirror of this check.
        if (isOtherAnswer && (System.currentTimeMillis() - vm.startAnswerTime) / 1000f < 8) {
            Scheduler.delay( {
                binding.answerLayout.findViewById<TextView>(R.id.progress_text).text = "0"
                binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).progress = 0
                status = Config.BATTLE_STATUS.REST
                showOtherAnswer()
                startRestTime = System.currentTimeMillis()
            }, 1500L)
        }
    }

    /**
     * Records the opponent's answer and points. Unlike myAnswer, it does not check status or an
     * earlier answer. Its callers in ScheduleTask guard it with isOtherAnswer.
     */
    fun otherAnswer(index : Int){
        isOtherAnswer = true
        otherAnswer = index

        if((vm.question?.isRight(otherAnswer)?:0) == 1){
            otherAnswer = index
            val currentTimeMillis = System.currentTimeMillis()
            // Uses the same capped time-based scoring as the player. otherPoint keeps this round's
            // value so showOtherAnswer can animate the total from before to after.
            otherPoint = Math.min(10, ((currentTimeMillis - vm.startAnswerTime) * 125f).toInt())
            otherPointTotal += otherPoint
        }else{
            otherPoint = 0
        }

        if (isMyAnswer && (System.currentTimeMillis() - vm.startAnswerTime) / 1000f < 8) {
            Scheduler.delay( {
                binding.answerLayout.findViewById<TextView>(R.id.progress_text).text = "0"
                binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).progress = 0
                status = Config.BATTLE_STATUS.REST
                showOtherAnswer()
                startRestTime = System.currentTimeMillis()
            }, 1500L)
        }
    }

    var myPointTotal = 0
    var otherPointTotal = 0
    var otherPoint = 0
    /**
     * Called when a round enters REST. It marks the opponent's chosen view green or red and
     * animates their score only when the answer is right.
     */
    fun showOtherAnswer(){
        val right = vm.question!!.toIntAnswer() == otherAnswer

        if (right) {

            chooseList[otherAnswer].setBackgroundResource(R.drawable.sjdt_item_right_background)
            chooseList[otherAnswer].findViewById<ImageView>(R.id.other_icon).setImageResource(R.drawable.answer_right)
            // otherPointTotal already includes this round's points
            AnimateUtils.runTextNumber(binding.answerLayout.findViewById<TextView>(R.id.other_number), otherPointTotal-otherPoint, otherPointTotal)
        } else {
            chooseList[otherAnswer].setBackgroundResource(R.drawable.sjdt_item_wrong_background)
            chooseList[otherAnswer].findViewById<ImageView>(R.id.other_icon).setImageResource(R.drawable.answer_wrong)

        }
    }

    /**
     * Pulses the time_shadow text while idle by growing it from 1× to 2× and fading it from alpha
     * 1 to 0 over 3 s, repeating forever. One animator is reused, and old update listeners are
     * removed first so repeated calls from cancelMatch and restart do not stack listeners.
     */
    private fun runShadownAnim(){

        if(shadowAnimator == null){
            shadowAnimator = ValueAnimator.ofFloat(1f,2f)
        }
        binding.preapre.findViewById<TextView>(R.id.time_shadow).visibility = View.VISIBLE
        shadowAnimator!!.apply {
            duration = 3000L
            removeAllUpdateListeners()
            addUpdateListener { animation ->
                val v: Float = animation.animatedValue as Float
                binding.preapre.findViewById<TextView>(R.id.time_shadow).alpha = 2-v
                binding.preapre.findViewById<TextView>(R.id.time_shadow).scaleX = v
                binding.preapre.findViewById<TextView>(R.id.time_shadow).scaleY = v
            }
            repeatCount = ValueAnimator.INFINITE
        }.start()
    }



    /**
     * Cancelling the timer stops the scheduled ticks. The posted RefreshUserEvent lets other
     * screens reload the user after the battle.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        shadowAnimator?.cancel()
        MediaUtils.stop()
        EventBus.getDefault().post(RefreshUserEvent())
    }

    fun startMatch(){
        // Ignored outside READY. With less than 10 energy, it shows a toast and leaves status
        // unchanged.
        if(status != Config.BATTLE_STATUS.READY) return
        val user = DbManager.INSTANCE!!.cacheUser

        if(user!!.energy < 10){
            ToastUtils.showToast(this, "体力不足啦")
            return
        }
        // The player's level name and icon are saved before the battle into originLevelName and
        // originLevelRes.
        originLevelName = self.levelToStr()

        originLevelRes = Tools.getDwResByLevel(self)
        // Setting startMathingTime before switching to MATCHING means the first timer tick in that
        // phase measures from this moment.
        startMathingTime = System.currentTimeMillis()
        status = Config.BATTLE_STATUS.MATCHING
        val lottieAnimationView = binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim)
        lottieAnimationView.visibility = View.VISIBLE
        binding.preapre.findViewById<TextView>(R.id.time_shadow).visibility = View.GONE
        binding.preapre.findViewById<TextView>(R.id.match_text).text = "正在匹配"
        AnimateUtils.runAlphaIn(binding.preapre.findViewById<TextView>(R.id.match_time), 500)
        matchTime = MathUtils.randRange(1000,1000)

        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).apply {
            setAnimation("match_loading4.json")
            speed = 0.5f
            loop(true)
            playAnimation()
        }

        AnimateUtils.runAlphaIn(binding.preapre.findViewById<ElasticTextView>(R.id.cancel_match), 1000)
    }

    /**
     * The prepare panel fades out over 200 ms, and ShowMatchSuccessAction runs at 300 ms, after
     * the fade has finished.
     */
    fun showMatchSuccess(){
        AnimateUtils.runAlphaOut(binding.preapre, 200)
        Scheduler.delay(ShowMatchSuccessAction(this), 300)
    }

    /**
     * Opens the answer panel. The question text and all four choices start at alpha 0 so the
     * ANSWER_PREPARE branch can fade them in. Both players' names and avatars are filled in, and
     * vm.randQuestion is expected to lead to a PpsRandQuestionEvent.
     */
    fun showSendPrepare(){
        binding.matchLayout.visibility = View.GONE
        binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress).suffixText = ""

        binding.answerLayout.findViewById<TextView>(R.id.question_index).alpha = 0f
        binding.answerLayout.findViewById<TextView>(R.id.question_title).alpha = 0f
        binding.answerLayout.findViewById<View>(R.id.choose1).alpha = 0f
        binding.answerLayout.findViewById<View>(R.id.choose2).alpha = 0f
        binding.answerLayout.findViewById<View>(R.id.choose3).alpha = 0f
        binding.answerLayout.findViewById<View>(R.id.choose4).alpha = 0f

        binding.answerLayout.visibility = View.VISIBLE

        binding.answerLayout.findViewById<TextView>(R.id.answer_my_name).text = self.user_name

        if(TextUtils.isEmpty(self.head_img)){
            // With no avatar URL, sex 0 gets the default man picture and any other value gets the
            // default woman picture. The opponent's avatar below uses the same rule.
            if(self.sex == 0) {
                Glide.with(this)
                        .load(R.drawable.default_man)
                        .apply(RoundConerFactory.getRoundOptions(binding.root.context))
                        .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_my_head_img))
            }else{
                Glide.with(this)
                        .load(R.drawable.default_woman)
                        .apply(RoundConerFactory.getRoundOptions(binding.root.context))
                        .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_my_head_img))
            }
        }else {
            Glide.with(this).load(self.head_img)
                    .apply(RoundConerFactory.getRoundOptions(this))
                    .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_my_head_img))
        }

        binding.answerLayout.findViewById<TextView>(R.id.answer_other_name).text = otherUser?.user_name

        if(TextUtils.isEmpty(otherUser?.head_img)){
            if(otherUser?.sex == 0) {
                Glide.with(this)
                        .load(R.drawable.default_man)
                        .apply(RoundConerFactory.getRoundOptions(this))
                        .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_other_head_img))
            }else{
                Glide.with(this)
                        .load(R.drawable.default_woman)
                        .apply(RoundConerFactory.getRoundOptions(this))
                        .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_other_head_img))
            }
        }else {
            Glide.with(this).load(otherUser?.head_img)
                    .apply(RoundConerFactory.getRoundOptions(this))
                    .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_other_head_img))
        }

        vm.randQuestion()
    }

    /**
     * A result of 0 means the player won, and the server receives 1 for a win and 0 otherwise. The
     * result screen opens only on Config.RESP.OK. Any other status shows a network toast and the
     * screen stays on FINISH.
     */
    fun showFinish(result: Int) {
        MediaUtils.stop()
        vm.postResult((if (result == 0) 1 else 0), otherUser!!.user_id,{ _, status ->

            if(status == Config.RESP.OK) {
                GotoResultAction(this,result).run()
            }else{
                ToastUtils.showToast(this, "网络无法连接")
            }
        })
    }

    /**
     * Only works during MATCHING, so a late cancel after a match has been assigned does nothing.
     * It returns the prepare panel to its idle look and to READY.
     */
    fun cancelMatch(){
        if(status != Config.BATTLE_STATUS.MATCHING)return
        AnimateUtils.runAlphaOut(binding.preapre.findViewById(R.id.match_time), 500)
        binding.preapre.findViewById<ElasticTextView>(R.id.cancel_match).alpha  = 0f
        runShadownAnim()
        status = Config.BATTLE_STATUS.READY
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).cancelAnimation()
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).clearAnimation()
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).visibility = View.GONE
        binding.preapre.findViewById<TextView>(R.id.match_text).text = "开始匹配"
    }

    override fun onClick(v: View?) {
        if(v == binding.answerLayout.findViewById<View>(R.id.choose1)){
            myAnswer(0)
        }else if(v == binding.answerLayout.findViewById<View>(R.id.choose2)){
            myAnswer(1)
        }else if(v == binding.answerLayout.findViewById<View>(R.id.choose3)){
            myAnswer(2)
        }else if(v == binding.answerLayout.findViewById<View>(R.id.choose4)){
            myAnswer(3)
        }
    }

    /**
     * Loads one vertical reward video. mediaExtra carries isWin=1 when result is 0. The progress
     * indicator shown here is removed on load error or when the ad closes.
     */
    fun showRewardVedio(result: Int){
        MicroTalk.showProgress(this)
        TTAdSdk.getAdManager().createAdNative(this).loadRewardVideoAd(
                AdSlot.Builder()
                        .setCodeId(Config.TTA.CHECK_REWARD) // 奖励视频
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(1080, 1920)
                        .setUserID(DbManager.INSTANCE!!.userId)//用户id
                        .setMediaExtra("isWin=" + if(result == 0) 1 else 0) //附加参数
                        .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                        .build(), object : TTAdNative.RewardVideoAdListener {

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                    ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {}
                        override fun onAdVideoBarClick() {}

                        override fun onAdClose() {
                            MicroTalk.removeProgress()
                            // Closing the ad finishes the activity unless requestUserInfo has
                            // already succeeded and set isRewarded.
                            if(!isRewarded) {
                                this@PwsActivity.finish()
                            }
                        }

                        override fun onVideoComplete() {
                            // A completed video triggers a user-info fetch, which applies the
                            // granted reward.
                            requestUserInfo()
                        }

                        override fun onVideoError() {}

                        override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String, errorCode: Int, errorMsg: String) {}

                        override fun onSkippedVideo() {}
                    })
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        override fun onIdle() {

                        }

                        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {}

                        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {}

                        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {}

                        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {}

                        override fun onInstalled(fileName: String, appName: String) {}
                    })
                    vedioAd = ad


                    // The ad is shown straight after loading, and the field reference is then
                    // dropped.
                    vedioAd!!.showRewardVideoAd(this@PwsActivity)
                    vedioAd = null
                }

                override fun onError(code: Int, message: String) {
                    ToastUtils.showToast(this@PwsActivity, "广告走丢了，请稍后重试")
                    MicroTalk.removeProgress()
                }

                override fun onRewardVideoCached() {}
            })

    }

    /**
     * Fetches the user on an IO thread and handles the result on the main thread. The parsed user
     * is stored, other screens are told to refresh, and the finish buttons are changed to offer
     * another round that shows last_reward. Errors go to RequestUserInfoErrorHandler.
     */
    fun requestUserInfo(){
        RetrofitManager.instance.create(UserService::class.java)
            .requestUserInfo(DbManager.INSTANCE?.dbUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->
                val resp = JSONObject.parseObject(it, RequestUserInfoResp::class.java)
                DbManager.INSTANCE
                    ?.insertUser(resp.data)


                EventBus.getDefault().post(RefreshUserEvent())

                isRewarded = true

                reward = resp.data.last_reward.toInt()

                binding.answerLayout.findViewById<TextView>(R.id.confirm).text = "获得$reward" + "金币,再来一局"
                binding.answerLayout.findViewById<TextView>(R.id.cancel).text = "休息一会"

                ToastUtils.showToast(this, R.drawable.big_gold, "本次获得：" + resp.data.last_reward + "金币")

            }, RequestUserInfoErrorHandler)
    }

    /**
     * Resets the ViewModel counters and every battle field to their starting values, then rebuilds
     * the prepare panel so a new match can begin without recreating the activity.
     */
    override fun restart(){
        vm.myWrongs = 0
        vm.myRights = 0
        vm.otherNumber = 0
        vm.myNumber = 0

        vm.question = null
        vm.startAnswerTime = 0L
        vm.question_index = 0

        status = Config.BATTLE_STATUS.READY
        startMathingTime = 0L
        startRestTime = 0L
        startAnswerPrepareTime = 0L
        // Stopped and cleared so runShadownAnim builds a new animator.
        shadowAnimator?.cancel()
        shadowAnimator  =null
        matchTime = 0
        otherUser =null
        isMyAnswer = false
        isOtherAnswer = false
        isRightAnswerShowed = false
        otherAnswer = -1
        myPointTotal = 0
        otherPointTotal = 0
        otherPoint = 0
        isRewarded = false

        reward = 0

        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).visibility = View.GONE

        binding.preapre.findViewById<ElasticTextView>(R.id.cancel_match).alpha = 0f
        runShadownAnim()
        status = Config.BATTLE_STATUS.READY
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).cancelAnimation()
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).clearAnimation()
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).visibility = View.GONE
        binding.preapre.findViewById<TextView>(R.id.match_text).text = "开始匹配"
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<TextView>(R.id.confirm).text = "领取奖励"
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<TextView>(R.id.cancel).text = "忍痛放弃"

        binding.answerLayout.findViewById<LinearLayout>(R.id.answering_layout).visibility = View.VISIBLE

        // A fresh list is needed because initView adds the four choice views again. Keeping the
        // old list would give eight entries with stale indexes.
        chooseList= mutableListOf()

        initView()
    }
}
