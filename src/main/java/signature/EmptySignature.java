/*
 * A stateless singleton Key whose digest update writes nothing, so it adds no bytes to any cache
 * key; the private constructor limits it to the one shared instance.
 */
package signature;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
    private static final EmptySignature INSTANCE = new EmptySignature();
    
    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }

    private EmptySignature() {
    }
}
