/*
 * Image button with normal and pressed pause drawables, plus a paused flag that decides whether a
 * disabled button still follows the highlight. Touch and D-pad-center dispatch set the highlight
 * before standard handling, and the preferred size comes from the layout width and height
 * attributes.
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

public class PauseButtonView
	extends View
{

	// appearance
	private int width;
	private int height;

	// state
	private boolean isHighlighted;
	/**
	 * Read only by adjustBackground, and only while the view is disabled.
	 */
	private boolean paused = false;

	// paints
	private Paint paintLabel;

	public PauseButtonView(Context context)
	{
		super(context);
		init(context);
	}

	public PauseButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);

		// load custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PauseButtonView);

		// Missing attributes give 0, so without an EXACTLY spec that dimension measures 0.
		this.width = a.getDimensionPixelSize(R.styleable.PauseButtonView_android_layout_width, 0);
		this.height = a.getDimensionPixelSize(R.styleable.PauseButtonView_android_layout_height, 0);
		a.recycle();
	}

	private void init(Context context)
	{

		this.isHighlighted = false;

		// set default background
		setBackgroundResource(R.drawable.pause_normal);

		initPaintLabel();

		setFocusable(true);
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
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// everybody needs a good refresh now and then...
		super.onDraw(canvas);
	}

	public boolean isPaused()
	{
		return paused;
	}

	public void setPaused(boolean value)
	{
		// Does not refresh the background; the flag takes effect at the next setEnabled or
		// highlight change, so set it before calling setEnabled(false).
		this.paused = value;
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
		// Down highlights, up or cancel clears it, and the event then goes to super as usual.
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

	private void adjustBackground()
	{
		// Enabled: the image follows the highlight. Disabled and not paused: it behaves the same.
		// Disabled and paused: the background is left untouched and keeps whatever image was last
		// set, so a press cannot change it.
		if (isEnabled())
		{
			if (isHighlighted)
			{
				this.setBackgroundResource(R.drawable.pause_press);
			}
			else
			{
				this.setBackgroundResource(R.drawable.pause_normal);
			}
		}
		else
		{
			if (!this.isPaused())
			{
				if (isHighlighted)
				{
					this.setBackgroundResource(R.drawable.pause_press);
				}
				else
				{
					this.setBackgroundResource(R.drawable.pause_normal);
				}
			}
		}
	}

	private void setHighlighted(boolean value)
	{
		this.isHighlighted = value;
		adjustBackground();
	}

}
