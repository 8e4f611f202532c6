package unnamed;

import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * The views of activity_log that the Log screen uses.
 */
public final class LogBinding {
    public ProgressBar progress;
    public ScrollView scroll;
    public TextView text;
    public MaterialButton copyButton;
    public MaterialButton shareButton;
}
