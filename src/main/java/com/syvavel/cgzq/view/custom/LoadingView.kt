/*
 * Switches one overlay among three looks: the loading layout, the error layout, and hidden.
 * showLoading arms a single timeout on the main-thread handler, and showContent disarms it before
 * hiding. The error layout therefore appears only when showLoading is not followed by showContent
 * in time. Retry goes back through showLoading, which arms the timer again before the caller's
 * listener runs.
 */
package com.syvavel.cgzq.view.custom

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.syvavel.cgzq.R

/**
 * Covers the screen while content loads. If showContent does not come within 15 s of
 * showLoading, it switches to the error state, whose retry button shows loading again and calls
 * the retry listener.
 */
class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val loadingLayout: View
    private val errorLayout: View
    private val retry: View
    private var retryListener: View.OnClickListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper, so it can touch the views directly; it leaves the overlay visible
     * and only swaps the two layouts.
     */
    private val timeout = Runnable {
        loadingLayout.visibility = View.GONE
        errorLayout.visibility = View.VISIBLE
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.loading_view, this, true)
        loadingLayout = findViewById(R.id.loading_layout)
        errorLayout = findViewById(R.id.loading_error_layout)
        retry = findViewById(R.id.loading_retry)
        // The overlay keeps touches away from the views below it.
        isClickable = true

        val onRetry = View.OnClickListener { v ->
            showLoading()
            retryListener?.onClick(v)
        }
        retry.setOnClickListener(onRetry)
        findViewById<View>(R.id.loading_error_text).setOnClickListener(onRetry)
    }

    fun showLoading() {
        // A fade still running from showContent is cancelled first, and a cancelled fade does not
        // run its end action, so that action cannot hide the overlay just after it was shown
        // again. Alpha is reset because the fade may have stopped partway.
        animate().cancel()
        alpha = 1f
        visibility = View.VISIBLE
        loadingLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        // Removing before posting keeps at most one pending timeout, so repeated calls restart the
        // 15 s wait instead of stacking.
        mainHandler.removeCallbacks(timeout)
        mainHandler.postDelayed(timeout, TIMEOUT)
    }

    fun showContent(animate: Boolean) {
        mainHandler.removeCallbacks(timeout)
        if (animate) {
            // The end action hides the overlay and restores alpha to 1, so it is opaque whenever
            // it next appears.
            animate().alpha(0f).setDuration(300).withEndAction {
                visibility = View.GONE
                alpha = 1f
            }.start()
        } else {
            animate().cancel()
            visibility = View.GONE
        }
    }

    fun setOnRetryClickListener(listener: View.OnClickListener) {
        retryListener = listener
    }

    companion object {
        private const val TIMEOUT = 15000L
    }
}
