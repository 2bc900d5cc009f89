package com.syvavel.cgzq.view.activity

import com.syvavel.cgzq.utils.SoundPlayUtils

// result 0 means the player won the battle
class PpsShowFinishSound(private val result: Int) : () -> Unit {

    override fun invoke() {
        // Any non-zero result plays sound 5, not only 1.
        if (result == 0) {
            SoundPlayUtils.play(4)
        } else {
            SoundPlayUtils.play(5)
        }
    }
}
