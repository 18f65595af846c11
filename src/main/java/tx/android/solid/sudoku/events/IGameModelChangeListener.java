/*
 * Listener contract with four callbacks: three receive a TableBox (activation also gets x and y),
 * one a click flag.
 */
package tx.android.solid.sudoku.events;

import tx.android.solid.sudoku.domain.TableBox;

public interface IGameModelChangeListener {

	void onActivated(TableBox box, int x, int y);

	void onDeactivated(TableBox box);

	void onNumberChoosed(TableBox box);

	void onKeyDown(boolean isClick);

}
