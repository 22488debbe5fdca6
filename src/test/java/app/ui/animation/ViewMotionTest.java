/*
 * Checks that ViewMotion takes its enter, exit and small durations and its easing curve from the
 * view's theme. AppTheme supplies set values, and the platform DeviceDefault theme shows the
 * fallbacks. An empty anonymous subclass creates the instance, and the private interpolator field
 * is read by reflection and compared with the expected cubic path at five sample points.
 */
package app.ui.animation;

import static org.junit.Assert.*;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.PathInterpolator;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sk.zallarix.slidepuzzle.R;

@RunWith(RobolectricTestRunner.class)
public class ViewMotionTest {
  private static void check(int theme, int[] durations, PathInterpolator easing) throws Exception {
    Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    ViewMotion m = new ViewMotion(new View(ctx)) {};
    assertArrayEquals(durations, new int[] {m.enterDuration, m.exitDuration, m.smallDuration});
    Field f = ViewMotion.class.getDeclaredField("interpolator");
    f.setAccessible(true);
    TimeInterpolator actual = (TimeInterpolator) f.get(m);
    // Samples t = 0.1, 0.3, 0.5, 0.7 and 0.9, allowing 1e-3 for the approximation inside
    // PathInterpolator.
    for (float t = 0.1f; t < 1; t += 0.2f) {
      assertEquals(easing.getInterpolation(t), actual.getInterpolation(t), 1e-3);
    }
  }

  @Test
  public void durationsAndEasingComeFromTheme() throws Exception {
    check(R.style.AppTheme, new int[] {300, 200, 75}, new PathInterpolator(0.4f, 0f, 0.2f, 1f));
  }

  @Test
  public void defaultsApplyWhenThemeHasNone() throws Exception {
    check(android.R.style.Theme_DeviceDefault, new int[] {300, 150, 100},
        new PathInterpolator(0f, 0f, 0f, 1f));
  }
}
