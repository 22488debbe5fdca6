/*
 * A check box that wraps its context in the Material theme overlay and reads an optional
 * buttonTint and a useMaterialThemeColors flag from attributes. It can tint its box with
 * theme-derived colors. That tint list is built lazily on first use and then cached. Each state
 * blends primary or on-surface over the surface color at a fixed opacity. On attach, theme colors
 * are applied only when the flag is set and no tint exists. Turning the flag off clears any tint,
 * including one set from buttonTint.
 */
package app.material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialCheckBox extends AppCompatCheckBox {

  /**
   * ColorStateList picks the first matching state set, and each entry pairs with the same index in
   * the colors array.
   */
  private static final int[][] STATES =
      new int[][] {
          new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
  private ColorStateList tintList;
  private boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // getContext() below returns the wrapped context, so the attributes resolve against the
    // overlay theme.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
    Context themedContext = getContext();

    TypedArray attributes =
       ThemeEnforcement.obtainStyledAttributes(
                themedContext,
                attrs,
          R.styleable.MaterialCheckBox,
                defStyleAttr,
                DEF_STYLE_RES);
    // An explicit tint set here makes the attach-time check find a tint and skip the theme colors.
    if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this, MaterialResources.getColorStateList(themedContext, attributes, R.styleable.MaterialCheckBox_buttonTint));
    }
    useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
    // TypedArray must be recycled after reading.
    attributes.recycle();
  }


  private ColorStateList getMaterialThemeColorsTintList() {
    // Built once per view, so theme color changes after the first call are not picked up.
    if (tintList == null) {
      int primaryColor = MaterialColors.getColor(this, R.attr.colorPrimary);
      int onSurfaceColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface);

      // One color for each enabled/checked state combination
      int[] colors = new int[STATES.length];
      // Primary at full opacity for enabled and checked, on-surface at 0.54 for enabled and
      // unchecked, and at 0.38 for both disabled states, each over surface.
      colors[0] = MaterialColors.layer(surfaceColor, primaryColor, 1f);
      colors[1] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.54f);
      colors[2] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f);
      colors[3] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f);

      tintList = new ColorStateList(STATES, colors);
    }
    return tintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Theme colors are applied on attach only when the flag is set and CompoundButtonCompat.getButtonTintList(this) returns null.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Passing false sets a null tint, which removes any tint, not just the theme one.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    CompoundButtonCompat.setButtonTintList(
        this,
        useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
