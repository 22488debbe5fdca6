package app.game.ui;

import android.os.Bundle;

/**
 * Opens the screen named by screenId with the given arguments.
 */
public interface FragmentHost {
    void onNavigate(String screenId, Bundle args);
}
