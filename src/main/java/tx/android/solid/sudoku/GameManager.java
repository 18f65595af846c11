package tx.android.solid.sudoku;

import android.content.Context;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import tx.android.solid.sudoku.db.GameDBManager;
import tx.android.solid.sudoku.domain.Game;
import tx.android.solid.sudoku.domain.TableBox;
import tx.android.solid.sudoku.events.IGameModelChangeListener;
import tx.android.solid.sudoku.events.IGamePropertyChangeListener;
import tx.android.solid.sudoku.events.IGameStateListener;

/**
 * Represents Singleton game manager.
 * Manages Sudoku table, game listeners and the game timer.
 *
 */
public class GameManager {
    private static GameManager manager = null;

    public static final int TABLE_ROWS_COUNT = 9;
    public static final int TABLE_COLUMNS_COUNT = 9;

    private Game game;
    private Handler handler;

    private volatile TimerThread timer;

    /**
     * Must be exactly "Easy", "Medium" or "Hard" for the default time and score to apply.
     */
    private String choosedGamelevel = "Easy";

    private boolean isLastSavedGameAccessed = false;

    private GameDBManager gameDBManager;

    private List<IGameModelChangeListener> modelChangeListeners;
    private List<IGameStateListener> gameStateListeners;

    private int x = 0;
    private int y = 0;

    private boolean isClicked = false;
    private boolean isClearButton = false;

    private int currentButton = 1;

    private GameManager() {
        modelChangeListeners = new ArrayList<IGameModelChangeListener>();
        gameStateListeners = new ArrayList<IGameStateListener>();

        // The handler belongs to this background thread's looper and stays null until the thread
        // has run.
        new Thread() {
            public void run() {
                Looper.prepare();

                handler = new Handler();

                Looper.loop();
            }
        }.start();
    }

    public void setCurrentButton(int currentButton) {
        this.currentButton = currentButton;
    }

    public int getCurrentButton() {
        return currentButton;
    }

    public static GameManager getInstance() {
        if (manager == null)
            manager = new GameManager();

        return manager;
    }

    public void resetGame(Context context, boolean resetAllGame) {
        // Does nothing while no game exists. It needs gameDBManager, which only the load, save and
        // lookup methods create. Without resetAllGame, the remaining time, pause state and sound
        // setting carry over.
        if (game != null) {
            game.restoreFromString(gameDBManager.getRandomGamePuzzle(choosedGamelevel));

            setGameDefaultScore();

            // restore game started
            game.setGameLost(false);
            game.setGameWon(false);
            game.setEmptyGame(true);

            if (resetAllGame) {
                setGameDefaultDuration();

                // restore pause state
                game.setPaused(false);

                // restore default pref
                game.setSoundEnabled(true);
            }
        }
    }

    public boolean isFirstGame(Context context) {
        if (gameDBManager == null)
            gameDBManager = new GameDBManager(context);

        try {
            gameDBManager.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A stored game under id 1 means a saved game exists. The SQLException above is only
        // printed, and the lookup still runs.
        Game gameTest = gameDBManager.getGame(1L);
        return gameTest == null;

    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Every known level starts at 0; an unknown level name leaves the score unchanged.
     */
    private void setGameDefaultScore() {
        // set default score
        if (choosedGamelevel.equals("Easy"))
            game.setScore(0, 0);
        else if (choosedGamelevel.equals("Medium"))
            game.setScore(0, 0);
        else if (choosedGamelevel.equals("Hard"))
            game.setScore(0, 0);
    }

    /**
     * Easy gets 5 * 60 = 300 s, Medium 600 s and Hard 900 s. Any other level name leaves the
     * duration unchanged.
     */
    private void setGameDefaultDuration() {
        // set default duration in seconds
        if (choosedGamelevel.equals("Easy"))
            game.setDuration(5 * 60);
        else if (choosedGamelevel.equals("Medium"))
            game.setDuration(10 * 60);
        else if (choosedGamelevel.equals("Hard"))
            game.setDuration(15 * 60);
    }

    /**
     * Stops the game timer.
     * Informs game state listeners about game paused.
     */
    public void pauseGame() {
        // Listeners hear onPaused only when a timer was running, so a second pause is silent.
        if (timer != null) {
            timer.stopThread();
            timer = null;

            // inform listeners about game paused
            for (IGameStateListener gameStateListener : gameStateListeners) {
                gameStateListener.onPaused();
            }
        }
    }

    public void resumeGame() {
        // inform listeners about game started
        for (IGameStateListener gameStateListener : gameStateListeners) {
            gameStateListener.onStarted();
        }

        // Listeners are notified on every call, but a countdown starts only if none is running, so
        // repeated resumes never run two timers.
        if (timer == null) {
            timer = new TimerThread();
            timer.start();
        }
    }

    public boolean saveGame(Context context) {

        if (gameDBManager == null)
            gameDBManager = new GameDBManager(context);

        gameDBManager.open();
        return gameDBManager.saveGame(game);
    }

    public boolean loadGame(Context context, boolean prevGame) {

        if (gameDBManager == null)
            gameDBManager = new GameDBManager(context);

        gameDBManager.open();

        // A game is filled when none has a board yet or the player chose the saved game, and every
        // path returns false.
        if (game == null || game.getBoxes() == null || isLastSavedGameAccessed) {
            // A game made before loading keeps the listeners registered on it.
            if (game == null || game.getBoxes() != null)
                game = new Game();

            // inform listeners about game created
            for (IGameStateListener gameStateListener : gameStateListeners) {
                gameStateListener.onStarted();
            }

            System.out.println("Load!!!!");

            Game gameTest = gameDBManager.getGame(1L);
            boolean savedGameChosen = isLastSavedGameAccessed;
            // The choice is used once, so a screen made anew for the same game keeps that game.
            isLastSavedGameAccessed = false;

            // The saved game is restored only when the player chose it and one is stored under id
            // 1. Otherwise a random puzzle for the chosen level starts with the default time and
            // score.
            if (savedGameChosen && gameTest != null) {
                game.restoreFromString(gameTest.getGameString());
                game.setScore(gameTest.getScore(), 0);
                game.setDuration(gameTest.getDuration());
                return false;
            } else {
                game.restoreFromString(gameDBManager.getRandomGamePuzzle(choosedGamelevel));
                setGameDefaultDuration();
                setGameDefaultScore();

                return false;
            }
        }

        return false;
    }

    public boolean isSavedGameExist(Context context) {
        if (gameDBManager == null)
            gameDBManager = new GameDBManager(context);

        gameDBManager.open();

        // The current game must exist. Its id is set to 1, the id the saved game is looked up
        // under.
        this.getGame().setId(1L);

        return gameDBManager.isGameExists(game.getId());
    }

    /**
     * Returns values of the 3x3 group that contains the box.
     *
     * @param row    box's row
     * @param column box's column
     * @return array of the nine group values, 0 for empty boxes
     */
    private Integer[] getGroupValuesAt(int row, int column) {
        TableBox[][] boxes = game.getBoxes();
        List<Integer> groupNumbers = new ArrayList<Integer>();

        // Integer division gives the group index. Row 5, column 7 gives group (1, 2), whose boxes
        // are rows 3 to 5 and columns 6 to 8.
        int beginRow = row / 3;
        int beginColumn = column / 3;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                groupNumbers.add(boxes[beginRow * 3 + i][beginColumn * 3 + j].getNumber());
            }
        }

        return groupNumbers.toArray(new Integer[groupNumbers.size()]);
    }

    /**
     * Returns values that are not possible for the specified position in the game.
     *
     * @param row    box's row
     * @param column box's column
     * @return array of distinct non-zero values found in the row, column and group
     */
    public Integer[] getNotPossibleValuesAt(int row, int column) {
        TableBox[][] boxes = game.getBoxes();
        List<Integer> numbersNotPossible = new ArrayList<Integer>();
        Integer[] groupNumbers = getGroupValuesAt(row, column);

        for (int i = 0; i < TABLE_ROWS_COUNT; i++) {
            if (boxes[row][i].getNumber() != 0 && !numbersNotPossible.contains(boxes[row][i].getNumber()))
                numbersNotPossible.add(boxes[row][i].getNumber());

            if (boxes[i][column].getNumber() != 0 && !numbersNotPossible.contains(boxes[i][column].getNumber()))
                numbersNotPossible.add(boxes[i][column].getNumber());

            // groupNumbers holds exactly nine values, so the row loop index also walks the group.
            // This relies on TABLE_ROWS_COUNT being 9. Zeros are skipped and each value is added
            // once, so a 5 found in both the row and the group appears only once.
            if (groupNumbers[i] != 0 && numbersNotPossible.indexOf(groupNumbers[i]) == -1)
                numbersNotPossible.add(groupNumbers[i]);

        }

        return numbersNotPossible.toArray(new Integer[numbersNotPossible.size()]);
    }

    public String getChoosedGamelevel() {
        return choosedGamelevel;
    }

    public void setChoosedGamelevel(String choosedGamelevel) {
        this.choosedGamelevel = choosedGamelevel;
    }

    public boolean isLastSavedGameAccessed() {
        return isLastSavedGameAccessed;
    }

    public void setLastSavedGameAccessed(boolean isLastSavedGameAccessed) {
        this.isLastSavedGameAccessed = isLastSavedGameAccessed;
    }

    /**
     * Activates box and deactivates the previously active one.
     *
     * @param box the box to activate
     */
    public void activateBox(TableBox box, int x, int y) {
        // The previous box is deactivated first, so at most one box stays active and listeners see
        // onDeactivated before onActivated.
        deactivateBox(getActiveBox());

        box.setActive(true);

        for (IGameModelChangeListener gameModelChangeListener : modelChangeListeners)
            gameModelChangeListener.onActivated(box, x, y);
    }

    /**
     * Deactivate box
     *
     * @param box the box to deactivate
     */
    public void deactivateBox(TableBox box) {
        if (box != null) {
            box.setActive(false);

            for (IGameModelChangeListener gameModelChangeListener : modelChangeListeners)
                gameModelChangeListener.onDeactivated(box);
        }
    }

    /**
     * Set number to box
     *
     * @param box    the box to set number
     * @param number to be placed in box
     */
    public void setBoxNumber(TableBox box, int number) {
        box.setNumber(number);

        box.setActive(false);

        // Marks the game as no longer empty once any number is set.
        game.setEmptyGame(false);

        for (IGameModelChangeListener gameModelChangeListener : modelChangeListeners)
            gameModelChangeListener.onNumberChoosed(box);

        // The win is only recorded while the timer runs, so filling the last box while paused does
        // not finish the game. Any full board counts, and the values are not checked.
        if (isGameEnded() && timer != null) {

            timer.stopThread();
            timer = null;

            // game won
            getGame().setGameWon(true);

            // inform about game finished
            for (IGameStateListener gameStateListener : gameStateListeners) {
                // False marks a win here; the timer passes true when time runs out.
                gameStateListener.onFinished(false);
            }
        }
    }

    /**
     * Informs model listeners about a key down.
     */
    public void setKeyDown(boolean isClick) {
        for (IGameModelChangeListener gameModelChangeListener : modelChangeListeners) {
            gameModelChangeListener.onKeyDown(isClick);
        }
    }

    public void incrementGameScore() {
        getGame().setScore(getGame().getScore() + 10, 2);
    }

    public void decrementGameScore() {
        // At zero the score is kept rather than lowered, so a score built in steps of 10 never
        // goes below zero.
        if (getGame().getScore() != 0)
            getGame().setScore(getGame().getScore() - 10, 1);
        else
            getGame().setScore(getGame().getScore(), 3);
    }

    /**
     * Returns current game.
     */
    public Game getGame() {
        return game;
    }

    /**
     * Returns box at specified position.
     *
     * @param row    box's row
     * @param column box's column
     * @return box or null if box is not present
     */
    public TableBox getBoxAtPosition(int row, int column) {
        TableBox[][] boxes = game.getBoxes();
        if (boxes == null)
            return null;

        // Row and column must lie within the board array; other values throw
        // ArrayIndexOutOfBoundsException.
        return boxes[row][column];
    }

    /**
     * Returns current selected box in game.
     * If no box selected then return null.
     */
    public TableBox getActiveBox() {
        // Returns the first active box in row order. The game must not be null.
        TableBox[][] boxes = game.getBoxes();

        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                for (int j = 0; j < boxes[i].length; j++) {
                    if (boxes[i][j].isActive()) {
                        return boxes[i][j];
                    }
                }
            }
        } else
            return null;

        return null;
    }

    /**
     * Adds observer.
     *
     * @param observer the observer to add
     */
    public void addGamePropertyChangeListener(IGamePropertyChangeListener observer) {
        // Creating the game here lets listeners register before loading; loadGame fills a game
        // made here and keeps its listeners.
        if (game == null)
            game = new Game();

        game.addGamePropertyChangeListener(observer);
    }

    /**
     * Deletes observer.
     *
     * @param observer the observer to delete
     */
    public void removeGamePropertyChangeListener(IGamePropertyChangeListener observer) {
        if (game == null)
            game = new Game();

        game.removeGamePropertyChangeListener(observer);
    }

    public List<IGamePropertyChangeListener> getGamePropertyChangeListeners() {
        if (game == null)
            game = new Game();

        return game.getGamePropertyChangeListeners();
    }

    public void addGameModelChangeListener(IGameModelChangeListener gameModelChangeListener) {
        // The same listener can be added twice and is then notified twice; remove drops one
        // occurrence.
        modelChangeListeners.add(gameModelChangeListener);
    }

    public void removeGameModelChangeListener(IGameModelChangeListener gameModelChangeListener) {
        modelChangeListeners.remove(gameModelChangeListener);
    }

    public List<IGameModelChangeListener> getGameModelChangeListeners() {
        // Returns the list itself, so changes made by callers change who is notified.
        return modelChangeListeners;
    }

    public void addGameStateListener(IGameStateListener gameStateListener) {
        gameStateListeners.add(gameStateListener);
    }

    public void removeGameStateListener(IGameStateListener gameStateListener) {
        gameStateListeners.remove(gameStateListener);
    }

    public List<IGameStateListener> getGameStateListeners() {
        return gameStateListeners;
    }

    /**
     * Return true if all items in the table are not empty.
     */
    protected boolean isGameEnded() {
        // True only when no box holds 0; false when the board is missing.
        TableBox[][] boxes = game.getBoxes();

        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                for (int j = 0; j < boxes[i].length; j++) {
                    if (boxes[i][j].getNumber() == 0) {
                        return false;
                    }
                }
            }
        } else
            return false;

        return true;
    }

    /**
     * Set click or no click pressed button
     *
     * @param isClicked click or no click pressed button
     */
    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    /**
     * Is pressed button
     *
     * @return clicked or no clicked pressed button
     */
    public boolean isClicked() {
        return this.isClicked;
    }

    /**
     * Set pressed clear button
     *
     * @param isClearButton clear button pressed or not
     */
    public void setClearButton(boolean isClearButton) {
        this.isClearButton = isClearButton;
    }

    /**
     * Is pressed clear button
     *
     * @return clear button pressed or not
     */
    public boolean isClearButton() {
        return this.isClearButton;
    }

    /**
     * Counts the game duration down once per second.
     */
    protected class TimerThread extends Thread {
        private volatile boolean continueRunning = true;

        private GameManager manager;

        public TimerThread() {
            manager = GameManager.getInstance();
        }

        public void run() {
            while (continueRunning) {
                if (manager.getGame() != null) {

                    //Check if duration == 0-time is out;
                    if (manager.getGame().getDuration() == 0) {

                        manager.getGame().setGameLost(true);

                        // inform about game finished
                        for (IGameStateListener gameStateListener : gameStateListeners) {
                            gameStateListener.onFinished(true);
                        }

                        this.stopThread();
                        // The manager counts no timer as running, so a resume starts a new one.
                        timer = null;
                    } else
                        // The game's lock keeps a duration set meanwhile from being overwritten.
                        synchronized (manager.getGame()) {
                            manager.getGame().setDuration(manager.getGame().getDuration() - 1);
                        }

                }

                try {
                    // The countdown ticks once per second, so Easy's 300 seconds last 300 ticks.
                    sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        public void stopThread() {
            System.out.println("Stoped Thread!!!");
            // The loop checks this flag after its sleep, so a stop takes effect within one second
            // and without another decrement.
            continueRunning = false;
        }

        public boolean isStopped() {
            return !continueRunning;
        }
    }
}
