package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import de.dravanix.screenshotassistant.LogActivity;
import de.dravanix.screenshotassistant.R;

/**
 * The Log screen's buttons: tag 0 copies the shown log to the clipboard, tag 1 shares it as text
 * through a chooser.
 */
public final class LogClickListener implements View.OnClickListener {

    public final byte tag;
    public LogActivity activity;

    public LogClickListener(byte tag) {
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        CharSequence log = activity.binding.text.getText();
        String label = activity.getString(R.string.log_title);
        if (tag == 0) {
            activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(label, log));
        } else {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, log.toString());
            activity.startActivity(Intent.createChooser(send, label));
        }
    }
}
