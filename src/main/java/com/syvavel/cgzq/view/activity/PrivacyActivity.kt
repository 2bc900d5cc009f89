/*
 * Shows the privacy_text string in activity_privacy's content view, with a title bar whose back
 * button closes the screen.
 */
package com.syvavel.cgzq.view.activity

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.syvavel.cgzq.R
import com.syvavel.cgzq.view.custom.CommonTitleView

/**
 * Privacy policy.
 */
class PrivacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        findViewById<CommonTitleView>(R.id.titlebar).setCLickListener(Runnable { finish() }, null)
        // Shares its layout with PrivacyHWActivity; only the string differs.
        findViewById<TextView>(R.id.content).setText(R.string.privacy_text)
    }
}
