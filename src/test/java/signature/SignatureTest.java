/*
 * Checks image cache-key signatures both by equals and by the SHA-256 of the bytes each key writes
 * for the disk cache. Night-mode keys follow only the night bits. App-version keys use the version
 * code or one kept random key. Plain object keys compare the object but digest the same for 7 and
 * "7".
 */
package signature;

import static android.content.res.Configuration.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import com.bumptech.glide.load.Key;
import java.security.MessageDigest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
  private final Context app = RuntimeEnvironment.getApplication();

  /**
   * Feeds every key into one digest in order and returns the bytes as text, so assertEquals
   * compares contents; with no keys it is the hash of nothing.
   */
  static String digest(Key... keys) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    for (Key k : keys) k.updateDiskCacheKey(md);
    return java.util.Arrays.toString(md.digest());
  }

  /**
   * Copies the live configuration so that only uiMode changes.
   */
  private Key uiMode(int mode) {
    Configuration c = new Configuration(app.getResources().getConfiguration());
    c.uiMode = mode;
    return UiModeSignature.create(app.createConfigurationContext(c));
  }

  @Test
  public void uiModeKeyFollowsNightBitsOnly() throws Exception {
    Key day = uiMode(UI_MODE_NIGHT_NO | UI_MODE_TYPE_NORMAL);
    Key dayCar = uiMode(UI_MODE_NIGHT_NO | UI_MODE_TYPE_CAR);
    Key night = uiMode(UI_MODE_NIGHT_YES | UI_MODE_TYPE_NORMAL);
    // The two differ only in the type bits, so both the key and its digest must match.
    assertEquals(day, dayCar);
    assertEquals(digest(day), digest(dayCar));
    assertNotEquals(day, night);
    assertNotEquals(digest(day), digest(night));
  }

  @Test
  public void appVersionKeyIsVersionCodeOrStableRandom() throws Exception {
    int code = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    assertEquals(new ObjectKey(String.valueOf(code)), AppVersionSignature.obtain(app));
    // Reports a package name the package manager has no entry for.
    Context unknown = new ContextWrapper(app) {
      @Override public String getPackageName() { return "no.such"; }
    };
    Key random = AppVersionSignature.obtain(unknown);
    assertSame(random, AppVersionSignature.obtain(unknown));
    assertNotEquals(AppVersionSignature.obtain(app), random);
  }

  @Test
  public void objectKeyDigestIsToStringEmptyIsNothing() throws Exception {
    assertEquals(new ObjectKey(7), new ObjectKey(7));
    assertNotEquals(new ObjectKey(7), new ObjectKey("7"));
    assertEquals(digest(new ObjectKey(7)), digest(new ObjectKey("7")));
    assertEquals(digest(), digest(EmptySignature.getInstance()));
  }
}
