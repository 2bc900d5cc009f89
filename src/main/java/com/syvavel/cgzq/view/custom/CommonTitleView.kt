package com.syvavel.cgzq.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.syvavel.cgzq.R

/**
 * Title bar: a back button on the left and the title from the layout's android:text in the middle.
 */
class CommonTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val backView: TextView
    private val titleView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.common_title_view, this, true)
        backView = findViewById(R.id.common_title_back)
        titleView = findViewById(R.id.common_title_text)

        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        titleView.text = a.getText(0)
        a.recycle()
    }

    // Every caller passes null for right: the bar has no right button.
    fun setCLickListener(back: Runnable?, right: Runnable?) {
        backView.setOnClickListener {
            back?.run()
        }
    }
}
