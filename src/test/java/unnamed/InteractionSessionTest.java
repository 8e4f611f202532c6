/*
 * Robolectric tests of how InteractionSession handles a screenshot. handle() creates a session
 * through its shadow and passes a 30x20 one-colour bitmap, or null, to onHandleScreenshot, and
 * each test then looks where the PNG ended up. With no mode stored the PNG goes out through a
 * chooser as a file-provider URI under cache/screenshots. In save mode it is inserted into
 * MediaStore under Pictures/Screenshots, or, with a stored folder URI, written through
 * FolderProvider. Each outcome is also checked in the Logger file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import de.dravanix.screenshotassistant.LauncherActivity;
import de.dravanix.screenshotassistant.R;

@RunWith(RobolectricTestRunner.class)
public class InteractionSessionTest {

    /**
     * FolderProvider is registered under this authority, which matches the authority of the stored
     * tree URI.
     */
    private static final String DOCUMENTS = "com.android.externalstorage.documents";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowContentResolver resolver = shadowOf(app.getContentResolver());

    /** The documents provider of the picked folder: it creates files in a temporary folder. */
    public static final class FolderProvider extends ContentProvider {
        /**
         * Files opened through the provider land here, and the save-folder test lists this folder.
         */
        final File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every call the same way, ignoring the method name. It reads the parent URI
            // from EXTRA_URI, appends "/" and the display name to the parent's document id, and
            // returns the new document URI under EXTRA_URI. For example, parent id
            // "primary:Pictures" and name "a.png" give "primary:Pictures/a.png".
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class);
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent,
                    DocumentsContract.getDocumentId(parent) + "/" + extras.getString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // mkdirs creates the folder on the first open. Replacing '/' with '_' flattens the
            // document id into one file name, so "primary:Pictures/a.png" becomes
            // "primary:Pictures_a.png", the shape the save-folder test matches.
            folder.mkdirs();
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment().replace('/', '_')), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * The remaining provider methods are inert and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private InteractionSession handle(Bitmap screenshot) {
        InteractionSession session = new InteractionSession(app);
        // The shadow's create() runs the session's creation before the screenshot is handed over.
        shadowOf(session).create();
        session.onHandleScreenshot(screenshot);
        return session;
    }

    private static Bitmap screenshot() {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // A single colour means any pixel can be checked against the fill colour.
        bitmap.eraseColor(0xff336699);
        return bitmap;
    }

    private static void assertScreenshot(byte[] png) {
        // Decoding the bytes and checking the size and one pixel confirms they are a valid PNG of
        // the test bitmap.
        Bitmap read = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(30, read.getWidth());
        assertEquals(20, read.getHeight());
        assertEquals(0xff336699, read.getPixel(4, 4));
    }

    private String log() throws IOException {
        // This has no existence check, so a missing log file throws IOException instead of failing
        // an assertion.
        return new String(Files.readAllBytes(Logger.file(app).toPath()));
    }

    @Test
    public void shareModeSharesThePngThroughAChooserAndHides() throws IOException {
        InteractionSession session = handle(screenshot());
        Intent chooser = shadowOf(session).getLastAssistantActivityIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("de.dravanix.screenshotassistant.files", image.getAuthority());
        // The file-provider URI's last path segment is the file name under cache/screenshots.
        assertScreenshot(Files.readAllBytes(new File(app.getCacheDir(), "screenshots/" + image.getLastPathSegment()).toPath()));
        // The session window is hidden after sharing.
        assertFalse(shadowOf(session).isWindowShowing());
        assertTrue(log().contains("Screenshot shared: " + image));
    }

    @Test
    public void modeCheckedInTheLauncherIsStoredShownAgainAndMakesTheSessionSaveToPictures() throws IOException {
        // Clicking the second mode button stores "SAVE", and a new launcher shows that button
        // checked.
        Robolectric.buildActivity(LauncherActivity.class).setup().get().binding.modeGroup.getChildAt(1).performClick();
        assertEquals("SAVE", AppSettings.prefs(app).getString("mode", null));
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(again.binding.modeGroup.getChildAt(1).getId(), again.binding.modeGroup.getCheckedButtonId());
        // The shadow resolver gives the first insert id 1, so the stream registered for ".../1"
        // captures the bytes the session writes.
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        resolver.registerOutputStream(saved, png);

        InteractionSession session = handle(screenshot());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Screenshots", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertScreenshot(png.toByteArray());
        // No chooser is started in save mode.
        assertNull(shadowOf(session).getLastAssistantActivityIntent());
        assertTrue(log().contains("Screenshot saved: " + saved));
    }

    @Test
    public void saveModeWritesIntoTheStoredFolder() throws IOException {
        // Registering the provider under the documents authority routes both the create call and
        // the file open on the stored tree to FolderProvider.
        FolderProvider provider = Robolectric.setupContentProvider(FolderProvider.class, DOCUMENTS);
        AppSettings.prefs(app).edit().putString("mode", "SAVE")
                .putString("save_uri", "content://" + DOCUMENTS + "/tree/primary%3APictures").apply();
        handle(screenshot());
        File[] written = provider.folder.listFiles();
        assertEquals(1, written.length);
        // The regex fixes the flattened parent id, "Screenshot_" and ".png", because the rest of
        // the name is not fixed by the test.
        assertTrue(written[0].getName(), written[0].getName().matches("primary:Pictures_Screenshot_.*\\.png"));
        assertScreenshot(Files.readAllBytes(written[0].toPath()));
    }

    @Test
    public void noScreenshotWritesNothingAndTellsTheUser() throws IOException {
        // A null screenshot leaves no chooser, no cache folder and no MediaStore insert, shows the
        // session_no_screenshot toast and still hides the window.
        InteractionSession session = handle(null);
        assertNull(shadowOf(session).getLastAssistantActivityIntent());
        assertFalse(new File(app.getCacheDir(), "screenshots").exists());
        assertTrue(resolver.getInsertStatements().isEmpty());
        assertEquals(app.getString(R.string.session_no_screenshot), ShadowToast.getTextOfLatestToast());
        assertTrue(log().contains("No screenshot received"));
        assertFalse(shadowOf(session).isWindowShowing());
    }
}
