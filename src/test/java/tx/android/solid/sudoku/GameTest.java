/*
 * Drives MainActivity, reached through the intro and the level buttons, to check play. It covers
 * the puzzle range and starting time of each level, where the number chooser opens, how right,
 * wrong and empty choices score, and D-pad play in a second game. It also covers the countdown and
 * the loss at zero, winning only while the timer runs, pause, sound, saving on leave and the
 * landscape chooser. Timer checks sleep on the real clock, while UI effects are reached by running
 * main-looper tasks.
 */
package tx.android.solid.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tx.android.solid.sudoku.activities.IntroActivity;
import tx.android.solid.sudoku.activities.MainActivity;
import tx.android.solid.sudoku.db.GameDBManager;
import tx.android.solid.sudoku.domain.Game;
import tx.android.solid.sudoku.domain.TableBox;
import tx.android.solid.sudoku.views.SudokuInfoView;
import tx.android.solid.sudoku.views.SudokuNumberChooserView;

public class GameTest extends PlayerTest {

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * Formats seconds as HH:MM:SS, matching the timer view. 3725 gives 01:02:05.
     */
    private static String time(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Returns a number that is never the box's solution: 1..8 map to 2..9 and 9 maps to 1, so
     * solution 4 gives 5.
     */
    private static int wrong(TableBox box) {
        return box.getSolvedNumber() % 9 + 1;
    }

    /** Moves a D-pad cursor from one cell to another, one key a step. */
    private static void move(MainActivity main, int fromRow, int fromColumn, int row, int column) {
        // Rows move first, then columns, and signum steps toward the target. Going from (2,5) to
        // (0,3) sends UP, UP, LEFT, LEFT.
        for (; fromRow != row; fromRow += Integer.signum(row - fromRow)) {
            keys(main, row > fromRow ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        for (; fromColumn != column; fromColumn += Integer.signum(column - fromColumn)) {
            keys(main, column > fromColumn ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

    private static void open(MainActivity main, TableBox box) {
        // The cursor starts from the game's current cell, so the path is correct wherever an
        // earlier move left it.
        move(main, game().getCellRow(), game().getCellCol(), box.getRow(), box.getColumn());
        keys(main, KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, chooser(main).getVisibility());
    }

    /** Chooses a number; the score marker must show before its animation hides it again. */
    private static void chooseShowing(MainActivity main, int number, int marker) {
        pick(main, number);
        // Running one looper task at a time, at most 100 of them, stops while the marker is
        // visible. idle() afterwards runs the rest, so later steps see the marker hidden again.
        for (int i = 0; i < 100 && visibility(main, marker) != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, visibility(main, marker));
        idle();
    }

    /** Waits up to two seconds for the player that the sound thread creates to play. */
    private static void awaitPlaying(List<MediaPlayer> players, int index) throws InterruptedException {
        // The list is read until the player at the given index has been created and reports
        // playing. This polls every 20 ms.
        for (int i = 0; i < 100 && (players.size() <= index || !players.get(index).isPlaying()); i++) {
            Thread.sleep(20);
        }
        assertTrue(players.get(index).isPlaying());
    }

    @Test
    public void eachLevelStartsAFreshGameOfItsRange() {
        IntroActivity intro = launch();
        // Each row holds the level button, the starting seconds, and the lowest and highest puzzle
        // id for that level. Easy starts at 300 seconds with ids 1-98.
        int[][] levels = {{R.id.button_easy, 300, 1, 98}, {R.id.button_medium, 600, 200, 297}, {R.id.button_hard, 900, 100, 197}};
        String[] names = {"Easy", "Medium", "Hard"};
        for (int i = 0; i < 3; i++) {
            MainActivity main = play(intro, levels[i][0]);
            assertEquals(names[i], GameManager.getInstance().getChoosedGamelevel());
            int id = puzzleId(game().makeStringForSave());
            assertTrue(id + " in " + names[i], id >= levels[i][2] && id <= levels[i][3]);
            // The duration must be within three seconds below the start, because the countdown is
            // already running. For Easy, 298 passes and 297 fails.
            assertTrue(game().getDuration() > levels[i][1] - 3 && game().getDuration() <= levels[i][1]);
            assertEquals(0, game().getScore());
            assertFalse(game().isGameWon() || game().isGameLost() || game().isPaused());

            // This game is touched and marked both won and lost before leaving. The next pass must
            // still find score 0 and every flag cleared, which shows that a level button starts a
            // fresh game.
            TableBox box = firstEmpty();
            touchCell(main, box);
            choose(main, box.getSolvedNumber());
            game().setGameWon(true);
            game().setGameLost(true);
            leave(main);
        }
    }

    @Test
    public void touchingAnEmptyCellOpensTheChooserBesideIt() {
        MainActivity main = play(launch(), R.id.button_easy);
        View chooser = main.findViewById(R.id.sudoku_number_chooser_v);
        for (TableBox[] row : game().getBoxes()) {
            for (TableBox box : row) {
                touchCell(main, box);
                if (box.getNumber() != 0) {
                    assertEquals(View.INVISIBLE, chooser.getVisibility());
                    continue;
                }
                assertEquals(View.VISIBLE, chooser.getVisibility());
                AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) chooser.getLayoutParams();
                // The expected chooser position is the cell centre plus 5 across and 70 down.
                // Columns past 4 shift it 130 left and rows past 3 shift it 166 up. Row 5, column
                // 2 gives x = 2*CELL+CELL/2+5 and y = 5*CELL+CELL/2+70-166.
                int x = box.getColumn() * CELL + CELL / 2 + 5;
                int y = box.getRow() * CELL + CELL / 2 + 70;
                assertEquals(box.getColumn() > 4 ? x - 130 : x, at.x);
                assertEquals(box.getRow() > 3 ? y - 166 : y, at.y);
                // Choosing 0 closes the chooser and leaves the cell unchanged, ready for the next
                // touch.
                choose(main, 0);
            }
        }
    }

    @Test
    public void theChooserScoresEachChoice() throws Exception {
        MainActivity main = play(launch(), R.id.button_easy);
        TableBox box = firstEmpty();
        touchCell(main, box);
        // Number 0 only closes the chooser, and both the cell and the score stay at 0.
        choose(main, 0);
        assertEquals(View.INVISIBLE, chooser(main).getVisibility());
        assertEquals(0, box.getNumber());
        assertEquals(0, game().getScore());

        touchCell(main, box);
        // A wrong number while the score is 0 shows the smile marker, costs nothing and leaves the
        // cell empty.
        chooseShowing(main, wrong(box), R.id.smile_icon);
        assertEquals(0, box.getNumber());
        assertEquals(0, game().getScore());

        touchCell(main, box);
        // The right number fills the cell, shows plus 10 and raises the score to 10.
        chooseShowing(main, box.getSolvedNumber(), R.id.plus_10);
        assertEquals(box.getSolvedNumber(), box.getNumber());
        assertEquals("10", shown(main.findViewById(R.id.score_view)));

        TableBox other = firstEmpty();
        touchCell(main, other);
        // A wrong number now shows minus 10 and takes the score back to 0.
        chooseShowing(main, wrong(other), R.id.minus_10);
        assertEquals(0, other.getNumber());
        assertEquals("0", shown(main.findViewById(R.id.score_view)));

        ViewGroup screen = (ViewGroup) chooser(main).getParent();
        // A SudokuInfoView built in code is given a value and drawn once into a 1x1 bitmap, which
        // checks that drawing does not throw.
        SudokuInfoView info = new SudokuInfoView(main);
        screen.addView(info);
        info.setValue("0");
        info.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        SudokuNumberChooserView made = new SudokuNumberChooserView(main);
        screen.addView(made);
        touchCell(main, other);
        int n = other.getSolvedNumber() - 1;
        // A second chooser made in code takes the touch for the selected cell. Numbers sit in a
        // 3x3 grid 38 pixels apart, starting at (34, 71), so number 5 (n = 4) is touched at (72,
        // 109).
        made.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 34 + n % 3 * 38, 71 + n / 3 * 38, 0));
        idle();
        assertEquals(n + 1, other.getNumber());
    }

    @Test
    public void theKeyboardPlaysAlsoInASecondGame() {
        IntroActivity intro = launch();
        MainActivity first = play(intro, R.id.button_easy);
        // Back finishes the first game, and the second game then checks that key handling still
        // works.
        keys(first, KeyEvent.KEYCODE_BACK);
        assertTrue(first.isFinishing());
        leave(first);

        MainActivity main = play(intro, R.id.button_easy);
        // Moving toward row 9, column -1 presses DOWN and LEFT past the board's edge, and the
        // cursor stops at the last row and first column, (8, 0).
        move(main, game().getCellRow(), game().getCellCol(), 9, -1);
        assertEquals(8, game().getCellRow());
        assertEquals(0, game().getCellCol());
        TableBox box = firstEmpty();
        open(main, box);
        int number = box.getSolvedNumber();
        // Chooser keys move over a 3x3 grid of numbers, so number 7 sits at chooser row 2, column
        // 0.
        move(main, game().getNumberChooserRow(), game().getNumberChooserCol(), (number - 1) / 3, (number - 1) % 3);
        keys(main, KeyEvent.KEYCODE_ENTER);
        assertEquals(box.getSolvedNumber(), box.getNumber());
        assertEquals(10, game().getScore());
        assertEquals(View.INVISIBLE, chooser(main).getVisibility());

        TableBox other = firstEmpty();
        open(main, other);
        // Three UP presses from where open left the chooser cursor reach the clear button. Enter
        // on it closes the chooser, keeps the cell empty and leaves the score at 10.
        keys(main, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(GameManager.getInstance().isClearButton());
        keys(main, KeyEvent.KEYCODE_ENTER);
        assertEquals(View.INVISIBLE, chooser(main).getVisibility());
        assertEquals(0, other.getNumber());
        assertEquals(10, game().getScore());
    }

    @Test
    public void theTimerCountsDownAndLosesAtZero() throws Exception {
        MainActivity main = play(launch(), R.id.button_easy);
        // With 3725 seconds, the hours, minutes and seconds all show. After 1.5 s, pausing must
        // freeze a smaller value, and the view must show it formatted.
        game().setDuration(3725);
        Thread.sleep(1500);
        tap(main, R.id.button_pause);
        assertTrue(game().getDuration() < 3725);
        assertEquals(time(game().getDuration()), shown(main.findViewById(R.id.timer_view)));

        // With one second left, continuing and waiting 2.2 s lets the timer reach zero, which
        // loses the game and shows the game-over view.
        game().setDuration(1);
        tap(main, R.id.button_continue);
        Thread.sleep(2200);
        idle();
        assertTrue(game().isGameLost());
        assertEquals("00:00:00", shown(main.findViewById(R.id.timer_view)));
        assertEquals(View.VISIBLE, visibility(main, R.id.game_over_view));
        assertEquals(View.VISIBLE, visibility(main, R.id.button_game_back));
        // A lost game ignores cell touches. Filling every cell through setBoxNumber with its
        // solution must not turn it into a win.
        touchCell(main, firstEmpty());
        assertEquals(View.INVISIBLE, chooser(main).getVisibility());
        for (TableBox box = firstEmpty(); box != null; box = firstEmpty()) {
            GameManager.getInstance().setBoxNumber(box, box.getSolvedNumber());
        }
        assertFalse(game().isGameWon());

        // Resetting and resuming makes touches open the chooser again.
        GameManager.getInstance().resetGame(context(), true);
        GameManager.getInstance().resumeGame();
        touchCell(main, firstEmpty());
        assertEquals(View.VISIBLE, chooser(main).getVisibility());
    }

    @Test
    public void fillingTheLastCellWinsOnlyWhileTheTimerRuns() {
        MainActivity main = play(launch(), R.id.button_easy);
        TableBox last = firstEmpty();
        // Every empty cell is filled directly with its solution while the last one is remembered,
        // and that cell is then emptied again so exactly one remains.
        for (TableBox next = last; next != null; next = firstEmpty()) {
            last = next;
            last.setNumber(last.getSolvedNumber());
        }
        last.setNumber(0);
        tap(main, R.id.button_pause);
        // Filling the last cell while paused must not win. The cell is set back to 0 before play
        // continues.
        GameManager.getInstance().setBoxNumber(last, last.getSolvedNumber());
        assertFalse(game().isGameWon());
        last.setNumber(0);
        tap(main, R.id.button_continue);

        touchCell(main, last);
        // Choosing the last solution while running wins, and the winner view and the back button
        // show.
        choose(main, last.getSolvedNumber());
        assertTrue(game().isGameWon());
        assertEquals(View.VISIBLE, visibility(main, R.id.game_winner_view));
        assertEquals(View.VISIBLE, visibility(main, R.id.button_game_back));
        tap(main, R.id.button_game_back);
        assertTrue(main.isFinishing());

        // Starting MainActivity again after the win shows button_game_back at once.
        MainActivity again = start(MainActivity.class, new Intent(context(), MainActivity.class));
        assertEquals(View.VISIBLE, visibility(again, R.id.button_game_back));
    }

    @Test
    public void pauseStopsTheTimerUntilContinue() throws Exception {
        MainActivity main = play(launch(), R.id.button_easy);
        tap(main, R.id.button_pause);
        assertTrue(game().isPaused());
        assertEquals(View.VISIBLE, visibility(main, R.id.pause_view));
        assertEquals(View.VISIBLE, visibility(main, R.id.button_continue));
        int duration = game().getDuration();
        // Sleeping more than a second while paused must leave the duration unchanged, and the same
        // wait after continue must lower it.
        Thread.sleep(1200);
        assertEquals(duration, game().getDuration());

        tap(main, R.id.button_continue);
        assertFalse(game().isPaused());
        assertEquals(View.INVISIBLE, visibility(main, R.id.pause_view));
        assertEquals(View.INVISIBLE, visibility(main, R.id.button_continue));
        Thread.sleep(1200);
        assertTrue(game().getDuration() < duration);

        // Once the game is won, the pause button neither pauses nor shows the pause view.
        game().setGameWon(true);
        tap(main, R.id.button_pause);
        assertFalse(game().isPaused());
        assertEquals(View.INVISIBLE, visibility(main, R.id.pause_view));
    }

    @Test
    public void soundTogglesTheButtonAndTheMusic() throws Exception {
        // Players are added on the sound thread and read here. A CopyOnWriteArrayList allows that
        // without locking.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Registering 60 seconds of media for the background sound resource lets the shadow
        // MediaPlayer prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + R.raw.bg_sound),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = play(launch(), R.id.button_easy);
        awaitPlaying(players, 0);

        tap(main, R.id.sound);
        assertFalse(game().isSoundEnabled());
        View sound = main.findViewById(R.id.sound);
        assertEquals(R.drawable.sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
        // Turning sound off ends the first player, and turning it on again creates a second player
        // at index 1 that plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        tap(main, R.id.sound);
        assertEquals(R.drawable.sound_normal, shadowOf(sound.getBackground()).getCreatedFromResId());
        awaitPlaying(players, 1);
    }

    @Test
    public void leavingSavesOnlyATouchedGameWithTimeLeft() {
        // earlier differs from PUZZLE in its first I, so the test can tell whether the stored game
        // was overwritten.
        String earlier = PUZZLE.replaceFirst("I", "R");
        saveGame(earlier, 0, 50);
        IntroActivity intro = launch();
        GameDBManager db = new GameDBManager(context());
        db.open();

        // Leaving a game the player never touched keeps the stored game unchanged.
        leave(play(intro, R.id.button_easy));
        assertEquals(earlier, db.getGame(1).getGameString());

        MainActivity main = play(intro, R.id.button_easy);
        TableBox box = firstEmpty();
        touchCell(main, box);
        choose(main, box.getSolvedNumber());
        String board = game().makeStringForSave();
        leave(main);
        Game saved = db.getGame(1);
        assertEquals(board, saved.getGameString());
        assertEquals(10, saved.getScore());
        assertEquals(game().getDuration(), saved.getDuration());
        // The touched game replaces the stored one in place, still a single row, with its board,
        // score 10 and remaining duration.
        assertEquals(1, db.getGames().size());

        leave(play(intro, R.id.button_easy));
        main = play(intro, R.id.button_easy);
        touchCell(main, firstEmpty());
        choose(main, 1);
        // A touched game with no time left is not saved, so the stored board stays the one from
        // the previous save.
        game().setDuration(0);
        leave(main);
        assertEquals(board, db.getGame(1).getGameString());
        // A fresh intro then shows the last-saved button.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.button_last_saved).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOpensTheHorizontalChooserAtTheCell() {
        MainActivity main = play(launch(), R.id.button_easy);
        // Landscape has no vertical chooser and puts the board at the origin. The horizontal
        // chooser's x is the cell centre, moved 130 left for columns past 4.
        assertNull(main.findViewById(R.id.sudoku_number_chooser_v));
        AbsoluteLayout.LayoutParams board = (AbsoluteLayout.LayoutParams) main.findViewById(R.id.sudoku_board).getLayoutParams();
        assertEquals("0,0", board.x + "," + board.y);

        TableBox box = firstEmpty();
        touchCell(main, box);
        View chooser = main.findViewById(R.id.sudoku_number_chooser_h);
        AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) chooser.getLayoutParams();
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertEquals(box.getColumn() * CELL + CELL / 2 - (box.getColumn() > 4 ? 130 : 0), at.x);
        choose(main, box.getSolvedNumber());
        assertEquals(box.getSolvedNumber(), box.getNumber());
    }
}
