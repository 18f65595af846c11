/*
 * Button whose background drawables are chosen by name from XML attributes, with an optional
 * centered text label. The names are resolved to resource ids in this app package at init and
 * again on every highlight or enable change, so the pressed image shows only while the view is
 * enabled and held. Touch and D-pad-center dispatch set the highlight before the standard View
 * handling runs, and onMeasure uses the width and height attributes as the preferred size.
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

public class IntroButtonView
	extends View
{

	// appearance
	protected int width;
	protected int height;
	
	private float textSize;
	private int textColorNormal;
	private int textColorDisabled;

	// state
	private String label;
	protected String buttonImg;
	
	protected String buttonImgPressed;
	/**
	 * Package used to resolve drawable names; it must be the package that holds these resources
	 * for the lookups to find them.
	 */
	private String packageName = "tx.android.solid.sudoku";
	protected boolean isHighlighted;

	// paints
	private Paint paintLabel;
	private Typeface textTypeface;

	public IntroButtonView(Context context)
	{
		super(context);
		init(context);
	}
	
	public IntroButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// load custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IntroButtonView);

		
		// Attributes are read before init here, unlike the sibling buttons, because init looks up
		// buttonImg to set the first background.
		this.buttonImg = a.getString(R.styleable.IntroButtonView_buttonImg);
		this.buttonImgPressed = a.getString(R.styleable.IntroButtonView_buttonImgPressed);
		this.label = a.getString(R.styleable.IntroButtonView_label);
		// These come from this view's own width and height attributes rather than
		// android:layout_*; missing ones give 0.
		this.width = a.getDimensionPixelSize(R.styleable.IntroButtonView_width, 0);
		this.height = a.getDimensionPixelSize(R.styleable.IntroButtonView_height, 0);
		a.recycle();
		
		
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
		
		// background drawable is looked up by its name
		int backgroundImageId = getResources().getIdentifier(this.buttonImg, "drawable", packageName);
		setBackgroundResource(backgroundImageId);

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
		
		// The label is optional: a null or empty label skips text drawing and leaves only the
		// background.
		if (this.label != null && this.label.length() > 0)
		{

			Rect r = new Rect();
			// A baseline at (textHeight + h) / 2 with CENTER alignment at w / 2 centers the text;
			// e.g. h = 80 and textHeight = 24 give a baseline at 52.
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
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int w;
		// No default size applies: with width 0 from a missing attribute, UNSPECIFIED and AT_MOST
		// both measure 0.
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
		// The enabled state sets the label color and can change the image, so both are refreshed.
		adjustBackground();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		// Down highlights, up or cancel clears it; super still handles the event and supplies the
		// result.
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

	protected void adjustBackground()
	{
		// A disabled button reuses the normal image; only an enabled, highlighted one shows
		// buttonImgPressed. Each call resolves the name again rather than keeping the id.
		if (isEnabled())
		{
			if (isHighlighted)
			{
				int backgroundImageId = getResources().getIdentifier(this.buttonImgPressed, "drawable", packageName);
				setBackgroundResource(backgroundImageId);
			}
			else
			{
				int backgroundImageId = getResources().getIdentifier(this.buttonImg, "drawable", packageName);
				setBackgroundResource(backgroundImageId);
			}
		}
		else
		{
			int backgroundImageId = getResources().getIdentifier(this.buttonImg, "drawable", packageName);
			setBackgroundResource(backgroundImageId);
		}
	}

	/**
	 * Public, unlike the other buttons' setters, so callers can force the pressed look; it shows
	 * at once because the background is reset.
	 */
	public void setHighlighted(boolean value)
	{
		this.isHighlighted = value;
		adjustBackground();
	}

}
