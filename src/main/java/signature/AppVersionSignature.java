/*
 * Builds one Glide cache key per package name from the app's version code and keeps it in a static
 * map, so obtain returns the same key instance for the life of the process. createVersionKey reads
 * the package info, and versionOf turns it into the text that ObjectKey wraps.
 */
package signature;

import com.bumptech.glide.load.Key;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AppVersionSignature {

    /**
     * Maps a package name to the Key built for it by createVersionKey.
     */
    private static final ConcurrentMap versionSignatures = new ConcurrentHashMap();

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    private static String versionOf(PackageInfo info) {
        // When package info is missing, a random UUID stands in for the version; because the key
        // is cached in versionSignatures, it stays fixed for this process and gets a new value
        // after a restart.
        return info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
    }

    public static Key obtain(Context context) {
        String pkgName = context.getPackageName();
        Key key = (Key) versionSignatures.get(pkgName);
        if (key == null) {
            key = createVersionKey(context);
            // putIfAbsent settles a race between threads: if another thread stored a key first,
            // that key is returned and the one just built is dropped, so every caller sees one
            // instance.
            Key existing = (Key) versionSignatures.putIfAbsent(pkgName, key);
            if (existing != null) {
                key = existing;
            }
        }
        return key;
    }

    private static Key createVersionKey(Context context) {
        PackageInfo info = getPackageInfo(context);
        String versionString = versionOf(info);
        return new ObjectKey(versionString);
    }
}
