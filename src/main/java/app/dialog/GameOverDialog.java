/*
 * Shows a finished level's result: stars, time, points, level text and a replay button, plus a
 * share button and, for custom levels, a delete button. The constructor sets the content view.
 * applyWindowLayout then sizes the window, loads views and fills in the rank. Sharing encodes the
 * level picture as a JPEG in the app cache and offers it through a FileProvider URI in a share
 * chooser. Because animated starts false, the background loads at once and the stars are filled
 * without animation, unless setAnimated(true) is called before applyWindowLayout.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import common.CountdownTimer;
import game.Level;
import game.LevelManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sk.zallarix.slidepuzzle.R;

public class GameOverDialog extends ResultDialog {
  private final LevelManager callback;
  private ImageView deleteButton;

  public GameOverDialog(AppCompatActivity activity, Level gameInfo, LevelManager callback) {
    super(activity, gameInfo);
    this.callback = callback;
    // Callers that want the progress and star animation must call setAnimated(true) before
    // applyWindowLayout runs.
    animated = false;
    setContentView(R.layout.dialog_gameover);
  }

  private void onReplayClick(View v) {
    dismiss();
    // The dialog is dismissed before startLevel is called. The level index passed is one less than
    // getLevel(), so level 3 starts index 2.
    callback.startLevel(activity, gameInfo.getLevel() - 1);
  }

  private void onShareClick(View v) {
    File imagePath = new File(activity.getCacheDir(), "images");
    imagePath.mkdirs();
    // The same file name is reused for every share, so each share overwrites the previous image.
    File file = new File(imagePath, "share_image.jpg");

    try {
      Bitmap bitmap;
      // Classic levels name a raw resource, looked up by name in this package. Every other type
      // treats the name as a file path.
      if (gameInfo.getGameType().equals("classic_game")) {
        int drawableId = activity.getResources()
          .getIdentifier(gameInfo.getOriginalImageName(), "raw", activity.getPackageName());
        bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId);
      } else
      {
        bitmap = BitmapFactory.decodeFile(gameInfo.getOriginalImageName());
      }

      // A picture file that is gone decodes to null.
      if (bitmap == null) {
        throw new IOException("The level picture could not be decoded");
      }
      try (FileOutputStream fOut = new FileOutputStream(file)) {
        // The picture is written as a JPEG at quality 75, with the stream closed by
        // try-with-resources.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut)) {
          throw new IOException("The share image was not written");
        }
      }
    } catch (IOException e) {
      // Nothing is shared without a written image.
      Toast.makeText(activity,"An unknow error has occurred." ,Toast.LENGTH_SHORT).show();
      return;
    }

    // The authority must match a FileProvider declared for this package, and the file must lie in
    // one of its configured paths.
    Uri fileUri =  FileProvider.getUriForFile(activity,
        activity.getPackageName() + ".fileprovider",
        file);

    // Share the picture.
    ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(getContext())
        .setStream(fileUri)
        .setType(activity.getContentResolver().getType(fileUri))
        .setText(activity.getString(R.string.message_share));

    builder.startChooser();
  }

  @Override
  public void applyWindowLayout() {
    super.applyWindowLayout();
    super.initViews();
    super.showResult(gameInfo.getRank());
    ((TextView) findViewById(R.id.accomplished_time_text_view))
     .setText(CountdownTimer.formatTime(gameInfo.getRank().getTime()));

    ((TextView) findViewById(R.id.accomplished_points))
      .setText(String.valueOf(gameInfo.getRank().getPoints()));

    ((TextView) findViewById(R.id.level_text_view)).setText(gameInfo.getLevelText());
    // Without animation, a three-star rank hides the two-star requirement row.
    if (!animated && gameInfo.getRank().getStars() == 3) {
      findViewById(R.id.two_star_text_layout).setVisibility(View.GONE);
    }

    // For custom games only.
    deleteButton = findViewById(R.id.confirm_button);
    ImageView shareButton = findViewById(R.id.share_button);
    // Custom games get bordered styling. Their delete button is shown unless the dialog is a
    // PersistentResultDialog.
    if (gameInfo.getGameType().equals("custom_game")) {
      findViewById(R.id.result_layout).setBackgroundResource(R.drawable.board_background);
      findViewById(R.id.next_level_button_image_view).setBackgroundResource(R.drawable.image_place_border);
      findViewById(R.id.title_text_view).setBackgroundResource(R.drawable.text_place_border);
      shareButton.setBackgroundResource(R.drawable.three_star_button);
      if (!(this instanceof PersistentResultDialog)) deleteButton.setVisibility(View.VISIBLE);
    }
    // The share button stays hidden only for PersistentResultDialog.
    if (!(this instanceof PersistentResultDialog)) shareButton.setVisibility(View.VISIBLE);

    findViewById(R.id.play_button_layout).setOnClickListener(v -> onReplayClick(v));

    shareButton.setOnClickListener(v -> onShareClick(v));
  }

  /**
   * Returns null until applyWindowLayout has run, so callers must attach a delete handler after
   * layout.
   */
  public ImageView getDeleteButton() {
    return deleteButton;
  }
}
