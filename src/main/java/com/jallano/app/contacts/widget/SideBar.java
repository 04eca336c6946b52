/*
 * Draws the 27 index letters evenly down the view's height and turns touches into letter
 * selections. onTouchEvent maps the touch's y position to a letter slot, reports each new slot to
 * the listener and shows it in the optional dialog TextView. onDraw highlights the chosen slot.
 * Releasing or cancelling the touch clears the choice and hides the dialog. The listener and the
 * TextView are both set from outside and may stay null.
 */
package com.jallano.app.contacts.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条：A-Z 和 #，按住或滑动时回调当前字母，并在中间的 TextView 上显示该字母
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 当前按住的字母，-1 表示没有
    private int choose = -1;
    /**
     * A single Paint is reused for every letter, and onDraw resets it each time so that size and
     * colour settings do not carry over between letters.
     */
    private Paint paint = new Paint();
    // 按住时显示在屏幕中间的字母
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Each letter gets an equal slot, e.g. a bar 540 pixels tall gives 540 / 27 = 20 pixels
        // per letter.
        float singleHeight = (float) height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Text size is 80% of the smaller of the slot height and the bar width, so each letter
            // fits both ways.
            paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
            paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
            // The baseline is the slot centre minus half of (descent + ascent); ascent is
            // negative, so this centres the glyph vertically in its slot.
            float yPos = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Slot index from the touch position: on a 540-pixel bar, y = 130 gives 130 / 540 × 27 =
        // 6.5, truncated to 6, which is G. Values outside 0 to 26, such as a touch at or past the
        // bottom edge, are ignored below.
        int c = (int) (event.getY() / getHeight() * letters.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // A translucent background marks the bar as pressed during down and move events.
        setBackgroundColor(Color.parseColor("#33000000"));
        // The listener fires only when the slot changes, so moving within one letter does not
        // repeat the callback.
        if (c != choose && c >= 0 && c < letters.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }
}
