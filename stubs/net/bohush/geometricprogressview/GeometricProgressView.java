/*
 * Stand-in for the GeometricProgressView library (no registry here serves it): a polygon of the
 * given number of angles, cut into triangles from the centre, drawn in the given colour; one
 * triangle after another lights up, a full turn taking the given duration.
 */
package net.bohush.geometricprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GeometricProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private TYPE type = TYPE.TRIANGLE;
    private int numberOfAngles = 6;
    private int duration = 1500;
    private int figurePadding;

    public GeometricProgressView(Context context) {
        this(context, null);
    }

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the setters change the defaults here; the library also reads them from its gp_ XML
        // attributes, such as gp_number_of_angles.
        paint.setColor(0xff6600cc);
    }

    public void setType(TYPE type) {
        // The type is stored, but drawing ignores it, so every figure is a triangle, whereas the
        // library draws the chosen type.
        this.type = type;
        invalidate();
    }

    public void setNumberOfAngles(int numberOfAngles) {
        this.numberOfAngles = Math.max(3, numberOfAngles);
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = Math.max(1, duration);
    }

    public void setFigurePadding(int figurePadding) {
        this.figurePadding = figurePadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        int lit = (int) (SystemClock.uptimeMillis() % duration * numberOfAngles / duration);
        int alpha = paint.getAlpha();
        for (int i = 0; i < numberOfAngles; i++) {
            double a1 = 2 * Math.PI * i / numberOfAngles, a2 = 2 * Math.PI * (i + 1) / numberOfAngles;
            double mid = (a1 + a2) / 2;
            float ox = (float) (Math.cos(mid) * figurePadding), oy = (float) (Math.sin(mid) * figurePadding);
            path.reset();
            path.moveTo(cx + ox, cy + oy);
            path.lineTo(cx + ox + (float) Math.cos(a1) * radius, cy + oy + (float) Math.sin(a1) * radius);
            path.lineTo(cx + ox + (float) Math.cos(a2) * radius, cy + oy + (float) Math.sin(a2) * radius);
            path.close();
            paint.setAlpha(i == lit ? alpha : alpha / 3);
            canvas.drawPath(path, paint);
        }
        paint.setAlpha(alpha);
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(duration / numberOfAngles);
        }
    }
}
