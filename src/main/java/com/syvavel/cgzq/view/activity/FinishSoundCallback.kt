/*
 * When invoked as a no-argument function, plays sound 4 for a zero result, else sound 5.
 */
package com.syvavel.cgzq.view.activity

import com.syvavel.cgzq.utils.SoundPlayUtils

class FinishSoundCallback(private val result: Int) : () -> Unit {
    override fun invoke() {
        if (result == 0)
            SoundPlayUtils.play(4)
        else
            SoundPlayUtils.play(5)
    }
}
