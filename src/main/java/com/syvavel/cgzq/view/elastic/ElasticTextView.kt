package com.syvavel.cgzq.view.elastic

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

/**
 * Shrinks to 0.9 while pressed and springs back when the finger lifts or the touch is cancelled.
 * Touches are then handled as usual, so clicks still go through performClick.
 */
class ElasticTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        elasticPress(event)
        return super.dispatchTouchEvent(event)
    }
}
