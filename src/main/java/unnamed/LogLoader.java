package unnamed;

import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.dravanix.screenshotassistant.LogActivity;

/**
 * Loads the app log into the Log screen. Tag 1 reads the log file (on a background thread) and
 * hands the text on to the main thread; tag 0 shows it there and hides the progress bar.
 */
public final class LogLoader implements Runnable {

    public final byte tag;
    public LogActivity activity;
    public String text;

    public LogLoader(byte tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        if (tag == 1) {
            File file = Logger.file(activity);
            String log = "";
            try {
                if (file.exists()) {
                    log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                Log.w(Logger.TAG, "Log not read", e);
            }
            LogLoader show = new LogLoader((byte) 0);
            show.activity = activity;
            show.text = log;
            activity.runOnUiThread(show);
            return;
        }
        activity.binding.text.setText(text);
        activity.binding.progress.setVisibility(View.GONE);
        activity.binding.scroll.setVisibility(View.VISIBLE);
    }
}
