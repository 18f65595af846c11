/*
 * Listener contract for score changes with a type code, duration in seconds, and level changes.
 */
package tx.android.solid.sudoku.events;

public interface IGamePropertyChangeListener {

	void onScoreChanged(int score, int type);

	void onDurationChanged(int seconds);

	void onLevelChanged(int level);
	
}
