package com.syvavel.cgzq.view.elastic

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout

/**
 * Shrinks to 0.9 while pressed and springs back when the finger lifts or the touch is cancelled.
 * Touches are then handled as usual, so clicks still go through performClick.
 */
class ElasticFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        elasticPress(ev)
        return super.dispatchTouchEvent(ev)
    }
}

/**
 * The press animation of the elastic views: to 0.9 on down, back with an overshoot on up or cancel.
 */
internal fun View.elasticPress(ev: MotionEvent) {
    when (ev.actionMasked) {
        MotionEvent.ACTION_DOWN -> animate().scaleX(0.9f).scaleY(0.9f).setDuration(100)
            .setInterpolator(DecelerateInterpolator()).start()
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate().scaleX(1f).scaleY(1f)
            .setDuration(300).setInterpolator(OvershootInterpolator(3f)).start()
    }
}
