package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;

import de.dravanix.screenshotassistant.R;

/**
 * The launcher's stored settings: the mode, the boot-check switch, the folder that the Save mode
 * writes to ("save_uri") and the pending uri: the last folder picked for it, kept until it is
 * applied, or dropped when it is no folder.
 */
public final class AppSettings {

    private AppSettings() {
    }

    /** The app's preferences, the same that the boot reminder reads (AppPrefs.getPrefs). */
    public static SharedPreferences prefs(Context context) {
        return AppPrefs.getPrefs(context);
    }

    public static Uri pendingUri(Context context) {
        String uri = prefs(context).getString("pending_uri", null);
        return uri == null ? null : Uri.parse(uri);
    }

    public static void setPendingUri(Context context, Uri uri) {
        prefs(context).edit().putString("pending_uri", uri == null ? null : uri.toString()).apply();
    }

    /** A folder picked through the document tree picker, which the Save mode can write into. */
    public static boolean isValid(Uri uri) {
        return DocumentsContract.isTreeUri(uri);
    }

    /** Where saved screenshots go, or that a pending folder waits to be applied. */
    public static CharSequence statusText(Context context) {
        Uri pending = pendingUri(context);
        if (pending != null) {
            return context.getString(R.string.status_pending, DocumentsContract.getTreeDocumentId(pending));
        }
        String folder = prefs(context).getString("save_uri", null);
        return folder == null ? context.getString(R.string.status_default)
                : context.getString(R.string.status_folder, DocumentsContract.getTreeDocumentId(Uri.parse(folder)));
    }
}
