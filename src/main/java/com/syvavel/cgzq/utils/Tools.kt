package com.syvavel.cgzq.utils

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.privetra.microtalk.glide.RoundConerFactory
import com.syvavel.cgzq.R
import com.syvavel.cgzq.config.Config
import com.syvavel.cgzq.model.User

object Tools {
    private val LEVEL_RES = intArrayOf(
        R.drawable.dw_0, R.drawable.dw_1, R.drawable.dw_2,
        R.drawable.dw_3, R.drawable.dw_4, R.drawable.dw_5
    )

    /**
     * Whether the gold and reward wording may show: only once the config check turned the
     * product on.
     */
    fun isCanShowWz(context: Context): Boolean {
        return Config.showProduct
    }

    /**
     * The badge of the user's level.
     */
    fun getDwResByLevel(user: User): Int {
        return LEVEL_RES[user.level.coerceIn(0, LEVEL_RES.size - 1)]
    }

    /**
     * A round head image from url; an empty url shows default_man (isMan) or default_woman.
     */
    fun loadHead(view: ImageView, url: String?, isMan: Boolean) {
        Glide.with(view)
            .load(if (TextUtils.isEmpty(url)) (if (isMan) R.drawable.default_man else R.drawable.default_woman) else url)
            .apply(RoundConerFactory.getRoundOptions(view.context))
            .into(view)
    }
}
