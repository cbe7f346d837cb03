/*
 * ImageView that makes itself square when only one side of its size is fixed by the parent.
 */
package com.obretor.bigwheelcasino.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Copies the fixed side to the other side. When both sides are fixed, or neither is,
     * ImageView's normal measuring runs instead.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // EXACTLY means the parent fixed this side, for example by match_parent or a dp size.
        boolean isWidthKnown = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        boolean isHeightKnown = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Example: an exact width of 300 with a height at most 500 measures as 300 by 300.
        if (isWidthKnown && !isHeightKnown) {
            // Width is defined, but not height.
            setMeasuredDimension(widthSize, widthSize);
        } else if (isHeightKnown && !isWidthKnown) {
            // Height is defined, but not width.
            setMeasuredDimension(heightSize, heightSize);
        } else {
            // Both width and height are explicitly defined or undefined.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
