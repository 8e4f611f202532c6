package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Looks a view up by id below a layout's root.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /** The first child subtree's view with the id, or null; the root itself is not matched. */
    public static View findChild(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
