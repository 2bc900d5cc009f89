package com.syvavel.cgzq.view.dialog

import android.app.Activity
import android.app.Dialog

import com.syvavel.cgzq.R

/**
 * 对战结束提示。Both battles build it at the end of a match and never show it, so it has no content.
 */
class PpsFinishDialog(activity: Activity) : Dialog(activity, R.style.h6_dialog)
