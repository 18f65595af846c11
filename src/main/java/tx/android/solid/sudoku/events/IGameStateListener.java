package tx.android.solid.sudoku.events;

/**
 * Lifecycle callbacks; onFinished tells whether the game was lost because the time ran out.
 */
public interface IGameStateListener {
	void onStarted();
	void onPaused();
	void onResumed();
	void onFinished(boolean isLost);
}
