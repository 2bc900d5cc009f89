/*
 * Preference keys for guide state; the progress key gets the step number appended, e.g.
 * task_guide_step_progress1.
 */
package com.syvavel.taskGuide.utils;

public class TaskGuideContants {
    public static final String KEY_CUR_STEP_PROGRESS = "task_guide_step_progress";
    public static final String KEY_CUR_STEP = "task_guide_step";
}
