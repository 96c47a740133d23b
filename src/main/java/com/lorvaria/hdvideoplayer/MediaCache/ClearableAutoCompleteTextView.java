/*
 * Auto-complete text field with a clear icon drawn at its right edge. A lifted touch that lands
 * over that icon runs the current clear listener, which by default empties the text. init places
 * the icon when a constructor runs, and setImgClearButton places it again. The touch test measures
 * against clearIcon, so the field and the drawn drawable have to stay in step.
 */
package com.lorvaria.hdvideoplayer.MediaCache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Default action; setOnClearListener replaces it, so a custom listener must clear the text
     * itself if that is still wanted.
     */
    private OnClearListener clearTextListener = new OnClearListener() {
        @Override
        public void onClear() {
            setText("");
        }
    };
    public Drawable clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
    /**
     * Set after each tap on the icon and never reset in this class.
     */
    boolean wasCleared = false;
    private OnClearListener onClearListener = clearTextListener;

    public ClearableAutoCompleteTextView(final Context context) {
        super(context);
        init();
    }

    public ClearableAutoCompleteTextView(final Context context,
                                         final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutoCompleteTextView(final Context context,
                                         final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                // Index 2 is the right-hand drawable; with none shown, for example after
                // setImgClearButton(null), the tap is ignored before clearIcon is used below.
                if (getCompoundDrawables()[2] == null) {

                    return false;

                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                 // Example: width 400, right padding 16 and a 48-wide icon make taps with x above
                 // 336 count as hits.
                 if (event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                    onClearListener.onClear();
                    wasCleared = true;
                }
                // Returning false lets the view still handle the touch itself, so focus and cursor
                // placement work as usual.
                return false;
            }
        });
    }

    public void setImgClearButton(Drawable icon) {
        clearIcon = icon;
        // Shown as well, so the drawn icon and the tap zone match.
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
    }

    // Replaces the action run when the clear icon is tapped
    public void setOnClearListener(final OnClearListener clearListener) {

        this.onClearListener = clearListener;


    }


    // Listener notified when the clear icon is tapped
    public static interface OnClearListener {
        void onClear();
    }
}
