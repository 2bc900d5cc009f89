/*
 * The tests drive WeChat login from LoginActivity through the WeChat OpenSDK under Robolectric.
 * login() starts MainActivity, waits for its cached user, clicks login and builds LoginActivity
 * from the intent that was started. installWechat registers a com.tencent.mm package signed with a
 * certificate taken from the SDK's own class bytes. respond delivers a SendAuth.Resp to
 * WXEntryActivity the way WeChat would. Every test calls login() first, because installWechat uses
 * main's package manager and close() destroys main.
 */
package com.syvavel.cgzq

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mixiaoxiao.smoothcompoundbutton.SmoothCheckBox
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.view.activity.LoginActivity
import com.syvavel.cgzq.view.activity.MainActivity
import com.syvavel.cgzq.view.activity.PrivacyActivity
import com.syvavel.cgzq.view.activity.PrivacyHWActivity
import com.syvavel.cgzq.view.activity.UserProtocolActivity
import com.syvavel.cgzq.wxapi.WXEntryActivity
import com.syvavel.cgzq.wxapi.WxMain
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class WechatLoginTest : AppTest() {
    private lateinit var main: ActivityController<MainActivity>

    private fun login(): ActivityController<LoginActivity> {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until MainActivity has cached a user, the guest that the second test binds.
        waitFor { DbManager.INSTANCE!!.cacheUser != null }
        main.get().findViewById<View>(R.id.login).performClick()
        // Robolectric records started activities without running them, so LoginActivity is built
        // from the intent that MainActivity started.
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
    }

    private fun installWechat() {
        // ISO-8859-1 maps each byte to one char, so hex text inside the class file reaches the
        // regex unchanged.
        val sdk = String(IWXAPI::class.java.getResourceAsStream("WXApiImplComm.class")!!.readBytes(), Charsets.ISO_8859_1)
        val cert = Signature(Regex("308202eb[0-9a-f]+").find(sdk)!!.value)
        // The package carries a certificate taken from the SDK itself, so the SDK's
        // signature-based install check accepts it.
        shadowOf(main.get().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(cert) })
    }

    private fun respond(err: Int, code: String?) {
        val bundle = Bundle()
        // The state matches the one the login request carries, which the first test checks on the
        // sent request.
        SendAuth.Resp().apply { errCode = err; this.code = code; state = "cgzq_login" }.toBundle(bundle)
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=" + WxMain.APP_ID
            this.bundle = bundle
        })
        // send only records a started intent, so WXEntryActivity is created from that intent by
        // hand to handle the response.
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).create()
    }

    @After
    fun close() {
        main.pause().stop().destroy()
        // WxMain's login flags live outside any test instance and would otherwise carry into the
        // next test.
        WxMain.resetLoginState()
    }

    // Login asks for the agreement, then WeChat, then sends WeChat the auth request.
    @Test
    fun loginNeedsAgreementAndWechat() {
        val a = login().get()
        val wechat = a.findViewById<View>(R.id.wechat_layout)
        wechat.performClick()
        assertEquals("请先同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.agree_layout).performClick()
        assertTrue(a.findViewById<SmoothCheckBox>(R.id.agree).isChecked)
        wechat.performClick()
        assertEquals("尚未安装微信，请安装后登录", ShadowToast.getTextOfLatestToast())
        installWechat()
        wechat.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing && WxMain.isLoginStart)
        val sent = shadowOf(a).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        assertEquals("cgzq_login", SendAuth.Req(sent.extras).state)
    }

    // A cancelled login hides the dialog on return, a failed bind too; a granted one binds the guest, stores it, closes.
    @Test
    fun wechatResponseBindsGuest() {
        val login = login()
        val me = DbManager.INSTANCE!!.cacheUser!!
        // Gives the guest a recorded answer before binding. The final checks then expect energy
        // 99, both in the stored user and in MainActivity's 体力值 text.
        apiCall("question/answer", "user_id=${me.user_id}&ask=0")
        installWechat()
        login.get().findViewById<View>(R.id.agree_layout).performClick()
        val wechat = login.get().findViewById<View>(R.id.wechat_layout)
        wechat.performClick()
        val progress = ShadowDialog.getLatestDialog()
        // The response arrives while LoginActivity is paused, as when WeChat is in front, and the
        // activity reacts when it resumes.
        login.pause()
        respond(BaseResp.ErrCode.ERR_USER_CANCEL, null)
        login.resume()
        // Runs the work posted on resume before the dialog and flag are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(progress.isShowing || WxMain.isLoginStart)
        wechat.performClick()
        login.pause()
        // LoginActivity acts on the response when resumed, so resume stays inside the offline
        // block for the bind request to fail.
        whileOffline {
            respond(BaseResp.ErrCode.ERR_OK, "code-" + me.user_id)
            login.resume()
            waitFor { !progress.isShowing }
        }
        assertEquals("网络无法连接", ShadowToast.getTextOfLatestToast())
        wechat.performClick()
        login.pause()
        respond(BaseResp.ErrCode.ERR_OK, "code-" + me.user_id)
        assertTrue(WxMain.isLoginSuccess)
        login.resume()
        // The progress dialog is back while the bind runs after resume.
        assertTrue(progress.isShowing)
        waitFor { login.get().isFinishing }
        assertEquals(99, DbManager.INSTANCE!!.userInfo()!!.energy)
        assertEquals("体力值：99/100", main.get().findViewById<TextView>(R.id.tili).text.toString())
        // LoginActivity is torn down here because close() destroys only MainActivity.
        login.pause().stop().destroy()
    }

    // Privacy (per market) and user protocol screens show their text; every title back closes.
    @Test
    fun privacyAndProtocolScreens() {
        val a = login().get()
        // Checks that the click starts the expected class, builds that screen from the intent it
        // started, and compares its content with the string resource.
        fun <T : Activity> open(id: Int, cls: Class<T>, text: Int) {
            a.findViewById<View>(id).performClick()
            val intent = shadowOf(a).nextStartedActivity
            assertEquals(cls.name, intent.component!!.className)
            val screen = Robolectric.buildActivity(cls, intent).setup().get()
            assertEquals(a.getString(text), screen.findViewById<TextView>(R.id.content).text.toString())
            screen.findViewById<View>(R.id.common_title_back).performClick()
            assertTrue(screen.isFinishing)
        }
        open(R.id.privacy_btn, PrivacyActivity::class.java, R.string.privacy_text)
        open(R.id.user_protocol, UserProtocolActivity::class.java, R.string.user_protocol_text)
        // The market value lives in the package's application meta-data and is read when the
        // button is clicked, so changing it on the live package switches the privacy screen.
        val meta = shadowOf(a.packageManager).getInternalMutablePackageInfo(a.packageName).applicationInfo!!.metaData
        meta.putString("market", "huawei")
        try {
            open(R.id.privacy_btn, PrivacyHWActivity::class.java, R.string.privacy_hw_text)
        } finally {
            // Sets the value back to default even if the check fails, so later tests get the usual
            // privacy screen.
            meta.putString("market", "default")
        }
        // Title back on the login screen itself finishes it as well.
        a.findViewById<View>(R.id.common_title_back).performClick()
        assertTrue(a.isFinishing)
    }
}
