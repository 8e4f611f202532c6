package unnamed;

import android.content.SharedPreferences;

/**
 * The stored mode.
 */
public final class ModeSettings {

    private ModeSettings() {
    }

    /** The stored mode, or SHARE while none (or no known one) is stored. */
    public static ModeOption selectedMode(SharedPreferences prefs) {
        String name = prefs.getString("mode", null);
        for (ModeOption mode : ModeOption.values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return ModeOption.SHARE;
    }
}
