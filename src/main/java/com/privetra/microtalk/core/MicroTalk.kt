package com.privetra.microtalk.core

import android.app.Activity
import android.content.Context
import com.privetra.microtalk.view.dialog.ProgressDialog

/**
 * Entry point of the library: init keeps the application context that ShareData reads, and the
 * progress calls share one progress dialog.
 */
object MicroTalk {
    lateinit var context: Context
    private var progressDialog: ProgressDialog? = null

    fun init(ctx: Context, mode: Int) {
        context = ctx.applicationContext
    }

    fun showProgress(activity: Activity) {
        closeProgress()
        progressDialog = ProgressDialog.createDialog(activity).also { it.show() }
    }

    fun closeProgress() {
        progressDialog?.dismiss()
    }

    fun removeProgress() {
        closeProgress()
        progressDialog = null
    }

    fun isDialogShowing(): Boolean {
        return progressDialog?.isShowing == true
    }
}
