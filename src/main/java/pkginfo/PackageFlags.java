/*
 * Builds resolve flags that also match disabled components; this type exists only from API 33.
 */
package pkginfo;

import android.content.pm.PackageManager;

public abstract class PackageFlags {
    public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DISABLED_COMPONENTS);
    }
}
