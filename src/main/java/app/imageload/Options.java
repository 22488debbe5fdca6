/*
 * A Glide cache Key holding option values. An option that was never set reads as its default. The
 * disk cache key digests each stored option with its value, so different settings yield different
 * keys, and equality and hashing come from the stored map.
 */
package app.imageload;

import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
  /**
   * Glide's map variant that caches its hash code.
   */
  private final SimpleArrayMap values = new CachedHashCodeArrayMap();

  @SuppressWarnings("unchecked")
  private static void updateWithDigest(Option option, Object value, MessageDigest messageDigest) {
    option.update(value, messageDigest);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Only explicitly set options are digested, in the map's index order.
    for (int i = 0; i < values.size(); i++) {
      Option key = (Option) values.keyAt(i);
      Object value = values.valueAt(i);
      updateWithDigest(key, value, messageDigest);
    }
  }

  @SuppressWarnings("unchecked")
  public Object get(Option option) {
    // containsKey rather than a null check, so an explicitly stored null is returned instead of
    // the default.
    return values.containsKey(option) ? values.get(option) : option.getDefaultValue();
  }

  public void putAll(Options other) {
    // Entries from other replace entries here with the same option.
    values.putAll(other.values);
  }

  public Options remove(Option option) {
    values.remove(option);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  public Options set(Option option, Object value) {
    values.put(option, value);
    return this;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
