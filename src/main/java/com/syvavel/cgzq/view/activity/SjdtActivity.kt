/*
 * A song-quiz screen that plays a track and asks the player to pick its answer from up to four
 * options. onCreate reads an optional Category and obtains the view model, and initView then shows
 * a loading state and asks the view model for questions. EventBus events drive the round.
 * SjdtLoadQuestionEvent starts the first question, confirm submits the choice through vm.answer,
 * and SjdtAnswerEvent shows the result and advances question_index. Confirm then starts the next
 * question. question_index, choose_index and isAnswerPost are shared by every handler, and when
 * the index reaches the configured limit a summary dialog ends the round.
 */
package com.syvavel.cgzq.view.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.privetra.microtalk.eventbus.ToastEvent
import com.privetra.microtalk.scheduler.Scheduler
import com.privetra.microtalk.utils.LogUtils
import com.syvavel.cgzq.utils.ToastUtils
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.databinding.SjdtActivityBinding
import com.syvavel.cgzq.event.RefreshUserEvent
import com.syvavel.cgzq.event.SjdtAnswerEvent
import com.syvavel.cgzq.event.SjdtLoadQuestionEvent
import com.syvavel.cgzq.model.Category
import com.syvavel.cgzq.utils.MediaUtils
import com.syvavel.cgzq.utils.OssUtils
import com.syvavel.cgzq.utils.SoundPlayUtils
import com.syvavel.cgzq.utils.Tools
import com.syvavel.cgzq.view.custom.JumpingSpan
import com.syvavel.cgzq.view.dialog.AnswerFinishDialog
import com.syvavel.cgzq.viewmodel.SjdtActivityViewModel
import com.syvavel.cgzq.wxapi.WxMain
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SjdtActivity : BaseActivity<SjdtActivityBinding>() {
    /**
     * The four choice views in order choose1..choose4, so a list index is the same number passed
     * to chooseAnswer and compared with toIntAnswer().
     */
    var chooseList: MutableList<View> = ArrayList()
    lateinit var vm: SjdtActivityViewModel

    /**
     * Index into vm.questions of the current question; showAnswerResult increments it, so after a
     * result it already points at the next question.
     */
    var question_index: Int = 0
    /**
     * -1 means nothing is chosen, and confirm refuses to submit in that state.
     */
    var choose_index: Int = -1

    /**
     * True from the moment a result is shown until startQuestion runs; it blocks chooseAnswer and
     * switches confirm from submitting to advancing.
     */
    var isAnswerPost: Boolean = false
    var isAnswerChoose: Boolean = false
    var category: Category? = null
    /**
     * Set on the first back press and cleared 2000 ms later by a scheduled task.
     */
    var isKeyBackPressed: Boolean = false
    /**
     * Round totals accumulated in answerEvent and handed to AnswerFinishDialog at the end.
     */
    var goldTotal: Int = 0
    var rightTotal: Int = 0
    var wrongTotal: Int = 0


    /**
     * category must be read before initView, which branches on it, and vm must be assigned before
     * initView calls its fetch methods.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.let { me ->
            if (intent.hasExtra(Config.INTENT.CATEGORY_DATA)) {
                category =
                    intent.getSerializableExtra(Config.INTENT.CATEGORY_DATA) as Category?
            }
            me.lifecycleOwner = this@SjdtActivity
            // The view model is stored under the activity's simple class name as key, built by a
            // factory that receives the Application.
            me.vm = ViewModelProvider(this, SjdtActivityViewModel.ViewModelFactory(application))
                .get(javaClass.simpleName, SjdtActivityViewModel::class.java)

            // Mirrors the binding's view model into the field so the rest of the class can use vm
            // without going through binding.
            vm = me.vm!!
        }

        initView()
        initEvent()
    }

    fun initView() {
        // The loading view stays up until loadedQuestions calls showContent after the questions
        // arrive.
        binding.loadingView.showLoading()
        // No category means random questions under a fixed title, and otherwise questions are
        // fetched by the category's name, which also becomes the title.
        if (category == null) {
            binding.bigTitle.text = "随机听歌"
            vm.fetchRandQuestions()
        } else {
            binding.bigTitle.text = category?.category_name
            vm.fetchRandCategoryQuestions(category!!.category_name)
        }

        // initView appends to chooseList, so restart replaces the list first to keep exactly four
        // entries.
        binding.let { me ->
            chooseList.add(me.choose1)
            chooseList.add(me.choose2)
            chooseList.add(me.choose3)
            chooseList.add(me.choose4)

            me.gold.let {
                it.imageAssetsFolder = "lottie/"
                it.setAnimation("gold.json")
                it.speed = 0.8f
                it.scaleX = 1.5f
                it.scaleY = 1.5f
                it.loop(true)
                it.playAnimation()
            }

            refreshGold()

            me.cdView.let {
                it.imageAssetsFolder = "lottie/"
                it.setAnimation("cd.json")
                it.loop(true)
                it.playAnimation()
            }


            me.back.setOnClickListener {
                finish()
            }

            // share and wzLayout are hidden when Config.showProduct is false, and wzLayout is also
            // hidden when Tools.isCanShowWz returns false.
            if (!Config.showProduct) {
                me.share.visibility = View.GONE
                me.wzLayout.visibility = View.GONE
            }

            if (!Tools.isCanShowWz(this)) {
                me.wzLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Reads balance and energy from the cached user; the !! throws if DbManager.INSTANCE or its
     * cacheUser is null.
     */
    fun refreshGold() {
        val userBean = DbManager.INSTANCE?.cacheUser!!
        binding.curGold.text = "金币:${userBean.balance}"
        binding.tili.text = "体力值:${userBean.energy}/${userBean.max_energy}"
    }


    /**
     * Requires question_index to be a valid index into vm.questions. The loading text, CD
     * animation and song are reset here and restored once the song is ready to play.
     */
    fun startQuestion() {
        val stringBuilder = SpannableStringBuilder("正在加载歌曲")
        buildWavingSpans(stringBuilder, binding.loadingMusic)
        binding.loadingMusic.text = stringBuilder
        binding.loadingMusic.visibility = View.VISIBLE
        binding.cdView.cancelAnimation()
        MediaUtils.stopSong()
        // Clearing both flags lets chooseAnswer accept taps again and makes confirm submit rather
        // than advance.
        isAnswerChoose = false
        isAnswerPost = false
        binding.let { me ->
            me.rateLayout.visibility = View.GONE
            me.rightLayout.visibility = View.GONE

            runAlphaIn(me.title, 1000)

            vm.questions[question_index].let {
                LogUtils.d("startQuestion === $it")
                me.title.text = it.title
                me.choose1.visibility = View.VISIBLE
                me.choose2.visibility = View.VISIBLE
                me.choose3.visibility = View.VISIBLE
                me.choose4.visibility = View.VISIBLE

                // Questions may carry only two or three options, and an empty a3 or a4 hides that
                // choice; each check is independent.
                if (TextUtils.isEmpty(it.a4)) {
                    me.choose4.visibility = View.GONE
                }

                if (TextUtils.isEmpty(it.a3)) {
                    me.choose3.visibility = View.GONE
                }

                // Selection, background and icon left over from the previous result are cleared;
                // setImageResource(0) removes the icon.
                me.choose1.isSelected = false
                me.choose2.isSelected = false
                me.choose3.isSelected = false
                me.choose4.isSelected = false

                me.choose1.setBackgroundResource(R.drawable.sjdt_item_background)
                me.choose2.setBackgroundResource(R.drawable.sjdt_item_background)
                me.choose3.setBackgroundResource(R.drawable.sjdt_item_background)
                me.choose4.setBackgroundResource(R.drawable.sjdt_item_background)

                me.choose1.findViewById<ImageView>(R.id.icon).setImageResource(0)
                me.choose2.findViewById<ImageView>(R.id.icon).setImageResource(0)
                me.choose3.findViewById<ImageView>(R.id.icon).setImageResource(0)
                me.choose4.findViewById<ImageView>(R.id.icon).setImageResource(0)

                me.choose1.findViewById<TextView>(R.id.question_content).text = it.a1
                me.choose2.findViewById<TextView>(R.id.question_content).text = it.a2
                me.choose3.findViewById<TextView>(R.id.question_content).text = it.a3
                me.choose4.findViewById<TextView>(R.id.question_content).text = it.a4

                //动画效果开始
                me.title.alpha = 0f
                me.choose1.alpha = 0f
                me.choose2.alpha = 0f
                me.choose3.alpha = 0f
                me.choose4.alpha = 0f

                // Each choice starts its slide 100 ms after the previous one: 0, 100, 200 and 300
                // ms. The views stay at alpha 0 until their animation's first frame.
                for (i in chooseList.indices) {
                    val delay = i * 100
                    Scheduler.delay({ runTranslationFromLeft(chooseList[i]) }, delay.toLong())
                }
                //动画效果结束

                me.rightTimes.text = "答对次数:${it.answer_right_times}"
                me.wrongTimes.text = "答错次数:${it.answer_wrong_times}"

                LogUtils.d("fetchRandQuestions startQuestions isNeedDownloaded${it.isNeedDownload()}")

                // Inside the callback, it still refers to the question from the enclosing let,
                // because the runOnUiThread lambda takes no parameter. The song plays from
                // downloadPath once the file is there.
                if (it.isNeedDownload()) {
                    OssUtils.download(
                        it.title,
                        object : OssUtils.DownloadCallback {
                            // play the song once it has been downloaded
                            override fun onFinish() {
                                // Views may only be touched on the main thread, and the download
                                // callback's thread is not assumed. The loading text stays visible
                                // until onFinish runs.
                                runOnUiThread {
                                    binding.loadingMusic.visibility = View.GONE
                                    binding.cdView.playAnimation()
                                    MediaUtils.playSong(this@SjdtActivity, it.downloadPath)
                                }
                            }
                        })
                } else {
                    binding.loadingMusic.visibility = View.GONE
                    binding.cdView.playAnimation()
                    MediaUtils.playSong(this, it.downloadPath)
                }
            }
        }
    }

    fun initEvent() {
        binding.let { me ->
            me.choose1.setOnClickListener {
                LogUtils.d("binding.choose1 onclick ${me.choose1.isSelected}")
                chooseAnswer(0)
            }
            me.choose2.setOnClickListener {
                chooseAnswer(1)
            }
            me.choose3.setOnClickListener {
                chooseAnswer(2)
            }
            me.choose4.setOnClickListener {
                chooseAnswer(3)
            }

            me.share.setOnClickListener {
                // After the last result question_index can equal the list size, so the bound check
                // keeps the share menu from indexing past the end.
                if (vm.questions != null && vm.questions.size > question_index) {
                    WxMain.initShareMenu(this, vm.questions[question_index].title)
                    WxMain.showMenuPopup(this, me.root)
                }
            }

            me.confirm.setOnClickListener {
                // Confirm acts as a two-state button. Until a result is shown it submits the
                // chosen answer, or asks for one when none is chosen. After a result is shown
                // (isAnswerPost) it loads the next question.
                if (!isAnswerPost) {
                    if (choose_index < 0) {
                        ToastUtils.showToast(this, "请选择答案")
                        return@setOnClickListener
                    }

                    // The outcome arrives later as an SjdtAnswerEvent handled by answerEvent, and
                    // confirm's text changes only after that event.
                    vm.answer(
                        vm.questions[question_index],
                        DbManager.INSTANCE!!.userId!!,
                        choose_index
                    )
                } else if (isAnswerPost) {
                    // Resets the button label before startQuestion loads the question that
                    // showAnswerResult already advanced to.
                    me.confirm.text = "提交答案"
                    startQuestion()
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Exiting takes two back presses within 2000 ms: a press at 0 ms shows a toast, a press at
        // 1500 ms exits, and a press at 2500 ms starts the cycle again.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isKeyBackPressed) {
                super.onKeyDown(keyCode, event)
            } else {
                isKeyBackPressed = true
                Scheduler.delay({ isKeyBackPressed = false }, 2000)
                ToastUtils.showToast(this, "再点一次退出")
                true
            }
        } else super.onKeyDown(keyCode, event)
    }

    fun chooseAnswer(index: Int) {
        // Taps are ignored while a result is on screen.
        if (isAnswerPost) return

        choose_index = index

        // Only the view at index is selected, so an index of -1 selects none and clears every
        // choice.
        chooseList.forEachIndexed { i, view ->

            view.isSelected = false
            if (index == i) {
                view.isSelected = true
            }
        }

        // A negative index leaves isAnswerChoose as it was; callers clear it themselves.
        if (index >= 0) {
            isAnswerChoose = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setWindowBlackStatusBarColor()
    }

    override fun getLayoutResId(): Int {
        return R.layout.sjdt_activity
    }

    /**
     * Copies the animator's current float, running from 0 to 1, into the view's alpha.
     */
    private class RunAlphaInUpdateListener(val v: View) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            v.alpha = animation.animatedValue as Float
        }
    }

    /**
     * Sets alpha to 0 at once and then fades the view in over the given duration, quickly at first
     * and slowing at the end.
     */
    fun runAlphaIn(v: View, duration: Int) {
        v.alpha = 0f
        ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = DecelerateInterpolator()
            setDuration(duration.toLong())
            addUpdateListener(RunAlphaInUpdateListener(v))
            start()
        }
    }

    private class RunTranslationFromLeftUpdateListener(val v: View, val startX: Int) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val dx = animation.animatedValue as Float
            // dx runs from startX to 0. With width 500, startX is -400. At the first frame
            // translationX is -400 and alpha is 0, and at the last frame translationX is 0 and
            // alpha is 1.
            v.translationX = dx
            v.alpha = 1 - (dx / startX)
        }
    }

    /**
     * Every callback is empty, so attaching this listener changes nothing about the animation.
     */
    private class RunTranslationFromLeftListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    /**
     * The view starts 80% of its width to the left. OvershootInterpolator(1.5f) carries it
     * slightly past 0 before settling, and the width is read when the scheduled call runs.
     */
    fun runTranslationFromLeft(v: View) {
        val startX = (-0.8f * v.width).toInt()
        ValueAnimator.ofFloat(startX.toFloat(), 0f).apply {
            interpolator = OvershootInterpolator(1.5f)
            setDuration(800)
            addUpdateListener(RunTranslationFromLeftUpdateListener(v, startX))
            start()
            addListener(RunTranslationFromLeftListener())
        }
    }

    /**
     * Requires choose_index to be the submitted choice, at least 0, and question_index to still
     * point at the answered question.
     */
    fun showAnswerResult() {
        vm.questions[question_index].let {
            val answer = it.toIntAnswer()
            binding.confirm.text = "下一题"

            // A wrong pick marks the chosen option red and the correct option green, each with an
            // icon. A right pick only gets the right icon and keeps its normal background.
            if (choose_index != answer) {
                chooseList[choose_index].setBackgroundResource(R.drawable.sjdt_item_wrong_background)
                chooseList[answer].setBackgroundResource(R.drawable.sjdt_item_right_background)

                chooseList[answer].findViewById<ImageView>(R.id.icon)
                    .setImageResource(R.drawable.answer_right)

                chooseList[choose_index].findViewById<ImageView>(R.id.icon)
                    .setImageResource(R.drawable.answer_wrong)

                if (Tools.isCanShowWz(this)) {
                    SoundPlayUtils.play(Config.SOUND.ANSWER_WRONG)
                }
            } else {
                chooseList[choose_index].findViewById<ImageView>(R.id.icon)
                    .setImageResource(R.drawable.answer_right)

                if (Tools.isCanShowWz(this)) {
                    SoundPlayUtils.play(Config.SOUND.ANSWER_RIGHT)
                }
            }

            // The answer-rate and correct-answer panels stay hidden until a result is shown,
            // because startQuestion hides them.
            binding.rateLayout.visibility = View.VISIBLE
            binding.rightLayout.visibility = View.VISIBLE
            binding.rightAnswer.text = it.toStrAnswer()

            question_index++
            chooseAnswer(-1)
            // isAnswerPost is set only after chooseAnswer(-1), since chooseAnswer returns early
            // when it is true. In the reverse order the selection and choose_index would not be
            // cleared.
            isAnswerPost = true
            isAnswerChoose = false

            //刷新金币、体力
            refreshGold()

            LogUtils.d("question_index = $question_index")

            //答题结束, 显示结果
            if (question_index >= Config.QUESTION.MAX_QUERSTION_IN_SJDT) {
                LogUtils.d("AnswerFinishDialog show")
                AnswerFinishDialog(this@SjdtActivity).show(
                    goldTotal,
                    rightTotal,
                    wrongTotal,
                ) { finish() }
                // Hiding confirm stops startQuestion from being called with an index past the last
                // question.
                binding.confirm.visibility = View.GONE
            }
        }
    }

    // EventBus 订阅方法
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun answerEvent(event: SjdtAnswerEvent) {
        // POSTING delivers on the thread that posted the event, and this handler changes views on
        // that same thread.
        LogUtils.d("answerEvent = ${event.status}")

        //体力不足
        if (event.status == Config.RESP.ENERGY_EMPTY) {
            ToastUtils.showToast(this, "体力不足，无法继续答题")
        } else {
            LogUtils.d("answerEvent2 = ${event.result}")
            //回答正确
            if (event.result == 1) {
                rightTotal++
                goldTotal += event.reward

                if (Tools.isCanShowWz(this)) {
                    ToastUtils.showToast(this, R.drawable.emoji_nice, "回答正确")
                }
            } else {
                wrongTotal++
                if (Tools.isCanShowWz(this)) {
                    ToastUtils.showToast(this, R.drawable.emoji_bad, "您答错啦")
                }
            }

            showAnswerResult()
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun loadedQuestions(event: SjdtLoadQuestionEvent) {
        binding.loadingView.showContent(true)
        startQuestion()
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun showToast(event: ToastEvent) {
        ToastUtils.showToast(this, event.message)
    }

    /**
     * Stops playback and unregisters from EventBus, then posts RefreshUserEvent so other
     * subscribers can reload the user's balance and energy.
     */
    override fun onDestroy() {
        super.onDestroy()
        MediaUtils.stopSong()
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().post(RefreshUserEvent())
    }

    /**
     * Resets the round's state and runs initView again. Setting category to null means the new
     * round always fetches random questions.
     */
    override fun restart() {
        MediaUtils.stopSong()
        vm.questions = ArrayList()
        category = null
        question_index = 0
        choose_index = -1
        // A fresh list is needed because initView appends the four choice views, and the old list
        // would otherwise hold eight.
        chooseList = ArrayList()
        isAnswerPost = false
        isAnswerChoose = false
        goldTotal = 0
        rightTotal = 0
        wrongTotal = 0
        binding.confirm.text = "提交答案"
        binding.confirm.visibility = View.VISIBLE
        initView()
    }

    private fun buildWavingSpans(
        sbb: SpannableStringBuilder,
        tv: TextView,
    ): Array<JumpingSpan?> {
        // n comes from the TextView's current text, not from sbb, and each index from 0 to n-1
        // gets a span over one character.
        val n = tv.text.length

        // Calculate a stagger such that the complete motion lasts T milliseconds.
        val T = 1000 // ms
        val k = 2.4f // > 1 will insert a delay between spans; < 1 will overlap
        // stagger is the delay step between characters, so with n = 6 it is 1000 / (2.4 * 6) =
        // 69.4, truncated to 69 ms.
        val stagger = (T / (k * n)).toInt()
        val spans = arrayOfNulls<JumpingSpan>(n)
        for (i in 0 until n) {
            val period = 1000 // ms
            val amplitude = 0.65f // as a percentage of line height
            val jumpingSpan =
                JumpingSpan(
                    tv,
                    period,
                    i,
                    stagger,
                    amplitude
                )
            // Each span covers [i, i + 1). SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing over
            // text inserted at either edge.
            sbb.setSpan(
                jumpingSpan,
                i,
                i + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spans[i] = jumpingSpan
        }
        return spans
    }
}
