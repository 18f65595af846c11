/*
 * Draws a grid of cell bitmaps, with numbers, from the cells held by the GameManager singleton,
 * and turns D-pad keys and touches into cursor moves and cell activations on that shared game.
 * While GameManager reports a cell as clicked, the arrow keys move a number-chooser cursor;
 * otherwise they move the board cursor, and the center or enter key activates the cell under it.
 * Attaching to a window installs the touch handler and registers a model listener and a state
 * listener with GameManager; detaching pauses the game and removes both listeners. Model changes
 * trigger a redraw, and a finished game blocks clicks and touches until the next start.
 */
package tx.android.solid.sudoku.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import tx.android.solid.sudoku.GameManager;
import tx.android.solid.sudoku.R;
import tx.android.solid.sudoku.domain.Game;
import tx.android.solid.sudoku.domain.TableBox;
import tx.android.solid.sudoku.events.IGameModelChangeListener;
import tx.android.solid.sudoku.events.IGameStateListener;

public class SudokuBoardView extends AbsoluteLayout {
	/**
	 * Decoded once in init; the white cell bitmap also fixes the cell size used for layout,
	 * drawing and hit testing.
	 */
	private Bitmap imgWCell;
	private Bitmap imgBCell;
	private Bitmap imgCellActive;
	private int imgWCellResourceId = R.drawable.cell_w;
	private int imgBCellResourceId = R.drawable.cell_b;
	private int imgCellActiveResourceId = R.drawable.cell_pressed;

	private int cellWidth;
	private int cellHeight;
	/**
	 * Gap in pixels between neighbouring cells, so one cell step is cellWidth + spacing
	 * horizontally and cellHeight + spacing vertically.
	 */
	private int spacing;
	/**
	 * Grid size from the rows and cols attributes; both stay 0 with the one-argument constructor,
	 * in which case onDraw draws no cells.
	 */
	private int rows;
	private int cols;

	/**
	 * Cleared by the state listener when a game finishes and set again when one starts; checked by
	 * both click and the touch listener.
	 */
	private boolean isClickAllowed = true;
	private IGameModelChangeListener modelChangeListener;
	private IGameStateListener stateListener;


	public SudokuBoardView(Context context) {

		super(context);
		init(context);
	}

	public SudokuBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SudokuBoardView);
		this.rows = a.getInteger(R.styleable.SudokuBoardView_rows, 0);
		this.cols = a.getInteger(R.styleable.SudokuBoardView_cols, 0);
		a.recycle();
	}

	private void init(Context context) {
		this.imgWCell = BitmapFactory.decodeResource(getResources(), imgWCellResourceId);
		this.imgBCell = BitmapFactory.decodeResource(getResources(), imgBCellResourceId);
		this.imgCellActive = BitmapFactory.decodeResource(getResources(), imgCellActiveResourceId);
		this.spacing = getResources().getDimensionPixelSize(R.dimen.sudoku_board_cell_spacing);

		this.cellWidth = this.imgWCell.getWidth();
		this.cellHeight = this.imgWCell.getHeight();
		
		// A finished game turns off clicks and touches until a game starts again.
		this.stateListener  = new IGameStateListener() {
			
			@Override
			public void onStarted() {
				
				isClickAllowed = true;
				// A new game drops any child views placed in this layout before the board is
				// redrawn.
				removeAllViews();
				invalidate();
			}

			@Override
			public void onPaused() {
			}

			@Override
			public void onResumed() {
				
			}

			@Override
			public void onFinished(boolean isLost) {
				isClickAllowed=false;
			}
		};
		
		// Only choosing a number and deactivating a cell cause a redraw here; the other callbacks
		// do nothing in this view.
		this.modelChangeListener = new IGameModelChangeListener() {

			@Override
			public void onNumberChoosed(TableBox box) {
				
					invalidate();	
				
			}

			@Override
			public void onDeactivated(TableBox box) {
				
					
					invalidate();
				}
			

			@Override
			public void onActivated(TableBox box, int x, int y) {

			}
			
			@Override
			public void onKeyDown(boolean isClick) {

			}
		};
		
		setWillNotDraw(false);
		setFocusable(true);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Works on local copies of the board cursor and the chooser cursor taken from the Game,
		// then writes all four values back after the switch.
		GameManager gm = GameManager.getInstance();
		Game game = gm.getGame();
		
		boolean isClick = false;
		int col = game.getCellCol(); // get cell col
		int row = game.getCellRow(); // get cell row
		System.out.println("CellCol " + col + " CellRow " + row);
		int noRow=game.getNumberChooserRow();
		int noCol=game.getNumberChooserCol();
		// When true, a number chooser is open: the arrow keys move its cursor and center or enter
		// only records a click, which is reported through setKeyDown further down.
		boolean nChooser=GameManager.getInstance().isClicked();
		
		
		// While paused, no cursor moves and no clicks happen; BACK, the redraw and the true return
		// still apply.
		if (!GameManager.getInstance().getGame().isPaused()) {
			System.out.println(" On key down ---" +GameManager.getInstance().getGame().isPaused());
		switch (keyCode) {

	
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:

				if(nChooser){
					
					isClick=true;
					
					
				}else{
					click();
				}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			if (nChooser) {
					// Chooser rows run from -1 to 2, with -1 standing for the clear button. From
					// row 0, UP goes to -1 and turns the clear button on; the following check then
					// leaves -1 alone, and UP at -1 changes nothing. From row 2, UP gives 1.
					if(noRow==0){
						--noRow;
						GameManager.getInstance().setClearButton(true);
					}
				if (noRow > 0) {
					--noRow;}
				
			} else {
				if(row>0){
					row--;
				}

			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (nChooser) {
				
				// DOWN stops at 2; stepping from -1 to 0 leaves the clear-button row, so the flag
				// is turned off.
				if (noRow < 2) {
					++noRow;
					if (noRow==0){
						GameManager.getInstance().setClearButton(false);
					}
					}
			} else {
				// The board cursor is clamped to 0..8 in both directions, independent of the rows
				// and cols attributes.
				if(row<8){
					row++;
				}
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (nChooser) {
				// Chooser columns are clamped to 0..2.
				if (noCol < 2) {
					noCol++;
					}
			} else {
				if(col<8){

				col++;}
			}
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (nChooser) {
				if (noCol > 0) {
					noCol--;
					
					}
			} else {
				if(col>0){
				col--;}
			}
			break;

		
		default:
			break;
		}
			
		System.out.println("Col " + col + " Row " + row);
		game.setCellCol(col);
		game.setCellRow(row);
		game.setNumberChooserCol(noCol);
		game.setNumberChooserRow(noRow);

		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			((Activity) getContext()).finish();
			break;

		default:
			break;
		}

		invalidate();

		// Reported only while a chooser is open: true after center or enter, false after any other
		// key.
		if(nChooser){
			GameManager.getInstance().setKeyDown(isClick);
		}

		
		return true;
	}

	/**
	 * Keyboard activation of the cursor cell. Unlike a touch, it passes the cell's top-left pixel
	 * to GameManager, for example col 3 with cellWidth 30 and spacing 2 gives x = 96.
	 */
	private void click() {

		if (isClickAllowed) {
			GameManager gm = GameManager.getInstance();
			GameManager.getInstance().setClicked(true);

			int row = gm.getGame().getCellRow();
			int col = gm.getGame().getCellCol();

			int x = col * (cellWidth + spacing);
			int y = row * (cellHeight + spacing);

			GameManager.getInstance().setX(x);
			GameManager.getInstance().setY(y);

			TableBox box = gm.getBoxAtPosition(row, col);

			gm.activateBox(box, x, y);

			invalidate();
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					
				 
				if(isClickAllowed){
					
				if(event.getAction()==MotionEvent.ACTION_DOWN){

					int x = (int) event.getX();
					int y = (int) event.getY();

					// Offset of the touch within its cell step; touches where either offset is
					// exactly 0 are ignored.
					int ix = x % (cellWidth + spacing);
					int iy = y % (cellHeight + spacing);

					if (ix != 0 && iy != 0) {

						// Cell under the touch point
						int col = x / (cellWidth + spacing);
						// Integer division by the cell step picks the cell, for example a step of
						// 32 and x = 70 gives col 2 and ix = 6. A touch in the spacing after a
						// cell maps to that cell.
						int row = y / (cellHeight + spacing);
						GameManager gameManager = GameManager.getInstance();
						TableBox box = gameManager.getBoxAtPosition(row, col);
						GameManager.getInstance().setX(x);
						GameManager.getInstance().setY(y);
						GameManager.getInstance().getGame().setCellCol(col);
						GameManager.getInstance().getGame().setCellRow(row);

						// Unlike click, this passes the raw touch point rather than the cell's
						// top-left corner, and it does not call setClicked.
						gameManager.activateBox(box, x, y);
						invalidate();
					}
				}
				}
				// Returning false leaves the event unconsumed by the listener, so the view's own
				// touch handling still runs.
				return false;
			}
		});
		this.initGame();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.deinitGame();
	}

	/**
	 * resumeGame runs unconditionally after the listeners are registered; if the game was paused
	 * beforehand, it is paused again, so attaching does not unpause a paused game.
	 */
	private void initGame() {
		
		GameManager gm = GameManager.getInstance();
		gm.addGameModelChangeListener(this.modelChangeListener);
		gm.addGameStateListener(this.stateListener );
		boolean isPaused = gm.getGame().isPaused();
		
		gm.resumeGame();
		
		if(isPaused) {
			gm.getGame().setDuration( gm.getGame().getDuration());
			gm.pauseGame();
			
		}
		
	}

	/**
	 * Pausing on detach is what makes initGame find the game paused when the view is attached
	 * again.
	 */
	private void deinitGame() {
		GameManager.getInstance().pauseGame();
		GameManager.getInstance().removeGameStateListener(this.stateListener);
		GameManager.getInstance().removeGameModelChangeListener(this.modelChangeListener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The paint and typeface are rebuilt on every draw from resources.
		float textSize = getResources().getDimension(R.dimen.info_text_size);
		int textColorNormal = getResources().getColor(R.color.number_chooser_normal);
		String tfName = getResources().getString(R.string.tf_myriad_regular);
		Typeface tfValue = Typeface.createFromAsset(getContext().getAssets(),tfName);
		Paint paintLabel = new Paint();

		paintLabel.setAntiAlias(true);
		paintLabel.setTextAlign(Paint.Align.LEFT);
		paintLabel.setTextSize(textSize);
		paintLabel.setTypeface(tfValue);
		paintLabel.setColor(textColorNormal);
	
		if(GameManager.getInstance().getGame().getDuration()==0)
		GameManager.getInstance().getGame().setDuration(0);
		
		int spacing = getResources().getDimensionPixelSize(R.dimen.sudoku_board_cell_spacing);
		int cellWidth = this.imgWCell.getWidth();
		int cellHeight = this.imgWCell.getHeight();
		int xLeft = 0;
		int yTop = 0;

		for (int c = 0; c < cols; ++c) {
			// c * cellWidth + c * spacing equals c * (cellWidth + spacing), the same step used by
			// touch hit testing; for example c = 2, width 30 and spacing 2 gives 64.
			xLeft = c * cellWidth + (c > 0 ? c * spacing : 0);
			for (int r = 0; r < rows; ++r) {
				TableBox box = GameManager.getInstance().getBoxAtPosition(r, c);

				yTop = r * cellHeight + (r > 0 ? r * spacing : 0);

				Rect cellRect = new Rect(xLeft, yTop, xLeft + cellWidth, yTop + cellHeight);

				// An active cell that the player can fill and that is still empty gets the active
				// image, whatever its block.
				if (box.isActive() && !box.isAutomaticallySolved()&&box.getNumber()==0) {
					canvas.drawBitmap(this.imgCellActive, null, cellRect, null);
				}

			else {
					// The four 3x3 blocks at the middle of each edge (top, left, bottom, right)
					// use the black cell image, while the corner blocks and the center block use
					// the white one. In every block, the board cursor cell is drawn with the
					// active image instead.
					if(c>2 && c<6 && r<3){
						if(r == GameManager.getInstance().getGame().getCellRow()&&c==GameManager.getInstance().getGame().getCellCol()){
							canvas.drawBitmap(this.imgCellActive, null, cellRect, null);
						}else{
						canvas.drawBitmap(this.imgBCell, null, cellRect, null);}
					}
					else if(r>2 && r<6&& c<3){
						if(r == GameManager.getInstance().getGame().getCellRow()&&c==GameManager.getInstance().getGame().getCellCol()){
							canvas.drawBitmap(this.imgCellActive, null, cellRect, null);
						}else{
						canvas.drawBitmap(this.imgBCell, null, cellRect, null);}
						
					}else if(c>2 && c<6 && r>5){
						if(r == GameManager.getInstance().getGame().getCellRow()&&c==GameManager.getInstance().getGame().getCellCol()){
							canvas.drawBitmap(this.imgCellActive, null, cellRect, null);
						}else{
						
						
						canvas.drawBitmap(this.imgBCell, null, cellRect, null);}}
					
					else if(r>2 && r<6&& c>5){
						if(r == GameManager.getInstance().getGame().getCellRow()&&c==GameManager.getInstance().getGame().getCellCol()){
							canvas.drawBitmap(this.imgCellActive, null, cellRect, null);
						}else{
						
						
						canvas.drawBitmap(this.imgBCell, null, cellRect, null);}}
					
					else{if(r == GameManager.getInstance().getGame().getCellRow()&&c==GameManager.getInstance().getGame().getCellCol()){
						canvas.drawBitmap(this.imgCellActive, null, cellRect, null);
					}else{
					canvas.drawBitmap(this.imgWCell, null, cellRect, null);}}
					}
				

				// Player-entered numbers use user_value_color and automatically solved ones use
				// the chooser's normal color, both drawn at a fixed offset of 11, 20 pixels from
				// the cell's top-left corner.
				if (box != null && box.getNumber() != 0) {
					final String numberLabel = "" + box.getNumber();
	
					if(!box.isAutomaticallySolved())
					paintLabel.setColor(getResources().getColor(R.color.user_value_color));
					else
					paintLabel.setColor(getResources().getColor(R.color.number_chooser_normal));	
						
					Rect rect = new Rect();
					paintLabel.getTextBounds(numberLabel, 0, numberLabel.length() - 1, rect);

					canvas.drawText(numberLabel,  xLeft + 11, yTop + 20, paintLabel);
				}
			}
		}
		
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
			// Content size is cells plus the gaps between them, for example 9 columns of 30 px
			// with 2 px spacing gives 270 + 16 = 286.
			widthSize = this.cols * this.cellWidth + (this.cols - 1) * this.spacing;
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
			heightSize = this.rows * this.cellHeight + (this.rows - 1) * this.spacing;
			if (MeasureSpec.AT_MOST == heightMode) {
				heightSize = Math.min(heightSize, heightMeasureSize);
			}
		}
		setMeasuredDimension(widthSize, heightSize);
	}

}
