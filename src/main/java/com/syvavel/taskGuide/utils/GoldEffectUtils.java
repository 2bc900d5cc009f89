/*
 * Runs a reward effect in which seven coin images fly along curved paths into a target view, plus
 * a number-counting text animation and a status-bar height lookup used to convert screen
 * positions. Each startAnimation overload posts seven launches 100 ms apart. Each launch builds
 * its own path and animator, adds an ImageView to the activity's content FrameLayout on the first
 * frame, moves it by margins while shrinking it, and removes it when it ends. An Integer stored in
 * one view's tag counts the coins still in flight. The target bounces for every landing coin, but
 * the sound and the caller's callback run only when the last one lands.
 */
package com.syvavel.taskGuide.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

public class GoldEffectUtils {
    public interface GoldEffectCallback{
        void onFinish();
    }


    /**
     * 開始動畫
     */
    public static void startAnimation(Activity activity, int res, final View fromView, final View toView, GoldEffectCallback goldEffectCallback){
        // Handler() binds to the calling thread's looper, so this must be called on a thread that
        // has a looper, normally the UI thread.
        Handler handler = new Handler();

        int[] from = new int[2];
        FrameLayout contentView = activity.findViewById(android.R.id.content);

        // Screen coordinates minus the status-bar height are used as positions inside the content
        // frame, whose top is taken to be just below the status bar.
        int statusBar = getStatusBarHeight(activity);
        fromView.getLocationOnScreen(from);
        int fromX = from[0];
        int fromY = from[1]-statusBar;

        int[] to = new int[2];
        toView.getLocationOnScreen(to);
        int toX = to[0];
        int toY = to[1]-statusBar;

        System.out.println("aaaaa => "+toX+","+toY+", "+statusBar);

        int max = 7;
        // The counter lives in fromView's tag and overwrites any tag it had. Two effects started
        // from the same view at once share and reset this count.
        fromView.setTag(max);  //用來儲蓄要回傳的個數

        for (int i=0; i<max; i++) {
            final String resViewTag = "goldview"+i;

            // Launch i starts after i*100 ms, so the seventh coin leaves 600 ms after the first,
            // and the whole effect lasts about 1.6 s.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A random id per coin lets every frame find this coin's view among the other
                    // coins in the shared content frame.
                    String uuid = UUID.randomUUID().toString();

                    // 開始點隨機散開
                    float x = (float)(fromX-40 + Math.random()*40*2);
                    // Both start coordinates are jittered uniformly within ±40 px of the source
                    // point; for example, a Math.random() of 0.25 gives fromX-20.
                    float y = (float)(fromY-40 + Math.random()*40*2);

                    //曲線路徑
                    final Path path = new Path();
                    path.moveTo(x, y);
                    // The control point is the midpoint of the unjittered source and target,
                    // computed with int division. The curve therefore bends only as far as the
                    // random start offset pulls it, and a start with no offset gives a straight
                    // line.
                    path.quadTo((fromX+toX)/2, (fromY+toY)/2, toX, toY);

                    final PathMeasure pathMeasure = new PathMeasure(path, false);

                    // The animated value is a distance along the path, from 0 to its full length,
                    // which getPosTan turns into an x,y point. AccelerateInterpolator makes the
                    // coin speed up toward the target.
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, pathMeasure.getLength());
                    animator.setDuration(1000);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    float value = (float) valueAnimator.getAnimatedValue();
                                    float[] pos = new float[2];
                                    pathMeasure.getPosTan(value, pos, null);

                                    // The coin view is created on the first frame rather than at
                                    // launch, and on every later frame it is found again by its
                                    // uuid tag.
                                    View animateView = contentView.findViewWithTag(uuid);
                                    if (animateView==null){
                                        animateView = new ImageView(activity);
                                        animateView.setTag(resViewTag);
                                        animateView.setBackgroundResource(res);
                                        animateView.setTag(uuid);
                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                        );
                                        contentView.addView(animateView, params);
                                    }



                                    ((FrameLayout.LayoutParams) animateView.getLayoutParams()).leftMargin = (int) pos[0];
                                    ((FrameLayout.LayoutParams) animateView.getLayoutParams()).topMargin = (int) pos[1];
                                    // The margins put the coin's top-left corner, not its centre,
                                    // on the path point. Re-setting the params requests the layout
                                    // pass that applies them.
                                    animateView.setLayoutParams(animateView.getLayoutParams());
                                    // Scale falls from 1 at the start to 0.4 at the target: at
                                    // half the path length it is 0.4 + 0.5*0.6 = 0.7.
                                    float scale = 0.4f+(((pathMeasure.getLength()-value)/(pathMeasure.getLength()))*0.6f);
                                    animateView.setScaleX(scale);
                                    animateView.setScaleY(scale);
                                }
                            });
                        }
                    });

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation){
                            super.onAnimationEnd(animation);
                            // The tag count drops once per coin. The first six endings only bounce
                            // the target; the seventh brings the count to 0, plays the sound and
                            // calls goldEffectCallback, which must be non-null.
                            int count = (int)fromView.getTag();
                            count--;
                            fromView.setTag(count);
                            GoldAnimateUtils.runScaleBounceOnce(toView, 0.5f, 0.5f);
                            if (count==0){
                                //要執行的影像和音效放在這裡
                                SoundPlayUtils.play(SoundPlayUtils.DRINK_VOICE);
                                goldEffectCallback.onFinish();
                            }

                            // The coin view is absent if no update frame ran for this coin, hence
                            // the null check before removal.
                            View animateView = contentView.findViewWithTag(uuid);
                            if (animateView!=null){
                                contentView.removeView(animateView);
                            }
                        }
                    });
                    animator.start();
                }
            }, i * 100);
        }
    }


    /**
     * 開始動畫
     */
    public static void startAnimation(Activity activity, int res, final int fromX, final int fromY, final View toView, GoldEffectCallback goldEffectCallback){
        // Same flight as the view-based overload, except that fromX and fromY are used exactly as
        // given. The caller must supply them in content-frame coordinates, matching the
        // status-bar-adjusted toX and toY.
        Handler handler = new Handler();

        FrameLayout contentView = activity.findViewById(android.R.id.content);

        int statusBar = getStatusBarHeight(activity);

        int[] to = new int[2];
        toView.getLocationOnScreen(to);
        int toX = to[0];
        int toY = to[1]-statusBar;


        System.out.println("aaaaa => "+toX+","+toY+", "+statusBar);

        int max = 7;
        // Here the in-flight counter is stored on toView, the same view that receives the landing
        // bounces.
        toView.setTag(max);  //用來儲蓄要回傳的個數

        for (int i=0; i<max; i++) {
            final String resViewTag = "goldview"+i;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String uuid = UUID.randomUUID().toString();

                    // 開始點隨機散開
                    float x = (float)(fromX-50 + Math.random()*50*2);
                    // The start jitter is ±50 px in this overload, compared with ±40 px in the
                    // other.
                    float y = (float)(fromY-50 + Math.random()*50*2);

                    //曲線路徑
                    final Path path = new Path();
                    path.moveTo(x, y);
                    path.quadTo((fromX+toX)/2, (fromY+toY)/2, toX, toY);

                    final PathMeasure pathMeasure = new PathMeasure(path, false);

                    ValueAnimator animator = ValueAnimator.ofFloat(0f, pathMeasure.getLength());
                    animator.setDuration(1000);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    float value = (float) valueAnimator.getAnimatedValue();
                                    float[] pos = new float[2];
                                    pathMeasure.getPosTan(value, pos, null);

                                    View animateView = contentView.findViewWithTag(uuid);
                                    if (animateView==null){
                                        animateView = new ImageView(activity);
                                        animateView.setTag(resViewTag);
                                        animateView.setBackgroundResource(res);
                                        animateView.setTag(uuid);
                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                        );
                                        contentView.addView(animateView, params);
                                    }



                                    ((FrameLayout.LayoutParams) animateView.getLayoutParams()).leftMargin = (int) pos[0];
                                    ((FrameLayout.LayoutParams) animateView.getLayoutParams()).topMargin = (int) pos[1];
                                    animateView.setLayoutParams(animateView.getLayoutParams());
                                    // Scale falls linearly with distance from 1 to 0, so the coin
                                    // vanishes on reaching the target; halfway along the path it
                                    // is 0.5.
                                    float scale = (pathMeasure.getLength()-value)/pathMeasure.getLength();
                                    animateView.setScaleX(scale);
                                    animateView.setScaleY(scale);
                                }
                            });
                        }
                    });

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation){
                            super.onAnimationEnd(animation);
                            int count = (int)toView.getTag();
                            count--;
                            toView.setTag(count);
                            GoldAnimateUtils.runScaleBounceOnce(toView, 0.5f, 0.5f);
                            if (count==0){
                                //要執行的影像和音效放在這裡
                                SoundPlayUtils.play(SoundPlayUtils.DRINK_VOICE);
                                goldEffectCallback.onFinish();
                            }

                            View animateView = contentView.findViewWithTag(uuid);
                            if (animateView!=null){
                                contentView.removeView(animateView);
                            }
                        }
                    });
                    animator.start();
                }
            }, i * 100);
        }
    }

    public static void runTextChangeAnimation(final TextView textView, int value){
        // Parses the current text as the starting integer. Text that is not a plain integer throws
        // NumberFormatException before anything animates.
        final int orgin = Integer.valueOf(textView.getText().toString());
        // Animates only the added amount and adds it to the parsed start, truncating intermediate
        // values: text 120 with value 30 ends showing 150. A negative value counts down.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, value);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                int currentNum = (int) v;
                textView.setText(""+(orgin+currentNum));
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    /**
     * Scales the view from 1 toward 1.2 on both axes together over 1000 ms, with the timing shaped
     * by the spring interpolator.
     */
    private static void onScaleAnimationBySpringReward(final View targetView) {
        //定义一个对象动画，并指定其缩放的x 轴和y 轴
        ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(targetView,
                "scaleX", 1.0f, 1.2f);
        ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(targetView,
                "scaleY", 1.0f, 1.2f);
        //使用动画集合类
        AnimatorSet animatorSet = new AnimatorSet();
        //将前面定义的对象动画添加进去
        animatorSet.playTogether(scaleXObjectAnimator, scaleYObjectAnimator);
        animatorSet.setDuration(1000);
        //构造一个弹簧因子为0.4的弹簧缩放插值器
        animatorSet.setInterpolator(new SpringScaleInterpolator(0.4f));
        animatorSet.start();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels. A
     * missing resource, a zero value or any exception during the lookup falls back to 100 px.
     */
    static int getStatusBarHeight(Context context){
        int sbar = 0;
        int defaultHeight = 100;
        try {
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier>0) {
                sbar = context.getResources().getDimensionPixelSize(identifier);
            }
        } catch (Exception e) {}
        // 讀取不到時回傳預設值
        return sbar > 0 ? sbar : defaultHeight;
    }
}
