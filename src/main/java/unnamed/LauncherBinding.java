package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * The views of activity_launcher that the launcher uses.
 */
public final class LauncherBinding {
    public MaterialButton requestButton;
    public ImageView roleIcon;
    public MaterialButton revokeButton;
    public MaterialButton resetButton;
    public SwitchMaterial bootSwitch;
    public MaterialButtonToggleGroup modeGroup;
    public HeaderBinding header;
    public TextView versionLabel;
    public MaterialButton fileButton;
    public MaterialButton settingsButton;
    public MaterialButton applyButton;
    public TextView statusLabel;
    public MaterialButton resetCard;
    public LinearLayout roleBanner;
    public TextView roleBannerText;
}
