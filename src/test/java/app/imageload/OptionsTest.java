/*
 * Tests the app's Options class with Glide's Option API, using one memory-only option and one disk
 * option, both with a default of 1. An unset option reads as its default, an explicit null is
 * kept, remove brings the default back, putAll copies entries, equality goes by content, and only
 * disk options that have been set change the cache-key digest.
 */
package app.imageload;

import static org.junit.Assert.*;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;

public class OptionsTest {
  static final Option<Integer> MEM = Option.memory("mem", 1);
  /**
   * The updater writes the value's low byte into the digest, so the values 1 and 2 give different
   * digests.
   */
  static final Option<Integer> DISK = Option.disk("disk", 1, (k, v, md) -> md.update(v.byteValue()));

  static byte[] digest(Key key) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    key.updateDiskCacheKey(md);
    return md.digest();
  }

  @Test
  public void setGetRemoveAndPutAll() {
    Options o = new Options().set(MEM, 5);
    assertEquals(5, o.get(MEM));
    assertEquals(1, o.get(DISK));
    assertNull(o.set(MEM, null).get(MEM)); // null is kept, not the default
    assertEquals(1, o.remove(MEM).get(MEM));
    o.putAll(new Options().set(DISK, 2));
    assertEquals(new Options().set(DISK, 2), o);
    assertNotEquals(new Options().set(DISK, 3), o);
  }

  @Test
  public void digestCoversOnlySetDiskOptions() throws Exception {
    byte[] empty = digest(new Options());
    assertArrayEquals(empty, digest(new Options().set(MEM, 5)));
    assertFalse(Arrays.equals(empty, digest(new Options().set(DISK, 1))));
    assertFalse(Arrays.equals(digest(new Options().set(DISK, 1)), digest(new Options().set(DISK, 2))));
  }
}
