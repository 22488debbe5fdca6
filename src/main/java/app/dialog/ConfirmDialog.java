/*
 * Asks the user to confirm deleting a level. Confirming passes the level to the LevelManager's
 * removeLevel and closes the dialog, while cancelling only closes it. The buttons get their
 * listeners in applyWindowLayout, after the inherited window setup and view lookup.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import game.Level;
import game.LevelManager;

import sk.zallarix.slidepuzzle.R;

public class ConfirmDialog extends ResultDialog {

  private final LevelManager callback;

  public ConfirmDialog(AppCompatActivity activity, Level gameInfo, LevelManager callback) {
    super(activity, gameInfo);
    this.callback = callback;
    setContentView(R.layout.dialog_confirm);
  }

  private void onCancelClick(View v) {
    dismiss();
  }

  private void onConfirmClick(View v) {
    // The level is removed before the dialog closes.
    callback.removeLevel(gameInfo);
    dismiss();
  }

  @Override
  public void applyWindowLayout() {
    super.applyWindowLayout();
    super.initViews();
    findViewById(R.id.cancel_button).setOnClickListener(v -> onCancelClick(v));
    findViewById(R.id.confirm_button).setOnClickListener(v -> onConfirmClick(v));
  }
}
