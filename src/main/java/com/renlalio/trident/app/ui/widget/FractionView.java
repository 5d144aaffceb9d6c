/*
 * Displays two text lines separated by a divider, inflated from a layout into this LinearLayout.
 * Every constructor first inflates the layout and looks up the numerator, denominator and divider
 * views; the constructors that take attributes then style those views from the FractionView
 * styleable. The lookups must happen before applyStyle or either setter, since those use the child
 * views directly.
 */
package com.renlalio.trident.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freestylelibre3.app.gb.R;

public class FractionView extends LinearLayout {

    TextView numeratorView;
    TextView denominatorView;
    View dividerView;

    public FractionView(Context context) {
        super(context);
        initViews(context);
    }

    public FractionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // Only the constructors that receive attributes apply the styleable; the context-only one
        // keeps the layout's own text colour and size.
        applyStyle(context.obtainStyledAttributes(attrs, R.styleable.FractionView));
    }

    public FractionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        applyStyle(context.obtainStyledAttributes(attrs, R.styleable.FractionView, defStyleAttr, 0));
    }

    private void initViews(Context context) {
        LinearLayout.inflate(context, R.layout.common_fraction_view, this);

        numeratorView = findViewById(R.id.numerator);
        denominatorView = findViewById(R.id.denominator);
        dividerView = findViewById(R.id.dividerLine);
    }

    /**
     * Takes ownership of the array and recycles it in the finally block, so the caller must not
     * use it afterwards. Index 1 supplies one colour shared by both texts and the divider line,
     * defaulting to black. Index 0 supplies the text size in pixels, defaulting to 10, and it is
     * applied as a raw pixel unit so no further scaling happens.
     */
    public void applyStyle(TypedArray a) {
        try {
            int textColor = a.getColor(1, Color.BLACK);
            float textSize = a.getDimension(0, 10);

            numeratorView.setTextColor(textColor);
            denominatorView.setTextColor(textColor);
            dividerView.setBackgroundColor(textColor);
            numeratorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            denominatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        } finally {
            a.recycle();
        }

    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setNumeratorText(int stringResId) {
        numeratorView.setText(stringResId);
    }

    public void setDenominatorText(int stringResId) {
        denominatorView.setText(stringResId);
    }
}
