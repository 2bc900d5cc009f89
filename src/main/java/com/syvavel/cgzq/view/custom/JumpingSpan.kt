package com.syvavel.cgzq.view.custom

import android.animation.ValueAnimator
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView

import java.lang.ref.WeakReference

import kotlin.math.PI
import kotlin.math.sin

/**
 * Lifts its character up and back down once per period by shifting the baseline. The lift is
 * amplitude times the TextView's line height; the first jump waits index * delay ms, so spans on
 * neighbouring characters make a wave. It stops when the TextView leaves the window or its text
 * no longer holds this span.
 */
class JumpingSpan(textView: TextView, period: Int, index: Int, delay: Int, amplitude: Float) :
    MetricAffectingSpan(), ValueAnimator.AnimatorUpdateListener, View.OnAttachStateChangeListener {

    private val textView = WeakReference(textView)
    private val height = textView.lineHeight * amplitude
    private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    private var shift = 0
    private var shown = false

    init {
        textView.addOnAttachStateChangeListener(this)
        animator.duration = period.toLong()
        animator.startDelay = (index * delay).toLong()
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener(this)
        animator.start()
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val tv = textView.get()
        if (tv == null) {
            stop()
            return
        }
        // The span is made before the text holding it is set, so it only stops once it has been
        // seen in the text and is gone again.
        val text = tv.text
        val inText = text is Spanned && text.getSpanStart(this) >= 0
        if (inText) {
            shown = true
        } else if (shown) {
            stop()
            return
        }
        // Up and back down in the first half of the period, resting in the second half.
        val fraction = animation.animatedValue as Float
        shift = if (fraction < 0.5f) -(sin(fraction * 2 * PI) * height).toInt() else 0
        tv.invalidate()
    }

    override fun updateMeasureState(tp: TextPaint) {
        tp.baselineShift += shift
    }

    override fun updateDrawState(tp: TextPaint) {
        tp.baselineShift += shift
    }

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        stop()
    }

    private fun stop() {
        animator.removeAllUpdateListeners()
        animator.cancel()
        shift = 0
        textView.get()?.removeOnAttachStateChangeListener(this)
    }
}
