/*
 * Shows the task guide's three fixed steps with their rewards, targets and progress, and hands the
 * current step to a callback when its button is tapped. The constructor fills each step's reward
 * and target labels from REWARDS and TARGETS, then calls showState without animation; refreshStep
 * calls it again with animation. showState reads the current step index from TaskGuideShareData
 * and each step's progress from TaskGuide. show starts the button's bounce once and dismiss
 * cancels it, so the animator exists only while the dialog is up.
 */
package com.syvavel.taskGuide.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.syvavel.taskGuide.R;

/**
 * The gift dialog of the task guide. It lists the three steps with their rewards and progress,
 * marks the current step, and hands the current step to the callback from its button.
 */
public class PresentDialog extends Dialog {
    /**
     * Progress needed to finish each step, the same thresholds TaskGuide.addStep uses.
     */
    private static final int[] TARGETS = new int[]{3, 1, 3};
    /**
     * Indexed by step, in the same order as TARGETS and the view id arrays below.
     */
    private static final int[] REWARDS = new int[]{
            TaskGuide.TASK_GUIDE_WATCH_REWARD,
            TaskGuide.TASK_GUIDE_DOWNLOAD_REWARD,
            TaskGuide.TASK_GUIDE_INVITE_REWATD};

    /**
     * Each id array holds one view per step; the loops run 0..2, so all of them and TARGETS must
     * keep three entries.
     */
    private static final int[] ROW_IDS = new int[]{
            R.id.present_step0, R.id.present_step1, R.id.present_step2};
    private static final int[] REWARD_IDS = new int[]{
            R.id.present_step_reward0, R.id.present_step_reward1, R.id.present_step_reward2};
    private static final int[] PROGRESS_IDS = new int[]{
            R.id.present_progress0, R.id.present_progress1, R.id.present_progress2};
    private static final int[] TARGET_IDS = new int[]{
            R.id.present_target0, R.id.present_target1, R.id.present_target2};
    private static final int[] STATE_IDS = new int[]{
            R.id.present_state0, R.id.present_state1, R.id.present_state2};

    private final Activity activity;

    /**
     * Filled once in the constructor and reused by every showState call.
     */
    private final View[] rows = new View[3];
    private final TextView[] progressViews = new TextView[3];
    private final TextView[] stateViews = new TextView[3];
    private final TextView presentBtn;
    private ValueAnimator btnAnimator;

    public PresentDialog(Activity activity, TaskGuide.NextStepCallback callback, int step, int progress) {
        super(activity, R.style.h6_dialog);
        this.activity = activity;

        setContentView(R.layout.present_dialog);

        for (int i = 0; i < 3; i++) {
            rows[i] = findViewById(ROW_IDS[i]);
            progressViews[i] = findViewById(PROGRESS_IDS[i]);
            stateViews[i] = findViewById(STATE_IDS[i]);
            ((TextView) findViewById(REWARD_IDS[i])).setText("+" + REWARDS[i] + "金币");
            ((TextView) findViewById(TARGET_IDS[i])).setText("/" + TARGETS[i]);
        }

        presentBtn = findViewById(R.id.present_btn);
        // The current step and its progress are read again at tap time, so the callback gets the
        // stored state as of the tap.
        presentBtn.setOnClickListener(v -> {
            int curStep = TaskGuideShareData.getInt(TaskGuideContants.KEY_CUR_STEP);
            int curProgress = TaskGuide.getStepProgress(curStep);
            // The dialog is dismissed before the callback runs, which also stops the button
            // animation.
            dismiss();
            callback.onNext(curStep, curProgress);
        });
        findViewById(R.id.present_close).setOnClickListener(v -> dismiss());

        // Runs last because it needs the view arrays and presentBtn already looked up.
        showState(false);
    }

    @Override
    public void show() {
        super.show();
        SoundPlayUtils.play(SoundPlayUtils.DRINK_VOICE);
        // The null check keeps a second show without a dismiss in between from starting a second
        // endless animator.
        if (btnAnimator == null) {
            btnAnimator = GoldAnimateUtils.runBounceInOut(presentBtn, 1.1f, 1000);
        }
    }

    @Override
    public void dismiss() {
        // The bounce repeats forever, so it is stopped with the dialog.
        if (btnAnimator != null) {
            btnAnimator.cancel();
            btnAnimator = null;
        }
        super.dismiss();
    }

    /**
     * Reads TaskGuide's stored state again. A progress number that went up counts up to its new
     * value.
     */
    public void refreshStep(int step) {
        showState(true);
    }

    private void showState(boolean animate) {
        int curStep = TaskGuideShareData.getInt(TaskGuideContants.KEY_CUR_STEP);
        for (int i = 0; i < 3; i++) {
            int value = TaskGuide.getStepProgress(i);
            // The progress view's text must parse as an integer, including the layout's initial
            // text on the first call. With 1 shown and a stored value of 3, the animated path
            // counts up by 2.
            int shown = Integer.parseInt(progressViews[i].getText().toString());
            // A value that went down, or any value without animation, is written directly.
            if (animate && value > shown) {
                GoldEffectUtils.runTextChangeAnimation(progressViews[i], value - shown);
            } else {
                progressViews[i].setText(String.valueOf(value));
            }

            // With curStep 1: step 0 is marked done, step 1 in progress, and step 2 not started.
            if (i < curStep) {
                stateViews[i].setText("已完成");
                stateViews[i].setTextColor(activity.getResources().getColor(R.color.text_gray));
                rows[i].setBackgroundResource(R.drawable.h6_panel_bg);
            } else if (i == curStep) {
                stateViews[i].setText("进行中");
                stateViews[i].setTextColor(activity.getResources().getColor(R.color.accent));
                rows[i].setBackgroundResource(R.drawable.h6_panel_current_bg);
            } else {
                stateViews[i].setText("未开始");
                stateViews[i].setTextColor(activity.getResources().getColor(R.color.text_gray));
                rows[i].setBackgroundResource(R.drawable.h6_panel_bg);
            }
        }
        // Once curStep reaches 3 (past the last step), the button reads as finished.
        presentBtn.setText(curStep < TARGETS.length ? "去完成" : "已完成");
    }
}
