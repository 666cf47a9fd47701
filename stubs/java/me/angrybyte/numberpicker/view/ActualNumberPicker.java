package me.angrybyte.numberpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.angrybyte.numberpicker.listener.OnValueChangeListener;

/**
 * Stand-in for the ActualNumberPicker library's horizontal number picker: shows its value, from 0
 * to 360, and a horizontal drag moves it one step per 2dp. Every change, by drag or by setValue,
 * is reported to the listener with the old and the new value.
 */
public class ActualNumberPicker extends View {

    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 360;

    private OnValueChangeListener listener;
    private int value = MIN_VALUE;

    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /**
     * Where the current drag started, and the value at that moment.
     */
    private float downX;
    private int downValue;

    /**
     * The attributes go only to View here; the library's picker reads its limits and look from
     * them, while this stub always keeps 0..360 and starts at 0.
     */
    public ActualNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
    }

    public void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the value, kept within 0..360. When it changes, the listener hears of it.
     */
    public void setValue(int newValue) {
        newValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, newValue));
        if (newValue == value) {
            return;
        }
        int oldValue = value;
        value = newValue;
        invalidate();
        if (listener != null) {
            listener.onValueChanged(oldValue, newValue);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downValue = value;
                // Keep a scrolling parent from taking the drag over.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(downValue + Math.round((event.getX() - downX) / (2 * density)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets a 48dp high strip instead of the whole parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the number and a base line are drawn here; the library's picker also draws its bars
        // and arrow controls.
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, getHeight() - density, getWidth(), getHeight() - density, linePaint);
        canvas.drawText(String.valueOf(value), getWidth() / 2f,
                centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
