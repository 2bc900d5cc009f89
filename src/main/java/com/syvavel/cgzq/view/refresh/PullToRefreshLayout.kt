/*
 * Moves the header, the content and the footer together by one offset, pullY, which comes either
 * from touch or from a ValueAnimator. dispatchTouchEvent decides for each gesture whether it is a
 * pull. While the finger moves it feeds moveTo, and when the finger lifts it calls release.
 * release picks a refresh, a load or a return to 0 and calls animateTo. The state field lets only
 * one refresh or load run at a time, and only the matching finish call resets it and animates back
 * to 0.
 */
package com.syvavel.cgzq.view.refresh

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syvavel.cgzq.R

import kotlin.math.max
import kotlin.math.min

/**
 * Holds one content view (a ScrollView) with a refresh header above it and a load-more footer
 * below it. Pulling down while the content is at its top, or up while it is at its bottom, moves
 * everything by half the finger's distance; letting go past 60dp starts a refresh or a load,
 * which lasts until refreshFinish or loadmoreFinish.
 */
class PullToRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * canRefresh and canOnLoadMore are asked before a pull starts, so returning false blocks a
     * pull in that direction. onRefresh and onLoadMore are called once for each release past the
     * threshold.
     */
    interface OnRefreshListener {
        fun canRefresh(): Boolean
        fun canOnLoadMore(): Boolean
        fun onRefresh(view: PullToRefreshLayout?)
        fun onLoadMore(view: PullToRefreshLayout?)
    }

    private val header: TextView = createTipView("下拉刷新")
    private val footer: TextView = createTipView("上拉加载更多")
    private var content: View? = null

    /**
     * 60dp in pixels, used both as the release threshold and as the header and footer height; at a
     * density of 3 it is 180 px.
     */
    private val distance = 60 * resources.displayMetrics.density
    /**
     * The finger must travel more than this from the down point before a pull can start, so small
     * jitters still go to the content.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var listener: OnRefreshListener? = null
    private var mTouchEnable = true
    private var state = STATE_INIT

    // > 0 while the header shows, < 0 while the footer shows
    private var pullY = 0f

    // 1 pulling down, -1 pulling up, 0 the content has the touch
    private var direction = 0
    /**
     * downY measures total travel for the start decision, and lastY measures the step since the
     * previous move event.
     */
    private var downY = 0f
    private var lastY = 0f
    private var animator: ValueAnimator? = null

    val isRefreshing: Boolean
        get() = state == STATE_REFRESHING

    val isLoading: Boolean
        get() = state == STATE_LOADING

    private fun createTipView(text: String): TextView {
        return TextView(context).also {
            it.text = text
            it.gravity = Gravity.CENTER
            it.setTextColor(ContextCompat.getColor(context, R.color.text_gray))
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The first inflated child is taken as content. This must happen before the header is
        // added at index 0, which would otherwise become child 0.
        content = getChildAt(0)
        val tipHeight = distance.toInt()
        addView(header, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tipHeight))
        addView(footer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tipHeight))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val w = right - left
        val h = bottom - top
        // The header sits just above the top edge and the footer just below the bottom edge, both
        // out of sight until translated in.
        header.layout(0, -header.measuredHeight, w, 0)
        footer.layout(0, h, w, h + footer.measuredHeight)
    }

    fun setOnPullRefreshListener(l: OnRefreshListener) {
        listener = l
    }

    fun setTouchEnable(enable: Boolean) {
        mTouchEnable = enable
    }

    /**
     * Ignored unless a refresh is running. A result of 0 means success; any other value means
     * failure.
     */
    fun refreshFinish(result: Int) {
        if (state != STATE_REFRESHING) return
        header.text = if (result == 0) "刷新成功" else "刷新失败"
        state = STATE_INIT
        animateTo(0f)
    }

    /**
     * Same as refreshFinish, but for the footer and the loading state.
     */
    fun loadmoreFinish(result: Int) {
        if (state != STATE_LOADING) return
        footer.text = if (result == 0) "加载成功" else "加载失败"
        state = STATE_INIT
        animateTo(0f)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val content = this.content
        if (!mTouchEnable || content == null) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                direction = 0
                // The content still receives the down event, so taps and scrolls work normally
                // until a pull takes over.
                super.dispatchTouchEvent(ev)
                // Keep the whole gesture even if the content does not take it.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - lastY
                lastY = ev.y
                // A direction is chosen at most once per gesture, and only while nothing is
                // refreshing or loading.
                if (direction == 0 && state == STATE_INIT) {
                    val moved = ev.y - downY
                    // A down-pull needs content that cannot scroll further up. For example, with a
                    // touchSlop of 24 px, a finger 30 px below the down point over content at its
                    // top starts a refresh pull.
                    if (moved > touchSlop && !content.canScrollVertically(-1)
                        && listener?.canRefresh() == true
                    ) {
                        direction = 1
                    } else if (moved < -touchSlop && !content.canScrollVertically(1)
                        && listener?.canOnLoadMore() == true
                    ) {
                        direction = -1
                    }
                    if (direction != 0) {
                        // Stops any settle animation so the finger takes over pullY. It also sends
                        // the content a cancel so the content drops the gesture it had started.
                        animator?.cancel()
                        cancelContentTouch(ev)
                    }
                }
                if (direction != 0) {
                    // The views move half the finger's step, so a 40 px move shifts them by 20 px.
                    // The clamp keeps a down-pull from crossing 0 into the footer side, and an
                    // up-pull from crossing into the header side.
                    val y = pullY + dy / 2
                    moveTo(if (direction == 1) max(0f, y) else min(0f, y))
                    updateTips()
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (direction != 0) {
                    // release reads direction, so direction is cleared only afterwards.
                    release()
                    direction = 0
                    return true
                }
            }
        }
        // Moves before a pull starts, and the up of a gesture that never became a pull, reach the
        // children as usual.
        return super.dispatchTouchEvent(ev)
    }

    private fun cancelContentTouch(ev: MotionEvent) {
        // A copy is changed so the caller's event stays intact; the copy is recycled after it is
        // dispatched.
        val cancel = MotionEvent.obtain(ev)
        cancel.action = MotionEvent.ACTION_CANCEL
        super.dispatchTouchEvent(cancel)
        cancel.recycle()
    }

    private fun updateTips() {
        if (direction == 1) {
            header.text = if (pullY >= distance) "释放立即刷新" else "下拉刷新"
        } else if (direction == -1) {
            footer.text = if (-pullY >= distance) "释放立即加载" else "上拉加载更多"
        }
    }

    private fun release() {
        // A release past the threshold holds the header at exactly distance until refreshFinish.
        // Below the threshold, for example at 100 px against 180 px, everything animates back to 0
        // and no listener is called.
        if (direction == 1 && pullY >= distance) {
            state = STATE_REFRESHING
            header.text = "正在刷新..."
            animateTo(distance)
            listener?.onRefresh(this)
        } else if (direction == -1 && -pullY >= distance) {
            state = STATE_LOADING
            footer.text = "正在加载..."
            animateTo(-distance)
            listener?.onLoadMore(this)
        } else {
            animateTo(0f)
        }
    }

    /**
     * The animation starts from the current pullY, so an interrupted settle continues from
     * wherever the views are.
     */
    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(pullY, target).also {
            it.duration = 200
            it.addUpdateListener { a -> moveTo(a.animatedValue as Float) }
            it.start()
        }
    }

    /**
     * The only place the offset changes. All three views move together, so the header's bottom
     * edge stays against the content's top edge.
     */
    private fun moveTo(y: Float) {
        pullY = y
        header.translationY = y
        content?.translationY = y
        footer.translationY = y
    }

    companion object {
        private const val STATE_INIT = 0
        private const val STATE_REFRESHING = 1
        private const val STATE_LOADING = 2
    }
}
