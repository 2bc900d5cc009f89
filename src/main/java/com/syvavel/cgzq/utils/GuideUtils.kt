package com.syvavel.cgzq.utils

import com.privetra.microtalk.database.ShareData
import com.syvavel.cgzq.config.Config

object GuideUtils {
    /**
     * The home guide counts as done once its target was clicked (IS_GUIDE_DATI stored as 1).
     */
    fun isAllGuideFinish(): Boolean {
        return ShareData.getInt(Config.SHAREDATA.IS_GUIDE_DATI, 0) == 1
    }
}
