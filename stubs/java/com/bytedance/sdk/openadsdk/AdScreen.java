// Stand-in for the Pangle ad SDK (not served by any registry): no network, every load delivers a local ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// The ad screen: a full-screen dialog whose "video" plays for VIDEO_MS.
final class AdScreen {
    static final long VIDEO_MS = 2000;

    interface Events {
        void onShow();

        void onBarClick();

        void onComplete();

        void onClose();
    }

    private AdScreen() {
    }

    static void open(Activity activity, String codeId, Events events) {
        Handler handler = new Handler(Looper.getMainLooper());
        // This stub shows a dialog over the caller's activity with a fixed timer, while the real
        // SDK starts its own activity and plays a video fetched from the network.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xFF111111);
        root.addView(text(activity, "广告", 32));
        root.addView(text(activity, codeId, 14));

        Runnable complete = events::onComplete;
        Button bar = button(activity, "了解详情", "ad_bar");
        bar.setOnClickListener(v -> events.onBarClick());
        Button close = button(activity, "关闭", "ad_close");
        close.setOnClickListener(v -> {
            handler.removeCallbacks(complete);
            dialog.dismiss();
            events.onClose();
        });
        root.addView(bar);
        root.addView(close);

        dialog.setContentView(root);
        dialog.show();
        events.onShow();
        handler.postDelayed(complete, VIDEO_MS);
    }

    private static TextView text(Activity activity, String s, int sp) {
        TextView view = new TextView(activity);
        view.setText(s);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static Button button(Activity activity, String s, String description) {
        Button button = new Button(activity);
        button.setId(View.generateViewId());
        button.setText(s);
        button.setContentDescription(description);
        return button;
    }
}
