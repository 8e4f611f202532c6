package unnamed;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.service.voice.VoiceInteractionSession;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.dravanix.screenshotassistant.R;

/**
 * The session that the platform starts when the user invokes the assistant. It takes the
 * screenshot of the screen the user was on as a PNG image and, by the stored mode, shares it
 * (SHARE) or saves it to the stored folder, or to Pictures/Screenshots while none is stored
 * (SAVE); then it hides. Without a screenshot it tells the user and writes nothing.
 */
public final class InteractionSession extends VoiceInteractionSession {

    public InteractionSession(Context context) {
        super(context);
    }

    @Override
    public void onHandleScreenshot(Bitmap screenshot) {
        Context context = getContext();
        if (screenshot == null) {
            Logger.log(context, "No screenshot received: screenshots are off for the assistant, or the screen is secure");
            Toast.makeText(context, R.string.session_no_screenshot, Toast.LENGTH_LONG).show();
            hide();
            return;
        }
        String name = "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(new Date()) + ".png";
        try {
            if (ModeSettings.selectedMode(AppSettings.prefs(context)) == ModeOption.SHARE) {
                share(context, screenshot, name);
            } else {
                save(context, screenshot, name);
            }
        } catch (IOException | RuntimeException e) {
            Logger.log(context, "Screenshot not handled: " + e);
        }
        hide();
    }

    private void share(Context context, Bitmap screenshot, String name) throws IOException {
        File folder = new File(context.getCacheDir(), "screenshots");
        folder.mkdirs();
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send.setClipData(ClipData.newRawUri(name, uri));
        startAssistantActivity(Intent.createChooser(send, context.getString(R.string.session_share_title)));
        Logger.log(context, "Screenshot shared: " + uri);
    }

    private static void save(Context context, Bitmap screenshot, String name) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String folder = AppSettings.prefs(context).getString("save_uri", null);
        Uri target;
        if (folder != null) {
            Uri tree = Uri.parse(folder);
            target = DocumentsContract.createDocument(resolver,
                    DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)), "image/png", name);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Screenshots");
            target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (target == null) {
            throw new IOException("No image created for " + name);
        }
        try (OutputStream out = resolver.openOutputStream(target)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Logger.log(context, "Screenshot saved: " + target);
    }
}
