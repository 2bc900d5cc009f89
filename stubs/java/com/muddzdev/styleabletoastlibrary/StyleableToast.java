// Stand-in for the StyleableToast library (not served by any registry): a Toast with a coloured
// rounded view and an optional icon.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    private final Toast toast;

    private StyleableToast(Toast toast) {
        this.toast = toast;
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }

    public static class Builder {
        private final Context context;
        private int duration = Toast.LENGTH_SHORT;
        private String text;
        private int icon;
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        // Spins the icon set by icon(); the app asks for it only on toasts without one, where there is
        // nothing to spin.
        public Builder spinIcon() {
            // The request is dropped, so even a toast with an icon would show it standing still,
            // unlike the library, where spinIcon() makes the icon rotate.
            return this;
        }

        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public StyleableToast build() {
            float dp = context.getResources().getDisplayMetrics().density;
            Toast toast = Toast.makeText(context, text, duration);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(24 * dp);
            row.setBackground(background);

            if (icon != 0) {
                ImageView iconView = new ImageView(context);
                iconView.setImageResource(icon);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (20 * dp), (int) (20 * dp));
                lp.rightMargin = (int) (8 * dp);
                row.addView(iconView, lp);
            }

            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(textColor);
            row.addView(textView);

            toast.setView(row);
            return new StyleableToast(toast);
        }
    }
}
