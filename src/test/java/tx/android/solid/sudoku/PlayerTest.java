/*
 * Drives the app end to end for subclass tests: it resolves and starts the launcher activity, then
 * walks on to each activity that the previous one asked to start, building every one through a
 * Robolectric controller kept in a shared list. Touches go through the activity's dispatch in
 * window coordinates and keys go down then up, with the main looper idled afterwards so posted
 * work runs. Game state is read from the GameManager singleton, whose static field is cleared
 * before each test and paused after it. Helpers for the puzzle table and saved games open their
 * own GameDBManager.
 */
package tx.android.solid.sudoku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tx.android.solid.sudoku.activities.GameTypeChooserActivity;
import tx.android.solid.sudoku.activities.IntroActivity;
import tx.android.solid.sudoku.activities.MainActivity;
import tx.android.solid.sudoku.db.GameDBManager;
import tx.android.solid.sudoku.domain.Game;
import tx.android.solid.sudoku.domain.TableBox;

/**
 * Plays the game as a player does: from the launcher activity, with touches in window coordinates
 * and keys through the activity. Each test is a new run of the program.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTest {
    /** A puzzle of sudoku_data: digits are given, letters empty cells with their solution. */
    static final String PUZZLE = "I25H7C6ADG8C14FE29DAFBI5C8G5IH7CA2D6C714FB8I56DB9581GC1CD629GE82F9EH74CAH5G3AD96B";
    /**
     * Pixel size of one board cell as touchCell uses it: row 2, column 3 is touched at (3*34+17,
     * 2*34+17) = (119, 85).
     */
    static final int CELL = 34;

    /**
     * Kept so that leave can find the controller behind an activity instance.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void newRun() throws Exception {
        // Nulls the static field by reflection, so no GameManager from an earlier test is left in
        // it.
        manager().set(null, null);
    }

    @After
    public void endRun() throws Exception {
        // Only a manager the test actually created is paused; if none was made the field stays
        // null and nothing runs.
        GameManager running = (GameManager) manager().get(null);
        if (running != null) {
            running.pauseGame();
        }
    }

    private static Field manager() throws Exception {
        // Private static field, so setAccessible is required and a null receiver is used for get
        // and set.
        Field field = GameManager.class.getDeclaredField("manager");
        field.setAccessible(true);
        return field;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and first layout, so views have
        // sizes before tap reads them.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the manifest's launcher activity. */
    IntroActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        // Fails early if the manifest names another launcher activity than IntroActivity.
        String name = context().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(IntroActivity.class.getName(), name);
        return start(IntroActivity.class, launcher);
    }

    /** Starts the activity that the given one asked for, which must be of the given type. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest start request the shadow recorded from this activity; the assertion
        // stops the test if it targets another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The activity goes to the background and is destroyed, as after Back. */
    void leave(Activity activity) {
        // Matches by instance identity; the controller stays in the list after destroy.
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    MainActivity play(IntroActivity intro, int levelButton) {
        tap(intro, R.id.button_play);
        GameTypeChooserActivity chooser = next(intro, GameTypeChooserActivity.class);
        tap(chooser, levelButton);
        return next(chooser, MainActivity.class);
    }

    /** A finger down and up at a point of the view, in window coordinates; nothing runs yet. */
    static void press(Activity activity, View view, int x, int y) {
        // Offsets are relative to the view, so its window position is added to turn them into
        // window coordinates.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Down and up share one timestamp, so the pair is a zero-length tap.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    static void touch(Activity activity, View view, int x, int y) {
        press(activity, view, x, y);
        idle();
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The centre of the view, which is only meaningful once layout has given it a size.
        touch(activity, view, view.getWidth() / 2, view.getHeight() / 2);
    }

    static void keys(Activity activity, int... codes) {
        for (int code : codes) {
            // Each code is a full down-up pair, and the looper is idled once after the whole
            // sequence.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle();
    }

    static Game game() {
        return GameManager.getInstance().getGame();
    }

    static TableBox firstEmpty() {
        // Scans row by row, left to right; returns null when no box holds 0.
        for (TableBox[] row : game().getBoxes()) {
            for (TableBox box : row) {
                if (box.getNumber() == 0) {
                    return box;
                }
            }
        }
        return null;
    }

    static void touchCell(Activity game, TableBox box) {
        // Assumes the board's cells start at its top-left corner, CELL pixels apart.
        touch(game, game.findViewById(R.id.sudoku_board), box.getColumn() * CELL + CELL / 2, box.getRow() * CELL + CELL / 2);
    }

    static View chooser(Activity game) {
        View vertical = game.findViewById(R.id.sudoku_number_chooser_v);
        // Prefers the vertical chooser and falls back to the horizontal one; null if neither is in
        // the layout.
        return vertical != null ? vertical : game.findViewById(R.id.sudoku_number_chooser_h);
    }

    /** Presses a number of the open chooser, or CLOSE for 0. */
    static void pick(Activity game, int number) {
        if (number == 0) {
            press(game, chooser(game), 60, 28);
        } else {
            // Numbers lie on a three-wide grid 38 pixels apart: 5 gives column (4%3)=1 and row
            // (4/3)=1, so the point (72, 109).
            press(game, chooser(game), 34 + (number - 1) % 3 * 38, 71 + (number - 1) / 3 * 38);
        }
    }

    static void choose(Activity game, int number) {
        pick(game, number);
        idle();
    }

    /** The text a SudokuInfoView shows. */
    static String shown(View info) throws Exception {
        Field value = info.getClass().getDeclaredField("value");
        value.setAccessible(true);
        return (String) value.get(info);
    }

    /** The id under which the puzzle table holds a puzzle. */
    static int puzzleId(String puzzle) {
        GameDBManager db = new GameDBManager(context());
        // The puzzle must be present in the table, since the first row is read without checking
        // that one exists.
        Cursor found = db.getReadableDatabase().rawQuery("select id from puzzle where gameString = ?", new String[] {puzzle});
        found.moveToFirst();
        int id = found.getInt(0);
        found.close();
        return id;
    }

    static void saveGame(String board, int score, int duration) {
        Game saved = new Game();
        // The board string sets the cells, then score and duration overwrite what it restored
        // before the save.
        saved.restoreFromString(board);
        saved.setScore(score, 0);
        saved.setDuration(duration);
        GameDBManager db = new GameDBManager(context());
        db.open();
        db.saveGame(saved);
        db.close();
    }
}
