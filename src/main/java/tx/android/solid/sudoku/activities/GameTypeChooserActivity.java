package tx.android.solid.sudoku.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import tx.android.solid.sudoku.GameManager;
import tx.android.solid.sudoku.R;

/**
 * Lets the player choose the level of a new game, then opens it.
 */
public class GameTypeChooserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_chooser);

        findViewById(R.id.button_easy).setOnClickListener(new LevelListener("Easy"));
        findViewById(R.id.button_medium).setOnClickListener(new LevelListener("Medium"));
        findViewById(R.id.button_hard).setOnClickListener(new LevelListener("Hard"));
    }

    /**
     * Starts a new game of its level. The reset does nothing while no game exists; MainActivity's
     * loadGame then makes the first one.
     */
    private class LevelListener implements OnClickListener {
        private final String level;

        LevelListener(String level) {
            this.level = level;
        }

        public void onClick(View view) {
            GameManager.getInstance().setChoosedGamelevel(level);
            GameManager.getInstance().resetGame(getApplicationContext(), true);
            startActivity(new Intent(GameTypeChooserActivity.this, MainActivity.class));
            finish();
        }
    }
}
