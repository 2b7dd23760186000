/*
 * Text view that outlines its text in black: onDraw first paints the text with a stroke paint
 * matched to the view's own paint, then lets the normal drawing fill over it.
 */
package com.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.ui.core.utils.ViewUtil;

public class StrokeTextView extends androidx.appcompat.widget.AppCompatTextView{
    private final TextPaint strokePaint = new TextPaint();

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // The stroke paint is refreshed on every draw, so it follows later changes to typeface,
        // size, flags and alpha.
        strokePaint.setTypeface(getTypeface());
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setFlags(paint.getFlags());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#000000"));
        strokePaint.setAlpha(paint.getAlpha());
        strokePaint.setStrokeWidth(ViewUtil.dp2px(getContext(), 3.0f));
        String text=getText().toString();
        // Centres the outline horizontally: with a 200 px wide view and text measuring 120 px, x
        // is (200 - 120) / 2 = 40.
        float targetTextWidth=getWidth()-strokePaint.measureText(text);
        float textXCoordinate = targetTextWidth / 2.0f;
        canvas.drawText(text, textXCoordinate, getBaseline(), strokePaint);
        super.onDraw(canvas);
    }
}
