/*
 * Each test launches LogoActivity with Robolectric and follows the splash to its end. The paths
 * covered are the YhxzDialog notice on first launch, the toast-and-finish path when there is no
 * network, and the check whose answer sets Config.showAd and Config.showProduct before
 * MainActivity starts. Two pieces of shared state steer the app. The first is SHOW_YHXZ in
 * ShareData, which skips the notice when it is stored as 1. The second is the server's showAd and
 * showProduct values, which restoreServer puts back to 1 after every test.
 */
package com.syvavel.cgzq

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.privetra.microtalk.database.ShareData
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.view.activity.LogoActivity
import com.syvavel.cgzq.view.activity.MainActivity
import com.syvavel.cgzq.view.dialog.YhxzDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

class SplashTest : AppTest() {
    @After
    fun restoreServer() {
        // Two tests set these to 0 and null. Resetting them to 1 keeps the agreeing test, which
        // expects both flags to be true, from depending on test order.
        server.showAd = 1
        server.showProduct = 1
    }

    /**
     * peekNextStartedActivity leaves the intent in place, so polling inside waitFor still leaves
     * it for the assertion that follows. The result is null while nothing has been started.
     */
    private fun nextScreen(logo: LogoActivity) = shadowOf(logo).peekNextStartedActivity()?.component?.className

    // The app starts as Android starts it (AppApplication, then the launcher) and shows its splash.
    @Test
    fun splashShowsTheAppAndTheFirstLaunchNotice() {
        assertTrue(RuntimeEnvironment.getApplication() is AppApplication)
        assertSame(RuntimeEnvironment.getApplication(), AppApplication.instance)
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        assertEquals("音乐竞猜", logo.findViewById<TextView>(R.id.appname).text.toString())
        // Nothing has stored SHOW_YHXZ in this test, so the notice is up right after launch.
        assertTrue(ShadowDialog.getLatestDialog() is YhxzDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    // Without a network: a toast, and the splash finishes after 1 s with no check.
    @Test
    fun withoutNetworkToastsAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        assertEquals("网络无连接", ShadowToast.getTextOfLatestToast())
        // There is no dialog at all, so without a network the notice is not shown either.
        assertNull(ShadowDialog.getLatestDialog())
        waitFor { logo.isFinishing }
        assertNull(nextScreen(logo))
    }

    // First launch: agreeing stores SHOW_YHXZ=1, starts the SDKs, then the check sets the flags and opens MainActivity.
    @Test
    fun agreeingStoresTheChoiceAndRunsTheCheck() {
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        // Finds the button by its text inside the notice's window. The !! fails the test if no
        // view there shows 同意.
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "同意")!!.performClick()
        assertEquals(1, ShareData.getInt(Config.SHAREDATA.SHOW_YHXZ, 0))
        waitFor { nextScreen(logo) != null }
        assertEquals(MainActivity::class.java.name, nextScreen(logo))
        assertTrue(Config.showAd)
        assertTrue(Config.showProduct)
    }

    // Later launches go straight to the check; only the value 1 turns a flag on.
    @Test
    fun laterLaunchChecksWithoutTheNotice() {
        ShareData.putInt(Config.SHAREDATA.SHOW_YHXZ, 1)
        server.showAd = 0
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        waitFor { nextScreen(logo) != null }
        // A complete answer leaves the skip view visible, unlike the keyless answer in the last
        // test, which hides it.
        assertEquals(View.VISIBLE, logo.findViewById<View>(R.id.skip_view).visibility)
        assertFalse(Config.showAd)
        assertTrue(Config.showProduct)
    }

    // A check that cannot reach its server goes on after AD_FETCH_TIMEOUT as well.
    @Test
    fun unreachableCheckStillGoesOn() {
        ShareData.putInt(Config.SHAREDATA.SHOW_YHXZ, 1)
        val kept = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            // Every connection that consults the default selector goes through a proxy on
            // localhost port 1, so the check cannot reach its server.
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1)))
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
        try {
            val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
            waitFor { nextScreen(logo) != null }
            assertEquals(MainActivity::class.java.name, nextScreen(logo))
        } finally {
            // The default ProxySelector is shared by the whole JVM, so it is put back even when an
            // assertion fails.
            ProxySelector.setDefault(kept)
        }
    }

    // An answer without the keys hides the skip view and goes on only after AD_FETCH_TIMEOUT (3 s).
    @Test
    fun answerWithoutTheKeysWaitsForTheTimeout() {
        ShareData.putInt(Config.SHAREDATA.SHOW_YHXZ, 1)
        server.showAd = null
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        waitFor { logo.findViewById<View>(R.id.skip_view).visibility == View.GONE }
        val hidden = System.currentTimeMillis()
        assertNull(nextScreen(logo))
        waitFor { nextScreen(logo) != null }
        // The clock starts when the skip view is gone, not at launch. So 2500 ms leaves a 500 ms
        // margin under the 3000 ms timeout.
        assertTrue(System.currentTimeMillis() - hidden >= 2500)
        assertEquals(MainActivity::class.java.name, nextScreen(logo))
    }
}
