package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The app's preferences, kept in device-protected storage so that the boot reminder can read them
 * at LOCKED_BOOT_COMPLETED, before the user unlocks.
 */
public final class AppPrefs {

    private AppPrefs() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.createDeviceProtectedStorageContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The app's name and version, as the log lines name it. */
    public static String getLabel(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()) + " "
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher's boot-check switch. */
    public static boolean isSwitchOn(Context context) {
        return getPrefs(context).getBoolean("check_assistant_on_boot", false);
    }

    public static void setWasAssistant(Context context, boolean wasAssistant) {
        getPrefs(context).edit().putBoolean("was_assistant", wasAssistant).apply();
    }

    public static void setAssistantActive(Context context, boolean active) {
        getPrefs(context).edit().putBoolean("assistant_active", active).apply();
    }

    /** The voice service became ready in this boot (InteractionService.onReady) and is active. */
    public static boolean isServiceReady(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("assistant_active", false) && prefs.contains("ready_boot_count")
                && prefs.getInt("ready_boot_count", -1) == Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
    }
}
