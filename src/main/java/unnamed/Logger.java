package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app log: timestamped lines in a file in device-protected storage (writable before the user
 * unlocks, at LOCKED_BOOT_COMPLETED), which the Log screen shows. Each line goes to logcat too.
 */
public final class Logger {

    static final String TAG = "ScreenshotAssistant";

    private Logger() {
    }

    public static File file(Context context) {
        return new File(context.createDeviceProtectedStorageContext().getFilesDir(), "app.log");
    }

    /** Logs an event of the app's checks. */
    public static void log(Context context, String message) {
        Log.d(TAG, message);
        append(context, message);
    }

    /** Logs a lifecycle event of a service. */
    public static void info(Context context, String message) {
        Log.i(TAG, message);
        append(context, message);
    }

    private static synchronized void append(Context context, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        try (Writer writer = new FileWriter(file(context), true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "Log not written", e);
        }
    }
}
