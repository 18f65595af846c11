/*
 * Custom button that draws a centered text label over a background drawable and swaps that
 * background among normal, pressed and disabled images. Touch and D-pad-center events set a
 * highlight flag before the standard View dispatch runs, and adjustBackground combines that flag
 * with the enabled state. Size comes from the layout width and height read at construction, with a
 * resource default for a missing height, and onMeasure reconciles these with the parent's measure
 * specs.
 */
package tx.android.solid.sudoku.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import tx.android.solid.sudoku.R;

public class ButtonView
	extends View
{

	// appearance
	protected int width;
	protected int height;
	private float textSize;
	private int textColorNormal;
	private int textColorDisabled;

	// state
	private String label = "";
	protected boolean isHighlighted;

	// paints
	private Paint paintLabel;
	private Typeface textTypeface;

	public ButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// init runs before the attributes are read and does not use them, so the label and sizes
		// from XML simply replace the field defaults.
		init(context);

		// load custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonView);

		this.label = a.getString(R.styleable.ButtonView_android_text);
		// A missing attribute yields 0, which onMeasure treats as unset for the height.
		this.width = a.getDimensionPixelSize(R.styleable.ButtonView_android_layout_width, 0);
		this.height = a.getDimensionPixelSize(R.styleable.ButtonView_android_layout_height, 0);
		a.recycle();
	}

	public ButtonView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{

		this.isHighlighted = false;

		// retrieve default values
		textSize = getResources().getDimension(R.dimen.button_text_size);
		textColorNormal = getResources().getColor(R.color.button_normal);
		textColorDisabled = getResources().getColor(R.color.button_disabled);
		
		String regular = getResources().getString(R.string.tf_myriad_regular);
		textTypeface = Typeface.createFromAsset(context.getAssets(), regular);

		// set default background
		setBackgroundResource(R.drawable.button_normal);

		initPaintLabel();

		setFocusable(true);
		// Registering a listener also marks the view clickable, so it takes part in normal click
		// handling even with this empty handler.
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
		paintLabel.setTextSize(textSize);
		paintLabel.setTypeface(this.textTypeface);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// everybody needs a good refresh now and then...
		super.onDraw(canvas);

		// retrieve dimensions
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		Rect r = new Rect();
		// The text bounds give the label's pixel height; with CENTER alignment at w / 2 and the
		// baseline at (textHeight + h) / 2 the text is centered, e.g. h = 60 and textHeight = 20
		// put the baseline at 40, so the glyphs span about 20 to 40.
		paintLabel.getTextBounds(this.label, 0, this.label.length(), r);

		if (isEnabled())
		{
			paintLabel.setColor(this.textColorNormal);
		}
		else
		{
			paintLabel.setColor(this.textColorDisabled);
		}

		// draw label
		canvas.drawText(this.label, w / 2, (r.height() + h) / 2, paintLabel);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// set the dimensions if they haven't been set

		if (height == 0)
		{
			// Height falls back to the button_height dimension only when no layout height was
			// read; width has no such default.
			height = getResources().getDimensionPixelSize(R.dimen.button_height);
		}

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int w;
		// EXACTLY takes the parent's size; otherwise the preferred width is used, capped under
		// AT_MOST, e.g. width 200 with AT_MOST 150 gives 150, while UNSPECIFIED keeps 200.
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
		// Background and label color both depend on the enabled state, so the image is reset and a
		// redraw is requested to recolor the text.
		adjustBackground();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		// Highlight follows the finger: on at down, off at up or cancel, unchanged on moves. The
		// event still goes to super, whose result is returned, so click handling proceeds.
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
		// Only the D-pad center key mirrors the touch highlight; other keys pass straight through.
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

	protected void adjustBackground()
	{
		// A disabled button shows the disabled image whatever the highlight flag says.
		if (isEnabled())
		{
			if (isHighlighted)
			{
				this.setBackgroundResource(R.drawable.button_selected);
			}
			else
			{
				this.setBackgroundResource(R.drawable.button_normal);
			}
		}
		else
		{
			this.setBackgroundResource(R.drawable.button_disabled);
		}
	}

	private void setHighlighted(boolean value)
	{
		this.isHighlighted = value;
		adjustBackground();
	}

}
