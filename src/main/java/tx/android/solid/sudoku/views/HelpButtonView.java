/*
 * Image-only button whose background toggles between a normal and a highlighted drawable while a
 * touch or D-pad-center press is held. The dispatch methods set the highlight before the event
 * reaches the standard View handling, and the preferred size comes from the layout width and
 * height attributes.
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

public class HelpButtonView
	extends View
{

	// appearance
	private int width;
	private int height;

	// state
	private boolean isHighlighted;

	// paints
	private Paint paintLabel;

	public HelpButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);

		// load custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HelpView);

		// Missing attributes leave 0 and, unlike ButtonView, no resource default replaces them, so
		// under UNSPECIFIED or AT_MOST the view measures 0 in that dimension.
		this.width = a.getDimensionPixelSize(R.styleable.HelpView_android_layout_width, 0);
		this.height = a.getDimensionPixelSize(R.styleable.HelpView_android_layout_height, 0);
		a.recycle();
	}

	public HelpButtonView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{

		this.isHighlighted = false;

		// set default background
		setBackgroundResource(R.drawable.help_button);

		initPaintLabel();

		setFocusable(true);
		// The empty listener still marks the view clickable, so touches reach click handling.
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
		// adjustBackground here ignores the enabled state, so enabling or disabling does not by
		// itself change the image.
		adjustBackground();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Down highlights and up or cancel clears it; the event is then handled by super as usual.
		int action = event.getAction();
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
		// Only the D-pad center key toggles the highlight.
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
		if (isHighlighted)
		{
			this.setBackgroundResource(R.drawable.help_button_hl);
		}
		else
		{
			this.setBackgroundResource(R.drawable.help_button);
		}
	}

	private void setHighlighted(boolean value)
	{
		this.isHighlighted = value;
		adjustBackground();
	}

}
