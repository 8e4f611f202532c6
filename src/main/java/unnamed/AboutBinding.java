package unnamed;

import android.widget.LinearLayout;

/**
 * The views of activity_about that the About screen uses. The layout variant is passed in.
 */
public final class AboutBinding {

    public final int variant;
    public HeaderBinding header;
    public LinearLayout libraryContainer;
    public LinearLayout linkContainer;

    public AboutBinding(int variant) {
        this.variant = variant;
    }
}
