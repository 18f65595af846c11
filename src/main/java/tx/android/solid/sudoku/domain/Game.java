package tx.android.solid.sudoku.domain;

import java.util.ArrayList;
import java.util.List;

import tx.android.solid.sudoku.events.IGamePropertyChangeListener;

/** This class represents the logic of the game. */
public class Game {

  /** The id of the game. This is a primary key of the game object in the db. */
  private long id;

  /** The game owner. */
  private User owner;

  /** The game level. */
  private String level = "Easy";

  /** The current game score. */
  private int score;

  /** The game status. */
  private GameStatus status;

  /** The duration of the played game. */
  private int duration;

  /** Array with different TableBox objects with valuses and the index of them. */
  private TableBox[][] boxes;
  
  private boolean soundEnabled = true;
  private boolean paused = false;
  private boolean gameLost = false;
  private boolean gameWon = false;
  private boolean isEmptyGame = true;
  
  private int cellRow = 3;
  private int cellCol = 3;
  private int numberChooserRow = 1;
  private int numberChooserCol = 1;
  
  private List<IGamePropertyChangeListener> listeners = new ArrayList<IGamePropertyChangeListener>();
  private String gameString;

  /**
   * Default Constructor.
   */
  public Game() {
  }

  /**
   * Constructor setting all game properties.
   * 
   * @param id sets id.
   * @param duration sets duration.
   * @param level sets level.
   * @param owner sets owner.
   * @param score sets score.
   * @param status sets status.
   */
  public Game(long id, int duration, String level, User owner, int score,
      GameStatus status) {
    this.id = id;
    this.duration = duration;
    this.level = level;
    this.owner = owner;
    this.score = score;
    this.status = status;
  }

  /**
   * Getter for id. This is the game id in db.
   * 
   * @return the game id
   */
  public long getId() {
    return id;
  }

  /**
   * Setter for id.
   * 
   * @param id sets game id.
   */
  public void setId(long id) {
    this.id = id;
  }

  /**
   * Getter for duration.
   * 
   * @return the duration
   */
  public int getDuration() {
    return duration;
  }

  /**
   * Setter for duration.
   * 
   * @param duration sets
   */
  public synchronized void setDuration(int duration) {
    this.duration = duration;
    // Listeners are notified after the field changes, so they read the new value. Only duration
    // and score changes notify listeners.
    for(IGamePropertyChangeListener listener : this.listeners) {
      listener.onDurationChanged(duration);
    }
  }

  /**
   * Getter for level.
   * 
   * @return the level
   */
  public String getLevel() {
    return level;
  }

  /**
   * Setter for level.
   * 
   * @param level sets level.
   */
  public void setLevel(String level) {
    if(level.equals(this.level)) {
      
    }      
  }

  /**
   * Getter for owner.
   * 
   * @return the owner
   */
  public User getOwner() {
    return owner;
  }

  /**
   * Setter for owner.
   * 
   * @param owner sets owner.
   */
  public void setOwner(User owner) {
    this.owner = owner;
  }

  /**
   * Getter for score.
   * 
   * @return the score
   */
  public int getScore() {
    return score;
  }

  /**
   * Setter for score.
   * 
   * @param score sets score.
   */
  public void setScore(int score, int type) {
    this.score = score;
    for(IGamePropertyChangeListener listener : this.listeners) {
      listener.onScoreChanged(score, type);
    }
  }

  /**
   * Getter for status.
   * 
   * @return the status
   */
  public GameStatus getStatus() {
    return status;
  }

  /**
   * Setter for status.
   * 
   * @param status status.
   */
  public void setStatus(GameStatus status) {
    this.status = status;
  }

  public TableBox[][] getBoxes() {
    return boxes;
  }

  public void setBoxes(TableBox[][] boxes) {
    this.boxes = boxes;
  }
  
  public void addGamePropertyChangeListener(IGamePropertyChangeListener listener) {
    this.listeners.add(listener);
  }
  
  public void removeGamePropertyChangeListener(IGamePropertyChangeListener listener) {
    this.listeners.remove(listener);
  }
  
  /**
   * Returns the live list, so changes to it change who gets notified.
   */
  public List<IGamePropertyChangeListener> getGamePropertyChangeListeners() {
    return this.listeners;
  }
  
  public String getMatrixAsString() {
    String matrixString = "";
    if(this.boxes == null || this.boxes.length == 0) return matrixString;
    
    // Each row's numbers, 0 for an empty box, with "___" between the rows.
    for(int i=0; i<this.boxes.length; i++){
      for(TableBox box : this.boxes[i]) matrixString += box.getNumber();
      matrixString += "___";
    }
    matrixString = matrixString.substring(0, matrixString.length()-3);
    
    return matrixString;
  }
  
  /**
   * Reads 81 characters, row by row, so dataString must be at least that long. A digit '1' to '9'
   * is a given number, with number and solution equal. 'A' to 'I' is an empty cell whose solution
   * is c - '@', so 'C' means 3. 'J' to 'R' is an entered number c - 'I', so 'N' means 5. Any other
   * character leaves that box null.
   */
  public void restoreFromString(String dataString) {
    TableBox boxes[][] = new TableBox[9][9];
    this.boxes = boxes;
    for (int i = 0; i < 81; i++) {
      if (i % 9 == 0) {
        boxes[i / 9] = new TableBox[9];
      }
      char c = dataString.charAt(i);
      TableBox box = null;
      int row = i / 9, col = i % 9;
      if (c >= '1' && c <= '9') {
        box = new TableBox(row, col, c - '0', c - '0');
        boxes[row][col] = box;
      } else if(c >= 'A' && c <= 'I') {
        box = new TableBox(row, col, 0, c - '@');
        boxes[row][col] = box;
      } else if(c >= 'J' && c <= 'R') {
        box = new TableBox(row, col, c- 'I', c - 'I');
        boxes[row][col] = box;
      }
      // Only the given numbers are marked as automatically solved, so the player's numbers are
      // saved as the player's again.
      if(c >= '1' && c <= '9') box.setAutomaticallySolved(true);
    }
  }
  
  /**
   * This is the encoding read by restoreFromString. It needs all 81 boxes to be non-null. A given
   * 5 is written "5", an entered 5 as 'I' + 5 = 'N', and an empty cell with solution 3 as '@' + 3
   * = 'C'. The result is 81 characters.
   */
  public String makeStringForSave() {
    String finalString = "";
    TableBox box = null;
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        box = this.boxes[i][j];
        if(box.getNumber() != 0 && box.isAutomaticallySolved()) {
          finalString += box.getNumber();
        } else if(box.getNumber() != 0) {
          finalString += (char)('I'+box.getNumber());
        } else {
          finalString += (char)('@'+box.getSolvedNumber());
        }
      }
    }
      
        
    return finalString;
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
  
  private String displayName;

  public boolean isSoundEnabled() {
    return soundEnabled;
  }

  public void setSoundEnabled(boolean soundEnabled) {
    this.soundEnabled = soundEnabled;
  }

  public boolean isPaused() {
    return paused;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public String getGameString() {
    return gameString;
  }

  public void setGameString(String gameString) {
    this.gameString = gameString;
  }

  public boolean isGameLost() {
    return gameLost;
  }

  public void setGameLost(boolean gameLost) {
    this.gameLost = gameLost;
  }

  public boolean isGameWon() {
    return gameWon;
  }

  public void setGameWon(boolean gameWon) {
    this.gameWon = gameWon;
  }

  public boolean isEmptyGame() {
    return isEmptyGame;
  }

  public void setEmptyGame(boolean isEmptyGame) {
    this.isEmptyGame = isEmptyGame;
  }
  
  public int getCellRow() {
    return cellRow;
  }

  public int getCellCol() {
    return cellCol;
  }

  public void setCellRow(int cellRow) {
    this.cellRow = cellRow;
  }

  public void setCellCol(int cellCol) {
    this.cellCol = cellCol;
  }

  public int getNumberChooserRow() {
    return numberChooserRow;
  }

  public int getNumberChooserCol() {
    return numberChooserCol;
  }

  public void setNumberChooserRow(int numberChooserRow) {
    this.numberChooserRow = numberChooserRow;
  }

  public void setNumberChooserCol(int numberChooserCol) {
    this.numberChooserCol = numberChooserCol;
  }

}
