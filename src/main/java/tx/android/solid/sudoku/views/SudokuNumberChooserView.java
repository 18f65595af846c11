/*
 * Shows a popup that draws the numbers 1 to 9 as a 3x3 grid of bitmap cells, with a clear button
 * above them. It sends the chosen number to the game's active box. A touch, or a call to click()
 * that uses the chooser row and column stored in the game, flashes the chosen cell. The view then
 * hides itself and compares the number with the box's solved number. A match raises the score and
 * sets the number; a miss lowers the score and sets zero. onDraw reads the shared fields
 * activeRow, activeColumn, isActive and isClearButtonActive, which both selection paths set and
 * then reset.
 */
package tx.android.solid.sudoku.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Arrays;

import tx.android.solid.sudoku.GameManager;
import tx.android.solid.sudoku.R;
import tx.android.solid.sudoku.domain.TableBox;

public class SudokuNumberChooserView extends AbsoluteLayout {
	private int imgWCellResourceId = R.drawable.popup_button_normal;
	private int imgBCellResourceId = R.drawable.popup_button_presses;
	private int rows, cols;
	private int spacing;
	private int cellWidth, cellHeight;
	/**
	 * Grid cell drawn with the pressed bitmap while isActive is true; both are reset to -1 once a
	 * selection has been applied.
	 */
	private int activeRow, activeColumn;
	private boolean isActive = false;
	private Bitmap imgWCell, imgBCell;
	private Bitmap imgBG;
	private Bitmap imgClearButton, imgClearButtonPressed;
	/**
	 * Forces the pressed clear-button bitmap; the GameManager clear-button flag can also force it.
	 */
	private boolean isClearButtonActive = false;
	private boolean isClickAllowed = true;
	
	public SudokuNumberChooserView(Context context) {
		this(context, null);
	}

	/**
	 * Grid size is fixed at 3x3 here, after init() has read the cell size from the normal cell
	 * bitmap.
	 */
	public SudokuNumberChooserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// Created on the constructing thread, so posted selections run on that thread's message
		// queue.
		handler = new Handler();
		rows = 3;
		cols = 3;
	}
	
	private Handler handler;
	
	/**
	 * Loads the bitmaps and dimensions used for drawing
	 */
	private void init(Context context) {
		imgWCell = BitmapFactory.decodeResource(getResources(), imgWCellResourceId);	
		imgBCell = BitmapFactory.decodeResource(getResources(), imgBCellResourceId);	
		imgBG = BitmapFactory.decodeResource(getResources(), R.drawable.popup_bg);
		imgClearButton = BitmapFactory.decodeResource(getResources(), R.drawable.clear_button_normal);
		imgClearButtonPressed = BitmapFactory.decodeResource(getResources(), R.drawable.clear_button_pressed);
		spacing = getResources().getDimensionPixelSize(R.dimen.sudoku_number_chooser_cell_spacing);
		// Cell size comes from the normal bitmap alone; the pressed bitmap is drawn into the same
		// rectangle.
		cellWidth = imgWCell.getWidth();
		cellHeight = imgWCell.getHeight();
		// A ViewGroup skips onDraw by default, so this is needed for the grid to appear.
		setWillNotDraw(false);
		setFocusable(true);
	}
	
    /**
	 * Applies the cell currently selected in the game's number chooser
	 */
    public void click() {
    	// Uses the game's stored chooser position rather than touch coordinates. Otherwise it
    	// follows the same flash, hide and score steps as the touch handler.
    	GameManager.getInstance().setClicked(false);
    	if(GameManager.getInstance().isClearButton() ) {
    		isClearButtonActive = true;
    	}
    	Integer[] values = GameManager.getInstance().getNotPossibleValuesAt(
				GameManager.getInstance().getActiveBox().getRow(), GameManager.getInstance().getActiveBox().getColumn());
		Arrays.sort(values);
		
		// The selected chooser cell
    	final int x = GameManager.getInstance().getGame().getNumberChooserCol();
    	final int y = GameManager.getInstance().getGame().getNumberChooserRow();
        
        activeColumn = x;
        activeRow = y;
        isActive = true;
        invalidate();
        try {
        	Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setVisibility(View.INVISIBLE);
		invalidate();
		activeColumn = -1;
        activeRow = -1;
        isActive = false;
        isClearButtonActive = false;
	    
	    TableBox activeBox = GameManager.getInstance().getActiveBox();
        // A negative row or column, or a position past 9 in row-major order, deactivates the box
        // instead of scoring. For example, x=2, y=1 gives 1*3+2+1 = 6.
        if (y >= 0 
				&& x >= 0
				&& y * 3 + x + 1 < 10)
		{
			int value = 0;
			if (y * 3 + x + 1 == activeBox.getSolvedNumber())
			{
				value = x + 1 + y * 3;
			}
			else
			{
				value = 0;
			}
			if (value != 0) {
				GameManager.getInstance().incrementGameScore();
			} else {
				GameManager.getInstance().decrementGameScore();
			}
			GameManager.getInstance().setBoxNumber(activeBox, value);
		}
		else 
		{
			GameManager.getInstance().deactivateBox(activeBox);
		}
		
    }
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Installed on attach, so touches before the view is in a window are not handled.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				if(isClickAllowed  && event.getAction() == MotionEvent.ACTION_DOWN) {
					// The on Touch / move coordinate
					final int x = (int) event.getX();
					final int y = (int) event.getY();
					
					// skip the touch if it is on the edge
					if (x % (cellWidth + spacing) == 0
							|| y % (cellHeight + spacing) == 0) {
						event.setAction(MotionEvent.ACTION_CANCEL);
						return false;
					}
					// Maps the touch to a grid cell using the 16 px left and 53 px top offsets
					// that onDraw also uses. With a 40 px cell and 4 px spacing, x=110 gives
					// (110-16)/44 = 2. A touch left of or above the grid gives -1, which later
					// deactivates the box.
					final int col = x - 16 >= 0 ? (x - 16) / (cellWidth + spacing) : -1;
					final int row = y - 53 >= 0 ? (y - 53) / (cellHeight + spacing) : -1;
					final int clearButtonWidth = imgClearButton.getWidth();
					final int clearButtonHeight = imgClearButton.getHeight() + 10;
					// Hit area for the clear button; this only changes how the button is drawn. A
					// touch here also has row -1 because it lies above the grid, so the box is
					// deactivated.
					final Rect r = new Rect(13,14,clearButtonWidth + 8,clearButtonHeight);
					if(r.contains(x, y)) {
						isClearButtonActive = true;
					}
					Integer[] values = GameManager.getInstance().getNotPossibleValuesAt(
							GameManager.getInstance().getActiveBox().getRow(), GameManager.getInstance().getActiveBox().getColumn());
					Arrays.sort(values);
					
			        
			        activeColumn = col;
			        activeRow = row;
			        isActive = true;
			        // The pressed cell is requested for redraw before the posted work hides the
			        // view and resets the fields.
			        invalidate();
			        // Posting defers the scoring until after this touch event returns.
			        handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							v.setVisibility(View.INVISIBLE);
							v.invalidate();
							activeColumn = -1;
					        activeRow = -1;
					        isActive = false;
					        isClearButtonActive = false;
					        
					        TableBox activeBox = GameManager.getInstance().getActiveBox();
				        	// Calculate where the user has clicked 
							if (row >= 0 
									&& col >= 0 && col < cols
									&& row * 3 + col + 1 < 10)
							{
								int value = 0;
								// The number is accepted only if it equals the box's solved
								// number. A wrong pick still lowers the score and writes 0 to the
								// box.
								if (row * 3 + col + 1 == activeBox.getSolvedNumber())
								{
									value = col + 1 + row * 3;
								}
								else
								{
									value = 0;
								}
								if (value != 0) {
									GameManager.getInstance().incrementGameScore();
								} else {
									GameManager.getInstance().decrementGameScore();
								}
								GameManager.getInstance().setBoxNumber(activeBox, value);
							}
							else 
							{
								GameManager.getInstance().deactivateBox(activeBox);
							}
						}
			        });
				}
				// Every path through the listener cancels the event and returns false, so the
				// listener never consumes the event.
				event.setAction(MotionEvent.ACTION_CANCEL);
				return false;
			}
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fontSize = getResources().getDimension(R.dimen.info_text_size);
		int textColorNormal = getResources().getColor(R.color.number_chooser_normal);
		final String fontFamily = getResources().getString(R.string.tf_myriad_regular);
		Typeface tfMyriadRegular = Typeface.createFromAsset(
				getContext().getAssets(), fontFamily);
		
		Paint paintLabel = new Paint();
		paintLabel.setAntiAlias(true);
		paintLabel.setTextAlign(Paint.Align.LEFT);
		paintLabel.setTextSize(fontSize);
		paintLabel.setTypeface(tfMyriadRegular);
		paintLabel.setColor(textColorNormal);
		
		// Draw the background
		int imgWidth = imgBG.getWidth();
		int imgHeight = imgBG.getHeight();
		Rect fullRect = new Rect(0, 0, imgWidth, imgHeight);
		canvas.drawBitmap(imgBG, null, fullRect, null);
		int bw = imgClearButton.getWidth();
		int bh = imgClearButton.getHeight();
		// Clear button rectangle at a fixed offset from the background's top-left corner; the
		// CLOSE label is drawn at a fixed point beside it.
		Rect fullRectButton = new Rect(15, 14, bw + 13, bh + 12);
		System.out.println(bw);
		// Either the local pressed state or the game's clear-button flag shows the pressed image.
		if(isClearButtonActive) {
			canvas.drawBitmap(imgClearButtonPressed, null, fullRectButton, null);
		} else if (GameManager.getInstance().isClearButton()) {
    		canvas.drawBitmap(imgClearButtonPressed, null, fullRectButton, null);
    	} else {
    		canvas.drawBitmap(imgClearButton, null, fullRectButton, null);
    	}
		String txt = "CLOSE";
		final Rect fullRectText = new Rect();
		paintLabel.getTextBounds(txt, 0, txt.length() - 1, fullRectText);
		canvas.drawText(txt, 49, 36, paintLabel);
		
		
		Integer[] values = GameManager.getInstance().getNotPossibleValuesAt(
				GameManager.getInstance().getActiveBox().getRow(), GameManager.getInstance().getActiveBox().getColumn());
		Arrays.sort(values);
		
		// The grid layout uses the board's cell-spacing dimension, which shadows the chooser
		// spacing field used for hit testing.
		final int spacing = getResources().getDimensionPixelSize(R.dimen.sudoku_board_cell_spacing);
		
		imgWidth = imgWCell.getWidth();
		imgHeight = imgWCell.getHeight();
		for(int i=0; i<rows; i++) {
			for(int j=0; j<cols; j++) {
				textColorNormal = getResources().getColor(R.color.number_chooser_normal);
				paintLabel.setColor(textColorNormal);

				int iOffset = i * imgWidth;
				int jOffset = j * imgHeight;
				// Rows start 53 px down and columns 16 px in, matching the offsets subtracted in
				// the touch handler.
				int top = 53 + iOffset + (i > 0 ? i * spacing : 0);
				int left = 16 + jOffset + (j > 0 ? j * spacing : 0);
				Rect rect = new Rect(left, top, left + imgWidth, top + imgHeight);
				// While a selection is flashing, the touched cell is shown pressed. At other times
				// the game's stored chooser position is highlighted.
				if (isActive && i == activeRow && j == activeColumn)
				{
					canvas.drawBitmap(imgBCell, null, rect, null);
				}
				else
				{
					if(i == GameManager.getInstance().getGame().getNumberChooserRow()
							&& j == GameManager.getInstance().getGame().getNumberChooserCol()) {
						canvas.drawBitmap(imgBCell, null, rect, null);
					} else {
						canvas.drawBitmap(imgWCell, null, rect, null);
					}
				}

				// Labels run row-major from 1 to 9; for example, row 2, column 0 gives 3*2+0+1 =
				// 7.
				String txt2 = "" + (cols * i + j + 1);
				final Rect fullRectText2 = new Rect();
				paintLabel.getTextBounds(txt2, 0, txt2.length() - 1, fullRectText2);
				canvas.drawText(txt2, left + 13, top + 23, paintLabel);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int w;
		int h;

		// Measure Width
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// An exact spec is used as given; otherwise the background bitmap's size is used, capped
		// by an AT_MOST limit.
		if (MeasureSpec.EXACTLY == widthMode) {
			// Must be this size
			w = widthSize;
		} else {
			// Use image size
			w = imgBG.getWidth();
			
			if (MeasureSpec.AT_MOST == widthMode) {
				// Can't be bigger than...
				w = Math.min(w, widthSize);
			}
		}
		
		// Measure Height
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.EXACTLY == heightMode) {
			// Must be this size
			h = heightSize;
		} else {			
			// Use image size
			h = imgBG.getHeight();
			if (MeasureSpec.AT_MOST == heightMode) {
				// Can't be bigger than...
				h = Math.min(h, heightSize);
			}
		}
		
		setMeasuredDimension(w, h);
	}

	
}
