/*
 * An ImageView that draws its content clipped to a circle centred in the view, with a radius of
 * half the shorter side. Drawing is antialiased and bitmap-filtered, over a transparent
 * background.
 */
package com.syvavel.taskGuide.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TaskGuideRoundImageView extends ImageView {
    private Paint paint = null;
    private PaintFlagsDrawFilter pfdf = null;
    private Path path = null;

    public TaskGuideRoundImageView(Context context) {
        super(context);
        init(context,null);
    }

    public TaskGuideRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TaskGuideRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);// 空心效果
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);// 抗锯齿
        // The filter clears no flags and sets antialias and bitmap filtering, which smooths scaled
        // images and the clipped edge.
        pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // The circle is built on the first draw and reused, so it matches the size at that draw;
        // for a 200x100 view it is centred at (100, 50) with radius 50.
        if (path == null) {
            path = new Path();
            path.addCircle(width / 2f, height / 2f, Math.min(width / 2f, height / 2f), Path.Direction.CCW);
            path.close();
        }

        // Saving and restoring keeps the clip and draw filter from applying to anything drawn on
        // the canvas after this view.
        int saveCount = canvas.save();
        canvas.setDrawFilter(pfdf);
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);

        canvas.restoreToCount(saveCount);
    }


}
