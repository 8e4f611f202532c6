package unnamed;

import android.content.SharedPreferences;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Map;

/**
 * Stores the mode of the mode button that gets checked.
 */
public final class ModeSelectListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    public Map<Integer, ModeOption> buttonModes;
    public SharedPreferences prefs;

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        ModeOption mode = buttonModes.get(checkedId);
        if (isChecked && mode != null) {
            prefs.edit().putString("mode", mode.name()).apply();
        }
    }
}
