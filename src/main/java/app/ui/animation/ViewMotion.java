/*
 * Base for view animations. It keeps the target view and resolves an easing interpolator and three
 * durations from the Material motion theme attributes, using fixed fallbacks when the theme does
 * not define them.
 */
package app.ui.animation;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.google.android.material.R;
import com.google.android.material.motion.MotionUtils;

public abstract class ViewMotion {
  private final TimeInterpolator interpolator;

  protected final int enterDuration;
  protected final int exitDuration;
  protected final int smallDuration;

  protected final View view;

  public ViewMotion(View view) {
    this.view = view;
    Context context = view.getContext();
    // The fallback easing is a cubic curve with control points (0,0) and (0,1).
    interpolator = MotionUtils.resolveThemeInterpolator(context,R.attr.motionEasingStandard, PathInterpolatorCompat.create(0, 0, 0.0f, 1.0f));

    // Fallbacks are 300, 150 and 100 ms for enter, exit and small motions.
    enterDuration = MotionUtils.resolveThemeDuration(context,R.attr.motionDurationLong1,300);
    exitDuration = MotionUtils.resolveThemeDuration(context,R.attr.motionDurationMedium1,150);
    smallDuration = MotionUtils.resolveThemeDuration(context,R.attr.motionDurationShort1,100);
  }
}
