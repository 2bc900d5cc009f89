/*
 * Sends WeChat login and webpage-share requests through the WeChat open SDK, and keeps two public
 * flags about the login. login sends an authorization request and sets isLoginStart.
 * resetLoginState clears both flags, and nothing in this object sets isLoginSuccess to true.
 * initShareMenu must run before showMenuPopup: it builds the popup and keeps it in shareMenu. Each
 * of its two share buttons dismisses the popup and calls shareWebpage with the chat or the Moments
 * scene.
 */
package com.syvavel.cgzq.wxapi

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.privetra.microtalk.utils.SystemUtils
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信登录与分享。登录结果由 WXEntryActivity 收到后以 WechatLoginEvent 发出。
 */
object WxMain {
    /**
     * 已向微信发出登录请求
     */
    @JvmField
    var isLoginStart = false

    /**
     * 微信返回了授权成功
     */
    @JvmField
    var isLoginSuccess = false

    const val APP_ID = "YOUR_WX_APP_ID"

    private var shareMenu: PopupWindow? = null

    @JvmStatic
    fun login(activity: Activity) {
        // The scope asks for user-info authorization; the state string is sent with the request
        // and comes back in the SDK's response.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "cgzq_login"
        api(activity).sendReq(req)
        // Set only after sendReq returns, so the flag records that a request went out, not that
        // WeChat accepted it.
        isLoginStart = true
    }

    @JvmStatic
    fun resetLoginState() {
        isLoginStart = false
        isLoginSuccess = false
    }

    /**
     * 准备分享菜单：微信好友、朋友圈、取消。title 为空时用应用名。
     */
    fun initShareMenu(activity: Activity, title: String?) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_menu, null)
        val popup = PopupWindow(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // A non-null background lets outside touches reach the popup, so together with
        // focusable=true a tap outside dismisses it.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = true

        // The title is fixed when the menu is built; a later change to the title needs a new
        // initShareMenu call.
        val shareTitle = title ?: SystemUtils.getMetaData(activity, "app_name")
        view.findViewById<View>(R.id.share_session).setOnClickListener {
            popup.dismiss()
            shareWebpage(activity, shareTitle, SendMessageToWX.Req.WXSceneSession)
        }
        view.findViewById<View>(R.id.share_timeline).setOnClickListener {
            popup.dismiss()
            shareWebpage(activity, shareTitle, SendMessageToWX.Req.WXSceneTimeline)
        }
        view.findViewById<View>(R.id.share_cancel).setOnClickListener {
            popup.dismiss()
        }
        shareMenu = popup
    }

    /**
     * 在 anchor 所在窗口的底部弹出 initShareMenu 准备好的菜单。
     */
    fun showMenuPopup(activity: Activity, anchor: View) {
        // Does nothing until initShareMenu has stored a popup.
        shareMenu?.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Each call creates and registers a new SDK handle, so there is no handle to keep or release
     * between calls.
     */
    private fun api(activity: Activity) =
        WXAPIFactory.createWXAPI(activity, APP_ID, true).also { it.registerApp(APP_ID) }

    private fun shareWebpage(activity: Activity, title: String?, scene: Int) {
        val message = WXMediaMessage(WXWebpageObject(Config.PATH.SHARE_URL))
        message.title = title
        val req = SendMessageToWX.Req()
        // The millisecond suffix gives each share its own transaction id, so responses can be
        // matched to requests.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = message
        req.scene = scene
        api(activity).sendReq(req)
    }
}
