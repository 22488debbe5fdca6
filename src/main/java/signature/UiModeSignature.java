/*
 * Combines the app-version key from AppVersionSignature with the current night-mode bits, so
 * cached images are keyed separately for light and dark theme. create reads both from the Context,
 * and the digest, equals and hashCode all cover the same two parts.
 */
package signature;

import com.bumptech.glide.load.Key;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.util.Util;

public final class UiModeSignature implements Key {
    private final int uiMode;
    private final Key wrapped;

    private UiModeSignature(int uiMode, Key wrapped) {
        this.uiMode = uiMode;
        this.wrapped = wrapped;
    }

    public static Key create(Context context) {
        Key inner = AppVersionSignature.obtain(context);
        // Only the night-mode bits are kept, so switching between light and dark theme changes the
        // key while other ui mode changes do not.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeSignature(uiMode, inner);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        wrapped.updateDiskCacheKey(digest);
        // The int goes into the digest after the wrapped key's bytes, as four big-endian bytes,
        // which is ByteBuffer's default order; for example, a value of 32 adds the bytes 00 00 00
        // 20.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(uiMode);
        digest.update(buf.array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature other = (UiModeSignature) o;
            return uiMode == other.uiMode && wrapped.equals(other.wrapped);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(wrapped, uiMode);
    }
}
