package app.imageload;

/**
 * The preferred format of the bytes used to back decoded bitmaps.
 */
public enum PreferredColorFormat {
  /**
   * Each pixel is stored on 4 bytes. Each channel (RGB and alpha for translucency) is stored with
   * 8 bits of precision (256 possible values).
   */
  PREFER_ARGB_8888,

  /**
   * Each pixel is stored on 2 bytes and only the RGB channels are encoded: red is stored with 5
   * bits of precision (32 possible values), green is stored with 6 bits of precision (64 possible
   * values) and blue is stored with 5 bits of precision.
   */
  PREFER_RGB_565;

  /**
   * The default value for this class, {@link #PREFER_ARGB_8888}.
   */
  public static final PreferredColorFormat DEFAULT = PREFER_ARGB_8888;
}
