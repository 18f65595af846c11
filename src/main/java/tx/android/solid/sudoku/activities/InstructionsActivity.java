/*
 * Displays the instructions layout full screen with no title bar, setting both window options
 * before the content as Android requires.
 */
package tx.android.solid.sudoku.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import tx.android.solid.sudoku.R;

/**
 * Shows how to play.
 */
public class InstructionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // IntroTest reads the instructions text as the first child of this layout's root.
        setContentView(R.layout.instructions);
    }
}
