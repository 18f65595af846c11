package tx.android.solid.sudoku.domain;

/** The owner of a game. A game only holds it. */
public class User {
}
