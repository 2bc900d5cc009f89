/*
 * Receives WeChat's callbacks, hands each intent to the SDK and closes after each one. onCreate
 * and onNewIntent both pass their intent to handleIntent, which calls back into onReq or onResp.
 * An intent the SDK does not handle finishes the activity at once.
 */
package com.syvavel.cgzq.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.syvavel.cgzq.event.WechatLoginEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * 微信回调界面（包名.wxapi.WXEntryActivity）。授权成功时发出 WechatLoginEvent(code)，处理完即关闭。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WxMain.APP_ID, false)
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent now being handled.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // Only a successful auth response counts. A cancel, a denial or any other response type
        // just closes the screen.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WxMain.isLoginSuccess = true
            EventBus.getDefault().post(WechatLoginEvent(resp.code))
        }
        finish()
    }
}
