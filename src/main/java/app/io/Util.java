package app.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class Util {
  /**
   * The one charset LineReader reads lines in.
   */
  static final Charset CHARSET = StandardCharsets.US_ASCII;

  private Util() {
  }
}
