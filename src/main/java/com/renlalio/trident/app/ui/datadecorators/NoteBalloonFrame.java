/*
 * Positions a scrollable note balloon above a point on a chart and clamps it horizontally to the
 * chart's width. setReferenceView supplies the chart host, and it uses the scroll and contents
 * views looked up in onAttachedToWindow, so it must run after the frame is attached. Each layout
 * pass takes the dot position from the host and the chart view. It centres the balloon on that
 * dot, shifts it to stay 10 px inside the chart edges, and redraws an arrow background that points
 * at the dot. Touches only ask the host to refresh.
 */
package com.renlalio.trident.app.ui.datadecorators;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renlalio.trident.app.ui.widget.mpchart.datadecorators.BalloonArrowShape;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.renlalio.trident.app.views.charts.ScrollableChartHost;
import com.freestylelibre3.app.gb.R;

public class NoteBalloonFrame extends FrameLayout {

    private static final String TAG = NoteBalloonFrame.class.getName();
    protected ScrollableChartHost source;
    private static final int DEFAULT_H_MARGIN = 10;
    private ScrollView balloonScroll;
    private LinearLayout balloonContents;

    public NoteBalloonFrame(Context context) {
        this(context, null);
    }

    public NoteBalloonFrame(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoteBalloonFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(new BalloonTouchListener());
    }

    /**
     * Sums the tops from the chart view up through each enclosing group until it reaches this
     * frame's parent, then adds that parent's own top as well. This frame's parent must be an
     * ancestor of the chart view.
     */
    private int measureOffsetTop(LLLineChartView v) {
        int result = 0;
        ViewGroup parent = (ViewGroup) this.getParent();
        ViewGroup ancestor = (ViewGroup) v.getParent();

        result += v.getTop();
        while (!ancestor.equals(parent)) {
            result += ancestor.getTop();
            ancestor = (ViewGroup) ancestor.getParent();
        }

        return result + ancestor.getTop();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both views are searched from the root view, not only among this frame's children.
        // setReferenceView dereferences them, so it needs this method to have run first.
        balloonScroll = (ScrollView) this.getRootView().findViewById(R.id.balloon_scroll);
        balloonContents = (LinearLayout) this.getRootView().findViewById(R.id.balloon_contents);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout runs only in the layout editor; at runtime the code below is the only
        // thing that places the balloon.
        if (isInEditMode()) {
            super.onLayout(changed, left, top, right, bottom);
        }
        if (source == null && !isInEditMode()) {
            return; // not ready
        }
        int balloonLeft, balloonTop, balloonRight, balloonBottom;
        // These are placeholder positions for the layout editor. At runtime the chart host
        // overrides them; without a chart view they remain in use.
        float dotX = 100, dotY = 200;
        int rangeLeft = 0, rangeRight = 500; // just for DesignMode

        if (!isInEditMode() && source.getChartView() != null) {
            LLLineChartView v = source.getChartView();
            int yOffset = measureOffsetTop(v);
            int d = v.getLeft();
            // The dot is the host's x offset from the chart's left edge, and the host's y offset
            // from the chart's top measured in the shared parent's space.
            dotX = source.getX() + v.getLeft();
            dotY = yOffset + source.getY();
            rangeRight = v.getMeasuredWidth();
        }

        ScrollView balloon = (ScrollView) findViewById(R.id.balloon_scroll);
        if (balloon.getVisibility() == View.GONE && !isInEditMode()) {
            return;
        }
        int width = balloon.getMeasuredWidth();
        int height = balloon.getMeasuredHeight();

        // The balloon sits above the dot, with its bottom at dotY, and its top is never less than
        // 10 px.
        balloonTop = Math.max(DEFAULT_H_MARGIN, (int) dotY - height);
        // The balloon starts centred on the dot; for example, dotX 100 and width 120 give 40..160.
        balloonLeft = Math.round(dotX - width / 2f);
        balloonRight = Math.round(dotX + width / 2f);

        // Only one of the three branches applies. In the first, both edges are already inside the
        // margins, so the centred position stays.
        if (balloonLeft > rangeLeft + DEFAULT_H_MARGIN && balloonRight < rangeRight - DEFAULT_H_MARGIN) {
            // the balloon can both be under all margins
            balloonRight = Math.min(rangeRight - DEFAULT_H_MARGIN, balloonRight);
        } else if (balloonRight >= rangeRight - DEFAULT_H_MARGIN) {
            // balloon too wide or too close to the right boundaries
            // shift it to the left
            balloonRight = rangeRight - DEFAULT_H_MARGIN;
            // Right-edge case, for example range 500, dotX 480 and width 120: the span 420..540
            // becomes 370..490. The left edge is still held at 10 or more, so a balloon wider than
            // the chart is narrowed.
            balloonLeft = Math.max(DEFAULT_H_MARGIN, balloonRight - width);
        } else if (balloonLeft <= rangeLeft + DEFAULT_H_MARGIN) {
            // balloon too wide or too close to the left boundaries
            // shift it to the right
            balloonLeft = rangeLeft + DEFAULT_H_MARGIN;
            // Left-edge case, for example dotX 20 and width 120: the span -40..80 becomes 10..130,
            // and the right edge is capped at the chart width minus 10.
            balloonRight = Math.min(balloonLeft + width, rangeRight - DEFAULT_H_MARGIN);
        }

        balloonBottom = Math.round(dotY);
        View balloonContainer = balloon.getChildAt(0);
        // The content keeps its full measured size even when the balloon was narrowed, so the
        // scroll view can scroll it.
        balloonContainer.layout(0, 0, width, height);
        balloon.layout(balloonLeft, balloonTop, balloonRight, balloonBottom);

        int underPadding = Math.round(balloon.getPaddingLeft() / 2f);
        // The arrow x is the dot's offset from the balloon's left edge, moved by half the left
        // padding plus one pixel.
        ShapeDrawable shape = new ShapeDrawable(new BalloonArrowShape(dotX - balloonLeft + underPadding + 1));
        balloon.setBackground(shape);
    }

    public void setReferenceView(ScrollableChartHost reference) {
        source = reference;
        // Old balloon content is always cleared. With no host, or a host without data, both views
        // are hidden; otherwise the host takes over the scroll view.
        balloonContents.removeAllViews();
        if (source == null || source.getData() == null) {
            balloonScroll.setVisibility(GONE);
            balloonContents.setVisibility(GONE);
        } else {
            source.attachScrollView(balloonScroll);
        }
    }

    /**
     * Returns false, so the touch is not consumed and still reaches normal handling after the
     * refresh.
     */
    protected class BalloonTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (source != null) {
                source.refresh();
            }
            return false;
        }
    }
}
