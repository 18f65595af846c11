package tx.android.solid.sudoku.events;

/**
 * Lifecycle callbacks; onFinished tells whether the game ended successfully.
 */
public interface IGameStateListener {
	void onStarted();
	void onPaused();
	void onResumed();
	void onFinished(boolean succeeded);
}
