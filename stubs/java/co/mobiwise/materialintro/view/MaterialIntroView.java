// Stand-in for the MaterialIntroView library (not served by any registry): a one-time guide over a target view.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

// A mask over the whole window with a hole over the target and a card with the info text. Each
// usage id is shown once (remembered in SharedPreferences).
public class MaterialIntroView extends FrameLayout {
    private static final String PREFERENCES = "material_intro_preferences";
    private static final long FADE_MS = 300;

    private final Activity activity;
    private final TextView infoView;
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maskColor = 0x70000000;
    private int delayMillis;
    private boolean dismissOnTouch;
    private boolean performClick;
    private int targetPadding;
    private View target;
    private MaterialIntroListener listener;
    private String usageId;
    private boolean dismissed;

    private MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float dp = activity.getResources().getDisplayMetrics().density;
        infoView = new TextView(activity);
        infoView.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (16 * dp));
        infoView.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(8 * dp);
        infoView.setBackground(card);
        addView(infoView);
    }

    private void show() {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (usageId != null) {
            if (preferences.getBoolean(usageId, false)) return;
            preferences.edit().putBoolean(usageId, true).apply();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(() -> {
            placeInfo(decor);
            decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_MS);
        }, delayMillis);
    }

    // The card goes below the hole when the target is in the upper half, else above it.
    private void placeInfo(ViewGroup decor) {
        Rect hole = holeRect(decor);
        float dp = getResources().getDisplayMetrics().density;
        int gap = (int) (16 * dp);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = gap;
        lp.rightMargin = gap;
        if (hole.centerY() < decor.getHeight() / 2) {
            lp.gravity = Gravity.TOP;
            lp.topMargin = hole.bottom + gap;
        } else {
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = decor.getHeight() - hole.top + gap;
        }
        infoView.setLayoutParams(lp);
    }

    // The target's bounds plus the padding, in the coordinates of the given view.
    private Rect holeRect(View relativeTo) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        relativeTo.getLocationInWindow(origin);
        int left = at[0] - origin[0];
        int top = at[1] - origin[1];
        Rect hole = new Rect(left, top, left + target.getWidth(), top + target.getHeight());
        hole.inset(-targetPadding, -targetPadding);
        return hole;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColor);
        canvas.drawRect(holeRect(this), holePaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dismissed) {
            boolean onTarget = holeRect(this).contains((int) event.getX(), (int) event.getY());
            if (onTarget && performClick) target.performClick();
            if (onTarget || dismissOnTouch) dismiss();
        }
        return true;
    }

    private void dismiss() {
        dismissed = true;
        if (listener != null) listener.onUserClicked(usageId);
        animate().alpha(0f).setDuration(FADE_MS).withEndAction(() -> ((ViewGroup) getParent()).removeView(this));
    }

    public static class Builder {
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        public Builder setMaskColor(int maskColor) {
            view.maskColor = maskColor;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        // The app always fades and never shows a dot or an icon; its only focus is a rectangle over the
        // target. The stand-in does just that, so these settings change nothing.
        public Builder enableFadeAnimation(boolean fadeAnimation) {
            return this;
        }

        public Builder enableDotAnimation(boolean dotAnimation) {
            return this;
        }

        public Builder enableIcon(boolean icon) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            return this;
        }

        public Builder setShape(ShapeType shape) {
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setTargetPadding(int targetPadding) {
            view.targetPadding = targetPadding;
            return this;
        }

        public Builder setTextColor(int textColor) {
            view.infoView.setTextColor(textColor);
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            view.infoView.setText(infoText);
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialIntroView show() {
            view.show();
            return view;
        }
    }
}
