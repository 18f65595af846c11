/*
 * Shows the about page full screen with no title bar. Its back button finishes the activity, so
 * the page closes and the screen below it in the back stack shows again.
 */
package tx.android.solid.sudoku.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import tx.android.solid.sudoku.R;

/**
 * Shows the about page; its back button closes it.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title request come before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // IntroTest checks that tapping back leaves this activity finishing.
                finish();
            }
        });
    }
}
