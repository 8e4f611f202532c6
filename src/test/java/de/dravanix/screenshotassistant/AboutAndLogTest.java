package de.dravanix.screenshotassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Logger;

@RunWith(RobolectricTestRunner.class)
public class AboutAndLogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String row(LinearLayout card, int index, int id) {
        return ((TextView) card.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsHeaderLinksAndLibrariesAndRowsOpenTheirUrl() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(activity.getString(R.string.about_version_format, "v26.11.0"), activity.binding.header.versionText.getText().toString());
        LinearLayout links = activity.binding.linkContainer;
        String[][] expected = {
            {activity.getString(R.string.about_app_repository), "sample-dev/Screenshot-Assistant"},
            {activity.getString(R.string.about_latest_releases), activity.getString(R.string.about_app_store_links)},
            {activity.getString(R.string.about_original_project), "origin-dev/ScreenshotAssistant"},
            {activity.getString(R.string.about_license), activity.getString(R.string.about_license_subtitle)},
        };
        assertEquals(4, links.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], row(links, i, R.id.about_item_title));
            assertEquals(expected[i][1], row(links, i, R.id.about_item_subtitle));
        }
        LinearLayout libraries = activity.binding.libraryContainer;
        assertEquals(2, libraries.getChildCount());
        assertEquals("Android Image Cropper", row(libraries, 0, R.id.about_item_title));
        assertEquals("4.7.0", row(libraries, 0, R.id.about_item_subtitle));
        assertEquals("AndroidX, Material Components", row(libraries, 1, R.id.about_item_title));

        links.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://github.com/sample-dev/Screenshot-Assistant/releases", opened.getDataString());
        libraries.getChildAt(0).performClick();
        assertEquals("https://github.com/CanHub/Android-Image-Cropper", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static LogActivity loadedLog() throws InterruptedException {
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        for (int i = 0; i < 200 && activity.binding.progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.binding.progress.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.scroll.getVisibility());
        return activity;
    }

    @Test
    public void logShowsWhatLoggerWroteAndCopiesAndSharesIt() throws InterruptedException {
        Logger.log(app, "first check");
        Logger.info(app, "service ready");
        LogActivity activity = loadedLog();
        String text = activity.binding.text.getText().toString();
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d first check\n\\S+ \\S+ service ready\n"));

        activity.binding.copyButton.performClick();
        assertEquals(text, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        activity.binding.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyLogLoadsToAnEmptyView() throws InterruptedException {
        assertEquals("", loadedLog().binding.text.getText().toString());
    }
}
