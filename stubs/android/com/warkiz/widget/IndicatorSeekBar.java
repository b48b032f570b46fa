// Stand-in for IndicatorSeekBar (com.warkiz.widget, not served here): a SeekBar that draws a text
// indicator above its thumb and reports its changes as SeekParams to an OnSeekChangeListener.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textGap;
    private String indicatorText;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        // Room above the track for the indicator text.
        int textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent()) + textGap;
        setPadding(getPaddingLeft(), getPaddingTop() + textHeight, getPaddingRight(), getPaddingBottom());

        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener == null) {
                    return;
                }
                SeekParams params = new SeekParams();
                params.seekBar = IndicatorSeekBar.this;
                params.progress = progress;
                // Always the whole-number progress here, unlike IndicatorSeekBar, whose
                // progressFloat can carry decimals.
                params.progressFloat = progress;
                params.fromUser = fromUser;
                params.thumbPosition = thumbX();
                params.tickText = String.valueOf(progress);
                listener.onSeeking(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    /** The text shown above the thumb. */
    public void setIndicatorTextFormat(String text) {
        indicatorText = text;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorText == null) {
            return;
        }
        float half = textPaint.measureText(indicatorText) / 2f;
        float x = Math.max(half, Math.min(getWidth() - half, thumbX()));
        float y = getPaddingTop() - textGap - textPaint.descent();
        canvas.drawText(indicatorText, x, y, textPaint);
    }

    /** The x of the thumb's centre: the track runs between the paddings, from 0 to getMax(). */
    private int thumbX() {
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = getMax() > 0 ? (float) getProgress() / getMax() : 0f;
        return getPaddingLeft() + Math.round(track * fraction);
    }
}
