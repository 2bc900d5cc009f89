/*
 * Runs a two-player music quiz battle screen with three panels: a prepare panel for starting or
 * cancelling matching, an answer panel that plays a song for each question and shows both players'
 * picks and scores, and a finish panel with the win/lose result and a reward step. The `status`
 * field drives the flow: startMatch moves READY to MATCHING, a MatchUserEvent leads to
 * showMatchSuccess, a loaded question sets ANSWER_PREPARE, taps count only in ANSWERING, and a
 * round goes to REST once both sides have answered. EventBus subscribers deliver the matched
 * opponent, toasts and questions. A Timer created in onCreate runs PpsInitScheduleTask with this
 * activity every 50 ms. restart puts every round field back to its declared value and rebuilds the
 * prepare panel through initView.
 */
package com.syvavel.cgzq.view.activity

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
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
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.github.lzyzsd.circleprogress.ArcProgress
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.config.Config.BATTLE_STATUS
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.databinding.ActivityPpsBinding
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
import com.syvavel.cgzq.view.custom.JumpingSpan
import com.syvavel.cgzq.view.dialog.PpsRuleDialog
import com.syvavel.cgzq.view.elastic.ElasticFrameLayout
import com.syvavel.cgzq.view.elastic.ElasticTextView
import com.syvavel.cgzq.viewmodel.PpsViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Timer

import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * requestUserInfo calls subscribe without keeping the returned Disposable, and this annotation
 * silences the lint check for that ignored result.
 */
@SuppressLint("CheckResult")
class PpsActivity : BaseActivity<ActivityPpsBinding>(), View.OnClickListener {
    /**
     * Taken from the binding in onCreate. It holds the current question, the question index, the
     * answer start time and the right/wrong counters that the answer and finish logic read.
     */
    lateinit var vm: PpsViewModel
    /**
     * The local user, loaded once in onCreate; showSendPrepare reads it for the player's own name
     * and avatar. The `!!` makes creation throw if the database has no user.
     */
    lateinit var self: User
    /**
     * Created in initSchedule and cancelled only in onDestroy; restart does not recreate it, so
     * the same timer keeps running across rounds.
     */
    lateinit var timer: Timer
    var status: Int = BATTLE_STATUS.READY
    /**
     * Each timestamp is set when its phase begins: matching in startMatch, rest in the delayed
     * REST switch, answer preparation in loadedQuestion. restart sets them back to 0.
     */
    var startMathingTime: Long = 0
    var startRestTime: Long = 0
    var startAnswerPrepareTime: Long = 0
    /**
     * Reused across calls to runShadownAnim; restart sets it to null so the next call builds a new
     * animator.
     */
    var shadowAnimator: ValueAnimator? = null
    var matchTime = 0
    var otherUser: User? = null
    /**
     * myAnswer checks both flags to decide whether it was the second side to answer and must
     * schedule the REST switch.
     */
    var isMyAnswer: Boolean = false
    var isOtherAnswer: Boolean = false
    var isRightAnswerShowed = false
    /**
     * The opponent's picked option, 0..3, or -1 before otherAnswer is called. showOtherAnswer uses
     * it to index chooseList, so it must hold a valid index by then.
     */
    var otherAnswer = -1
    /**
     * The four option views in choose1..choose4 order, so a list index equals the answer index
     * that onClick passes to myAnswer.
     */
    var chooseList: MutableList<View> = mutableListOf()
    /**
     * Points the opponent earned on the latest question, 0 when wrong; showOtherAnswer animates
     * from total minus this value up to the total.
     */
    var otherPoint = 0
    var myPointTotal = 0
    var otherPointTotal = 0
    /**
     * Set by requestUserInfo after a reward is granted, so the next confirm tap restarts instead
     * of showing another ad.
     */
    var isRewarded = false
    var reward = 0
    var vedioAd: TTRewardVideoAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.lifecycleOwner = this
        // The view model is fetched under the class's simple name as key, using a factory that
        // receives the application.
        binding.vm = ViewModelProvider(
            this,
            PpsViewModel.ViewModelFactory(this.application)
        ).get(
            this.javaClass.simpleName,
            PpsViewModel::class.java
        )
        vm = binding.vm!!
        // The screen slides in from the right and slides back out to the right.
        window.enterTransition = Slide(Gravity.RIGHT)
        window.returnTransition = Slide(Gravity.RIGHT)

        self = DbManager.INSTANCE!!.userInfo()!!
        // Views, listeners and chooseList are set up before the 50 ms timer starts.
        initView()
        initSchedule()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setWindowBlackStatusBarColor()
    }



    /**
     * Puts the prepare panel on screen with the answer and match panels gone. It runs from
     * onCreate and again from restart, which empties chooseList first so the four options are not
     * added twice.
     */
    @SuppressLint("SetTextI18n")
    fun initView() {
        binding.preapre.visibility = View.VISIBLE
        binding.preapre.alpha = 1f
        binding.answerLayout.visibility = View.GONE
        binding.matchLayout.visibility = View.GONE

        // With Config.showProduct off, the energy row is hidden.
        if (!Config.showProduct){
            binding.preapre.findViewById<LinearLayout>(R.id.tili_layout).visibility = View.GONE
        }

        runShadownAnim()

        // The match timer text stays invisible until startMatch fades it in.
        binding.preapre.findViewById<TextView>(R.id.match_time).alpha = 0f

        binding.preapre.findViewById<ElasticFrameLayout>(R.id.startBattle).setOnClickListener {
            SoundPlayUtils.play(3)
            startMatch()
        }
        binding.preapre.findViewById<ElasticTextView>(R.id.cancel_match).setOnClickListener {
            SoundPlayUtils.play(3)
            cancelMatch()
        }
        // The same four views get the activity as click listener and are then added to chooseList
        // in the same order.
        binding.answerLayout.findViewById<View>(R.id.choose1).setOnClickListener(this)
        binding.answerLayout.findViewById<View>(R.id.choose2).setOnClickListener(this)
        binding.answerLayout.findViewById<View>(R.id.choose3).setOnClickListener(this)
        binding.answerLayout.findViewById<View>(R.id.choose4).setOnClickListener(this)
        chooseList.add(binding.answerLayout.findViewById<View>(R.id.choose1))
        chooseList.add(binding.answerLayout.findViewById<View>(R.id.choose2))
        chooseList.add(binding.answerLayout.findViewById<View>(R.id.choose3))
        chooseList.add(binding.answerLayout.findViewById<View>(R.id.choose4))

        // Shows energy as "体力值：energy/max_energy", for example "体力值：30/100". The cached user must
        // be present, or the `!!` throws.
        val user = DbManager.INSTANCE!!.cacheUser!!
        binding.preapre.findViewById<TextView>(R.id.tili).text =
            "体力值：" + user.energy + "/" + user.max_energy
        binding.preapre.findViewById<TextView>(R.id.cur_gold).text = "金币：" + user.balance + ""
        // The coin animation loops at 0.8 speed and is drawn at 1.5 times its size.
        val gold_anim = binding.preapre.findViewById<LottieAnimationView>(R.id.gold_anim)
        gold_anim.imageAssetsFolder = "lottie/"
        gold_anim.setAnimation("gold.json")
        gold_anim.speed = 0.8f
        gold_anim.scaleX = 1.5f
        gold_anim.scaleY = 1.5f
        gold_anim.loop(true)
        gold_anim.playAnimation()

        // The disc animation loops here; loadedQuestion stops it while a song loads and starts it
        // again when playback begins.
        val cd_view = binding.answerLayout.findViewById<LottieAnimationView>(R.id.cd_view)
        cd_view.imageAssetsFolder = "lottie/"
        cd_view.setAnimation("cd.json")
        cd_view.loop(true)
        cd_view.playAnimation()

        val rule_btn =  binding.preapre.findViewById<TextView>(R.id.rule)
        rule_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // Tapping the underlined rule text opens a new PpsRuleDialog each time.
        binding.preapre.findViewById<TextView>(R.id.rule).setOnClickListener {
            var d = PpsRuleDialog(this)
            d.show()
        }
    }

    /**
     * The Timer runs PpsInitScheduleTask on its own background thread, first after 50 ms and then
     * every 50 ms.
     */
    fun initSchedule() {
        timer = Timer()
        timer.schedule(PpsInitScheduleTask(this), 50, 50)
    }

    /**
     * Reveals the correct answer at most once per question; loadedQuestion clears
     * isRightAnswerShowed for the next one. It needs vm.question to be non-null.
     */
    fun showRightAnswer() {
        if (!isRightAnswerShowed) {
            isRightAnswerShowed = true
            val str = "正确答案：" + vm.question!!.toStrAnswer()
            val spannableStr = SpannableString(str)
            val whiteSpan = ForegroundColorSpan(this.resources.getColor(R.color.white))
            // The prefix "正确答案：" is five characters, so the range 5..6 colours white only the
            // first character of the answer text.
            spannableStr.setSpan(whiteSpan, 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.answerLayout.findViewById<TextView>(R.id.right_answer).text = spannableStr
            binding.answerLayout.findViewById<TextView>(R.id.right_answer).visibility = View.VISIBLE
            AnimateUtils.runScaleBounce(
                binding.answerLayout.findViewById<TextView>(R.id.right_answer), 300, 0.5f, 0.5f
            )
        }
    }

    /**
     * POSTING runs the handler on whichever thread posted the event. A non-null user becomes the
     * opponent and leads to the match-success transition. A null user calls cancelMatch, which
     * does nothing unless status is still MATCHING.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public fun matchUser(e: MatchUserEvent) {
        LogUtils.d("MatchUserEvent success => " + e.user)
        if (e.user != null) {
            otherUser = e.user
            otherUser?.dealRobotAI()
            showMatchSuccess()
        } else {
            cancelMatch()
        }
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public fun showToast(e: PpsToastEvent) {
        ToastUtils.showToast(this, e.msg)
    }


    /**
     * Every event shows the jumping "正在加载歌曲" label and stops the disc. Only a non-null question
     * changes status, plays or downloads the song, resets the options and schedules the question
     * display; a null question leaves the label showing and status unchanged.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public fun loadedQuestion(e: PpsRandQuestionEvent) {
        val q = e.question

        //播放加载动画
        var sb = SpannableStringBuilder("正在加载歌曲");
        // The spans are applied to sb, but their count comes from tv.length(), which is read
        // before sb is assigned to the label.
        buildWavingSpans(
            sb, binding.answerLayout.findViewById<TextView>(R.id.loading_music)
        )
        binding.answerLayout.findViewById<TextView>(R.id.loading_music).text = sb
        binding.answerLayout.findViewById<TextView>(R.id.loading_music).visibility = View.VISIBLE
        // 停止播放光盘动画
        binding.answerLayout.findViewById<LottieAnimationView>(R.id.cd_view).cancelAnimation()

        if (e.question != null) {
            startAnswerPrepareTime = System.currentTimeMillis()
            status = BATTLE_STATUS.ANSWER_PREPARE
            //歌曲下载
            if (q!!.isNeedDownload) {
                // A song that needs downloading is fetched by title through OssUtils, and
                // PpsLoadedQuestionCallback receives the activity and the question. Otherwise the
                // local downloadPath plays at once.
                OssUtils.download(q.title, PpsLoadedQuestionCallback(this, q))
            }
            else {
                binding.answerLayout.findViewById<TextView>(R.id.loading_music).visibility =
                    View.GONE
                //播放光盘动画
                binding.answerLayout.findViewById<LottieAnimationView>(R.id.cd_view)
                    .playAnimation()
                MediaUtils.playSong(this, q.downloadPath)

            }

            //准备答案动画

            for (v in chooseList) {
                // Every option goes back to the neutral background, and both pick icons are
                // cleared; resource 0 removes the image.
                v.setBackgroundResource(R.drawable.sjdt_item_background)
                v.findViewById<ImageView>(R.id.my_icon).setImageResource(0)
                v.findViewById<ImageView>(R.id.other_icon).setImageResource(0)
            }
            // Index 0 is the first question. showSendPrepare has already set those views to alpha
            // 0, so there is nothing to fade out.
            if (vm.question_index != 0) {
                AnimateUtils.runAlphaOut(
                    binding.answerLayout.findViewById<TextView>(R.id.question_index), 300
                );
                AnimateUtils.runAlphaOut(
                    binding.answerLayout.findViewById<TextView>(R.id.question_title), 300
                )
                for (i in chooseList.indices) {
                    AnimateUtils.runAlphaOut(
                        chooseList[i], 300
                    )
                }
            }

            binding.answerLayout.findViewById<TextView>(R.id.right_answer).visibility = View.GONE
            isRightAnswerShowed = false


            // The 500 ms delay lets the 300 ms fade-outs finish before PpsQuestionDisplay shows
            // the new question.
            Scheduler.delay(PpsQuestionDisplay(this, q), 500)
        }
    }

    /**
     * Back is swallowed in every status except READY. During matching, a battle or the finish
     * panel it does nothing until restart sets READY again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (status != BATTLE_STATUS.READY) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun myAnswer(index: Int) {
        // Only the first tap counts, and only while status is ANSWERING; any other tap sends
        // nothing.
        if (!isMyAnswer && status == BATTLE_STATUS.ANSWERING) {
            // Score is min(10, elapsed ms × 1.125) truncated. For example, 4 ms gives 4.5, which
            // becomes 4, and 8 ms gives 9. Any elapsed time of 9 ms or more gives 10 (9 × 1.125 =
            // 10.125).
            if (vm.question != null && vm.question!!.isRight(index) == 1) {
                val score = min(
                    10, ((System.currentTimeMillis() - vm.startAnswerTime) * 1.125f).toInt()
                )
                AnimateUtils.runTextNumber(
                    binding.answerLayout.findViewById<TextView>(R.id.my_number),
                    myPointTotal,
                    myPointTotal + score
                )
                myPointTotal += score
            }
            // The score above uses isRight, but the colouring here compares the tapped index with
            // toIntAnswer.
            if (index != vm.question!!.toIntAnswer()) {
                vm.myWrongs++
                chooseList[index].setBackgroundResource(R.drawable.sjdt_item_wrong_background)
                chooseList[index].findViewById<ImageView>(R.id.my_icon).setImageResource(R.drawable.answer_wrong)
                SoundPlayUtils.play(Config.SOUND.ANSWER_WRONG)
            } else {
                vm.myRights++
                chooseList[index].setBackgroundResource(R.drawable.sjdt_item_right_background)
                chooseList[index].findViewById<ImageView>(R.id.my_icon).setImageResource(R.drawable.answer_right)
                SoundPlayUtils.play(Config.SOUND.ANSWER_RIGHT)
            }
            isMyAnswer = true
        } else {
            return
        }

        // The pick is sent through vm.answer with the stored user id; only a first tap made during
        // ANSWERING reaches this point.
        val userId = DbManager.INSTANCE!!.userId!!
        vm.answer(vm.question!!, userId, index)
        LogUtils.d("aaaa => " + isOtherAnswer + "," + (System.currentTimeMillis() - vm.startAnswerTime))
        // When the opponent has already answered and fewer than 8 s have passed (for example 3.2
        // s), the REST switch is scheduled 1500 ms later. At 8.5 s nothing is scheduled here.
        // otherAnswer holds the mirror check, so whichever side answers second triggers the
        // switch.
        if (isOtherAnswer && (System.currentTimeMillis() - vm.startAnswerTime) / 1000f < 8) {
            Scheduler.delay({
                binding.answerLayout.findViewById<TextView>(R.id.progress_text).text = "0"
                binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress)
                    .progress = 0
                status = BATTLE_STATUS.REST
                showOtherAnswer()
                startRestTime = System.currentTimeMillis()
            }, 1500)
        }
    }


    /**
     * Records the opponent's pick and, when it is right, adds the same time-based score as
     * myAnswer (at most 10) to otherPointTotal.
     */
    fun otherAnswer(index: Int) {
        otherAnswer = index
        if (vm.question != null && vm.question!!.isRight(index) == 1) {
            otherAnswer = index
            val score = min(
                10, ((System.currentTimeMillis() - vm.startAnswerTime) * 1.125f).toInt()
            )
            otherPointTotal += score
            otherPoint = score
        } else {
            otherPoint = 0
        }

        // Mirrors the check in myAnswer: if the player has already answered within 8 s, the
        // progress ring is reset, the status becomes REST and the opponent's pick is revealed
        // after 1500 ms.
        if (isMyAnswer && (System.currentTimeMillis() - vm.startAnswerTime) / 1000f < 8) {
            Scheduler.delay({
                binding.answerLayout.findViewById<TextView>(R.id.progress_text).text = "0"
                binding.answerLayout.findViewById<ArcProgress>(R.id.answer_progress)
                    .progress = 0
                status = BATTLE_STATUS.REST
                showOtherAnswer()
                startRestTime = System.currentTimeMillis()
            }, 1500)
        }
    }

    /**
     * Marks the opponent's option as right or wrong. Only a right pick animates the opponent's
     * total, because a wrong pick left otherPoint at 0. With otherAnswer still -1, the chooseList
     * lookup throws.
     */
    fun showOtherAnswer() {

        val rightIndex = vm.question!!.toIntAnswer()
        if (otherAnswer != rightIndex) {
            chooseList[otherAnswer].setBackgroundResource(R.drawable.sjdt_item_wrong_background)
            chooseList[otherAnswer].findViewById<ImageView>(R.id.other_icon).setImageResource(R.drawable.answer_wrong)
        } else {
            chooseList[otherAnswer].setBackgroundResource(R.drawable.sjdt_item_right_background)
            chooseList[otherAnswer].findViewById<ImageView>(R.id.other_icon).setImageResource(R.drawable.answer_right)
            // otherPointTotal already includes this round's points
            AnimateUtils.runTextNumber(
                binding.answerLayout.findViewById<TextView>(R.id.other_number),
                otherPointTotal - otherPoint,
                otherPointTotal
            )
        }
    }

    /**
     * Pulses the shadow text endlessly: the value runs from 1 to 2 over 3000 ms, scale follows it
     * and alpha is 2 minus it. At 1.5 the text is drawn 1.5 times larger at alpha 0.5.
     */
    private fun runShadownAnim() {
        if (shadowAnimator == null) {
            shadowAnimator = ValueAnimator.ofFloat(1f, 2f)
        }
        binding.preapre.findViewById<TextView>(R.id.time_shadow).visibility = View.VISIBLE
        shadowAnimator!!.duration = 3000
        // Old listeners are removed first because the animator is reused, so repeated calls from
        // initView and cancelMatch do not stack update listeners.
        shadowAnimator!!.removeAllUpdateListeners()
        shadowAnimator!!.addUpdateListener { animation ->
            val sca = animation.animatedValue as Float
            binding.preapre.findViewById<TextView>(R.id.time_shadow).alpha = 2 - sca
            binding.preapre.findViewById<TextView>(R.id.time_shadow).scaleX = sca
            binding.preapre.findViewById<TextView>(R.id.time_shadow).scaleY = sca
        }
        shadowAnimator!!.repeatCount = ValueAnimator.INFINITE
        shadowAnimator!!.start()
    }

    /**
     * Stops the timer, the shadow pulse and both kinds of media playback. It then posts
     * RefreshUserEvent so other subscribers can reload the user.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        shadowAnimator?.cancel()
        MediaUtils.stopSong()
        MediaUtils.stop()
        EventBus.getDefault().post(RefreshUserEvent())
    }

    /**
     * Matching starts only from READY and only with at least 10 energy; with 9, a toast appears
     * and status stays READY.
     */
    fun startMatch() {
        if(status != BATTLE_STATUS.READY){
            return
        }
        val user = DbManager.INSTANCE!!.cacheUser!!
        if(user.energy < 10){
            ToastUtils.showToast(this,"体力不足啦")
            return
        }
        startMathingTime = System.currentTimeMillis()
        status = BATTLE_STATUS.MATCHING
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).visibility = View.VISIBLE
        binding.preapre.findViewById<TextView>(R.id.time_shadow).visibility = View.GONE
        binding.preapre.findViewById<TextView>(R.id.match_text).text = "正在匹配"
        AnimateUtils.runAlphaIn(binding.preapre.findViewById<TextView>(R.id.match_time), 500)
        // Both bounds passed to randRange are 1000.
        matchTime = MathUtils.randRange(1000, 1000)
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).setAnimation("match_loading4.json")
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).speed = 0.5f
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).loop(true)
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).playAnimation()

        // The cancel button fades in over 1000 ms. cancelMatch and restart later set it straight
        // back to alpha 0.
        AnimateUtils.runAlphaIn(binding.preapre.findViewById<ElasticTextView>(R.id.cancel_match), 1000)

    }

    /**
     * Adds one JumpingSpan per character; each span gets its own index as wave offset and a shared
     * step delay of jumpDuration / (length × 2.4). A length of 6 gives 1000 / 14.4 = 69 ms. A
     * length of 0 runs no loop iterations, and the array is empty.
     */
    private fun buildWavingSpans(sbb: SpannableStringBuilder, tv: TextView): Array<JumpingSpan?> {
        val jumpDuration = 1000
        val length = tv.length()
        val mWaveSpanArray =
            arrayOfNulls<JumpingSpan>(length)
        var waveSpanOffset = 0
        val preDifferenceDelay = (jumpDuration / (length * 2.4f)).toInt()
        for (waveIndex in 0 until length) {
            val spanIndex = waveSpanOffset
            val span = JumpingSpan(
                tv,
                jumpDuration,
                waveSpanOffset++,
                preDifferenceDelay,
                0.65f
            )
            mWaveSpanArray[spanIndex] = span
            sbb.setSpan(span, waveIndex, waveIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return mWaveSpanArray
    }

    /**
     * The prepare panel fades out over 200 ms; ShowMatchSuccessAction runs 300 ms later, after the
     * fade has finished.
     */
    fun showMatchSuccess() {
        AnimateUtils.runAlphaOut(binding.preapre, 200)
        Scheduler.delay(ShowMatchSuccessAction(this), 300)
    }

    /**
     * Moves to the answer panel with the question, title and options at alpha 0, so the first
     * question needs no fade-out. It then loads both avatars and asks the view model for a
     * question.
     */
    @SuppressLint("SetTextI18n")
    fun showSendPrepare() {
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
        // Without a head image, the default avatar follows sex: 0 uses the male image and any
        // other value the female one.
        if (TextUtils.isEmpty(self.head_img)) {
            if (self.sex == 0) {
                Glide.with(this).load(R.drawable.default_man)
                    .apply(RoundConerFactory.getRoundOptions(binding.root.context))
                    .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_my_head_img)!!)
            } else {
                Glide.with(this).load(R.drawable.default_woman)
                    .apply(RoundConerFactory.getRoundOptions(binding.root.context))
                    .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_my_head_img)!!)
            }
        } else {
            Glide.with(this).load(self.head_img)
                .apply(RoundConerFactory.getRoundOptions(this))
                .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_my_head_img)!!)
        }
        binding.answerLayout.findViewById<TextView>(R.id.answer_other_name).text =
            otherUser?.user_name
        // A null opponent also falls through to the female default, because the sex check needs a
        // non-null user.
        if (TextUtils.isEmpty(otherUser?.head_img)) {
            if (otherUser != null && otherUser!!.sex == 0) {
                Glide.with(this).load(R.drawable.default_man)
                    .apply(RoundConerFactory.getRoundOptions(this))
                    .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_other_head_img)!!)
            } else {
                Glide.with(this).load(R.drawable.default_woman)
                    .apply(RoundConerFactory.getRoundOptions(this))
                    .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_other_head_img)!!)
            }
        } else {
            Glide.with(this).load(
                otherUser
                    ?.head_img
            )
                .apply(RoundConerFactory.getRoundOptions(this))
                .into(binding.answerLayout.findViewById<ImageView>(R.id.answer_other_head_img)!!)
        }

        vm.randQuestion()
    }


    /**
     * Result 0 means a win, shown with the cup animation and the success image; anything else
     * shows the loss animation. postResult receives the inverse flag: 1 for result 0 and 0
     * otherwise. otherUser must still be set, or the `!!` throws.
     */
    fun showFinish(result: Int) {
        LogUtils.d("showFinish => "+result)


        val r = if (result == 0) 1 else 0
        vm.postResult(r
                ,otherUser!!.user_id)

        MediaUtils.stop()
        val user = DbManager.INSTANCE!!.cacheUser

        binding.answerLayout.findViewById<LinearLayout>(R.id.answering_layout).visibility = View.GONE
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).visibility = View.VISIBLE
        if (result == 0) {
            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LottieAnimationView>(
                R.id.anim
            ).imageAssetsFolder = "lottie/"
            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LottieAnimationView>(
                R.id.anim
            ).setAnimation("cup.json")
            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LottieAnimationView>(
                R.id.anim
            ).speed = 0.8f
            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LottieAnimationView>(
                R.id.anim
            ).loop(true)

            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<ImageView>(
                R.id.result
            ).setImageResource(R.drawable.tiaozhan_success)
        } else {
            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LottieAnimationView>(
                R.id.anim
            ).imageAssetsFolder = "lottie/"
            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LottieAnimationView>(
                R.id.anim
            ).setAnimation("lose.json")
            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LottieAnimationView>(
                R.id.anim
            ).speed = 0.8f
            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LottieAnimationView>(
                R.id.anim
            ).loop(true)

            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<ImageView>(
                R.id.result
            ).setImageResource(R.drawable.tiaozhan_fail)
        }

        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LottieAnimationView>(
            R.id.anim
        ).playAnimation()

        // The rows for right and wrong answers slide in from the left, staggered at 100 ms and 300
        // ms.
        Scheduler.delay({
            AnimateUtils.runTranslationFromLeft(
                binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LinearLayout>(
                    R.id.dadui_layout
                ), 2000, null
            )
        }, 100)
        Scheduler.delay({
            AnimateUtils.runTranslationFromLeft(
                binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<LinearLayout>(
                    R.id.dacuo_layout
                ), 2000, null
            )
        }, 300)
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<TextView>(
            R.id.dadui
        ).text = vm.myRights.toString()
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<TextView>(
            R.id.dacuo
        ).text = vm.myWrongs.toString()

        // If a reward was already granted, confirm restarts at once. With ads off it shows a
        // success toast and restarts. Otherwise it loads the reward video for this result.
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<TextView>(
            R.id.confirm
        ).setOnClickListener {
            SoundPlayUtils.play(3)
            if (isRewarded) {
                restart()
            } else {
                if (!Config.showAd){
                    ToastUtils.showToast(this, "领取成功")
                    restart()
                }else{
                    showRewardVedio(result)
                }
            }
        }
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<TextView>(
            R.id.cancel
        ).setOnClickListener {
            SoundPlayUtils.play(3)
            finish()
        }

        // The bounce is posted so that it runs after the result image has been laid out.
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<ImageView>(
            R.id.result
        ).post {
            AnimateUtils.runScaleBounce(
                binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout)
                    .findViewById<ImageView>(R.id.result), 1000, 0.5f, 0.5f
            )
        }

        Scheduler.delay(PpsShowFinishSound(result), 200)
        AnimateUtils.runBounceInOut(
            binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout)
                .findViewById<TextView>(R.id.confirm), 1.1f, 3000
        )

        // With no cached user, the label shows the text "null", because Kotlin's toString on a
        // null receiver gives that.
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout)
            .findViewById<TextView>(R.id.balance).text = user?.balance.toString()

    }

    /**
     * Acts only during MATCHING, so a late null MatchUserEvent after the battle has started is
     * ignored. It puts the prepare panel back to its READY look.
     */
    fun cancelMatch() {
        if(status != BATTLE_STATUS.MATCHING){
            return
        }
        AnimateUtils.runAlphaOut(binding.preapre.findViewById<TextView>(R.id.match_time), 500)
        binding.preapre.findViewById<ElasticTextView>(R.id.cancel_match).alpha = 0f
        runShadownAnim()
        status = BATTLE_STATUS.READY
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).cancelAnimation()
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).clearAnimation()
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).visibility = View.GONE
        binding.preapre.findViewById<TextView>(R.id.match_text).text =
            "开始匹配"

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pps
    }

    /**
     * Maps the tapped option to answer index 0..3 by comparing it with the four option views
     * looked up again on each click.
     */
    override fun onClick(v: View) {
        when (v) {
            binding.answerLayout.findViewById<View>(R.id.choose1) -> {
                myAnswer(0)
            }
            binding.answerLayout.findViewById<View>(R.id.choose2) -> {
                myAnswer(1)
            }
            binding.answerLayout.findViewById<View>(R.id.choose3) -> {
                myAnswer(2)
            }
            binding.answerLayout.findViewById<View>(R.id.choose4) -> {
                myAnswer(3)
            }
            else -> {
            }
        }
    }

    /**
     * Shows a progress indicator and then requests one vertical reward video for the current user
     * id. The media extra is "isWin=1" when result is 0 and "isWin=0" otherwise;
     * RewardVideoAdListener receives this activity.
     */
    fun showRewardVedio(result:Int) {
        MicroTalk.showProgress(this)
        val userId = DbManager.INSTANCE!!.userId
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
        mTTAdNative.loadRewardVideoAd(
        AdSlot.Builder()
        .setCodeId(Config.TTA.CHECK_REWARD)
        .setSupportDeepLink(true)
        .setAdCount(1)
        .setImageAcceptedSize(1080, 1920)
        .setUserID(userId) //用户id
        .setMediaExtra("isWin=${if(result == 0) 1 else 0}") //附加参数
        .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
        .build(),
        RewardVideoAdListener(this)
        )
    }

    /**
     * Fetches the user on the io scheduler and handles the reply on the main thread. It stores the
     * user, posts RefreshUserEvent and sets isRewarded. Errors go to
     * PpsRequestUserInfoErrorHandler.
     */
    fun requestUserInfo(){
        RetrofitManager.instance.create(UserService::class.java).requestUserInfo(DbManager.INSTANCE?.dbUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val resp = JSONObject.parseObject(it, RequestUserInfoResp::class.java)
                DbManager.INSTANCE?.insertUser(resp.data)
                EventBus.getDefault().post(RefreshUserEvent())
                isRewarded = true
                // last_reward arrives as a string and is parsed to an Int; a reward of 50 sets the
                // confirm text to "获得50金币,再来一局".
                reward = Integer.parseInt(resp.data.last_reward)
                binding.answerLayout.findViewById<TextView>(R.id.confirm).setText("获得"+reward+"金币,再来一局")
                binding.answerLayout.findViewById<TextView>(R.id.cancel).setText("休息一会")
                binding.answerLayout.findViewById<TextView>(R.id.cur_gold).setText(resp.data.balance.toString())
                ToastUtils.showToast(this,R.drawable.big_gold,"本次获得："+resp.data.last_reward+"金币")

            },PpsRequestUserInfoErrorHandler)
    }

    /**
     * Puts every view-model counter and round field back to its declared value. It then hides the
     * finish panel, shows the answering layout again and restores the finish buttons' labels. The
     * timer created in onCreate keeps running.
     */
    override fun restart(){
        MediaUtils.stopSong()
        vm.myWrongs = 0
        vm.myRights = 0
        vm.otherNumber = 0
        vm.myNumber = 0
        vm.question = null
        vm.startAnswerTime = 0
        vm.question_index = 0
        status = BATTLE_STATUS.READY
        startMathingTime = 0
        startRestTime = 0
        startAnswerPrepareTime = 0
        // Stopped and cleared so runShadownAnim creates a new animator.
        shadowAnimator?.cancel()
        shadowAnimator = null
        matchTime = 0
        otherUser = null
        isMyAnswer = false
        isOtherAnswer = false
        isRightAnswerShowed = false
        otherAnswer = -1
        otherPoint = 0
        myPointTotal = 0
        otherPointTotal = 0
        isRewarded = false
        reward = 0
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).visibility = View.GONE
        binding.preapre.findViewById<ElasticTextView>(R.id.cancel_match).alpha = 0f
        runShadownAnim()
        status = BATTLE_STATUS.READY
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).cancelAnimation()
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).clearAnimation()
        binding.preapre.findViewById<LottieAnimationView>(R.id.match_anim).visibility = View.GONE
        binding.preapre.findViewById<TextView>(R.id.match_text).text =
            "开始匹配"
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<TextView>(
            R.id.confirm
        ).setText("领取奖励")
        binding.answerLayout.findViewById<LinearLayout>(R.id.finish_layout).findViewById<TextView>(
            R.id.cancel
        ).setText("忍痛放弃")
        binding.answerLayout.findViewById<LinearLayout>(R.id.answering_layout).visibility = View.VISIBLE

        // A new empty list is needed because initView appends the four options again; otherwise
        // the list would hold eight views.
        chooseList = mutableListOf()

        initView()
    }


}
