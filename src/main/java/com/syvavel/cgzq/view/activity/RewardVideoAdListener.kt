/*
 * Receives the outcome of a rewarded video ad request for the activity. On load it stores the ad
 * on the activity, attaches an interaction listener and shows the ad shortly after. A verified
 * reward makes the activity request user info again. Errors and the no-argument cached callback
 * close the progress indicator.
 */
package com.syvavel.cgzq.view.activity

import android.os.Bundle
import com.privetra.microtalk.core.MicroTalk
import com.privetra.microtalk.scheduler.Scheduler
import com.privetra.microtalk.utils.LogUtils
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class RewardVideoAdListener(private val activity: PpsActivity) : TTAdNative.RewardVideoAdListener {
    /**
     * Only logs and closes the progress; the activity's stored ad is left unchanged.
     */
    override fun onError(code: Int, message: String) {
        LogUtils.d("showRewardVedio error : $message")
        MicroTalk.closeProgress()
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        activity.vedioAd = ad
        activity.vedioAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                LogUtils.d("onRewardVerify onShow => ")
            }

            override fun onRewardVerify(
                rewardVerify: Boolean,
                rewardAmount: Int,
                rewardName: String,
                errorCode: Int,
                errorMsg: String
            ) {
                // Only a verified reward refreshes user info, and the refresh is posted through
                // Scheduler instead of running inline.
                if (rewardVerify) {
                    Scheduler.delay({ activity.requestUserInfo() }, 1L)
                }
            }

            override fun onAdClose() {
            }

            override fun onAdVideoBarClick() {
            }

            override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
            }

            override fun onSkippedVideo() {
            }

            override fun onVideoComplete() {
            }

            override fun onVideoError() {
            }
        })
        // Showing is deferred by 200 through Scheduler and reads the activity's field when it
        // runs, so it shows whichever ad is stored at that moment.
        Scheduler.delay({
            //展示广告，并传入广告展示的Activity
            activity.vedioAd?.showRewardVideoAd(activity)
        }, 200L)
    }

    override fun onRewardVideoCached() {
        LogUtils.d("showRewardVedio onLoad")
        MicroTalk.closeProgress()
    }

    override fun onRewardVideoCached(ad: TTRewardVideoAd?) {

    }
}
