package com.syvavel.cgzq

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.database.DbManager
import com.syvavel.cgzq.utils.OssUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * Base of the app's tests: one stand-in server for the whole run, its URLs handed to the app as
 * the settings it reads, and the app's static state cleared after each test (Robolectric builds
 * a new Application per test, but statics outlive it).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: StubServer by lazy {
            StubServer.start(0).also {
                System.setProperty("cgzq.base_url", it.baseUrl())
                System.setProperty("cgzq.check_url", it.checkUrl())
                System.setProperty("cgzq.oss_endpoint", it.ossEndpoint())
            }
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.port()
        }
    }

    /**
     * Runs the main looper (advancing its clock with the wall clock, for the timers that read
     * System.currentTimeMillis) until condition holds.
     */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)))
            last = now
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("condition not met in $timeoutMs ms", condition())
    }

    /**
     * Lets ms of app time pass (main looper and wall clock alike).
     */
    fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitFor(ms + 1000) { System.currentTimeMillis() >= end }
    }

    /**
     * The view under root whose text is text, as a user finds a button by its word.
     */
    fun viewWithText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                viewWithText(root.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }

    /** Activities a test builds; those still alive are destroyed after it, newest first. */
    val built = ArrayList<ActivityController<*>>()

    @After
    fun resetAppState() {
        built.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // The Application's OSS listing ends on the SDK's threads; a late callback would count into the next test.
        waitFor(20000) { OssUtils.loadedNumber == 5 }
        OssUtils.ossCategoryObjects.clear()
        OssUtils.loadedNumber = 0
        OssUtils.isMusicLoaded = false
        DbManager.INSTANCE = null
        Config.showAd = false
        Config.showProduct = false
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }
}
