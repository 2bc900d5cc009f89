package com.privetra.microtalk.glide

import android.content.Context
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

object RoundConerFactory {
    /**
     * Round head images: the picture cropped to a circle.
     */
    fun getRoundOptions(ctx: Context): RequestOptions {
        return RequestOptions.circleCropTransform()
    }

    /**
     * Corners of radius dp (converted to pixels for this screen) over a centre crop.
     */
    fun getRoundConnerOptions(ctx: Context, radius: Float): RequestOptions {
        val px = (radius * ctx.resources.displayMetrics.density).toInt()
        return RequestOptions().transform(CenterCrop(), RoundedCorners(px))
    }
}
