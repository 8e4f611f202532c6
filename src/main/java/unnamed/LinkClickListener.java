package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.dravanix.screenshotassistant.AboutActivity;

/**
 * Click listener of an About row (tag 0): opens the row's url.
 */
public final class LinkClickListener implements View.OnClickListener {

    public final byte tag;
    public AboutActivity activity;
    public String url;

    public LinkClickListener(byte tag) {
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
