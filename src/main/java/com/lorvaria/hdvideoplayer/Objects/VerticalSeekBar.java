/*
 * Seek bar laid out and driven vertically. SeekBar measures and sizes itself with width and height
 * swapped, and the canvas is turned a quarter turn before drawing. The height of a touch becomes
 * progress, with the maximum at the top. Changes from touch or from setProgress reach
 * changeListener when it is set.
 */
package com.lorvaria.hdvideoplayer.Objects;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	protected SeekBar.OnSeekBarChangeListener changeListener;

	Context context;
	protected int height;
	protected int width;
	protected int oldWidth;
	protected int oldHeight;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	@Override
	protected void onDraw(Canvas c) {
		// Turning the canvas a quarter counter-clockwise and shifting by the height puts the
		// horizontal drawing inside the view, running bottom to top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The parent measured with swapped specs, so its sizes are swapped back here, plus 30
		// pixels of width.
		setMeasuredDimension( getMeasuredHeight(), getMeasuredWidth()+30 );
	}
	
	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		// SeekBar gets the swapped size; the fields keep the real one for setProgress to hand back
		// in.
		super.onSizeChanged(h, w, oldh, oldw);
		width = w;
		height = h;
		oldWidth = oldw;
		oldHeight = oldh;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			setSelected(true);
			setPressed(true);
			if (this.changeListener != null){
				this.changeListener.onStartTrackingTouch(this);
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// With max 100 and height 200, y 50 gives 100 - 25 = 75; a touch below the bottom
			// gives a negative value, which setProgress turns into 0.
			int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
			this.setProgress(progress);
			// Re-applies the size so the bar lays out its drawables again for the new progress.
			this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);

			if (this.changeListener != null ){
				this.changeListener.onProgressChanged(this, progress, true);
			}

			break;
		}

		case MotionEvent.ACTION_UP: {
			setSelected(false);
			setPressed(false);
			if (this.changeListener != null ){
				this.changeListener.onStopTrackingTouch(this);
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The listener still gets the value passed in, even when it is below zero.
		if (progress >= 0) {
			super.setProgress(progress);
		}
		else{
			super.setProgress(0);
		}
		onSizeChanged(this.width, this.height, oldWidth, oldHeight);
		try {
			if (this.changeListener != null ){
				this.changeListener.onProgressChanged(this, progress, true);
			}
		} catch (NullPointerException error) {
			Log.e("SNckjxdSAnc", String.valueOf(error));
		}
		this.invalidate();
	}
}
