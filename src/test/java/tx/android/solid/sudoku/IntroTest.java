/*
 * Checks the start screen. It covers button positions in portrait and landscape with and without a
 * saved game, the screen or intent each button opens, and that last saved reopens the stored board
 * with its score and remaining time. It also covers D-pad navigation, whose slots shift when the
 * last-saved button is shown.
 */
package tx.android.solid.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import tx.android.solid.sudoku.activities.AboutActivity;
import tx.android.solid.sudoku.activities.GameTypeChooserActivity;
import tx.android.solid.sudoku.activities.InstructionsActivity;
import tx.android.solid.sudoku.activities.IntroActivity;
import tx.android.solid.sudoku.activities.MainActivity;

public class IntroTest extends PlayerTest {
    /**
     * A board string in the save format. It is stored before launch so the last-saved button has a
     * game to reopen, and it must come back unchanged.
     */
    private static final String SAVED = "I25H7C6ADG8C14FE29DAFBI5C8G5IH7CA2D6C714FB8I56DB9581GC1CD629GE82F9EH74CAH5G3AD96K";

    /**
     * Checks that the button is visible at (x, y) in the absolute layout and that its bottom stays
     * within the root view's height.
     */
    private static void assertAt(IntroActivity intro, int id, int x, int y) {
        View view = intro.findViewById(id);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(x + "," + y, params.x + "," + params.y);
        assertTrue(y + view.getHeight() <= view.getRootView().getHeight());
    }

    private static boolean highlighted(IntroActivity intro, int id) {
        // The D-pad's current slot is shown by the button_selected drawable.
        return shadowOf(intro.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.button_selected;
    }

    @Test
    public void startHidesLastSavedUntilAGameIsSaved() {
        IntroActivity intro = launch();
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.button_last_saved).getVisibility());
        // With no saved game, the four buttons sit 78 pixels apart from y 100 at x 43. A save adds
        // the last-saved button at y 94 and packs five buttons 65 apart at x 48.
        assertAt(intro, R.id.button_play, 43, 100);
        assertAt(intro, R.id.button_instructions, 43, 178);
        assertAt(intro, R.id.button_about, 43, 256);
        assertAt(intro, R.id.button_buy, 43, 334);

        saveGame(SAVED, 10, 100);
        intro = launch();
        assertAt(intro, R.id.button_last_saved, 48, 94);
        assertAt(intro, R.id.button_play, 48, 159);
        assertAt(intro, R.id.button_instructions, 48, 224);
        assertAt(intro, R.id.button_about, 48, 289);
        assertAt(intro, R.id.button_buy, 48, 354);
    }

    @Test
    @Config(qualifiers = "land")
    public void startInLandscapeUsesTwoColumns() {
        IntroActivity intro = launch();
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.is_Horizontal).getVisibility());
        // Landscape splits the buttons into two columns at x 5 and 245. With a save, buy moves
        // down from y 64 to 159.
        assertAt(intro, R.id.button_play, 5, 64);
        assertAt(intro, R.id.button_about, 5, 194);
        assertAt(intro, R.id.button_buy, 245, 64);

        saveGame(SAVED, 10, 100);
        intro = launch();
        assertAt(intro, R.id.button_last_saved, 7, 94);
        assertAt(intro, R.id.button_buy, 245, 159);
    }

    @Test
    public void playOpensTheLevelChooserWithoutTheSavedGame() {
        // The flag is set first so the test shows that Play clears it.
        GameManager.getInstance().setLastSavedGameAccessed(true);
        IntroActivity intro = launch();
        tap(intro, R.id.button_play);
        next(intro, GameTypeChooserActivity.class);
        assertFalse(GameManager.getInstance().isLastSavedGameAccessed());
    }

    @Test
    public void instructionsShowTheInstructionsPage() {
        IntroActivity intro = launch();
        tap(intro, R.id.button_instructions);
        InstructionsActivity page = next(intro, InstructionsActivity.class);
        ViewGroup content = page.findViewById(android.R.id.content);
        // The instructions text is the first child of the first child of the content root.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(page.getString(R.string.instructions_text), text.getText().toString());
    }

    @Test
    public void aboutShowsTheAboutPageAndBackClosesIt() {
        IntroActivity intro = launch();
        tap(intro, R.id.button_about);
        AboutActivity about = next(intro, AboutActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.button_back).getVisibility());
        tap(about, R.id.button_back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void moreGamesViewsTheStoreLink() {
        IntroActivity intro = launch();
        tap(intro, R.id.button_buy);
        // More games starts a VIEW intent on the more_games string rather than an activity of the
        // app.
        Intent view = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(intro.getString(R.string.more_games), view.getDataString());
    }

    @Test
    public void lastSavedOpensTheSavedGame() throws Exception {
        saveGame(SAVED, 30, 123);
        IntroActivity intro = launch();
        // Playing and leaving an untouched game first must leave the stored game for the
        // last-saved button.
        leave(play(intro, R.id.button_easy));
        tap(intro, R.id.button_last_saved);
        MainActivity main = next(intro, MainActivity.class);
        assertEquals(SAVED, game().makeStringForSave());
        assertEquals(30, game().getScore());
        // The duration counts down from the saved 123 seconds, and only values from 121 to 123
        // pass.
        assertTrue(game().getDuration() > 120 && game().getDuration() <= 123);
        assertEquals("30", shown(main.findViewById(R.id.score_view)));
    }

    @Test
    public void dpadFollowsTheSlotsOfAFirstGame() {
        IntroActivity intro = launch();
        // Four DOWN presses end on buy, the last of the four buttons, and UP returns to about.
        // Enter opens about, and Back then finishes the intro.
        keys(intro, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(highlighted(intro, R.id.button_buy));
        assertFalse(highlighted(intro, R.id.button_about));
        keys(intro, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(highlighted(intro, R.id.button_about));
        assertFalse(highlighted(intro, R.id.button_buy));
        keys(intro, KeyEvent.KEYCODE_ENTER);
        next(intro, AboutActivity.class);
        keys(intro, KeyEvent.KEYCODE_BACK);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void dpadFollowsTheSlotsWithASavedGame() {
        saveGame(SAVED, 0, 100);
        IntroActivity intro = launch();
        // With a save, the last-saved button adds a slot, so two DOWN presses land on
        // instructions. Two UP presses from there reach last saved, and Enter opens the game.
        keys(intro, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(highlighted(intro, R.id.button_instructions));
        keys(intro, KeyEvent.KEYCODE_DPAD_CENTER);
        next(intro, InstructionsActivity.class);
        keys(intro, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
        assertTrue(highlighted(intro, R.id.button_last_saved));
        next(intro, MainActivity.class);
    }
}
