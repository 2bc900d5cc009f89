/*
 * Shows styled grey toasts while keeping at most one on screen. Each show cancels the toast still
 * held in the static field before building the next, so a new message replaces the old one at
 * once.
 */
package com.syvavel.cgzq.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.muddzdev.styleabletoastlibrary.StyleableToast;

public class ToastUtils {


    /**
     * Holds the last toast shown so the next call or cancel can dismiss it.
     */
    private static StyleableToast toast;
    public static void showToast(Context context, String s) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // This overload shows a spinning default icon, while the icon overload shows the given
        // drawable without spinning.
        toast = new StyleableToast.Builder(context)
                .duration(Toast.LENGTH_SHORT).text(s)
                .spinIcon()
                .textColor(Color.WHITE)
                .backgroundColor(Color.parseColor("#7f7f7f"))
                .build();
        toast.show();
    }

    public static void showToast(Context context, int icon, String s) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = new StyleableToast.Builder(context)
                .duration(Toast.LENGTH_SHORT).text(s)
                .icon(icon)
                .textColor(Color.WHITE)
                .backgroundColor(Color.parseColor("#7f7f7f"))
                .build();
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Looks up the resource text and hands it to the plain-text overload.
     */
    public static void showToast(Context context, int resourcesID) {
        final CharSequence text = context.getResources().getText(resourcesID);
        showToast(context, (String) text);
    }

}
