package unnamed;

import android.content.Intent;
import android.net.Uri;

import de.dravanix.screenshotassistant.LauncherActivity;

/**
 * Receives the launcher's results, told apart by their tag. 0 (role request) and 1 (assistant
 * settings) refresh the role status. 2 (folder picker) keeps the picked uri as the pending uri,
 * a folder with lasting access, until it is applied.
 */
public final class LauncherCallback implements androidx.activity.result.ActivityResultCallback<Object> {

    public final byte tag;
    public LauncherActivity activity;

    public LauncherCallback(byte tag) {
        this.tag = tag;
    }

    @Override
    public void onActivityResult(Object result) {
        if (tag != 2) {
            activity.updateRoleStatus();
            return;
        }
        if (result instanceof Uri) {
            Uri uri = (Uri) result;
            AppSettings.setPendingUri(activity, uri);
            if (AppSettings.isValid(uri)) {
                activity.getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        activity.refreshPreferenceSummary();
    }
}
