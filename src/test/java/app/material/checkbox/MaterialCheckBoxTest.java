/*
 * Tests MaterialCheckBox's theme-colour tinting under Robolectric with AppTheme. Turning the flag
 * on in code sets a button tint list: its enabled-checked colour is the theme's colorPrimary, its
 * enabled-unchecked and disabled colours differ from it and from each other, and its disabled
 * colour ignores the checked state. Turning the flag off clears the tint list. When the flag comes
 * from XML attributes, tinting waits until the view is attached to a window, and an explicit
 * buttonTint attribute takes precedence over it.
 */
package app.material.checkbox;

import static android.R.attr.state_checked;
import static android.R.attr.state_enabled;
import static androidx.core.widget.CompoundButtonCompat.getButtonTintList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import com.google.android.material.color.MaterialColors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sk.zallarix.slidepuzzle.R;

@RunWith(RobolectricTestRunner.class)
public class MaterialCheckBoxTest {
  private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
  private final int primary = MaterialColors.getColor(ctx, R.attr.colorPrimary, "");

  private static int color(MaterialCheckBox box, int... state) {
    // getColorForState returns the colour of the first state set in the list that matches, and 0
    // only when none matches.
    return getButtonTintList(box).getColorForState(state, 0);
  }

  @Test
  public void themeColorsTintButtonByState() {
    MaterialCheckBox box = new MaterialCheckBox(ctx, null);
    box.setUseMaterialThemeColors(true);
    int unchecked = color(box, state_enabled);
    // An empty state array lacks state_enabled, so it stands for a disabled box.
    int disabled = color(box);
    assertEquals(primary, color(box, state_enabled, state_checked));
    assertEquals(disabled, color(box, state_checked));
    assertNotEquals(primary, unchecked);
    assertNotEquals(unchecked, disabled);
    box.setUseMaterialThemeColors(false);
    assertNull(getButtonTintList(box));
  }

  @Test
  public void xmlFlagTintsOnAttachUnlessXmlTintSet() {
    MaterialCheckBox plain = new MaterialCheckBox(ctx, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.useMaterialThemeColors, "true").build());
    MaterialCheckBox tinted = new MaterialCheckBox(ctx, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.useMaterialThemeColors, "true")
        .addAttribute(R.attr.buttonTint, "#ff0000").build());
    // Before attachment the XML flag has not yet produced a tint list.
    assertNull(getButtonTintList(plain));
    FrameLayout root = new FrameLayout(ctx);
    root.addView(plain);
    root.addView(tinted);
    // setContentView attaches the root, and with it both boxes, to the activity's window.
    Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
    assertEquals(primary, color(plain, state_enabled, state_checked));
    assertEquals(Color.RED, getButtonTintList(tinted).getDefaultColor());
  }
}
