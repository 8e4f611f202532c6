package unnamed;

import android.app.Notification;

/**
 * Builder settings of release 36 and later, which the SDK that the app compiles against lacks:
 * a reminder never asks to be promoted to an ongoing live notification.
 */
public final class NotificationStyleHelper {

    private NotificationStyleHelper() {
    }

    public static void applyApi36(Notification.Builder builder) {
        try {
            Notification.Builder.class.getMethod("setRequestPromotedOngoing", boolean.class).invoke(builder, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
