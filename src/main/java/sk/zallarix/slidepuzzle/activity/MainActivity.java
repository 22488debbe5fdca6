/*
 * Hosts the main menu screens in body_frame. On a fresh start it can jump straight to a screen
 * named by the change_fragment extra, which GameActivity's openMenu sets. Screens opened through
 * onNavigate go on the back stack above the main menu.
 */
package sk.zallarix.slidepuzzle.activity;

import app.game.ui.FragmentHost;
import app.game.ui.GameFragment;
import app.game.ui.MainMenuFragment;
import app.game.ui.NewGameFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import sk.zallarix.slidepuzzle.R;

public class MainActivity extends AppCompatActivity implements FragmentHost {

    private void showMainMenu() {
        MainMenuFragment fragment = new MainMenuFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.body_frame, fragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A recreated activity keeps the screens the fragment manager restored.
        if (savedInstanceState != null) {
            return;
        }
        showMainMenu();

        Intent startupIntent = getIntent();
        String startupScreen = startupIntent.getStringExtra("change_fragment");
        if (startupScreen != null) {
            // The extra is removed once read, so the activity's intent no longer carries it.
            startupIntent.removeExtra("change_fragment");
            try {
                Bundle screenArgs = new Bundle();
                if (startupScreen.equals("fragment_select_level")) {
                    // The new game screen is pushed first, so back from the level list returns to
                    // it.
                    onNavigate("fragment_new_game", screenArgs);
                    screenArgs.putString("difficulty", startupIntent.getStringExtra("difficulty"));
                    screenArgs.putString("size", startupIntent.getStringExtra("size"));
                }

                // Any exception here is swallowed, and navigation stops at the screens already
                // committed.
                onNavigate(startupScreen, screenArgs);
            } catch (Exception e) {}
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // System.gc is only a request, which the runtime may ignore.
        System.gc();
    }

    @Override
    public void onNavigate(String screenId, Bundle args) {
        Fragment fragment;

        switch (screenId) {
            case "fragment_new_game":
                fragment = new NewGameFragment();
                break;
            case "fragment_select_level":
                fragment = new GameFragment();
                break;
            default:
                // Unknown ids replace the content with the main menu, without a back stack entry.
                showMainMenu();
                return;
        }

        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.body_frame, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

}
