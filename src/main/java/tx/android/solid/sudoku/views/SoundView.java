/*
 * Shows a sound toggle entirely through its background drawable, which it switches among four
 * images according to whether sound is enabled and whether the view is currently pressed. Touch
 * events and the D-pad center key set and clear the pressed state as they pass through dispatch.
 * setEnabled, setSoundEnabled and the pressed-state changes all funnel into adjustBackground,
 * which picks the image. Measurement falls back to the width and height read from layout
 * attributes whenever the parent does not fix the size.
 */
package tx.android.solid.sudoku.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import tx.android.solid.sudoku.R;

public class SoundView extends View {
	/**
	 * Pressed state, written only by setHighlighted from the touch and key dispatch methods and
	 * read by adjustBackground to choose the pressed or normal image.
	 */
	private boolean isHighlighted;
	/**
	 * Starts true, so the sound_normal background set in init matches the initial not-pressed,
	 * sound-on state.
	 */
	private boolean soundEnabled = true;
	private Paint paintLabel;

	/**
	 * Fallback size in pixels used by onMeasure; stays 0 when the one-argument constructor is
	 * used.
	 */
	private int width;
	private int height;

	public SoundView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Size comes from the width and height attributes and is 0 when they are absent; this is
	 * only used when the parent doesn't fix the size.
	 */
	public SoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SoundView);
		this.width = a.getDimensionPixelSize(R.styleable.SoundView_width, 0);
		this.height = a.getDimensionPixelSize(R.styleable.SoundView_height, 0);
		a.recycle();
	}

	private void init(Context context) {
		this.isHighlighted = false;
		// Matches what adjustBackground would choose for the default state, so the first frame is
		// correct before any event arrives.
		setBackgroundResource(R.drawable.sound_normal);

		initPaintLabel();

		// Focusable so that D-pad key events reach dispatchKeyEvent and can drive the pressed
		// look.
		setFocusable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initPaintLabel() {
		this.paintLabel = new Paint();
		this.paintLabel.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.EXACTLY == widthMode) {
			widthSize = widthMeasureSize;
		} else {
			widthSize = this.width;
			// Under AT_MOST the attribute size is capped by the parent's limit, for example 48
			// against a limit of 40 gives 40; under UNSPECIFIED the attribute size is used as is.
			if (MeasureSpec.AT_MOST == widthMode) {
				widthSize = Math.min(widthSize, widthMeasureSize);
			}
		}

		int heightSize;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.EXACTLY == heightMode) {
			heightSize = heightMeasureSize;
		} else {
			heightSize = this.height;
			if (MeasureSpec.AT_MOST == heightMode) {
				heightSize = Math.min(heightSize, heightMeasureSize);
			}
		}

		setMeasuredDimension(widthSize, heightSize);
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Re-picks the background for the new enabled state; when disabled with sound on,
		// adjustBackground leaves the current image unchanged.
		adjustBackground();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Pressed look follows the finger: set on ACTION_DOWN, cleared on ACTION_UP or
		// ACTION_CANCEL. Other actions leave it unchanged.
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			setHighlighted(true);
		} else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
			setHighlighted(false);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		// Only the center key affects the pressed look; every key event, including this one, is
		// still passed on to the superclass.
		if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
			if (action == KeyEvent.ACTION_DOWN) {
				setHighlighted(true);
			} else if (KeyEvent.ACTION_UP == action) {
				setHighlighted(false);
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	private void adjustBackground() {
		// Enabled with sound on picks sound_normal or sound_press; sound off picks sound_off or
		// sound_off_press whether or not the view is enabled; disabled with sound on matches
		// neither branch, so the background stays as it was.
		if (isEnabled()&&isSoundEnabled()) {
			if (isHighlighted) {
				setBackgroundResource(R.drawable.sound_press);
			} else {
				setBackgroundResource(R.drawable.sound_normal);
			}
		} else if (!isSoundEnabled()) {
			if (isHighlighted) {
				setBackgroundResource(R.drawable.sound_off_press);
			} else {
				setBackgroundResource(R.drawable.sound_off);
			}
		}
	}

	private void setHighlighted(boolean highlighted) {
		this.isHighlighted = highlighted;
		adjustBackground();
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * Updates the flag before adjustBackground reads it through isSoundEnabled, so the new image
	 * reflects the new value.
	 */
	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
		adjustBackground();
	}
}
