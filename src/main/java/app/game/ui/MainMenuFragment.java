/*
 * Main menu that wires five views to actions. New game goes through the host's onNavigate with
 * "fragment_new_game", while custom game starts CustomGameActivity directly. Two logo views open
 * URLs from string resources, and the third shares a text through a chooser. onAttach requires the
 * host to implement FragmentHost, and this fragment's own onNavigate does nothing.
 */
package app.game.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import sk.zallarix.slidepuzzle.R;
import sk.zallarix.slidepuzzle.activity.CustomGameActivity;

public class MainMenuFragment extends Fragment implements FragmentHost {

    private FragmentHost listener;

    private void onNewGameClick(View view) {
        // No arguments are passed; the host decides what "fragment_new_game" shows.
        this.listener.onNavigate("fragment_new_game", null);
    }

    private void onCustomGameClick(View view) {
        // Opens the custom game activity directly, not through the host's navigation.
        this.startActivity(new Intent(this.requireContext(), CustomGameActivity.class));
    }

    private void openStoreLink(View view) {
        // ACTION_VIEW on the parsed URL lets any app that handles links open it.
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.storeLink))));
    }

    private void openWebLink(View view) {
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.webLink))));
    }

    private void shareApp(View view) {
        // Builds a plain-text send intent from the share string and always shows the system
        // chooser.
        new ShareCompat.IntentBuilder(this.requireContext())
                .setText(this.getString(R.string.shareText))
                .setType("text/plain")
                .startChooser();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout newGame = view.findViewById(R.id.llNewGame);
        newGame.setOnClickListener(this::onNewGameClick);

        LinearLayout customGame = view.findViewById(R.id.llCustomGame);
        customGame.setOnClickListener(this::onCustomGameClick);

        // The first logo opens the store link, the second the web link, and the third the share
        // sheet.
        view.findViewById(R.id.ivLogoFacebook).setOnClickListener(this::openStoreLink);
        view.findViewById(R.id.ivLogoInstagram).setOnClickListener(this::openWebLink);
        view.findViewById(R.id.ivLogoTwitter).setOnClickListener(this::shareApp);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Kept for onNewGameClick; a host that does not implement FragmentHost fails here with
            // a clearer message.
            this.listener = (FragmentHost) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FragmentHost");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_menu, container, false);
    }

    @Override
    public void onNavigate(@NonNull String target, @Nullable Bundle args) { }
}
