package tx.android.solid.sudoku.domain;

/** One cell of the Sudoku table. */
public class TableBox {

  private int row;
  private int column;

  /** The number shown in the box, 0 while it is empty. */
  private int number;

  /** The number of the solution, the only one the number chooser accepts. */
  private int solvedNumber;

  /** Set for the box the player selected. */
  private boolean active = false;

  /** Set for the numbers given with the puzzle, which the player cannot change. */
  private boolean automaticallySolved = false;

  public TableBox(int row, int column, int number, int solvedNumber) {
    this.row = row;
    this.column = column;
    this.number = number;
    this.solvedNumber = solvedNumber;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public int getNumber() {
    return number;
  }

  public void setNumber(int number) {
    this.number = number;
  }

  public int getSolvedNumber() {
    return solvedNumber;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isAutomaticallySolved() {
    return automaticallySolved;
  }

  public void setAutomaticallySolved(boolean automaticallySolved) {
    this.automaticallySolved = automaticallySolved;
  }
}
