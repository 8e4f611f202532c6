package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import de.dravanix.screenshotassistant.LauncherActivity;
import de.dravanix.screenshotassistant.R;

/**
 * Once the launcher's version label is first laid out, fills it with the installed package, its
 * version name and code, and stops listening.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public LauncherActivity activity;

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.removeOnLayoutChangeListener(this);
        PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ((TextView) view).setText(activity.getString(R.string.launcher_version_format,
                info.packageName, info.versionName, info.getLongVersionCode()));
    }
}
