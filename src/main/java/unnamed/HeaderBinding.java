package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravanix.screenshotassistant.R;

/**
 * Binding of the header layout (view_header) that the launcher and the About screen include as
 * @id/header: its root and the version text.
 */
public final class HeaderBinding {

    public final LinearLayout root;
    public final TextView versionText;

    private HeaderBinding(LinearLayout root, TextView versionText) {
        this.root = root;
        this.versionText = versionText;
    }

    public static HeaderBinding bind(View header) {
        TextView versionText = (TextView) ViewFinder.findChild(header, R.id.header_version);
        if (versionText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(header.getResources().getResourceName(R.id.header_version)));
        }
        return new HeaderBinding((LinearLayout) header, versionText);
    }
}
