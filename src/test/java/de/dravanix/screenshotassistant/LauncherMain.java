/*
 * Prints a text picture of the launcher screen and asserts nothing. It finds the package's
 * MAIN/LAUNCHER activity through the package manager and builds that class under Robolectric with
 * the launch intent. It then reads the header, role banner, visible banner buttons, mode buttons,
 * boot switch, status and version from the activity's binding. It is declared as a JUnit test only
 * so that the Robolectric runner supplies the Android environment.
 */
package de.dravanix.screenshotassistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.LauncherBinding;

/**
 * Not a test: the README's start command. Robolectric plays the host: it starts the activity of
 * the manifest's launcher entry, and this prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherMain {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first match is used. If the manifest declares no launcher entry, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo entry = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
        // The cast assumes the launcher entry is LauncherActivity, and any other class fails here
        // with ClassCastException.
        LauncherActivity activity = (LauncherActivity) Robolectric.buildActivity(type, main).setup().get();
        // Running the tasks already posted to the main thread lets deferred UI updates land before
        // the views are read.
        ShadowLooper.idleMainLooper();
        LauncherBinding binding = activity.binding;
        StringBuilder screen = new StringBuilder("Launcher screen (" + entry.activityInfo.name + ")\n");
        screen.append("  header: ").append(binding.header.versionText.getText()).append('\n');
        screen.append("  role banner: ").append(binding.roleBanner.getVisibility() == View.VISIBLE ? binding.roleBannerText.getText() : "(hidden)").append('\n');
        screen.append("  buttons shown:");
        // The buttons are taken from the group that holds the role banner.
        appendButtons(screen, (ViewGroup) binding.roleBanner.getParent());
        screen.append("\n  modes:");
        for (int i = 0; i < binding.modeGroup.getChildCount(); i++) {
            MaterialButton mode = (MaterialButton) binding.modeGroup.getChildAt(i);
            screen.append(" [").append(mode.getText()).append(mode.isChecked() ? " (checked)]" : "]");
        }
        screen.append("\n  switch: ").append(binding.bootSwitch.getText()).append(binding.bootSwitch.isChecked() ? ": on" : ": off");
        screen.append("\n  status: ").append(binding.statusLabel.getText());
        screen.append("\n  version: ").append(binding.versionLabel.getText());
        System.out.println(screen);
    }

    /**
     * Appends "[text]" for each direct child of the group that is a visible MaterialButton. Nested
     * groups are not searched, so buttons inside them are left out.
     */
    private static void appendButtons(StringBuilder screen, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MaterialButton && child.getVisibility() == View.VISIBLE) {
                screen.append(" [").append(((Button) child).getText()).append(']');
            }
        }
    }
}
