/*
 * Draws a filled circle in the paint colour with a white play triangle or two white pause bars
 * over it, chosen by the played flag. A tap flips the flag, redraws and only then notifies the
 * listener, so the listener always sees the state already shown. setPlayed changes the flag
 * without redrawing or notifying anyone.
 */
package com.selsavik.dollartune.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button that shows play while stopped and pause while playing. A tap toggles it and tells
 * the listener the new state (true: playing).
 */
public class PlayPauseButton extends View {

    public interface OnControlStatusChangeListener {
        void onStatusChange(View view, boolean status);
    }

    /**
     * Colour of the circle only; setColor changes it, and onDraw overrides its alpha on every
     * draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean played = false;
    private OnControlStatusChangeListener listener;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                played = !played;
                startAnimation();
                if (listener != null) {
                    listener.onStatusChange(PlayPauseButton.this, played);
                }
            }
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setOnControlStatusChangeListener(OnControlStatusChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws the button for the current state.
     */
    public void startAnimation() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Full opacity when enabled and 80 of 255 when disabled; setAlpha keeps the colour's RGB,
        // so a disabled button shows a faded version of the same colour.
        paint.setAlpha(isEnabled() ? 255 : 80);
        paint.setStyle(Paint.Style.FILL);
        // The radius is half the shorter side, so in a 100x60 view the circle is 60 across,
        // centred, and touches the top and bottom edges.
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
        Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
        mark.setColor(Color.WHITE);
        if (played) {
            // Pause bars are each 10% of the width wide and run from 30% to 70% of the height.
            canvas.drawRect(w * 0.35f, h * 0.3f, w * 0.45f, h * 0.7f, mark);
            canvas.drawRect(w * 0.55f, h * 0.3f, w * 0.65f, h * 0.7f, mark);
        } else {
            Path path = new Path();
            // A right-pointing triangle whose tip sits at 72% of the width, at mid-height.
            path.moveTo(w * 0.38f, h * 0.28f);
            path.lineTo(w * 0.72f, h * 0.5f);
            path.lineTo(w * 0.38f, h * 0.72f);
            path.close();
            canvas.drawPath(path, mark);
        }
    }
}
