package unnamed;

import androidx.activity.result.ActivityResultLauncher;

/**
 * A registered result launcher: launch starts the contract's intent for the given input.
 */
public final class ActivityLauncher {

    public final ActivityResultLauncher<Object> launcher;

    public ActivityLauncher(ActivityResultLauncher<Object> launcher) {
        this.launcher = launcher;
    }

    public final void launch(Object input) {
        launcher.launch(input);
    }
}
