package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import sk.zallarix.slidepuzzle.R;

/**
 * Lets the user choose where a custom level's picture comes from: llCamera or llGallery.
 */
public class MenuDialog extends Dialog {

  public MenuDialog(Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_menu);
  }
}
