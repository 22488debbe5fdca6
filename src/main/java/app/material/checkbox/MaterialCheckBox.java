package app.material.checkbox;

import material.MaterialAttr;
import material.MaterialStyle;
import material.MaterialStyleable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.u_2;
import androidx.core.widget.c_2;

import colors.ThemeColors;
import com.google.android.material.internal.ThemeEnforcement;
import resources.ThemeResources;
import theme.ThemeOverlay;

public class MaterialCheckBox extends u_2{

  /**
   * Row order must match the colors indices in getMaterialThemeColorsTintList: enabled+checked,
   * enabled, disabled+checked, disabled.
   */
  private static final int[][] STATES =
      new int[][] {
          new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  private static final int DEF_STYLE_RES = MaterialStyle.checkboxWidget;
  private ColorStateList tintList;
  private boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, MaterialAttr.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // The theme overlay wraps the context before super runs. Later lookups use getContext() so
    // they see the overlay rather than the raw context.
    super(ThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
    Context context2 = getContext();

    TypedArray attributes =
       ThemeEnforcement.obtainStyledAttributes(
                context2,
                attrs,
          MaterialStyleable.MaterialCheckBox,
                defStyleAttr,
                DEF_STYLE_RES);
    // The XML buttonTint is applied only when the attribute is present.
    if (attributes.hasValue(MaterialStyleable.MaterialCheckBox_buttonTint)) {
      c_2.d(
          this, ThemeResources.getColorStateList(context2, attributes, MaterialStyleable.MaterialCheckBox_buttonTint));
    }
    useMaterialThemeColors = attributes.getBoolean(MaterialStyleable.MaterialCheckBox_useMaterialThemeColors, false);
    // Recycled after the last read. No attribute may be read after this point.
    attributes.recycle();
  }


  private ColorStateList getMaterialThemeColorsTintList() {
    // Built once and cached, so theme colors are read on the first call only.
    if (tintList == null) {
      int primaryColor = ThemeColors.getColor(this, MaterialAttr.colorPrimary);
      int onSurfaceColor = ThemeColors.getColor(this, MaterialAttr.colorOnSurface);
      int surfaceColor = ThemeColors.getColor(this, MaterialAttr.colorSurface);

      // One color for each enabled/checked state combination
      int[] colors = new int[STATES.length];
      // Checked and enabled uses full primary. Unchecked and enabled uses onSurface at 54% over
      // surface. Both disabled states use onSurface at 38%.
      colors[0] = ThemeColors.layer(surfaceColor, primaryColor, 1f);
      colors[1] = ThemeColors.layer(surfaceColor, onSurfaceColor, 0.54f);
      colors[2] = ThemeColors.layer(surfaceColor, onSurfaceColor, 0.38f);
      colors[3] = ThemeColors.layer(surfaceColor, onSurfaceColor, 0.38f);

      tintList = new ColorStateList(STATES, colors);
    }
    return tintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Theme colors are applied on attach only when the flag is set and c_2.b(this) returns null.
    if (useMaterialThemeColors && c_2.b(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // With false, null is passed instead of the cached theme list.
    c_2.d(
        this,
        useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
