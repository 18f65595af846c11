/*
 * Image button whose background switches between normal and selected reset drawables while a touch
 * or D-pad-center press is held and the view is enabled. The dispatch methods record the highlight
 * before standard View handling, and adjustBackground applies it only in the enabled state.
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

public class ResetButtonView
	extends View
{

	// appearance
	private int width;
	private int height;

	// state
	private boolean isHighlighted;

	// paints
	private Paint paintLabel;

	public ResetButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// init sets the first background and does not read width or height, so reading the
		// attributes afterward is enough.
		init(context);

		// load custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResetButtonView);

		// Missing attributes give 0, so without an EXACTLY spec that dimension measures 0.
		this.width = a.getDimensionPixelSize(R.styleable.ResetButtonView_android_layout_width, 0);
		this.height = a.getDimensionPixelSize(R.styleable.ResetButtonView_android_layout_height, 0);
		a.recycle();
	}

	public ResetButtonView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{

		this.isHighlighted = false;

		// set default background
		setBackgroundResource(R.drawable.reset_normal);

		initPaintLabel();

		setFocusable(true);
		// The empty listener still marks the view clickable.
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});
	}

	private void initPaintLabel()
	{
		paintLabel = new Paint();
		paintLabel.setAntiAlias(true);
		paintLabel.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// everybody needs a good refresh now and then...
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int w;
		// EXACTLY uses the parent's size; otherwise the attribute size is used, capped by the
		// parent's limit under AT_MOST.
		if (MeasureSpec.EXACTLY == widthMode)
		{
			w = widthSize;
		}
		else
		{
			w = width;
			if (MeasureSpec.AT_MOST == widthMode)
			{
				w = Math.min(w, widthSize);
			}
		}

		// height
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int h;
		if (MeasureSpec.EXACTLY == heightMode)
		{
			h = heightSize;
		}
		else
		{
			h = height;
			if (MeasureSpec.AT_MOST == heightMode)
			{
				h = Math.min(h, heightSize);
			}
		}

		setMeasuredDimension(w, h);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		adjustBackground();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		// The highlight is recorded even while disabled, so enabling the view during a held press
		// shows the selected image at once.
		if (action == MotionEvent.ACTION_DOWN)
		{
			setHighlighted(true);
		}
		else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)
		{
			setHighlighted(false);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int action = event.getAction();
		int code = event.getKeyCode();
		// Only the D-pad center key mirrors the touch highlight.
		if (KeyEvent.KEYCODE_DPAD_CENTER == code)
		{
			if (action == KeyEvent.ACTION_DOWN)
			{
				setHighlighted(true);
			}
			else if (KeyEvent.ACTION_UP == action)
			{
				setHighlighted(false);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Adjust the background by the current state.
	 */
	private void adjustBackground()
	{
		// When disabled nothing changes, so the background keeps whatever image was last set until
		// the view is enabled again.
		if (isEnabled())
		{
			if (isHighlighted)
			{
				this.setBackgroundResource(R.drawable.reset_selected);
			}
			else
			{
				this.setBackgroundResource(R.drawable.reset_normal);
			}
		}
	}

	/**
	 * Set the highlight state of the button.
	 */
	private void setHighlighted(boolean value)
	{
		this.isHighlighted = value;
		adjustBackground();
	}
}
