package tx.android.solid.sudoku.domain;

/** The status of a game. A game only holds it. */
public class GameStatus {
}
