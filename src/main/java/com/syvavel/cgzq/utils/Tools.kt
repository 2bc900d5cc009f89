package com.syvavel.cgzq.utils

import android.content.Context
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
}
