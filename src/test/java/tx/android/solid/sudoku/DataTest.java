/*
 * Checks the puzzle database and how games are stored. A fresh database must hold 299 unsolved
 * puzzles whose level follows their id range, and each level must draw only from its own range.
 * Every stored solution must obey the Sudoku rules. Games must save, load, update and delete, and
 * the save string must read back givens, player numbers and empty cells. The values a cell cannot
 * take must match its row, column and group, and a reset must replace the board while keeping
 * time, pause and sound.
 */
package tx.android.solid.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tx.android.solid.sudoku.db.GameDBManager;
import tx.android.solid.sudoku.domain.Game;
import tx.android.solid.sudoku.domain.TableBox;

public class DataTest extends PlayerTest {

    /**
     * Runs a query that returns one value and gives back its first column as an int. Every use
     * here is a count(*), which always yields exactly one row, so the result of moveToFirst needs
     * no check.
     */
    private static int count(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void theFirstOpenLoadsEveryPuzzleAndLevelsDrawFromTheirRanges() {
        GameDBManager db = new GameDBManager(context());
        db.open();
        SQLiteDatabase sql = db.getReadableDatabase();
        // Opening the database loads the puzzles but creates no game rows.
        assertEquals(0, count(sql, "select count(*) from game"));
        assertEquals(299, count(sql, "select count(*) from puzzle where is_solved = 0"));
        // Ids below 100 are level 1, ids 100 to 199 are level 3 and the rest are level 2, and all
        // 299 rows must match. For example, id 150 must be level 3.
        assertEquals(299, count(sql, "select count(*) from puzzle where level = case when id < 100 then 1 when id < 200 then 3 else 2 end"));

        String[] levels = {"Easy", "Medium", "Hard"};
        // Easy must draw ids 1-98, Medium 200-297 and Hard 100-197, which pairs Medium with level
        // 2 and Hard with level 3 under the rule above. Each level gets thirty draws, and every
        // one must land in its range.
        int[][] ranges = {{1, 98}, {200, 297}, {100, 197}};
        for (int i = 0; i < 3; i++) {
            for (int draw = 0; draw < 30; draw++) {
                int id = puzzleId(db.getRandomGamePuzzle(levels[i]));
                assertTrue(levels[i] + " drew " + id, id >= ranges[i][0] && id <= ranges[i][1]);
            }
        }
    }

    @Test
    public void everyPuzzleHasAValidSolution() {
        SQLiteDatabase sql = new GameDBManager(context()).getReadableDatabase();
        Cursor puzzles = sql.rawQuery("select gameString from puzzle", null);
        while (puzzles.moveToNext()) {
            Game game = new Game();
            game.restoreFromString(puzzles.getString(0));
            Set<String> seen = new HashSet<>();
            for (TableBox[] row : game.getBoxes()) {
                for (TableBox box : row) {
                    int n = box.getSolvedNumber();
                    // Each solved number is keyed by row, column and 3x3 group, and HashSet.add
                    // returns false on a repeat. The non-short-circuit & runs all three adds, so a
                    // clash in any unit fails. Row 4, column 7, number 5 gives the keys r45, c75
                    // and g125.
                    assertTrue(seen.add("r" + box.getRow() + n) & seen.add("c" + box.getColumn() + n)
                            & seen.add("g" + box.getRow() / 3 + box.getColumn() / 3 + n));
                }
            }
        }
        puzzles.close();
    }

    @Test
    public void gamesAreSavedFoundUpdatedAndDeleted() {
        GameManager manager = GameManager.getInstance();
        // isFirstGame is true while no game is stored and turns false after the first save.
        assertTrue(manager.isFirstGame(context()));
        GameDBManager db = new GameDBManager(context());
        db.open();
        assertNull(db.getGame(1));
        assertFalse(db.isGameExists(1));
        assertTrue(db.getGames().isEmpty());

        Game game = new Game();
        game.restoreFromString(PUZZLE);
        game.setScore(20, 0);
        game.setDuration(77);
        assertTrue(db.saveGame(game));
        // Saving the same game twice keeps a single row with id 1. Both saves report success, and
        // no game 2 appears.
        assertTrue(db.saveGame(game));
        assertEquals(1, game.getId());
        Game found = db.getGame(1);
        assertEquals(PUZZLE, found.getGameString());
        assertEquals(20, found.getScore());
        assertEquals(77, found.getDuration());
        assertNull(db.getGame(2));
        assertTrue(db.isGameExists(1));
        assertFalse(manager.isFirstGame(context()));
        // After a load, isSavedGameExist reports the stored game.
        manager.loadGame(context(), false);
        assertTrue(manager.isSavedGameExist(context()));

        game.setScore(40, 0);
        game.setDisplayName("Mine");
        assertTrue(db.updateGame(game));
        // The gameMatrix column is checked by its prefix, which shows that updateGame rewrites the
        // stored board along with the score and display name.
        assertTrue(DatabaseUtils.stringForQuery(db.getReadableDatabase(), "select gameMatrix from game", null).startsWith("025070600___"));
        assertEquals(1, db.getGames().size());
        assertEquals(40, db.getGames().get(0).getScore());
        assertEquals("Mine", db.getGames().get(0).getDisplayName());

        assertTrue(db.deleteGame(game));
        // Deleting a game that is already gone returns false. deleteAllGames then clears a fresh
        // save, so isSavedGameExist turns false.
        assertFalse(db.deleteGame(game));
        assertFalse(db.isGameExists(1));
        db.saveGame(game);
        assertTrue(db.deleteAllGames());
        assertTrue(db.getGames().isEmpty());
        assertFalse(manager.isSavedGameExist(context()));
    }

    @Test
    public void theSaveStringReadsBackGivensNumbersAndEmptyCells() {
        Game game = new Game();
        game.restoreFromString(PUZZLE);
        TableBox[][] boxes = game.getBoxes();
        // In PUZZLE, cell (0,1) is a given 2, and cell (0,0) is empty with solution 9. Restoring
        // and saving again must return the same string.
        assertTrue(boxes[0][1].isAutomaticallySolved());
        assertEquals(2, boxes[0][1].getNumber());
        assertFalse(boxes[0][0].isAutomaticallySolved());
        assertEquals(0, boxes[0][0].getNumber());
        assertEquals(9, boxes[0][0].getSolvedNumber());
        assertEquals(PUZZLE, game.makeStringForSave());

        boxes[0][0].setNumber(9);
        boxes[0][3].setNumber(8);
        // Filling (0,0) with 9 and putting 8 at (0,3) changes the first four characters to R25Q.
        // The restored game keeps 9 as a player entry, not a given, reads 8 as the solution at
        // (0,3), and saves back to the identical string.
        String saved = game.makeStringForSave();
        assertEquals("R25Q", saved.substring(0, 4));
        Game back = new Game();
        back.restoreFromString(saved);
        assertEquals(9, back.getBoxes()[0][0].getNumber());
        assertFalse(back.getBoxes()[0][0].isAutomaticallySolved());
        assertEquals(8, back.getBoxes()[0][3].getSolvedNumber());
        assertEquals(saved, back.makeStringForSave());
    }

    @Test
    public void aCellCannotTakeTheValuesOfItsRowColumnAndGroup() {
        GameManager manager = GameManager.getInstance();
        manager.loadGame(context(), false);
        game().restoreFromString(PUZZLE);
        TableBox[][] boxes = game().getBoxes();
        for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 9; column++) {
                // taken gathers the numbers in the cell's row, column and 3x3 group. For cell
                // (4,7), the group index visits rows 3-5 and columns 6-8 as i runs from 0 to 8.
                Set<Integer> taken = new HashSet<>();
                for (int i = 0; i < 9; i++) {
                    taken.add(boxes[row][i].getNumber());
                    taken.add(boxes[i][column].getNumber());
                    taken.add(boxes[row / 3 * 3 + i / 3][column / 3 * 3 + i % 3].getNumber());
                }
                // Empty cells hold 0, which never blocks a value. The length check makes
                // getNotPossibleValuesAt return each taken value only once.
                taken.remove(0);
                Integer[] values = manager.getNotPossibleValuesAt(row, column);
                assertEquals(taken.size(), values.length);
                assertEquals(taken, new HashSet<>(Arrays.asList(values)));
            }
        }
    }

    @Test
    public void aResetGivesANewPuzzleAndKeepsTimePauseAndSound() {
        GameManager manager = GameManager.getInstance();
        manager.loadGame(context(), false);
        firstEmpty().setNumber(1);
        game().setScore(50, 0);
        game().setDuration(123);
        game().setPaused(true);
        game().setSoundEnabled(false);
        game().setGameWon(true);

        manager.resetGame(context(), false);
        // After the reset the board is a new 81-character save string using only 1-9 and A-I, and
        // the score and won flag are cleared. Duration, pause and sound keep the values set above.
        assertTrue(game().makeStringForSave().matches("[1-9A-I]{81}"));
        assertEquals(0, game().getScore());
        assertEquals(123, game().getDuration());
        assertTrue(game().isPaused());
        assertFalse(game().isSoundEnabled());
        assertFalse(game().isGameWon());
    }
}
