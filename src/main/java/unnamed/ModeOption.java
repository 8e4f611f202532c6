package unnamed;

import de.dravanix.screenshotassistant.R;

/**
 * What the assistant session does with a screenshot: SHARE hands it to an app that the user
 * picks; SAVE writes it to the stored folder, or to Pictures/Screenshots while none is stored.
 */
public enum ModeOption {
    SHARE(R.string.mode_share),
    SAVE(R.string.mode_save);

    /** All modes, in order. */
    public static final ModeOptions entries = new ModeOptions(values());

    /** The text of the mode's button. */
    public final int label;

    ModeOption(int label) {
        this.label = label;
    }
}
