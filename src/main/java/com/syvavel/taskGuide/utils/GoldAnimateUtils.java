/*
 * Static helpers that start property animations on Android views. Each one follows the same
 * pattern: a ValueAnimator over a numeric range, an interpolator and a duration, and an update
 * listener that writes the animated value into the view on every frame. That value may be scale,
 * translation, rotation, alpha, layout height or text. Most scale helpers first set the pivot from
 * fractions of the view's current size, so the view must already be measured for the pivot to land
 * where intended. Completion is reported through the two nested interfaces. The endlessly
 * repeating helpers return their animator so the caller can cancel it, and nothing is kept between
 * calls.
 */
package com.syvavel.taskGuide.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

public class GoldAnimateUtils {
    /**
     * Builds a fresh AnimationDrawable from the given drawable resource ids in array order and
     * installs it as the view background, replacing any previous background. At 50 ms per frame,
     * 10 frames make a 500 ms cycle, and an empty array yields a drawable with no frames.
     */
    public static void runFrameAnimation(View view, int[] frameResources, boolean isRepeat) {
        // 創建AnimationDrawable並添加幀
        AnimationDrawable animationDrawable = new AnimationDrawable();

        for (int i=0; i<frameResources.length; i++) {
            animationDrawable.addFrame(view.getContext().getResources().getDrawable(frameResources[i]), 50); // 每幀顯示50毫秒
        }

        // setOneShot is the inverse of isRepeat: a one-shot drawable stops on its last frame,
        // otherwise the frames loop until the drawable is stopped.
        animationDrawable.setOneShot(!isRepeat);

        // 設置背景為幀動畫的AnimationDrawable
        view.setBackground(animationDrawable);

        // 開始幀動畫
        animationDrawable.start();
    }

    public static void runBounceAnimation(View view) {
        // Pulses scale 1 → 1.2 → 1 over 400 ms around the view's existing pivot, which is its
        // centre unless a pivot was set earlier. Deceleration applies to the whole run, so the
        // fraction reaches 0.5 at about 29% of the time: the grow half takes about 117 ms and the
        // shrink half about 283 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.2f, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleX((Float) valueAnimator.getAnimatedValue());
            view.setScaleY((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    /**
     * 彈開出現
     */
    public static void runScaleBounce(View view, int duration, float pivotXFactor, float pivotYFactor) {
        // The pivot is a fraction of the current size: factor 0.5 on a 200 px wide view gives
        // pivotX 100, the centre. Before layout getWidth() is 0, so any factor puts the pivot on
        // the left or top edge. The other pivot-taking helpers below compute it the same way.
        view.setPivotX(pivotXFactor*view.getWidth());
        view.setPivotY(pivotYFactor*view.getHeight());

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // Grows from 0 to full size in the given duration. The overshoot interpolator carries the
        // scale a little past 1 before it settles at exactly 1.
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleX((Float) valueAnimator.getAnimatedValue());
            view.setScaleY((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    public static void runScaleIn(View view, int duration, float pivotXFactor, float pivotYFactor) {
        view.setPivotX(pivotXFactor*view.getWidth());
        view.setPivotY(pivotYFactor*view.getHeight());

        // Starts at double size and shrinks to 1. Because the range descends, the overshoot dips
        // the scale slightly below 1 before it returns to 1.
        ValueAnimator animator = ValueAnimator.ofFloat(2f, 1f);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleX((Float) valueAnimator.getAnimatedValue());
            view.setScaleY((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    /**
     *
     * @param scale 縮放最終數值
     */
    public static void runScaleIn(View view, int duration, float pivotXFactor, float pivotYFactor, float scale) {
        view.setPivotX(pivotXFactor*view.getWidth());
        view.setPivotY(pivotYFactor*view.getHeight());

        // Starts from the current scaleX, so calling this again mid-animation continues from where
        // the view is instead of jumping. The same value drives scaleY, so a view with unequal X
        // and Y scale takes the X value for both on the first frame.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getScaleX(), scale);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleX((Float) valueAnimator.getAnimatedValue());
            view.setScaleY((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    /**
     * 彈開出現
     */
    public static void runScaleBounceAppear(View view, float pivotXFactor, float pivotYFactor) {
        view.setPivotX(pivotXFactor*view.getWidth());
        view.setPivotY(pivotYFactor*view.getHeight());

        // Same grow-from-zero overshoot as runScaleBounce, but with a fixed 500 ms duration.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(500);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleX((Float) valueAnimator.getAnimatedValue());
            view.setScaleY((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    /**
     * 彈跳一下
     */
    public static void runScaleBounceOnce(View view, float pivotXFactor, float pivotYFactor) {
        view.setPivotX(pivotXFactor*view.getWidth());
        view.setPivotY(pivotYFactor*view.getHeight());

        // Pulses 1 → 1.2 → 1 around the given pivot. GoldEffectUtils calls this on the target view
        // each time a flying coin lands, so quick successive calls run overlapping animators that
        // all write the same scale.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.2f, 1f);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(500);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleX((Float) valueAnimator.getAnimatedValue());
            view.setScaleY((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    /**
     * 縮小消失後再彈回
     */
    public static void runScaleBounce2(View view, float pivotXFactor, float pivotYFactor, ProgreeCallback progressCallback) {
        view.setPivotX(pivotXFactor*view.getWidth());
        view.setPivotY(pivotYFactor*view.getHeight());

        // Shrinks from 1.1 to nothing and back to 1.1 in 500 ms. With three keyframes, the first
        // half of the interpolated fraction covers the shrink and the second half covers the
        // regrowth.
        ValueAnimator animator = ValueAnimator.ofFloat(1.1f, 0f, 1.1f);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(500);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleX((Float) valueAnimator.getAnimatedValue());
            view.setScaleY((Float) valueAnimator.getAnimatedValue());
            // Progress is the scale truncated to int, so the callback sees 1 while the scale is at
            // least 1 and 0 while it is between 0 and 1; for example, 1.1 gives 1 and 0.6 gives 0.
            // It runs on every frame, and progressCallback must be non-null.
            progressCallback.onPregress((int)(float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    /**
     * 縮放消失，結束時回呼
     */
    public static void runScaleBounceOut(View view, float pivotXFactor, float pivotYFactor, ProgreeCallback callback) {
        view.setPivotX(pivotXFactor*view.getWidth());
        view.setPivotY(pivotYFactor*view.getHeight());

        // Linear shrink to zero in 300 ms. The view stays at scale 0 afterwards, so the caller
        // must restore the scale to show it again.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleX((Float) valueAnimator.getAnimatedValue());
            view.setScaleY((Float) valueAnimator.getAnimatedValue());

            int second = (int)(float) valueAnimator.getAnimatedValue();
        });
        // Reports completion once as onPregress(1). Animator also calls onAnimationEnd after a
        // cancel, so a cancelled run still reports. callback must be non-null here.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                callback.onPregress(1);
            }
        });
        animator.start();
    }

    /**
     * 縮放消失
     */
    public static void runScaleDisappear(View view, float pivotXFactor, float pivotYFactor) {
        view.setPivotX(pivotXFactor*view.getWidth());
        view.setPivotY(pivotYFactor*view.getHeight());

        // Shrinks to zero over 500 ms with deceleration, so most of the shrinking happens early.
        // There is no completion hook.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(500);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleX((Float) valueAnimator.getAnimatedValue());
            view.setScaleY((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    public static void runTranslationFromLeft(View view, int duration, AnimateCallback callback) {
        // Slides from whatever translationX the caller set beforehand back to 0. The sign of that
        // starting offset decides the direction, so this method and runTranslationFromRight move
        // identically for the same offset.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getTranslationX(), 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            view.setTranslationX((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // callback may be null. It is invoked on a normal end and also after a cancel,
                // because Animator calls onAnimationEnd in both cases.
                if (callback!=null){
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    public static void runTextNumber(TextView textView, int rawNumber, int afterNumber) {
        // Counts integer values linearly from rawNumber to afterNumber in 200 ms, writing each
        // frame's value as text. A rawNumber greater than afterNumber counts down.
        ValueAnimator animator = ValueAnimator.ofInt(rawNumber, afterNumber);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Reads the value from the captured animator rather than the listener argument.
                // Both refer to the same ValueAnimator, so the text is identical.
                String text = String.valueOf((Integer)animator.getAnimatedValue());
                textView.setText(text);
            }
        });
    }

    public static void runTranslationFromRight(View view, int duration, AnimateCallback callback) {
        // Same slide back to translationX 0 as runTranslationFromLeft, starting from the view's
        // current offset.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getTranslationX(), 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            view.setTranslationX((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback!=null){
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     *
     * @param textView
     * @param rawNumber 開始的數字
     * @param afterNumber 結束的數字
     */
    public static void runNumber(TextView textView, int rawNumber, int afterNumber) {
        // Animates a float and truncates each value toward zero for display: going from 0 to 100,
        // a frame at 42.7 shows 42, and the last frame shows exactly afterNumber. Deceleration
        // makes the digits change fast at first and slowly near the end.
        ValueAnimator animator = ValueAnimator.ofFloat(rawNumber, afterNumber);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400);
        animator.addUpdateListener(valueAnimator -> {
            textView.setText(String.valueOf((int)(float) valueAnimator.getAnimatedValue()));
        });
        animator.start();
    }

    /**
     * 淡入
     */
    public static void runAlphaIn(View view, int duration) {
        // Forcing alpha to 0 before the start avoids showing one frame at the old opacity before
        // the first update arrives.
        view.setAlpha(0);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            view.setAlpha((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    public static void runAlphaIn(View view, int delay, int duration) {
        // Unlike the two-argument overload, this does not set alpha to 0 itself; the fade from 0
        // to 1 begins once the start delay has passed.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(valueAnimator -> {
            view.setAlpha((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    /**
     * 淡出
     */
    public static void runAlphaOut(View view, int duration) {
        // Fades from the current alpha, so a view already at 0.5 continues from 0.5 rather than
        // jumping back to full opacity.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getAlpha(), 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            view.setAlpha((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    /**
     * 淡出，結束時回呼
     */
    public static void runAlphaOutCallback(View view, int duration, AnimateCallback callback) {
        // Always starts from full opacity regardless of the view's current alpha, then fades
        // linearly. callback may be null, and it also fires after a cancel.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            view.setAlpha((Float) valueAnimator.getAnimatedValue());
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback!=null){
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public static ValueAnimator runBounceInOut(View view, float scaleValue, int duration) {
        // CycleInterpolator(1) maps time t to sin(2πt), so each cycle the value runs 1 →
        // scaleValue → 1 → mirrored value → 1. With scaleValue 1.2 that is 1, 1.2, 1, 0.8, 1.
        ValueAnimator bounceInOut = ValueAnimator.ofFloat(1, scaleValue);
        bounceInOut.setInterpolator(new CycleInterpolator(1));

        bounceInOut.setDuration(duration);

        // Repeats forever. The returned animator is the only handle for stopping it, and it keeps
        // a reference to the view until cancelled.
        bounceInOut.setRepeatCount(ValueAnimator.INFINITE);
        bounceInOut.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            view.setScaleX(value);
            view.setScaleY(value);
        });

        bounceInOut.start();
        return bounceInOut;
    }

    public static ValueAnimator runTranslateBounce(View view, int pixel, int duration) {
        // Same sine cycle applied to translationY: with pixel 20 the view moves 0, 20, 0, -20, 0
        // each cycle, going both below and above its rest position.
        ValueAnimator bounceInOut = ValueAnimator.ofFloat(0, pixel);
        bounceInOut.setInterpolator(new CycleInterpolator(1));

        bounceInOut.setDuration(duration);

        bounceInOut.setRepeatCount(ValueAnimator.INFINITE);
        bounceInOut.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            view.setTranslationY(value);
        });

        bounceInOut.start();
        return bounceInOut;
    }

    /**
     * Wobbles the rotation with shrinking amplitude, from 40° down to 0°. It repeats forever after
     * an initial delay of startDuration ms. The caller must keep the returned animator to stop it.
     */
    public static ValueAnimator runBounceShake(View view, int duration, int startDuration) {
        float bounceCount = 1;
        ValueAnimator bounceInOut = ValueAnimator.ofFloat(40, -35, 30, -25, 20, -15, 10, -5, 0);
        // DecelerateInterpolator with factor 1 is the standard ease-out curve. The large early
        // swings therefore pass quickly and the small late ones slowly.
        bounceInOut.setInterpolator(new DecelerateInterpolator(bounceCount));

        bounceInOut.setDuration(duration);
        bounceInOut.setStartDelay(startDuration);

        bounceInOut.setRepeatCount(ValueAnimator.INFINITE);
        bounceInOut.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            view.setRotation(value);
        });

        bounceInOut.start();
        return bounceInOut;
    }

    /**
     * 高度歸零
     */
    public static void runHeightDisappear(View view, int duration, AnimateCallback callback) {
        // Animates the layout height from the current laid-out height to 0, rewriting the same
        // LayoutParams object each frame. setLayoutParams requests a new layout, so siblings move
        // along with it. The truncated last value is exactly 0, and the view keeps height 0
        // afterwards.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(view.getHeight(), 0);
        ViewGroup.LayoutParams param = view.getLayoutParams();
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int height = (int)(float) valueAnimator1.getAnimatedValue();
            param.height = height;
            view.setLayoutParams(param);
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback!=null){
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * 高度向上
     */
    public static void runHeightAppear(View view, int duration, int height, AnimateCallback callback) {
        // Grows the layout height from 0 to the given pixel height; the caller supplies the target
        // because a collapsed view has no height to read. Afterwards the height is a fixed pixel
        // value even if the params were WRAP_CONTENT or MATCH_PARENT before.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, height);
        ViewGroup.LayoutParams param = view.getLayoutParams();
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int h = (int)(float) valueAnimator1.getAnimatedValue();
            param.height = h;
            view.setLayoutParams(param);
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback!=null){
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    public static void runScaleYIn(View view, long duration) {
        // No interpolator is set, so ValueAnimator's default accelerate-decelerate curve applies.
        // The pivot is left unchanged, so the view unfolds from its current pivotY, which is the
        // centre by default.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            view.setScaleY((Float) valueAnimator.getAnimatedValue());
        });
        animator.start();
    }

    /**
     * Completion hook for the translation, alpha-out-with-callback and height helpers, all of
     * which accept null.
     */
    public interface AnimateCallback{
        void onFinish();
    }

    /**
     * Carries an int progress: runScaleBounce2 sends the truncated scale on every frame, and
     * runScaleBounceOut sends 1 once at the end.
     */
    public interface ProgreeCallback{
        void onPregress(int progress);
    }
}
