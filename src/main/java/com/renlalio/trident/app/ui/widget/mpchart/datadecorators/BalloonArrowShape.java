package com.renlalio.trident.app.ui.widget.mpchart.datadecorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

/**
 * Balloon outline: a rectangle over a small triangle on its bottom edge, whose tip points down at
 * arrowX (measured from the shape's left edge).
 */
public class BalloonArrowShape extends Shape {

    private static final float ARROW_HEIGHT = 20f;
    private final float arrowX;
    private final Path path = new Path();

    public BalloonArrowShape(float arrowX) {
        this.arrowX = arrowX;
    }

    @Override
    protected void onResize(float width, float height) {
        float bodyBottom = Math.max(0f, height - ARROW_HEIGHT);
        float tipX = Math.max(ARROW_HEIGHT, Math.min(width - ARROW_HEIGHT, arrowX));
        path.reset();
        path.moveTo(0f, 0f);
        path.lineTo(width, 0f);
        path.lineTo(width, bodyBottom);
        path.lineTo(tipX + ARROW_HEIGHT, bodyBottom);
        path.lineTo(tipX, height);
        path.lineTo(tipX - ARROW_HEIGHT, bodyBottom);
        path.lineTo(0f, bodyBottom);
        path.close();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }
}
