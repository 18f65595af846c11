/*
 * Runs the Sudoku game screen. onCreate loads the game through the GameManager singleton, restores
 * the paused, won or lost overlays, and wires the back, sound, pause and continue buttons. It also
 * registers listeners that place the number chooser, animate a floating score icon and format the
 * timer. Listener callbacks that touch views are posted through a main-thread Handler. Background
 * music runs on a BackgroundSoundThread that is rebuilt on every resume and stopped on pause, stop
 * and destroy. The game is saved on destroy unless its duration is zero or it is empty.
 */
package tx.android.solid.sudoku.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout.LayoutParams;

import tx.android.solid.sudoku.GameManager;
import tx.android.solid.sudoku.R;
import tx.android.solid.sudoku.domain.TableBox;
import tx.android.solid.sudoku.events.IGameModelChangeListener;
import tx.android.solid.sudoku.events.IGamePropertyChangeListener;
import tx.android.solid.sudoku.events.IGameStateListener;
import tx.android.solid.sudoku.views.ButtonView;
import tx.android.solid.sudoku.views.PauseButtonView;
import tx.android.solid.sudoku.views.SoundView;
import tx.android.solid.sudoku.views.SudokuInfoView;
import tx.android.solid.sudoku.views.SudokuNumberChooserView;

public class MainActivity extends Activity {
	
	/**
	 * Replaced on every onResume and by toggleSound; onPause, onStop and onDestroy call stopThread
	 * on whichever instance it holds.
	 */
	private BackgroundSoundThread bgSoundThread;
	private Handler handler;
	/**
	 * Built once by createAnimation and shared by the plus, minus and smile icons, so a single end
	 * listener serves all three.
	 */
	private AnimationSet moveSet;
	/**
	 * The icon last passed to startAnimation; the shared end listener hides only this view, so it
	 * must be set before the animation starts.
	 */
	private View currentAnimationView;
	/**
	 * Kept in a field so that onDestroy can unregister this exact instance.
	 */
	private IGameModelChangeListener modelChangeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		System.out.println("--- create ---");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature to come before setContentView and throws
		// otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		
		// Created during onCreate, so it is bound to the main thread's looper; the listeners below
		// post through it so that view changes run on that thread.
		handler = new Handler();
		
		GameManager.getInstance().loadGame(getApplicationContext(), false);
		// Must come before the listeners are registered, because a score change starts moveSet.
		createAnimation();
		
		// The inflated layout contains only one of the two chooser ids, so each lookup falls back
		// to the other; the chooser stays hidden until a box is activated.
		View v =  findViewById(R.id.sudoku_number_chooser_v);
		if(v == null){
			v = findViewById(R.id.sudoku_number_chooser_h);
		}
		v.setVisibility(View.INVISIBLE);
		v.invalidate();
		
		// A game restored as paused gets its overlay and continue button back, brought to the
		// front so they draw above the board.
		if(GameManager.getInstance().getGame().isPaused()){
			findViewById(R.id.pause_view).setVisibility(View.VISIBLE);
			findViewById(R.id.pause_view).bringToFront();
			
			findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
			findViewById(R.id.button_continue).bringToFront();
			
		}
		
		if(GameManager.getInstance().getGame().isGameWon()){
			findViewById(R.id.game_winner_view).setVisibility(View.VISIBLE);
			findViewById(R.id.game_winner_view).bringToFront();
			
			findViewById(R.id.button_game_back).setVisibility(View.VISIBLE);
			
		}		

		if(GameManager.getInstance().getGame().isGameLost()){
			// Zeroing a lost game's duration also makes onDestroy skip saving it.
			GameManager.getInstance().getGame().setDuration(0);
			findViewById(R.id.button_game_back).setVisibility(View.VISIBLE);
		}
		
		final ButtonView buttonGameBack = (ButtonView) findViewById(R.id.button_game_back);		
		// A won or lost game keeps the back button shown above.
		if(!GameManager.getInstance().getGame().isGameWon() && !GameManager.getInstance().getGame().isGameLost()){
			buttonGameBack.setVisibility(View.INVISIBLE);
		}
		
		buttonGameBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				System.out.println("Back!");
			}			
		});
		
		final SoundView soundView = ((SoundView) findViewById(R.id.sound));

		soundView.setSoundEnabled(GameManager.getInstance().getGame().isSoundEnabled());
		soundView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleSound((SoundView) v);
			}
		});
		
		final PauseButtonView pauseView = ((PauseButtonView) findViewById(R.id.button_pause));
		pauseView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Pausing is ignored once the game is won or lost; the continue button has no such
				// check because togglePause only shows it while paused.
				if(!GameManager.getInstance().getGame().isGameLost() && !GameManager.getInstance().getGame().isGameWon()){
					togglePause(v);
				}
				
			}
		});
		
		findViewById(R.id.button_continue).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePause(v);
			}
		});
		
		modelChangeListener = new IGameModelChangeListener() {
					
					@Override
					public void onNumberChoosed(TableBox activeBox) {
					}
					
					@Override
					public void onActivated(TableBox box, int x, int y) {
															
						// Taps are ignored while the game is paused.
						if(!GameManager.getInstance().getGame().isPaused()){
							
							View v = findViewById(R.id.sudoku_number_chooser_h);
							if(v == null){
								// In the layout without the _h chooser, the tap point is shifted
								// before placement. Example: a tap at (200, 300) on a box in row
								// 5, column 6 becomes (205, 370); row 5 > 3 gives selY 204 and
								// column 6 > 4 gives selX 75, so the chooser opens above and to
								// the left.
								y = y+70;
								x = x+5;
								v =  findViewById(R.id.sudoku_number_chooser_v);
							}
							
							// Only an empty box (number 0) that was not automatically solved opens
							// the chooser; any other box hides it and clears the manager's clicked
							// flag.
							if(!box.isAutomaticallySolved() &&  box.getNumber() == 0){
								int selX = x;
								int selY = y;
								
								if(box.getRow()>3){
									selY = y-166;
								}						
								
								if(box.getColumn()>4){
									selX = x-130;
								}
								
								// AbsoluteLayout params take the absolute x and y as their last
								// two arguments.
								LayoutParams layoutSettings = new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, selX, selY);

								v.setLayoutParams(layoutSettings);
								v.setVisibility(View.VISIBLE);
								v.invalidate();
								
							} else {
								GameManager.getInstance().setClicked(false);
								v.setVisibility(View.INVISIBLE);
								v.invalidate();
							}
							
						}
					}

					@Override
					public void onDeactivated(TableBox box) {

					}

					@Override
					public void onKeyDown(boolean isClick) {
						
						// Uses the same fallback lookup as onActivated; a click is forwarded to
						// the chooser, any other key only redraws it.
						SudokuNumberChooserView v = (SudokuNumberChooserView) findViewById(R.id.sudoku_number_chooser_h);
						if(v == null){
							v =  (SudokuNumberChooserView) findViewById(R.id.sudoku_number_chooser_v);
						}
						
						if(isClick){
							v.click();
						} else {
							v.invalidate();
						}
					}
				};
		GameManager.getInstance().addGameModelChangeListener(modelChangeListener);
		
		
		
		GameManager.getInstance().addGamePropertyChangeListener(
			new IGamePropertyChangeListener() {
			
				@Override
				public void onScoreChanged(final int value, final int type) {
					
					// The score text updates for every type. Types 2, 1 and 3 also show the plus,
					// minus or smile icon and hide the other two; any other type, such as the 0
					// sent at the end of onCreate, changes only the text.
					handler.post(new Runnable() {
					
						public void run() {
						
							((SudokuInfoView)findViewById(R.id.score_view)).setValue(String.valueOf(value));
							
							if(type == 2){						
								findViewById(R.id.minus_10).setVisibility(View.INVISIBLE);
								findViewById(R.id.smile_icon).setVisibility(View.INVISIBLE);
								findViewById(R.id.plus_10).setVisibility(View.VISIBLE);
								
								LayoutParams layoutSettings = null;
								// In the layout without the _h chooser, the icon sits 40 pixels
								// below the manager's x, y; the same rule repeats for the other
								// two icons.
								if(findViewById(R.id.sudoku_number_chooser_h) != null){
									layoutSettings = new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, 
										GameManager.getInstance().getX(),
										GameManager.getInstance().getY());
								} else {
									layoutSettings = new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, 
										GameManager.getInstance().getX(),
										GameManager.getInstance().getY()+40);
								}
								
								findViewById(R.id.plus_10).setLayoutParams(layoutSettings);
								
								currentAnimationView = findViewById(R.id.plus_10);
								startAnimation(currentAnimationView);
								
							} else if(type == 1){
															
								findViewById(R.id.plus_10).setVisibility(View.INVISIBLE);
								findViewById(R.id.smile_icon).setVisibility(View.INVISIBLE);
								findViewById(R.id.minus_10).setVisibility(View.VISIBLE);
								
								LayoutParams layoutSettings = null;
								if(findViewById(R.id.sudoku_number_chooser_h) != null){
									layoutSettings = new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, 
										GameManager.getInstance().getX(),
										GameManager.getInstance().getY());
								} else {
									layoutSettings = new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, 
										GameManager.getInstance().getX(),
										GameManager.getInstance().getY()+40);
								}
								
								findViewById(R.id.minus_10).setLayoutParams(layoutSettings);
								
								currentAnimationView = findViewById(R.id.minus_10);
								startAnimation(currentAnimationView);
								
							} else if(type == 3){

								findViewById(R.id.plus_10).setVisibility(View.INVISIBLE);
								findViewById(R.id.minus_10).setVisibility(View.INVISIBLE);
								findViewById(R.id.smile_icon).setVisibility(View.VISIBLE);

								LayoutParams layoutSettings = null;
								if(findViewById(R.id.sudoku_number_chooser_h) != null){
									layoutSettings = new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, 
										GameManager.getInstance().getX(),
										GameManager.getInstance().getY());
								} else {
									layoutSettings = new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, 
										GameManager.getInstance().getX(),
										GameManager.getInstance().getY()+40);
								}
								
								findViewById(R.id.smile_icon).setLayoutParams(layoutSettings);
								
								currentAnimationView = findViewById(R.id.smile_icon);
								startAnimation(currentAnimationView);
							}
						}						
					});
				}
				
				@Override
				public void onDurationChanged(final int value) {
						
					handler.post(new Runnable() {
					
						public void run() {

							// Splits seconds into zero-padded fields. Example: 3725 gives 1 hour,
							// (3725 - 3600) / 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds,
							// shown as 01:02:05; hours have no cap, so 100 or more shows three
							// digits.
							int hours = value / 3600;
							int minutes = (value - (hours * 3600)) / 60;
							int seconds = value - (hours * 3600) - (minutes * 60);
							
							if(findViewById(R.id.timer_view) != null){							
								((SudokuInfoView)findViewById(R.id.timer_view)).setValue(
										
									new StringBuilder().append(hours<10 ? ("0" + hours) : hours).append(":")
										.append(minutes<10 ? ("0" +minutes) : minutes).append(":")
										.append(seconds<10 ? ("0" + seconds) : seconds).toString()
									);
							}
						}
					});
					
				}
				
				@Override
				public void onLevelChanged(int value) {
				}
			}
		);
		
		GameManager.getInstance().addGameStateListener(
		    new IGameStateListener() {
		    	    	
				@Override
				public void onResumed() {
					
				}
				
				@Override
				public void onStarted() {
				
				}
				
				@Override
				public void onPaused() {
					
				}
				
				@Override
				public void onFinished(final boolean isLost) {
					 // Shows the game-over or winner view according to isLost; the back button
					 // appears in both cases.
					 handler.post(new Runnable() {
                         
						 public void run() {
							 
							 if(isLost){								 
								 
								 if(findViewById(R.id.game_over_view) != null){
									 findViewById(R.id.game_over_view).setVisibility(View.VISIBLE);
								 }								 
							 } else {
								 if(findViewById(R.id.game_winner_view) != null){
									 findViewById(R.id.game_winner_view).setVisibility(View.VISIBLE);
								 }
							 }
							 
							 buttonGameBack.setVisibility(View.VISIBLE);
						 }
					 });	
				}				
			}
		);
		
		// just to reset layout
		GameManager.getInstance().getGame().setScore(GameManager.getInstance().getGame().getScore(), 0);
		
		// check on pause
		if(GameManager.getInstance().getGame().isPaused()){
			// Calls the same manager method that togglePause uses, without flipping the restored
			// paused flag.
			GameManager.getInstance().pauseGame();
		}

	}

	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("--- destroy ---");
		// Ends the music before the activity goes away.
		bgSoundThread.stopThread();
		// A later game's chooser must be the only one that hears the model.
		GameManager.getInstance().removeGameModelChangeListener(modelChangeListener);

		// A lost game has duration 0 from onCreate, so it is not saved; a won game with elapsed
		// time is.
		if(!(GameManager.getInstance().getGame().getDuration() == 0 || GameManager.getInstance().getGame().isEmptyGame())){
			GameManager.getInstance().saveGame(getApplicationContext());
		}		
	}
    @Override
	protected void onPause() {
		super.onPause();
		 
		// Music stops whenever the activity leaves the foreground; onResume starts a fresh thread.
		bgSoundThread.stopThread();	
		System.out.println("--- pause ---");
	}
    @Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("--- restart ---");
	}
    @Override
	protected void onResume() {
		super.onResume();
		 
        // Releases the earlier thread's player before it is replaced.
        if(bgSoundThread!=null){        	
        	bgSoundThread.stopThread();        	
        }    		
		bgSoundThread = new BackgroundSoundThread();
		bgSoundThread.start();		
		
		System.out.println("--- resume ---");
	}
    @Override
	protected void onStart() {
		super.onStart();
		System.out.println("--- start ---");
	}
    @Override
	protected void onStop() {
		super.onStop();
		bgSoundThread.stopThread();
		
		System.out.println("--- stop ---");
	}

	/**
	 * run plays the track once; after that, repeats come from onCompletion calling playMusic
	 * again, not from a loop in run.
	 */
	protected class BackgroundSoundThread extends Thread implements OnCompletionListener{

		/**
		 * Held in a field so that stopThread, called from the activity, can stop and release the
		 * current player.
		 */
		MediaPlayer mp = null;
		private boolean stopped = false;
		
		public BackgroundSoundThread() {
		}
		
		public void run() {
			playMusic();
		}
		
		/**
		 * Holds the lock of stopThread, so a stop while the player is created releases it after,
		 * and a stop before makes none.
		 */
		protected synchronized void playMusic() { 
			// Once stopThread has set the flag, this return ends the replay chain that
			// onCompletion feeds.
			if(stopped) return;
			// MediaPlayer.create returns null on failure; then nothing plays and no completion
			// callback arrives, so the chain ends.
			mp = MediaPlayer.create(MainActivity.this.getApplicationContext(), R.raw.bg_sound);
			if(mp != null){
				// With sound off, the player is created but never started, so no completion fires
				// and it waits for stopThread to release it.
				if(GameManager.getInstance().getGame().isSoundEnabled()){
					mp.start();
				}
				mp.setOnCompletionListener(this);
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Releases the finished player and builds a new one, so the track replays until
			// stopped.
			if(mp != null){
				mp.release();
				playMusic();
			}
		}	
		
		public synchronized void stopThread(){
			// Set before releasing, so any later playMusic returns at once.
			stopped = true;
			if(mp!=null){
				mp.stop();
				mp.release();
				mp = null;
			}				
		}
	} 
	
	protected void toggleSound(SoundView soundView) {
		// Flips the stored flag first; the icon and the music both follow the new value.
		GameManager.getInstance().getGame().setSoundEnabled(
			!GameManager.getInstance().getGame().isSoundEnabled());
		
		soundView.setSoundEnabled(GameManager.getInstance().getGame().isSoundEnabled());
				
		if(GameManager.getInstance().getGame().isSoundEnabled()){
			// The player of the earlier thread, created but not started while the sound was off, is
			// released first.
			bgSoundThread.stopThread();
			bgSoundThread = new BackgroundSoundThread();
			bgSoundThread.start();
		} else {
			bgSoundThread.stopThread();
		}	
	}
	
	/**
	 * Flips the paused flag, then pauses or resumes the manager and shows or hides the overlay and
	 * continue button to match.
	 */
	protected void togglePause(View pauseView) {
		GameManager.getInstance().getGame().setPaused(!GameManager.getInstance().getGame().isPaused());
			
		if(GameManager.getInstance().getGame().isPaused()){				
			GameManager.getInstance().pauseGame();
			
			findViewById(R.id.pause_view).setVisibility(View.VISIBLE);
			findViewById(R.id.pause_view).bringToFront();
			findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
			findViewById(R.id.button_continue).bringToFront();
		} else {
			GameManager.getInstance().resumeGame();
			
			findViewById(R.id.pause_view).setVisibility(View.INVISIBLE);
			findViewById(R.id.button_continue).setVisibility(View.INVISIBLE);
		}
	}
	
	public void createAnimation(){
		// true makes the set's linear interpolator apply to the animations added to it.
		moveSet = new AnimationSet(true);        	
		moveSet.setInterpolator(new LinearInterpolator());
				
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {} 
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				if(currentAnimationView != null){
					// Hides the icon once its rise ends, leaving only the score text.
					currentAnimationView.setVisibility(View.INVISIBLE);
				}
			} 
        };
        moveSet.setAnimationListener(listener);
        
        // Moves the view 30 pixels up with no sideways motion, starting 10 ms after launch and
        // lasting 150 ms.
        Animation animation = new TranslateAnimation (0f, 0f, 0f, -30f);
        animation.setStartOffset(10);
        animation.setDuration(150);
        moveSet.addAnimation(animation);
	}
	
	/**
	 * Returns the shared set built by createAnimation; it is null until createAnimation runs.
	 */
	public AnimationSet getMoveSet(){
		return moveSet;
	}
	
	public void startAnimation(View v){
		// Every call reuses moveSet, so starting it on a new view restarts the shared animation.
		v.startAnimation(moveSet);
	}
}
