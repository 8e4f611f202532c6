package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import de.dravanix.screenshotassistant.AboutActivity;
import de.dravanix.screenshotassistant.LauncherActivity;
import de.dravanix.screenshotassistant.LogActivity;

/**
 * The launcher's click listeners, told apart by their tag.
 * 0: request the assistant role. 1, 2 (revoke or reset, and the reset card): open the settings
 * where the default assistant is picked. 3 (settings): open the assistant settings, where its use
 * of screenshots is switched. 4 (apply): make the pending uri the folder that the Save mode writes to.
 * 5 (file): pick the folder that the Save mode writes to. 6: open About. 7: open the Log.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final byte tag;
    public LauncherActivity activity;

    public ActionClickListener(byte tag) {
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        switch (tag) {
            case 0:
                activity.requestLauncher.launch(null);
                break;
            case 1:
            case 2:
                activity.settingsLauncher.launch(null);
                break;
            case 3:
                activity.overlayLauncher.launch(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
                break;
            case 4:
                AppSettings.prefs(activity).edit().putString("save_uri", AppSettings.pendingUri(activity).toString()).apply();
                AppSettings.setPendingUri(activity, null);
                activity.refreshPreferenceSummary();
                break;
            case 5:
                activity.overlayLauncher.launch(null);
                break;
            case 6:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            default:
                activity.startActivity(new Intent(activity, LogActivity.class));
                break;
        }
    }
}
