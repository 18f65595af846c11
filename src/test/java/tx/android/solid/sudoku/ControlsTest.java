/*
 * Checks how the app's buttons look under a finger and under the D-pad centre key. Backgrounds are
 * compared by the resource id each drawable was created from, and a pressed state shows up as a
 * different id. Labels are checked by rendering the view into a bitmap and counting pure white
 * pixels. The sound button is tested separately because releasing it also toggles sound, so its
 * drawable after a press depends on the sound state.
 */
package tx.android.solid.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import tx.android.solid.sudoku.activities.AboutActivity;
import tx.android.solid.sudoku.activities.IntroActivity;
import tx.android.solid.sudoku.activities.MainActivity;
import tx.android.solid.sudoku.views.ButtonView;

/**
 * Native graphics mode makes Robolectric paint real pixels, which labelPixels needs in order to
 * find the label colour.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest extends PlayerTest {

    /**
     * Returns the resource id that the view's current background was inflated from.
     */
    private static int look(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Sends one touch event at the view's centre through the activity, so it passes normal
     * dispatch and hit testing. A 100x40 view at window position (10, 20) is touched at (60, 40).
     */
    private static void finger(Activity activity, View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, 0));
    }

    /** The look while a finger and then the D-pad centre hold the view down, and after each. */
    private static void assertPressedLook(Activity activity, View view, int pressed, int normal) {
        finger(activity, view, MotionEvent.ACTION_DOWN);
        assertEquals(pressed, look(view));
        finger(activity, view, MotionEvent.ACTION_UP);
        assertEquals(normal, look(view));
        // The D-pad centre key is a second path to the pressed state, tried only after the touch
        // has been released.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(pressed, look(view));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(normal, look(view));
    }

    /** Counts the pixels of the label's colour that the view draws over its background. */
    private static int labelPixels(View view) {
        // A new ARGB_8888 bitmap starts transparent, so only pixels the view paints exactly white
        // are counted.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void buttonsShowTheirPressedLookWhilePressedAndDrawTheirLabel() {
        IntroActivity intro = launch();
        View play = intro.findViewById(R.id.button_play);
        // More than 20 white pixels shows that text was drawn, not a stray pixel.
        assertTrue(labelPixels(play) > 20);
        assertPressedLook(intro, play, R.drawable.button_selected, R.drawable.button_normal);
        // A ButtonView built in code with no label must draw no white at all, which shows that the
        // counts above come from the labels and not from the background.
        ButtonView made = new ButtonView(intro);
        // Laying the view out gives it a 100x40 size, because Bitmap.createBitmap rejects a zero
        // width or height.
        made.layout(0, 0, 100, 40);
        assertEquals(0, labelPixels(made));

        tap(intro, R.id.button_about);
        AboutActivity about = next(intro, AboutActivity.class);
        View back = about.findViewById(R.id.button_back);
        assertTrue(labelPixels(back) > 20);
        assertPressedLook(about, back, R.drawable.button_selected, R.drawable.button_normal);

        MainActivity main = play(intro, R.id.button_easy);
        assertPressedLook(main, main.findViewById(R.id.button_pause), R.drawable.pause_press, R.drawable.pause_normal);

        View sound = main.findViewById(R.id.sound);
        // Pressing sound shows sound_press, and releasing the touch toggles sound off, so the
        // resting drawable becomes sound_off.
        finger(main, sound, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.sound_press, look(sound));
        finger(main, sound, MotionEvent.ACTION_UP);
        // The toggled look is read only after idle(), so the change need not appear at the moment
        // of release.
        idle();
        assertEquals(R.drawable.sound_off, look(sound));
        // With sound off, the D-pad press shows the off-state pressed drawable, and releasing it
        // toggles sound back on to sound_normal.
        sound.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(R.drawable.sound_off_press, look(sound));
        sound.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(R.drawable.sound_normal, look(sound));
    }
}
