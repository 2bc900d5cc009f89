/*
 * Tracks a three-step guide (watch, download, invite) whose current step and per-step progress are
 * stored through TaskGuideShareData. init must run first, because storage reads the context it
 * sets; it also loads the sounds. postStep and addStep record progress and move the current step
 * on once that step's threshold is met: 3 for watch, 1 for download, 3 for invite. showPresent
 * opens a PresentDialog, which addStep refreshes while it is showing.
 */
package com.syvavel.taskGuide.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class TaskGuide {
    public static final int TASK_GUIDE_WATCH_REWARD = 20000;
    public static final int TASK_GUIDE_DOWNLOAD_REWARD = 30000;
    public static final int TASK_GUIDE_INVITE_REWATD = 42500;

    public static final int TASK_GUIDE_WATCH = 0;
    public static final int TASK_GUIDE_DOWNLOAD = 1;
    public static final int TASK_GUIDE_INVITE = 2;

    static Context context;
    static PresentDialog presentDialog;

    TaskGuide taskGuide;
    final int[] STEPS = new int[]{6, 4, 8};

    public static void init(Application context){
        TaskGuide.context = context;
        SoundPlayUtils.init(context);

    }

    /**
     * Sets the progress of the given step directly and checks the threshold against that step, not
     * the stored current one; postStep(0, 3) therefore makes step 1 current.
     */
    public static void postStep(int step, int progress) {
        TaskGuideShareData.putInt(TaskGuideContants.KEY_CUR_STEP_PROGRESS+step, progress);

        if (step==TASK_GUIDE_WATCH && progress>=3) {
            TaskGuideShareData.putInt(TaskGuideContants.KEY_CUR_STEP, step + 1);
        } else if (step==TASK_GUIDE_DOWNLOAD && progress>=1) {
            TaskGuideShareData.putInt(TaskGuideContants.KEY_CUR_STEP, step + 1);
        } else if (step==TASK_GUIDE_INVITE && progress>=3) {
            TaskGuideShareData.putInt(TaskGuideContants.KEY_CUR_STEP, step + 1);
        }
    }

    public static int getStepProgress(int step){
        return TaskGuideShareData.getInt(TaskGuideContants.KEY_CUR_STEP_PROGRESS+step);
    }

    public static void addStep(final int step) {
        int curStep = TaskGuideShareData.getInt(TaskGuideContants.KEY_CUR_STEP);
        // Keys that were never written read as 0, so the first call after install stores progress
        // 1 for step 0.
        int progress = TaskGuideShareData.getInt(TaskGuideContants.KEY_CUR_STEP_PROGRESS+curStep)+1;
        TaskGuideShareData.putInt(TaskGuideContants.KEY_CUR_STEP_PROGRESS+curStep, progress);

        // For example, the third addStep on step 0 reaches 3 and makes step 1 current, and one
        // call on step 1 makes step 2 current.
        if (curStep==TASK_GUIDE_WATCH && progress>=3) {
            TaskGuideShareData.putInt(TaskGuideContants.KEY_CUR_STEP, curStep + 1);
        } else if (curStep==TASK_GUIDE_DOWNLOAD && progress>=1) {
            TaskGuideShareData.putInt(TaskGuideContants.KEY_CUR_STEP, curStep + 1);
        } else if (curStep==TASK_GUIDE_INVITE && progress>=3) {
            TaskGuideShareData.putInt(TaskGuideContants.KEY_CUR_STEP, curStep + 1);
        }

        // These values are read after any advance, so the log shows the new step and its progress,
        // which is usually 0 right after a step change.
        int curStep_after = TaskGuideShareData.getInt(TaskGuideContants.KEY_CUR_STEP);
        int progress_after = TaskGuideShareData.getInt(TaskGuideContants.KEY_CUR_STEP_PROGRESS+curStep_after);
        System.out.println("addStep => "+curStep_after+","+progress_after);

        // The dialog exists only after showPresent; the static reference holds the one showing.
        if (presentDialog!=null){
            // The dialog gets the caller's step argument, not the stored current step.
            presentDialog.refreshStep(step);
        }


    }


    public static void showPresent(Activity activity, int step, int progress, NextStepCallback onFinishCallback) {
        presentDialog = new PresentDialog(activity, onFinishCallback, step, progress);
        // A dismissed dialog is let go, so neither it nor its activity is kept or refreshed.
        presentDialog.setOnDismissListener(dialog -> { if (presentDialog == dialog) presentDialog = null; });
        presentDialog.show();
    }

    public interface NextStepCallback {
        void onNext(int nextStep, int nextProgress);
    }
}
