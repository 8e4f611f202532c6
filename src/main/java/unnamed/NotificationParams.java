package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The content of a reminder collected before the platform notification is built.
 */
public final class NotificationParams {
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bundle extras;
    public ArrayList<Object> persons;
    public boolean allowSystemGeneratedContextualActions;
    public BigTextStyleData style;

    public void setStyle(BigTextStyleData style) {
        this.style = style;
    }
}
