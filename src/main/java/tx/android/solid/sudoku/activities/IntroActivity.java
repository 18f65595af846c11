/*
 * Builds the start screen: it shows a full-screen menu of up to five buttons, gives each an
 * action, and places each one at a fixed pixel position. The positions depend on two things:
 * whether GameManager reports a first game, and whether the inflated layout contains the
 * is_Horizontal marker view. onCreate must run first, because it sets isFirstGame, and onKeyDown
 * relies on that field for D-pad navigation. Navigation uses a numbered slot index that lives in
 * the GameManager singleton; each key press reads it at the start and writes it back at the end.
 * Button clicks and keypad Enter reach the same actions. For new or saved games, a GameManager
 * flag is set before the next activity starts.
 */
package tx.android.solid.sudoku.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.RelativeLayout;

import tx.android.solid.sudoku.GameManager;
import tx.android.solid.sudoku.R;
import tx.android.solid.sudoku.views.IntroButtonView;

/**
 * Intro class. This will display on startup.
 * Contains the buttons to start the different game options.
 *
 */
public class IntroActivity extends Activity {

    /**
     * Read once in onCreate. When false, slot 1 is the last-saved button and slots 2 to 5 are
     * play, instructions, about and buy. When true, the last-saved button is hidden and play,
     * instructions, about and buy take slots 1 to 4.
     */
    private boolean isFirstGame;

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content has been added, so the title bar is removed
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every findViewById below depends on this layout. Which variant Android inflates (with or
        // without the is_Horizontal marker) decides between the landscape and portrait positions
        // set later.
        setContentView(R.layout.intro);

        // Play button, starts a new game without the saved game
        View buttonPlay = findViewById(R.id.button_play);

        buttonPlay.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The shared flag in GameManager is cleared before the chooser starts, which marks
                // this launch as not coming from the saved game. play() repeats these same steps
                // for the keypad path.
                GameManager.getInstance().setLastSavedGameAccessed(false);
                startActivity(new Intent(IntroActivity.this,
                        GameTypeChooserActivity.class));
                System.out.println("Play!");
            }
        });

        // Instructions button
        View buttonInstructions = findViewById(R.id.button_instructions);
        buttonInstructions.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(IntroActivity.this,
                        InstructionsActivity.class));
                System.out.println("Instructions!");
            }
        });

        // About Screen
        View buttonAbout = findViewById(R.id.button_about);
        buttonAbout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(IntroActivity.this,
                        AboutActivity.class));
                System.out.println("About!");

            }
        });

        // Last saved game button
        View buttonSavedGame = findViewById(R.id.button_last_saved);
        buttonSavedGame.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Setting the flag to true and starting MainActivity directly bypasses
                // GameTypeChooserActivity. lastGame() performs the same steps when Enter is
                // pressed on slot 1.
                GameManager.getInstance().setLastSavedGameAccessed(true);
                startActivity(new Intent(IntroActivity.this, MainActivity.class));
                System.out.println("Last Saved!");

            }
        });

        // Buy button, opens the more games link
        View buttonBuyFull = findViewById(R.id.button_buy);
        buttonBuyFull.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent myIntent = null;
                try {
                    // The target comes from the more_games string resource. It is parsed as a URI
                    // and sent with ACTION_VIEW, so any app that handles that URI can open it.
                    // getMoreGames() builds the same intent for the keypad path.
                    myIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.more_games)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(myIntent);
            }
        });

        // Hide the marker view that is only present in the horizontal layout
        if (findViewById(R.id.is_Horizontal) != null) {
            findViewById(R.id.is_Horizontal).setVisibility(RelativeLayout.INVISIBLE);
        }
        // This must run before the positioning branch below and before any key press, because both
        // the button positions and the slot numbering in onKeyDown depend on it. The application
        // context is passed, not the activity.
        isFirstGame = GameManager.getInstance().isFirstGame(getApplicationContext());

        // Different display if it's the user's first game or not.
        if (isFirstGame) {
            // INVISIBLE keeps the view and the space it takes up. The four remaining buttons are
            // then given explicit positions, none of which refer to it.
            buttonSavedGame.setVisibility(RelativeLayout.INVISIBLE);
            if (findViewById(R.id.is_Horizontal) != null) {
                // These params only apply if each button's parent in the intro layout is an
                // AbsoluteLayout. The arguments are width, height, x and y, the last two in
                // pixels. In landscape, three buttons stack at x=5 (y 64, 129,
                // 194) and buy sits in a second column at x=245.
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5, 64);
                findViewById(R.id.button_play).setLayoutParams(params);
                AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5, 129);
                findViewById(R.id.button_instructions).setLayoutParams(params1);
                AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5, 194);
                findViewById(R.id.button_about).setLayoutParams(params2);
                AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 245, 64);
                findViewById(R.id.button_buy).setLayoutParams(params3);
            } else {
                // Portrait first game: one column at x=43 with rows 78 px apart, so play sits at
                // y=100, instructions at 178, about at 256 and buy at 100 + 3 * 78 = 334.
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 43, 100);
                findViewById(R.id.button_play).setLayoutParams(params);

                AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 43, 178);
                findViewById(R.id.button_instructions).setLayoutParams(params1);

                AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 43, 256);
                findViewById(R.id.button_about).setLayoutParams(params2);

                AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 43, 334);
                findViewById(R.id.button_buy).setLayoutParams(params3);
            }
        } else {
            // Returning player: the last-saved button stays visible and comes first, so all five
            // buttons are placed. A null marker means the portrait layout was inflated.
            if (findViewById(R.id.is_Horizontal) == null) {
                // Portrait: one column at x=48 with rows 65 px apart starting at y=94. Last-saved
                // sits at 94, play at 159, instructions at 224, about at 289 and buy at 94 + 4 *
                // 65 = 354.
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 48, 94);
                findViewById(R.id.button_last_saved).setLayoutParams(params);

                AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 48, 159);
                findViewById(R.id.button_play).setLayoutParams(params1);

                AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 48, 224);
                findViewById(R.id.button_instructions).setLayoutParams(params2);

                AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 48, 289);
                findViewById(R.id.button_about).setLayoutParams(params3);

                AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 48, 354);
                findViewById(R.id.button_buy).setLayoutParams(params4);
            } else {
                // Landscape: last-saved, play and instructions stack at x=7 on the same 65 px rows
                // (94, 159, 224). About and buy form a second column at x=245, sharing the first
                // two rows (94 and 159).
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 7, 94);
                findViewById(R.id.button_last_saved).setLayoutParams(params);

                AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 7, 159);
                findViewById(R.id.button_play).setLayoutParams(params1);

                AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 7, 224);
                findViewById(R.id.button_instructions).setLayoutParams(params2);

                AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 245, 94);
                findViewById(R.id.button_about).setLayoutParams(params3);

                AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 245, 159);
                findViewById(R.id.button_buy).setLayoutParams(params4);
            }
        }
    }

    /**
     * Keypad handling works on a slot number. It reads the number from GameManager, moves it or
     * acts on it, then stores it again, so the focused slot is kept between presses. Example,
     * returning player on slot 3 (instructions): DOWN makes it 4, clears the instructions
     * highlight and highlights about; ENTER then calls about().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Control cursor keys
        int currentButton = GameManager.getInstance().getCurrentButton();
        System.out.println("on Key Down Current Button: " + currentButton);
        System.out.println("on Key Down: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down never moves past the last slot (4 on a first game, else 5) and up never
                // moves below slot 1, so the stored slot stays within the shown buttons.
                if (currentButton < (isFirstGame ? 4 : 5)) {
                    // Each case below clears the highlight of the slot just left (the new number
                    // minus one) and sets it on the new slot. The highlight then follows the
                    // stored number.
                    currentButton++;

                    // Two tables are needed because the same number names different buttons. Slot
                    // 2 is play for a returning player, but instructions on a first game.
                    if (!isFirstGame) {
                        switch (currentButton) {
                            case 2:
                                ((IntroButtonView) findViewById(R.id.button_last_saved)).setHighlighted(false);
                                ((IntroButtonView) findViewById(R.id.button_play)).setHighlighted(true);
                                break;
                            case 3:
                                ((IntroButtonView) findViewById(R.id.button_play)).setHighlighted(false);
                                ((IntroButtonView) findViewById(R.id.button_instructions)).setHighlighted(true);
                                break;
                            case 4:
                                ((IntroButtonView) findViewById(R.id.button_instructions)).setHighlighted(false);
                                ((IntroButtonView) findViewById(R.id.button_about)).setHighlighted(true);
                                break;
                            case 5:
                                ((IntroButtonView) findViewById(R.id.button_about)).setHighlighted(false);
                                ((IntroButtonView) findViewById(R.id.button_buy)).setHighlighted(true);
                                break;
                        }
                    } else {
                        // First-game table, shifted down by one: play is 1, instructions 2, about
                        // 3, buy 4. There is no case 5, because DOWN stops at 4 when isFirstGame
                        // is true.
                        switch (currentButton) {
                            case 2:
                                ((IntroButtonView) findViewById(R.id.button_play)).setHighlighted(false);
                                ((IntroButtonView) findViewById(R.id.button_instructions)).setHighlighted(true);
                                break;
                            case 3:
                                ((IntroButtonView) findViewById(R.id.button_instructions)).setHighlighted(false);
                                ((IntroButtonView) findViewById(R.id.button_about)).setHighlighted(true);
                                break;
                            case 4:
                                ((IntroButtonView) findViewById(R.id.button_about)).setHighlighted(false);
                                ((IntroButtonView) findViewById(R.id.button_buy)).setHighlighted(true);
                                break;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // UP stops at slot 1, which is the top button in either numbering.
                if (currentButton > 1) {
                    // Example, first game on slot 2 (instructions): UP makes it 1, highlights play
                    // and clears instructions, the slot just left.
                    currentButton--;

                    if (!isFirstGame) {
                        // This mirrors the DOWN table: the new, lower slot is highlighted and the
                        // slot after it, the one just left, is cleared.
                        switch (currentButton) {
                            case 1:
                                ((IntroButtonView) findViewById(R.id.button_last_saved)).setHighlighted(true);
                                ((IntroButtonView) findViewById(R.id.button_play)).setHighlighted(false);
                                break;
                            case 2:
                                ((IntroButtonView) findViewById(R.id.button_play)).setHighlighted(true);
                                ((IntroButtonView) findViewById(R.id.button_instructions)).setHighlighted(false);
                                break;
                            case 3:
                                ((IntroButtonView) findViewById(R.id.button_instructions)).setHighlighted(true);
                                ((IntroButtonView) findViewById(R.id.button_about)).setHighlighted(false);
                                break;
                            case 4:
                                ((IntroButtonView) findViewById(R.id.button_about)).setHighlighted(true);
                                ((IntroButtonView) findViewById(R.id.button_buy)).setHighlighted(false);
                                break;
                        }
                    } else {
                        switch (currentButton) {
                            case 1:
                                ((IntroButtonView) findViewById(R.id.button_play)).setHighlighted(true);
                                ((IntroButtonView) findViewById(R.id.button_instructions)).setHighlighted(false);
                                break;
                            case 2:
                                ((IntroButtonView) findViewById(R.id.button_instructions)).setHighlighted(true);
                                ((IntroButtonView) findViewById(R.id.button_about)).setHighlighted(false);
                                break;
                            case 3:
                                ((IntroButtonView) findViewById(R.id.button_about)).setHighlighted(true);
                                ((IntroButtonView) findViewById(R.id.button_buy)).setHighlighted(false);
                                break;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            // ENTER and DPAD_CENTER share one dispatch. It calls the helper methods below, which
            // repeat what the click listeners do. A slot number with no matching case does
            // nothing.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                System.out.println("KeyCode Enter: " + currentButton);
                // The number is mapped to an action with the same table used for highlighting. For
                // a returning player, slot 1 resumes the saved game; on a first game, slot 1 is
                // play.
                if (!isFirstGame) {
                    switch (currentButton) {
                        case 1:
                            lastGame();
                            break;
                        case 2:
                            play();
                            break;
                        case 3:
                            instructions();
                            break;
                        case 4:
                            about();
                            break;
                        case 5:
                            getMoreGames();
                            break;
                    }
                } else {
                    switch (currentButton) {
                        case 1:
                            play();
                            break;
                        case 2:
                            instructions();
                            break;
                        case 3:
                            about();
                            break;
                        case 4:
                            getMoreGames();
                            break;
                    }
                }
                break;
            default:
                break;
        }

        // BACK matches none of the switch cases, so the slot number stays as it was. This check
        // closes the activity, and the unchanged slot is still written back below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        // Save the button with focus
        GameManager.getInstance().setCurrentButton(currentButton);
        // Every key, whether handled above or not, is still passed to the default Activity
        // handling. Its result is what this method returns, so the switch never consumes a key on
        // its own.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keypad counterpart of the play button listener, with the same steps. It clears the
     * saved-game flag before opening the type chooser.
     */
    public void play() {
        GameManager.getInstance().setLastSavedGameAccessed(false);
        startActivity(new Intent(IntroActivity.this, GameTypeChooserActivity.class));
        System.out.println("Play!");
    }

    /**
     * Keypad counterpart of the buy button listener. It parses the same more_games resource into
     * an ACTION_VIEW intent and starts it.
     */
    public void getMoreGames() {
        Intent myIntent = null;
        try {
            myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_games)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(myIntent);
    }

    /**
     * Keypad counterpart of the instructions listener. Enter calls it from slot 3 for a returning
     * player and slot 2 on a first game.
     */
    public void instructions() {
        startActivity(new Intent(IntroActivity.this, InstructionsActivity.class));
        System.out.println("Instructions!");
    }

    /**
     * Keypad counterpart of the about listener. Enter calls it from slot 4 for a returning player
     * and slot 3 on a first game.
     */
    public void about() {
        startActivity(new Intent(IntroActivity.this, AboutActivity.class));
        System.out.println("About!");
    }

    /**
     * Keypad counterpart of the last-saved listener. Only a returning player's slot 1 reaches it,
     * because the first-game table has no case for it.
     */
    public void lastGame() {
        GameManager.getInstance().setLastSavedGameAccessed(true);
        startActivity(new Intent(IntroActivity.this, MainActivity.class));
        System.out.println("Last Saved!");
    }
}
