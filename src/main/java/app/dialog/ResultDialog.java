/*
 * Base for the level result dialogs. It keeps the level and activity, sizes the window, loads the
 * level picture as a background and fills in the star rating. Subclasses are expected to set the
 * content view, then call applyWindowLayout, initViews and showResult in that order. showResult
 * drives a progress bar up to the rank's accuracy. When animated, stars pop in as progress passes
 * thresholds, and the background and play button appear after the bar finishes. Otherwise the
 * stars are set at once and initViews has already loaded the background.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.CountdownTimer;
import game.Level;
import game.Rank;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.request.RequestOptions;

import sk.zallarix.slidepuzzle.R;

public abstract class ResultDialog extends Dialog {
  public Level gameInfo;
  public AppCompatActivity  activity;
  /**
   * These flags make the first two stars animate only once while the progress value keeps rising.
   */
  private boolean firstStarShown = false;
  private boolean secondStarShown = false;
  /**
   * Set by initViews; loadBackground needs it, so initViews must run first.
   */
  ImageView imageView;
  boolean animated = false;

  public ResultDialog(AppCompatActivity activity, Level gameInfo) {
    super(activity);
    // Android requires window features to be requested before content is added, which subclass
    // constructors do only after this.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.activity = activity;
    this.gameInfo = gameInfo;
  }

  /**
   * Makes the star visible, scales it up, then chains a scale-down from the first animation's end
   * callback.
   */
  private void animateStarIn(ImageView star) {
    star.setVisibility(View.VISIBLE);
    Animation scaleUpAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_up);
    scaleUpAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // No action
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Scale down after scaling up is complete.
        Animation scaleDownAnim = AnimationUtils.loadAnimation(
         activity, R.anim.scale_down);
        star.startAnimation(scaleDownAnim);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // No action
      }
    });
    star.startAnimation(scaleUpAnim);
  }

  private void setStarFilled (ImageView progressStar) {
    progressStar.setImageResource(R.drawable.ic_star);
    progressStar.setColorFilter(activity.getResources().getColor(R.color.colorAccent));
  }

  /**
   * Thresholds are 5, 50 and exactly 100. The else-if chain handles at most one star per frame. If
   * a frame jumps from 3 to 60, the first star shows now and the second on the next frame. With
   * accuracy 40 the bar stops at 40, so only one star appears.
   */
  private void onProgressUpdate(ArrayList<ImageView> stars, ArrayList<ImageView> progressStars, ValueAnimator animation) {
    if ((Integer)animation.getAnimatedValue() >= 5 && !firstStarShown){
      firstStarShown = true;
      animateStarIn(stars.get(0));
      setStarFilled(progressStars.get(0));
    }
    else if ((Integer)animation.getAnimatedValue() >= 50 && !secondStarShown){
      secondStarShown = true;
      animateStarIn(stars.get(1));
      setStarFilled(progressStars.get(1));
    }
    else if ((Integer)animation.getAnimatedValue() == 100) {
      animateStarIn(stars.get(2));
      setStarFilled(progressStars.get(2));
    }
  }

  /**
   * A custom level loads its picture file through Glide at 640 by 640 with a placeholder, but only
   * if the file exists. The view is still made visible and faded in when it does not. A classic
   * level resolves a raw resource by name.
   */
  private void loadBackground () {
    // Load the background image for the level reached.
    imageView.setVisibility(View.VISIBLE);
    if (gameInfo.getGameType().equals("custom_game")) {

      File imgFile = new File(gameInfo.getOriginalImageName());
      if(imgFile.exists()) {
        com.bumptech.glide.Glide.with(activity)
            .load(imgFile)
            .apply(new RequestOptions()
            .placeholder(R.drawable.material_drawable)
            .override(640, 640))
            .into(imageView);
      }
    } else {
      imageView.setImageResource(activity.getResources()
        .getIdentifier(gameInfo.getOriginalImageName(), "raw", activity.getPackageName()));
    }
    imageView.animate().alpha(1.0f).setDuration(400);
  }

  public void setAnimated(boolean animated) {
    this.animated = animated;
  }

  public void applyWindowLayout() {
    Window window = getWindow();
    if (window != null) {
      // Full width, height wrapping the content
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      // A transparent window background leaves only the layout's own drawing visible.
      window.setBackgroundDrawableResource(android.R.color.transparent);
    }
  }

  public void initViews() {
    imageView = findViewById(R.id.background_image_view);
    // With animation on, the background is loaded only after the progress animation ends.
    if (!animated) loadBackground();

  }

  public void showResult(final Rank rank) {

    ArrayList<ImageView> stars = new ArrayList<>();
    ArrayList<ImageView> progressStars = new ArrayList<>();

    // The view ids star_1 to star_3 and progress_star_1 to progress_star_3 are resolved by name,
    // so these lists are index-aligned.
    for (int i=1;i<=3;i++)
    {
      String achievedStarName = "star_" + i;
      stars.add (findViewById(activity.getResources().
          getIdentifier(achievedStarName, "id", getContext().getPackageName())));

      String progressStarName = "progress_star_" + i;
      progressStars.add (findViewById(activity.getResources()
          .getIdentifier(progressStarName, "id", getContext().getPackageName()))
          );
    }

    // The target is in minutes. One star needs the full target (60000 ms per minute) and two stars
    // need three quarters of it (45000 ms per minute). For a 4-minute target that gives 240000 ms
    // and 180000 ms.
    long achievedTime = Rank.getTargetMinutes(gameInfo.getSize());
    ((TextView) findViewById(R.id.one_star_need_text_view)).
        setText(CountdownTimer.formatTime(achievedTime * 60000));

    ((TextView) findViewById(R.id.two_star_need_text_view)).
        setText(CountdownTimer.formatTime(achievedTime * 45000));

    ProgressBar progressBar = findViewById(R.id.progress_bar);
    int accuracy = rank.getAccuracy(gameInfo.getSize());

    // Animates the bar's progress property from its current value up to the accuracy.
    ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", accuracy);
    animation.setInterpolator(new LinearInterpolator());

    // This is an exact class match, so a subclass of PersistentResultDialog would not get this
    // title.
    if (getClass().equals(PersistentResultDialog.class)) {
      // Change title and button image.
      ((TextView) findViewById(R.id.title_text_view)).setText(R.string.persistent_mode_message);
      ((ImageView)findViewById(R.id.next_level_button_image_view))
          .setImageResource(R.drawable.ic_replay_white_36dp);
    }

    if (animated) {
      LinearLayout playButton = findViewById(R.id.play_button_layout);
      playButton.setAlpha(0.0f);
      // 12 ms per accuracy point, so 100 takes 1200 ms after the 250 ms delay. The play button
      // stays transparent until then.
      animation.setDuration(accuracy * 12L);
      animation.setStartDelay(250);
      animation.addUpdateListener(animation1 -> onProgressUpdate(stars, progressStars, animation1));
      animation.addListener(new AnimatorListenerAdapter() {
        private void showPlayButton(LinearLayout playButton) {
          loadBackground();
          playButton.animate().alpha(1.0f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // 450 ms after the bar stops, the background and play button fade in on this thread's
          // looper.
          new Handler().postDelayed(() -> showPlayButton(playButton), 450);
        }
      });
    } else {
      // A zero duration makes the bar jump to its value. The loop shows the first getStars() stars
      // directly, without the threshold callbacks.
      animation.setDuration(0);
      for (int i=0;i<rank.getStars();i++) {
        stars.get(i).setVisibility(View.VISIBLE);
        setStarFilled(progressStars.get(i));
      }
    }
    animation.start();
  }
}
