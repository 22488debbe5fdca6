/*
 * Hosts the custom game screens in body_frame. It opens on the level list, and onNavigate swaps in
 * the setup screen when asked. A single back callback stays enabled, so back never pops the
 * fragment back stack. It finishes the activity, and asks for confirmation first when the setup
 * screen is found by its tag. Confirming clears the setup screen's static bitmap and deletes its
 * photo file.
 */
package sk.zallarix.slidepuzzle.activity;

import app.game.ui.CustomGameSetupFragment;
import app.game.ui.FragmentHost;
import app.game.ui.GameFragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.File;

import sk.zallarix.slidepuzzle.R;

public class CustomGameActivity extends AppCompatActivity implements FragmentHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_game);

        Bundle args = new Bundle();
        args.putString("game_type", "custom_game");
        // The opening screen is added without a back stack entry, so back from it finishes the
        // activity. A recreated activity keeps the screens the fragment manager restored.
        if (savedInstanceState == null) {
            onNavigate("fragment_select_level", args);
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Only the setup screen is added with this tag, so this lookup is how the callback
                // tells which screen is in use.
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("fragment_create_custom");

                if (currentFragment instanceof CustomGameSetupFragment) {    // Ak je aktuálny fragment CustomGameSetupFragment
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomGameActivity.this);  // Zobrazenie potvrdzovacieho dialógu

                    builder.setTitle(R.string.dialog_exit_title);
                    builder.setMessage(R.string.dialog_reset_game_and_exit_text);
                    builder.setNegativeButton(R.string.dialog_naybe_later_btn, (dialog, which) -> dialog.dismiss());

                    builder.setPositiveButton(R.string.dialog_exit_yes_btn, (dialog, which) -> {
                        // The bitmap and the photo path are static fields of
                        // CustomGameSetupFragment, so they live as long as the process unless
                        // cleared here.
                        CustomGameSetupFragment.originalBitmap = null;
                        if (CustomGameSetupFragment.photoPath != null) {
                            File photo = new File(CustomGameSetupFragment.photoPath);
                            if (photo.exists()) {
                                photo.delete();
                            }
                        }
                        dialog.dismiss();
                        finish();
                    });
                    AlertDialog dialog = builder.create();
                    // getButton returns the button only once the dialog is shown, so the negative
                    // button is recoloured in the show listener.
                    dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(android.R.color.darker_gray)));
                    dialog.show();
                } else {    // Ak je to akýkoľvek iný fragment, vykonáme normálne akcie
                    finish();
                }
            }
        });
    }

    @Override
    public void onNavigate(String screenId, Bundle args) {
        // Any other screenId is ignored.
        switch (screenId) {
            case "fragment_select_level": {
                GameFragment fragment = new GameFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.body_frame, fragment)
                        .commitAllowingStateLoss();
                break;
            }
            case "fragment_create_custom": {
                CustomGameSetupFragment fragment = new CustomGameSetupFragment();
                fragment.setArguments(args);
                // The tag is what handleOnBackPressed searches for; the back stack entry is
                // recorded even though the callback finishes the activity instead of popping it.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.body_frame, fragment, "fragment_create_custom")
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            }
        }
    }
}
