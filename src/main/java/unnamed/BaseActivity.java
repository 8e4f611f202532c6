package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: a MaterialComponents-themed activity that registers result launchers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Registers a launcher for the contract; the callback receives its parsed result. */
    public final ActivityLauncher registerLauncher(ResultContract contract, LauncherCallback callback) {
        return new ActivityLauncher(registerForActivityResult(contract, callback));
    }
}
