package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The float button's logo with an optional red dot in a top corner. The dot sits on the side
 * facing the screen: top-right when docked left, top-left when docked right, so it stays visible
 * while the logo is half hidden at the edge.
 */
public class LogoImageView extends ImageView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showDot;
    private boolean dotLeft;

    public LogoImageView(Context context) {
        this(context, null);
    }

    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.RED);
    }

    public void setIsShowDot(boolean show) {
        showDot = show;
        invalidate();
    }

    /** Docked left. */
    public void setLogoLeftDot() {
        dotLeft = false;
        invalidate();
    }

    /** Docked right. */
    public void setLogoRightDot() {
        dotLeft = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            float r = getWidth() / 8f;
            canvas.drawCircle(dotLeft ? r : getWidth() - r, r, r, dotPaint);
        }
    }
}
