// Stand-in for the base tool's preference store: a java.util.prefs node for this package, which a
// caller fills with Preferences.userNodeForPackage(WaliPreference.class).put(key, value).
package cn.com.wali.basetool;

import java.util.prefs.Preferences;

public class WaliPreference {
    private static final WaliPreference INSTANCE = new WaliPreference();
    private final Preferences mPreferences = Preferences.userNodeForPackage(WaliPreference.class);

    public static WaliPreference getInstance() {
        return INSTANCE;
    }

    /** The stored value, or null when the key is not set. */
    public String getString(String key) {
        return mPreferences.get(key, null);
    }
}
