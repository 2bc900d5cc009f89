package com.syvavel.cgzq

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.syvavel.cgzq.view.activity.LogoActivity
import com.syvavel.cgzq.view.activity.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): runs the app from its launcher against the stand-in server, as a user
 * who agrees to the first-launch notice, until the home screen has its categories, and saves a
 * screenshot of it to target/screenshots/start.png. Not part of `mvn test` (the name matches no
 * test pattern); run it with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() != null }
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "同意")!!.performClick()
        waitFor { shadowOf(logo).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(logo).nextStartedActivity).setup().get()
        waitFor(20000) { main.findViewById<ViewGroup>(R.id.container)?.let { it.childCount > 0 } == true }
        pass(1000)
        screenshot(main, File("target/screenshots/start.png"))
        println("start: reached ${main.javaClass.simpleName}; screenshot target/screenshots/start.png")
        server.stop()
    }

    private fun screenshot(activity: Activity, file: File) {
        val decor = activity.window.decorView
        val w = decor.width
        val h = decor.height
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, w, h)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
