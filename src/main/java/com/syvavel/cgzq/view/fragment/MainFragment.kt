/*
 * Runs the main category screen. It binds a MainCategoryViewModel, appends one inflated card for
 * each category as the view model's observable list grows, and switches the loading view to its
 * content once the user is registered and music has loaded. A one-second Timer turns the cached
 * user's next_gold_time into the free-gold countdown, and once per fragment it asks the view model
 * to check the red-packet task. Most of the flow runs through EventBus subscribers for login, user
 * refresh, red-packet, gold and pull-done events. The present button opens TaskGuide steps, which
 * lead to rewarded videos whose completion requests a step reward and then posts RefreshUserEvent.
 */
package com.syvavel.cgzq.view.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.lifecycle.ViewModelProvider

import co.mobiwise.materialintro.animation.MaterialIntroListener
import co.mobiwise.materialintro.shape.Focus
import co.mobiwise.materialintro.shape.FocusGravity
import co.mobiwise.materialintro.shape.ShapeType
import co.mobiwise.materialintro.view.MaterialIntroView

import com.privetra.microtalk.core.MicroTalk
import com.privetra.microtalk.database.ShareData
import com.privetra.microtalk.glide.RoundConerFactory
import com.privetra.microtalk.http.service.AccountService
import com.privetra.microtalk.scheduler.Scheduler
import com.privetra.microtalk.utils.LogUtils
import com.privetra.microtalk.utils.SystemUtils
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.databinding.MainFragmentBinding
import com.syvavel.cgzq.event.GetRedPacketEvent
import com.syvavel.cgzq.event.LoginEvent
import com.syvavel.cgzq.event.MainCategoryToastEvent
import com.syvavel.cgzq.event.MainCategroyReloadEvent
import com.syvavel.cgzq.event.MusicLoadedEvent
import com.syvavel.cgzq.event.PullDoneEvent
import com.syvavel.cgzq.event.RecvGoldEvent
import com.syvavel.cgzq.event.RefreshUserEvent
import com.syvavel.cgzq.event.ShowRedPacketEvent
import com.syvavel.cgzq.event.ShowStepEvent
import com.syvavel.cgzq.http.RetrofitManager
import com.syvavel.cgzq.http.resp.GetTypeAdditionResp
import com.syvavel.cgzq.http.resp.RequestUserInfoResp
import com.syvavel.cgzq.http.service.UserService
import com.syvavel.cgzq.model.Category
import com.syvavel.cgzq.model.User
import com.syvavel.taskGuide.utils.GoldAnimateUtils as AnimateUtils
import com.syvavel.cgzq.utils.DateUtil
import com.syvavel.cgzq.utils.GuideUtils
import com.syvavel.cgzq.utils.OssUtils
import com.syvavel.cgzq.utils.ToastUtils
import com.syvavel.cgzq.utils.Tools
import com.syvavel.cgzq.view.activity.PhbActivity
import com.syvavel.cgzq.view.activity.PpsActivity
import com.syvavel.cgzq.view.activity.PwsActivity
import com.syvavel.cgzq.view.activity.SearchCategoryActivity
import com.syvavel.cgzq.view.activity.SjdtActivity
import com.syvavel.cgzq.view.dialog.ChooseRoomDialog
import com.syvavel.cgzq.view.dialog.RecvGoldDialog
import com.syvavel.cgzq.view.dialog.RedPacketDialog
import com.syvavel.cgzq.view.elastic.ElasticTextView
import com.syvavel.cgzq.view.refresh.PullToRefreshLayout
import com.syvavel.cgzq.viewmodel.MainCategoryViewModel
import com.syvavel.cgzq.wxapi.WxMain
import com.syvavel.taskGuide.utils.SHA256
import com.syvavel.taskGuide.utils.TaskGuide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseFragment<MainFragmentBinding>() {
    /**
     * Written on every timer tick: true when next_gold_time is null or already past. The
     * randGoldLayout click uses it to choose between claiming gold and showing a toast.
     */
    var bCanRecv: Boolean = false
    /**
     * Holds the reward video loaded for the red-packet flow in showRewardVedio.
     */
    var vedioAd: TTRewardVideoAd? = null
    /**
     * Cached user, reloaded from DbManager by several handlers. The timer tick and the present
     * button read it, and the button does nothing while it is null.
     */
    var user: User? = null
    lateinit var vm: MainCategoryViewModel
    /**
     * Owned by startGoldCount, which cancels any earlier Timer before making a new one. onDestroy
     * cancels it so ticks stop touching the binding.
     */
    var timer: Timer? = null
    /**
     * Set to true by the callback of the reward red-packet dialog in getRedPacket.
     */
    var bgetRedPackage: Boolean = false
    /**
     * One-shot latch, so each fragment instance runs the red-packet check on at most one tick. It
     * is set only on a tick where the user is registered, no dialog is showing and the fragment is
     * active.
     */
    var hasRedPacketChecked: Boolean = false

    /**
     * Keeps the guide view built by showGuide.
     */
    var introView: MaterialIntroView? = null
    /**
     * Bounce animation on presentBtn, kept so onDestroy can cancel it.
     */
    var presentShake: ValueAnimator? = null

    /**
     * True between onResume and onPause. The timer tick requires it before it checks the
     * red-packet task, so the check waits until the fragment is in the foreground.
     */
    var isActive: Boolean = false
    override fun getLayoutRes(): Int {
        return R.layout.main_fragment
    }

    override fun onInit() {
        initView()
        // Launch count from ShareData, defaulting to 0. When it is at least 1, the present flow
        // opens automatically and the count goes up by one. A stored 0 leaves the count as it is.
        val time = ShareData.getInt(Config.SHAREDATA.KEY_LAUNCH_TIMES, 0)
        if (time >= 1) {
            // Runs the presentBtn listener set in initView, which returns at once if no user is
            // cached.
            binding!!.presentBtn.performClick()
            ShareData.putInt(Config.SHAREDATA.KEY_LAUNCH_TIMES, time + 1)
        }
    }

    override fun onViewReady() {
        // Registered here and unregistered in onDestroy, so every @Subscribe handler below runs
        // only during that span.
        EventBus.getDefault().register(this)
        user = DbManager.INSTANCE?.userInfo()
        binding!!.lifecycleOwner = this
        // The view model is fetched under the key javaClass.simpleName, so the same store hands
        // back the same instance each time this is called.
        binding!!.vm =
            ViewModelProvider(
                this,
                MainCategoryViewModel.ViewModelFactory(requireActivity().application)
            ).get(javaClass.simpleName, MainCategoryViewModel::class.java)
        // initView reads vm, and vm is lateinit, so this assignment must run before onInit or the
        // first access throws.
        vm = binding!!.vm!!
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancels the countdown Timer so its task stops posting UI updates after the views are
        // gone.
        timer?.cancel()
        presentShake?.cancel()
    }


    /**
     * Wires every click, refresh and list-change listener, starts the gold animation and
     * countdown, and schedules the first category fetch. It runs from onInit and needs vm and user
     * set by onViewReady.
     */
    fun initView() {
        // With Config.showProduct off, the random-gold entry and the pps and pws buttons stay
        // hidden.
        if (!Config.showProduct) {
            binding!!.randGoldLayout.visibility = View.GONE;
        }
        if (!Config.showProduct) {
            binding!!.pps.visibility = View.GONE
            binding!!.pws.visibility = View.GONE
        }
        binding?.let {
            // The loading view stays in its loading state until checkShowContent calls
            // showContent.
            it.loaddingView.showLoading()
            // The search bar and the search icon both open SearchCategoryActivity.
            it.searchLayout.setOnClickListener {
                LogUtils.d("shit === ")
                startActivity(Intent(activity, SearchCategoryActivity::class.java))
            }

            it.search.setOnClickListener {
                LogUtils.d("shit === ")
                startActivity(Intent(activity, SearchCategoryActivity::class.java))
            }

            // The Iknow button inside the energy tip layout slides the tip off screen through
            // hideTiliLayout.
            val layout = it.tiliTipLayout.findViewById<ElasticTextView>(R.id.Iknow)
            layout.setOnClickListener {
                hideTiliLayout()
            }

            it.room.setOnClickListener {
                ChooseRoomDialog(requireActivity()).show()
            }

            // The sjdt, pws and pps buttons and each category card check connectivity first and
            // show a toast instead of navigating when offline. The phb button has no such check.
            it.sjdt.setOnClickListener {

                if (!SystemUtils.isNetworkConnected(requireActivity())) {
                    ToastUtils.showToast(requireActivity(), "网络未连接")
                    return@setOnClickListener
                }

                val intent = Intent(requireActivity(), SjdtActivity::class.java)
                startActivity(intent)
            }

            it.phb.setOnClickListener {
                val intent = Intent(requireActivity(), PhbActivity::class.java)
                startActivity(intent)
            }

            it.pws.setOnClickListener {
                if (!SystemUtils.isNetworkConnected(requireActivity())) {
                    ToastUtils.showToast(requireActivity(), "网络未连接")
                    return@setOnClickListener
                }

                val intent = Intent(requireActivity(), PwsActivity::class.java)
                startActivity(intent)
            }

            it.pps.setOnClickListener {
                if (!SystemUtils.isNetworkConnected(requireActivity())) {
                    ToastUtils.showToast(requireActivity(), "网络未连接")
                    return@setOnClickListener
                }

                val intent = Intent(requireActivity(), PpsActivity::class.java)
                startActivity(intent)
            }

            // Retry fetches user info again and reloads categories. The successful user-info path
            // calls checkShowContent, which can leave the loading state.
            it.loaddingView.setOnRetryClickListener {
                requestUserInfo()
                vm.reloadCategoryList()
                vm.fetchCategories()
            }

            // Both gestures are always allowed. Load-more fetches further categories and refresh
            // fetches user info, each after 200 ms. The pull is finished by pullDone or by
            // requestUserInfo.
            it.refresh.setOnPullRefreshListener(object :
                PullToRefreshLayout.OnRefreshListener {
                override fun canRefresh(): Boolean {
                    return true
                }

                override fun canOnLoadMore(): Boolean {
                    return true
                }

                override fun onLoadMore(view: PullToRefreshLayout?) {
                    Scheduler.delay({
                        LogUtils.d("pull => onLoadMore")
                        vm.fetchMainCategory()
                    }, 200)
                }

                override fun onRefresh(view: PullToRefreshLayout?) {
                    Scheduler.delay({
                        LogUtils.d("pull => onRefresh")
                        requestUserInfo()
                    }, 200)
                }
            })
            // Only insertions are handled. Each inserted range is appended to the container as
            // cards in list order, while changes, moves and removals leave the views as they are.
            // Clearing the cards relies on the reload event.
            if (vm.categories != null) {
                vm.categories!!.addOnListChangedCallback(object :
                    ObservableList.OnListChangedCallback<ObservableArrayList<Category>>() {
                    override fun onChanged(sender: ObservableArrayList<Category>?) {

                    }

                    override fun onItemRangeMoved(
                        sender: ObservableArrayList<Category>?,
                        fromPosition: Int,
                        toPosition: Int,
                        itemCount: Int
                    ) {
                    }

                    override fun onItemRangeInserted(
                        sender: ObservableArrayList<Category>?,
                        positionStart: Int,
                        itemCount: Int
                    ) {
                        // The inserted items are the slice positionStart until positionStart +
                        // itemCount. For example, 3 items inserted at 5 give elements 5, 6 and 7.
                        addCategroyElement(sender!!.subList(positionStart, positionStart + itemCount))
                        LogUtils.d("category => onItemRangeInserted $positionStart, $itemCount")
                    }

                    override fun onItemRangeChanged(
                        sender: ObservableArrayList<Category>?,
                        positionStart: Int,
                        itemCount: Int
                    ) {
                        LogUtils.d("category => onItemRangeChanged $positionStart")
                    }

                    override fun onItemRangeRemoved(
                        sender: ObservableArrayList<Category>?,
                        positionStart: Int,
                        itemCount: Int
                    ) {
                    }
                })
            }

            // Plays a looping animation from the assets gold.json, with images from the lottie/
            // assets folder, drawn at 1.5x scale.
            it.gold.setImageAssetsFolder("lottie/")
            it.gold.setAnimation("gold.json")
            it.gold.scaleX = 1.5f
            it.gold.scaleY = 1.5f
            it.gold.loop(true)
            it.gold.playAnimation()
        }

        // The countdown starts here only if a user was stored when onViewReady ran. Otherwise
        // userLogin starts it.
        if (user != null) {
            startGoldCount()
        }

        binding!!.randGoldLayout.setOnClickListener {
            if (bCanRecv) {
                vm.recGold()
            } else {
                // Shown when the countdown has not reached zero.
                ToastUtils.showToast(requireActivity(), R.drawable.emoji_nice, "过一会再来吧")
            }
        }

        val list = ArrayList<String>()
        for (s in resources.getStringArray(R.array.categories)) {
            list.add(s)
        }

        // The first page of categories is fetched 300 ms after setup. Its insertions reach the
        // list callback registered above.
        Scheduler.delay({
            vm.fetchMainCategory()
        }, 300)

        if (!GuideUtils.isAllGuideFinish()) {
            // Pull-to-refresh stays disabled while guides are unfinished. The guide listener in
            // showGuide turns it back on.
            binding!!.refresh.setTouchEnable(false)
        }
        presentShake = AnimateUtils.runBounceShake(binding!!.presentBtn, 3000, 0)
        binding!!.presentBtn.setOnClickListener {
            // Reads the field into a local so the null check holds for the TaskGuide call. With no
            // user, the tap does nothing.
            val user = this.user ?: return@setOnClickListener
            TaskGuide.showPresent(
                requireActivity(), user.balance, 0,
                TaskGuide.NextStepCallback { step, hasFinished -> dealPresent(step) })
        }


    }


    override fun onResume() {
        super.onResume()
        this.isActive = true
        LogUtils.d("mainfragment onResume")
    }

    override fun onPause() {
        super.onPause()
        this.isActive = false
        LogUtils.d("mainfragment onPause")
    }

    /**
     * Synchronized on the fragment, so two callers cannot both create Timers. It re-reads the
     * cached user, drops any old Timer and schedules a task that runs after 1000 ms and then every
     * 1000 ms on the Timer thread. Each run hops to the UI thread through the activity, and does
     * nothing if the activity is gone.
     */
    fun startGoldCount() {
        synchronized(this@MainFragment) {
            user = DbManager.INSTANCE!!.cacheUser
            if (timer != null) {
                timer!!.cancel()
                timer!!.purge()
                timer = null
            }

            timer = Timer().also {
                it.schedule(object : TimerTask() {
                    override fun run() {
                        activity?.runOnUiThread {
                            if (user != null) {
                                if (!hasRedPacketChecked) {
                                    // DbManager.INSTANCE must be non-null here because of the
                                    // non-null assertion on hasRegister.
                                    if (DbManager.INSTANCE?.hasRegister()!! && !MicroTalk.isDialogShowing() && isActive) {
                                        // 检查红包任务
                                        if (Config.showProduct) {
                                            vm.checkRedPacketTask()
                                        }
                                        hasRedPacketChecked = true
                                    }
                                }

                                // A null next_gold_time means gold can be claimed now.
                                if (user!!.next_gold_time == null) {
                                    binding!!.nextGoldTime.text = "可领取"
                                    bCanRecv = true
                                } else {

                                    // Example: a target 90 s ahead gives a positive difference, so
                                    // the label is DateUtil.sper2Str(now, target) and bCanRecv is
                                    // false. Once the difference reaches 0 or below, the label
                                    // switches and claiming is allowed.
                                    if (user!!.next_gold_time.time - System.currentTimeMillis() <= 0) {
                                        binding!!.nextGoldTime.text = "可领取"
                                        bCanRecv = true
                                    } else {
                                        binding!!.nextGoldTime.text = DateUtil.sper2Str(
                                            System.currentTimeMillis(),
                                            user!!.next_gold_time.time
                                        )
                                        bCanRecv = false
                                    }
                                }
                            }
                        }
                    }
                }, 1000, 1000)
            }
        }
    }

    /**
     * Builds one card per category and appends it to binding.container in the given order. Each
     * card loads its banner, sets title and tips, formats the two counts and opens SjdtActivity
     * with the category as an extra.
     */
    fun addCategroyElement(data: List<Category>) {
        for (category in data) {
            (layoutInflater.inflate(R.layout.category_item, null)).also { view ->
                val icon = view.findViewById<ImageView>(R.id.icon)
                val title = view.findViewById<TextView>(R.id.title)
                val tips = view.findViewById<TextView>(R.id.tips)
                val answer_total = view.findViewById<TextView>(R.id.answer_total)
                val question_total = view.findViewById<TextView>(R.id.question_total)

                // Loads the banner into the icon with rounded corners of radius 20f.
                Glide.with(requireActivity()).load(category.category_banner).apply(
                    RoundConerFactory.getRoundConnerOptions(
                        requireActivity(),
                        20f
                    )
                ).into(icon)

                view.setOnClickListener {
                    if (!SystemUtils.isNetworkConnected(requireActivity())) {
                        ToastUtils.showToast(requireActivity(), "网络未连接")
                        return@setOnClickListener
                    }
                    val intent = Intent(requireActivity(), SjdtActivity::class.java).also {
                        it.putExtra(Config.INTENT.CATEGORY_DATA, category)
                    }
                    startActivity(intent)
                }

                title.text = category.category_name
                tips.text = category.tips

                // Counts are shown in units of ten thousand with two decimals. For example, 123456
                // / 10000f = 12.3456 is shown as "12.35".
                answer_total.text = String.format(
                    "%.2f",
                    category.answer_total / 10000f
                ) + "w人回答过"

                question_total.text = String.format(
                    "%.2f",
                    category.question_total / 10000f
                ) + "w道题目"

                // The card fills the width and wraps its height, with a scaled 20 margin above and
                // below.
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.topMargin = SystemUtils.getScaleSize(requireActivity(), 20)
                    it.bottomMargin = SystemUtils.getScaleSize(requireActivity(), 20)
                }.also {
                    binding!!.container.addView(view, it)
                }
            }
        }
    }

    /**
     * One of the triggers for checkShowContent. Content needs both the music-loaded flag and
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun musicLoaded(event: MusicLoadedEvent) {
        checkShowContent()
    }

    /**
     * Runs on the posting thread and writes view text, so LoginEvent has to be posted from the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun userLogin(event: LoginEvent) {
        user = DbManager.INSTANCE!!.cacheUser
        startGoldCount()
        // The energy label reads energy/max_energy of the freshly cached user.
        binding?.tili?.text = "体力值：" + user!!.energy + "/"+user!!.max_energy
        checkShowContent()

        // At full energy, and when Tools.isCanShowWz allows it, the energy tip slides in after 2
        // s.
        if (user!!.energy == user!!.max_energy) {
            if(Tools.isCanShowWz(requireActivity())){
                Scheduler.delay({
                    showTiliLayout()
                }, 2000)
            }

        }

    }

    /**
     * A true bshow opens the red-packet dialog. In its callback, a dialog that is still open leads
     * to a reward video when ads are enabled, and a closed dialog leads to the present guide. A
     * false bshow shows a full-screen ad instead, and closing that ad also leads to the present
     * guide.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun showRedPacket(event: ShowRedPacketEvent) {
        if (event.bshow) {
            RedPacketDialog(
                requireActivity(),
                false,
                {
                    if (!RedPacketDialog.isClosed()) {
                        if (Config.showAd) {
                            showRewardVedio()
                            ToastUtils.showToast(
                                requireActivity(),
                                R.drawable.emoji_se,
                                "看完视频将获得1~10元现金红包"
                            )
                        }
                    } else {
                        showPresentGuide()
                    }

                }).show(null)
        } else {
            showNewTTaFullAd()
        }
    }

    /**
     * Requires the context to be an Activity, because of the cast. The progress dialog stays up
     * until the load fails or the no-argument cached callback fires. The ad is shown as soon as it
     * loads, and a fully watched video asks the view model for the red-packet task.
     */
    fun showRewardVedio() {
        val ctx = context as Activity
        MicroTalk.showProgress(ctx)
        val mTTAdManager: TTAdManager = TTAdSdk.getAdManager()
        val userID = DbManager.INSTANCE!!.userId
        val mTTAdNative: TTAdNative = mTTAdManager.createAdNative(ctx)
        println("showRewardVedio => ${Config.TTA.CHECK_DOUBLE}")
        mTTAdNative.loadRewardVideoAd(
            AdSlot.Builder()
                .setCodeId(Config.TTA.CHECK_DOUBLE)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(userID)
                .setOrientation(TTAdConstant.VERTICAL)
                .build(),
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, message: String) {
                    println("showRewardVedio => $message")
                    MicroTalk.closeProgress()
                }

                override fun onRewardVideoCached() {
                    println("showRewardVedio cached")
                    MicroTalk.closeProgress()
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                    println("showRewardVedio loaded")
                    vedioAd = ad
                    vedioAd!!.setRewardAdInteractionListener(object :
                        TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {
                        }

                        override fun onAdVideoBarClick() {}
                        override fun onAdClose() {}
                        override fun onVideoComplete() {
                            // Only video completion triggers the red-packet request. Closing or
                            // skipping early does not.
                            vm.getRedPacketTask()
                        }

                        override fun onVideoError() {}
                        override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String?,
                            errorCode: Int,
                            errorMsg: String?
                        ) {
                        }

                        override fun onSkippedVideo() {
                        }

                        override fun onRewardArrived(
                            b: Boolean,
                            p1: Int,
                            extra: Bundle?
                        ) {
                        }
                    })

                    vedioAd?.showRewardVideoAd(ctx)
                }

                // This overload leaves the progress dialog alone. Only the no-argument
                // onRewardVideoCached closes it.
                override fun onRewardVideoCached(ttRewardVideoAd: TTRewardVideoAd?) {
                }
            })

    }

    /**
     * Opens the reward dialog showing event.reward after 300 ms.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun getRedPacket(event: GetRedPacketEvent) {
        Scheduler.delay({
            RedPacketDialog(requireActivity(), true, {
                LogUtils.d("getRedPackage = $bgetRedPackage")
                bgetRedPackage = true
            }).show(event.reward.toString())
        }, 300)
    }

    /**
     * Animates translationY from 0 to a scaled 300 over 500 ms. It always starts at 0, whatever
     * the current offset.
     */
    fun hideTiliLayout() {
        ValueAnimator.ofFloat(
            0f,
            SystemUtils.getScaleSize(requireActivity(), 300).toFloat()
        ).also { animator ->
            animator.addUpdateListener {
                binding?.tiliTipLayout?.translationY = it.animatedValue as Float
            }
            animator.duration = 500
            animator.start()
        }
    }

    /**
     * Animates translationY from the current offset back to 0 over 500 ms, so it undoes
     * hideTiliLayout from any point in that animation.
     */
    fun showTiliLayout() {

        ValueAnimator.ofFloat(
            binding?.tiliTipLayout!!.translationY,
            0f
        ).also { animator ->
            animator.addUpdateListener {
                binding?.tiliTipLayout?.translationY = it.animatedValue as Float
            }
            animator.duration = 500
            animator.start()
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun reload(event: MainCategroyReloadEvent) {
        LogUtils.d("reload === ")
        // Clears every category card. Later insertions into the view model's list fill the
        // container again.
        binding!!.container.removeAllViews()
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun recvGold(event: RecvGoldEvent) {
        // Refreshes the cached user before the gold dialog, so the next countdown tick uses the
        // new next_gold_time.
        user = DbManager.INSTANCE!!.cacheUser
        LogUtils.d("=====RecvGoldEvent=====")
        RecvGoldDialog(requireActivity()).show(event.gold)
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun toast(event: MainCategoryToastEvent) {
        ToastUtils.showToast(requireActivity(), event.msg)
    }

    /**
     * Leaves the loading state only when the user is registered and music is loaded. The two
     * category flags in the log play no part in that decision.
     */
    fun checkShowContent() {
        LogUtils.d("checkShowContetn => ${vm.isCategoryListLoaded()}  ${vm.isRandCategoryLoaded()}  ${DbManager.INSTANCE!!.hasRegister()}")
        if (
            DbManager.INSTANCE!!.hasRegister() &&
            OssUtils.isMusicLoaded
        ) {
            binding!!.loaddingView.showContent(true)
            // Shown with the content, so its target is visible and the user stored.
            if (!GuideUtils.isAllGuideFinish()) {
                showGuide()
            }
        }
    }

    /**
     * Ends whichever pull gesture is active, passing the same 0 that requestUserInfo passes on
     * success.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun pullDone(event: PullDoneEvent) {
        binding?.let {
            if (it.refresh.isRefreshing) {
                it.refresh.refreshFinish(0)
            } else if (it.refresh.isLoading) {
                it.refresh.loadmoreFinish(0)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun refreshUser(event: RefreshUserEvent) {
        user = DbManager.INSTANCE!!.cacheUser
        // Safe calls keep this from throwing when no user is cached.
        binding?.tili?.text = "体力值：" + user?.energy + "/"+user?.max_energy
    }

    /**
     * Sends the request on the io scheduler and handles the reply on the main thread. It stores
     * the returned user, then posts RefreshUserEvent, which refreshUser handles at once on the
     * posting thread, then finishes the pull and calls checkShowContent. A failure finishes the
     * pull with 1.
     */
    fun requestUserInfo() {
        RetrofitManager.instance
            .create(UserService::class.java)
            .requestUserInfo(DbManager.INSTANCE?.dbUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    JSONObject.parseObject(
                        it,
                        RequestUserInfoResp::class.java
                    )
                        .also { resp ->
                            LogUtils.d("requestUserInfo === ${resp.data}")
                            DbManager.INSTANCE?.also { db ->
                                db.insertUser(resp.data)
                            }
                            EventBus.getDefault().post(RefreshUserEvent())
                            // The non-null assertion on binding means this callback throws if it
                            // arrives after the binding is gone.
                            binding!!.refresh.refreshFinish(0)
                            checkShowContent()
                        }
                },
                Consumer { binding?.refresh?.refreshFinish(1) }
            )
    }

    /**
     * Spotlights the sjdt button. Because dismissOnTouch is false, the guide closes through the
     * user-click callback, which re-enables pull-to-refresh and records IS_GUIDE_DATI as 1.
     */
    private fun showGuide() {
        introView = MaterialIntroView
            .Builder(requireActivity())
            .enableDotAnimation(true)
            .setFocusGravity(FocusGravity.CENTER)
            .setFocusType(Focus.NORMAL)
            .setShape(ShapeType.RECTANGLE)
            .setDelayMillis(200)
            .enableIcon(false)
            .setTextColor(Color.WHITE)
            .enableFadeAnimation(true)
            .performClick(true)
            .setTarget(binding!!.sjdt)
            .setMaskColor(Color.parseColor("#dc000000"))
            .setInfoText("点击这里开始答题练习")
            .setTextColor(Color.parseColor("#000000"))
            .dismissOnTouch(false)
            .setTargetPadding(0)
            .setListener(object : MaterialIntroListener {
                override fun onUserClicked(materialIntroViewId: String?) {
                    binding!!.refresh.setTouchEnable(true)
                    ShareData.putInt(Config.SHAREDATA.IS_GUIDE_DATI, 1)
                }
            }).setUsageId("7").show()
    }

    /**
     * Loads the full-screen ad under Config.TTA.FULL_AD and shows it once it loads. Only its close
     * callback leads on to the present guide, so a load error ends the flow without it.
     */
    fun showNewTTaFullAd() {
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(requireActivity())
        mTTAdNative.loadFullScreenVideoAd(
            AdSlot.Builder()
                .setCodeId(Config.TTA.FULL_AD)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build(), object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String) {
                    LogUtils.d("tta fullad onError => $message ,code = $code")
                }

                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                    LogUtils.d("tta fullad onFullScreenVideoAdLoad => $ad")
                    ad.setFullScreenVideoAdInteractionListener(object :
                        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        override fun onAdShow() {
                        }

                        override fun onAdVideoBarClick() {}

                        override fun onAdClose() {
                            LogUtils.d("tta fullad adClose")
                            showPresentGuide()
                        }

                        override fun onVideoComplete() {}

                        override fun onSkippedVideo() {}
                    })
                    ad.showFullScreenVideoAd(requireActivity())
                }

                override fun onFullScreenVideoCached() {
                    LogUtils.d("tta fullad onFullScreenVideoCached1 => ")
                }

                override fun onFullScreenVideoCached(p0: TTFullScreenVideoAd) {

                }
            })
    }

    /**
     * Reuses the present button's click path, including its null-user check.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun showPresent(event: ShowStepEvent) {
        binding!!.presentBtn.performClick()
    }

    /**
     * step1Rewarded is set by onRewardVerify, whatever values that call receives, and onAdClose
     * reads it and clears it. The step is recorded only if verification came before the close.
     */
    var step1Vedio: TTRewardVideoAd? = null
    var step1Rewarded: Boolean = false

    /**
     * Plays the watch-step reward video. On close after a reward verification, it records
     * TASK_GUIDE_WATCH_REWARD locally and asks the server for the matching reward.
     */
    fun showStep1Vedio() {
        val ctx = context as Activity
        MicroTalk.showProgress(ctx)
        val mTTAdManager: TTAdManager = TTAdSdk.getAdManager()
        val userID = DbManager.INSTANCE!!.userId
        val mTTAdNative: TTAdNative = mTTAdManager.createAdNative(ctx)
        mTTAdNative.loadRewardVideoAd(
            AdSlot.Builder()
                .setCodeId(Config.TTA.TASK_GUIDE1)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(userID)
                .setOrientation(TTAdConstant.VERTICAL)
                .build(),
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, message: String) {
                    MicroTalk.closeProgress()
                }

                override fun onRewardVideoCached() {
                    MicroTalk.closeProgress()
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                    step1Vedio = ad
                    step1Vedio!!.setRewardAdInteractionListener(object :
                        TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {
                        }

                        override fun onAdVideoBarClick() {}
                        override fun onAdClose() {
                            if (step1Rewarded) {
                                step1Rewarded = false
                                TaskGuide.addStep(TaskGuide.TASK_GUIDE_WATCH_REWARD)
                                getStepByReward(TaskGuide.TASK_GUIDE_WATCH_REWARD)

                            }
                        }

                        override fun onVideoComplete() {

                        }

                        override fun onVideoError() {}
                        override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String?,
                            errorCode: Int,
                            errorMsg: String?
                        ) {
                            step1Rewarded = true
                        }

                        override fun onSkippedVideo() {
                        }

                        override fun onRewardArrived(
                            b: Boolean,
                            p1: Int,
                            extra: Bundle?
                        ) {
                        }
                    })

                    step1Vedio?.showRewardVideoAd(ctx)
                }

                override fun onRewardVideoCached(ttRewardVideoAd: TTRewardVideoAd?) {
                }
            })
    }

    /**
     * step2Rewarded is set by a tap on the ad's bar during the video and consumed when the ad
     * closes.
     */
    var step2Vedio: TTRewardVideoAd? = null
    var step2Rewarded: Boolean = false

    /**
     * Plays the download-step reward video. On close after a bar tap, it records
     * TASK_GUIDE_DOWNLOAD_REWARD and asks the server for that reward. Closing without a tap
     * records nothing.
     */
    fun showStep2Vedio() {
        println("showStep2Vedio show")
        val ctx = context as Activity
        MicroTalk.showProgress(ctx)
        val mTTAdManager: TTAdManager = TTAdSdk.getAdManager()
        val userID = DbManager.INSTANCE!!.userId
        val mTTAdNative: TTAdNative = mTTAdManager.createAdNative(ctx)
        mTTAdNative.loadRewardVideoAd(
            AdSlot.Builder()
                .setCodeId(Config.TTA.TASK_GUIDE2)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(userID)
                .setOrientation(TTAdConstant.VERTICAL)
                .build(),
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, message: String) {
                    MicroTalk.closeProgress()
                }

                override fun onRewardVideoCached() {
                    MicroTalk.closeProgress()
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                    step2Vedio = ad
                    step2Vedio!!.setRewardAdInteractionListener(object :
                        TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {
                        }

                        override fun onAdVideoBarClick() {
                            step2Rewarded = true
                            println("showStep2Vedio onAdVideoBarClick")
                        }

                        override fun onAdClose() {
                            if (step2Rewarded) {
                                step2Rewarded = false
                                TaskGuide.addStep(TaskGuide.TASK_GUIDE_DOWNLOAD_REWARD)
                                getStepByReward(TaskGuide.TASK_GUIDE_DOWNLOAD_REWARD)

                            }
                        }

                        override fun onVideoComplete() {}

                        override fun onVideoError() {}
                        override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String?,
                            errorCode: Int,
                            errorMsg: String?
                        ) {
                        }

                        override fun onSkippedVideo() {
                        }

                        override fun onRewardArrived(
                            b: Boolean,
                            p1: Int,
                            extra: Bundle?
                        ) {
                        }
                    })

                    step2Vedio?.showRewardVideoAd(ctx)
                }

                override fun onRewardVideoCached(ttRewardVideoAd: TTRewardVideoAd?) {
                }
            })

    }

    /**
     * Sends the step reward request, signed with SHA-256 of user_id, the step value and a fixed
     * suffix joined as text. For example, user "42" with step 3 hashes "423" followed by the
     * suffix. A null user id sends nothing.
     */
    fun getStepByReward(addition: Int) {
        val user_id = DbManager.INSTANCE!!.dbUserId()
        val check_word =
            SHA256.getSHA256(user_id + addition + "SALT_PLACEHOLDER")

        if (user_id != null) {
            RetrofitManager.instance
                .create(AccountService::class.java)
                .getStepReward(
                    user_id,
                    addition,
                    check_word
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    JSONObject.parseObject(
                        it,
                        GetTypeAdditionResp::class.java
                    ).also { resp ->
                        LogUtils.d("getRewardByAddition result ${resp.status == Config.RESP.OK}")
                        // Only an OK status replaces the stored user with the returned one and
                        // posts RefreshUserEvent. Other statuses change nothing.
                        if (resp.status == Config.RESP.OK) {
                            DbManager.INSTANCE!!.deleteAllUser()
                            DbManager.INSTANCE!!.insertUser(resp.data)
                            EventBus.getDefault().post(RefreshUserEvent())
                            LogUtils.d("refreshEvent send")
                        }
                    }

                }, Consumer {
                    // Uses activity?.let, so nothing happens if the fragment is already detached.
                    activity?.let { ToastUtils.showToast(it, "网络无法连接") }
                })
        }
    }

    /**
     * Maps a TaskGuide step to its action: the watch video, the download video, or the share menu
     * anchored on the root view for an invite. Any other step is ignored.
     */
    fun dealPresent(step: Int) {
        if (step == TaskGuide.TASK_GUIDE_WATCH) {
            showStep1Vedio()
        } else if (step == TaskGuide.TASK_GUIDE_DOWNLOAD) {
            showStep2Vedio()
        } else if (step == TaskGuide.TASK_GUIDE_INVITE) {
            WxMain.initShareMenu(requireActivity(), null)
            WxMain.showMenuPopup(requireActivity(), binding!!.root)
        }
    }


    /**
     * Spotlights presentBtn with no delay and closes on any touch. Its listener stores "isGuide"
     * as 1 in ShareData.
     */
    fun showPresentGuide() {
        MaterialIntroView
            .Builder(requireActivity())
            .enableDotAnimation(false)
            .setFocusGravity(FocusGravity.CENTER)
            .setFocusType(Focus.NORMAL)
            .setShape(ShapeType.RECTANGLE)
            .setDelayMillis(0)
            .enableIcon(false)
            .setTextColor(Color.WHITE)
            .enableFadeAnimation(true)
            .performClick(true)
            .setTarget(binding!!.presentBtn)
            .setMaskColor(Color.parseColor("#dc000000"))
            .setInfoText("超级助力礼包，每人仅限一次")
            .setTextColor(Color.parseColor("#000000"))
            .dismissOnTouch(true)
            .setTargetPadding(0)
            .setListener(MaterialIntroListener {
                ShareData.putInt("isGuide", 1)
            }).setUsageId("8")
            .show()
    }

}
