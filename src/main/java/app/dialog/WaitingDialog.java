/*
 * A progress dialog that shows a given message in its own layout and cannot be cancelled. The
 * layout is set after super.show() so it replaces the default progress view, and the spinner is
 * tinted with a fixed color.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.TextView;

import sk.zallarix.slidepuzzle.R;

public class WaitingDialog extends ProgressDialog {

  private final String message;

  public WaitingDialog(Context activity, String message) {
    super(activity);
    this.message = message;
  }

  @Override
  public void show() {
    super.show();
    setContentView(R.layout.dialog_waiting);

    ((TextView) findViewById(R.id.dialog_message)).setText(message);
    setCancelable(false);
    ((ProgressBar) findViewById(R.id.loading_progress_bar))
      .getIndeterminateDrawable().setColorFilter(Color.parseColor("#00b392"),
          PorterDuff.Mode.SRC_IN );
  }
}
