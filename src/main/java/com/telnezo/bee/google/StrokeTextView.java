/*
 * Draws text with a black outline by keeping a second, unattached TextView whose paint strokes 2dp
 * lines instead of filling. Each draw copies this view's text and layout settings onto it, sizes
 * it to match, paints it first and then draws the normal text over it.
 */
package com.telnezo.bee.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 描边文字：先用一个描边画笔的 TextView 画出同样的文字轮廓，再画正常文字。
 */
public class StrokeTextView extends TextView {
    private final TextView outline;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline = new TextView(context);
        outline.setTextColor(Color.BLACK);
        Paint paint = outline.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        outline.setText(getText());
        // getTextSize returns pixels, so the size is passed back in pixels; the default unit for
        // setTextSize is sp, which would scale the size a second time.
        outline.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        outline.setTypeface(getTypeface());
        outline.setGravity(getGravity());
        outline.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // The outline view has no parent, so nothing else measures or lays it out; the exact same
        // width and height make its text wrap and align like this view's.
        outline.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        outline.layout(0, 0, getWidth(), getHeight());
        outline.draw(canvas);
        super.onDraw(canvas);
    }
}
