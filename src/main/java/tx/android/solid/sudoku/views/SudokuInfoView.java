/*
 * Draws a background bitmap, resolved by drawable name from a layout attribute, and one line of
 * bold text over it at an x position taken from another attribute. setValue replaces the text and
 * schedules a redraw. When the parent does not fix the size, the view measures itself to the
 * bitmap's dimensions, or 0 when there is no bitmap.
 */
package tx.android.solid.sudoku.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

import tx.android.solid.sudoku.R;

public class SudokuInfoView extends AbsoluteLayout {
	protected String bgImg;
	protected int left;
	/**
	 * Text drawn on every onDraw; replaced through setValue.
	 */
	private String value = " ";
	private Bitmap imgBG;

	

	/**
	 * Package searched when resolving bgImg into a drawable id.
	 */
	private String packageName = "tx.android.solid.sudoku";
	

	public SudokuInfoView(Context context) {

		super(context);
		init(context);
	}

	public SudokuInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		
		// bgImg is the drawable name and left is the text x position, defaulting to 35.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SudokuInfoView);

		this.bgImg = a.getString(R.styleable.SudokuInfoView_bgImg);
		this.left = a.getInt(R.styleable.SudokuInfoView_left, 35);
		a.recycle();
		// init runs after the attributes are read because it needs bgImg to find the background.
		init(context);
	}

	private void init(Context context) {

		// The drawable is resolved by name within this app's package.
		// Without a name, as from the one-argument constructor, the view has no background.
		int resID  = this.bgImg == null ? 0 : getResources().getIdentifier(this.bgImg , "drawable", packageName);
		// imgBG can end up null, which is why onDraw and onMeasure both check it before use.
		this.imgBG = BitmapFactory.decodeResource(getResources(), resID);

		setWillNotDraw(false);
		setFocusable(true);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float textSize = getResources().getDimension(R.dimen.big_info_text_size);
		int textColorNormal = getResources().getColor(R.color.info_normal);
		String tfName = getResources().getString(R.string.tf_myriad_regular);
		Typeface tfValue = Typeface.createFromAsset(getContext().getAssets(), tfName);
		// Derives a bold style from the font loaded from assets, rebuilt on each draw.
		tfValue=Typeface.create(tfValue, Typeface.BOLD);

		Paint paintLabel = new Paint();

		paintLabel.setAntiAlias(true);
		paintLabel.setTextAlign(Paint.Align.LEFT);
		paintLabel.setTextSize(textSize);
		paintLabel.setTypeface(tfValue);
		paintLabel.setColor(textColorNormal);

		if (this.imgBG != null) {
			int cellWidth = this.imgBG.getWidth();
			int cellHeight = this.imgBG.getHeight();

			// The background is drawn at its natural pixel size from the top-left corner, with no
			// scaling to the view's measured size.
			Rect cellRect = new Rect(0, 0, cellWidth, cellHeight);
			canvas.drawBitmap(this.imgBG, null, cellRect, null);
		}

		Rect rect = new Rect();
		paintLabel.getTextBounds(this.value, 0, this.value.length() - 1, rect);
		// The text baseline is fixed at y = 22 pixels, and x comes from the left attribute.
		canvas.drawText(this.value, this.left, 22, paintLabel);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int widthSize;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.EXACTLY == widthMode) {
			widthSize = widthMeasureSize;
		} else {
			// Without a background bitmap the natural size is 0, so under UNSPECIFIED or AT_MOST
			// the view collapses to 0.
			widthSize = this.imgBG == null ? 0 : this.imgBG.getWidth();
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
			heightSize = this.imgBG == null ? 0 : this.imgBG.getHeight();
			if (MeasureSpec.AT_MOST == heightMode) {
				heightSize = Math.min(heightSize, heightMeasureSize);
			}
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * invalidate makes the new text appear on the next draw pass.
	 */
	public void setValue(String value) {
		this.value = value;
		this.invalidate();
	}

}
