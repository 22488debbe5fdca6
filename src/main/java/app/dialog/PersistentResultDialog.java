/*
 * A game-over dialog the user cannot cancel; its parent classes check for this class to change the
 * title and hide the buttons.
 */
package app.dialog;

import androidx.appcompat.app.AppCompatActivity;

import game.Level;
import game.LevelManager;

public class PersistentResultDialog extends GameOverDialog {
  public PersistentResultDialog(AppCompatActivity activity, Level gameInfo, LevelManager callback) {
    super(activity, gameInfo, callback);
    setCancelable(false);
  }
}
