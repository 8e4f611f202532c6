package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import de.renvotra.screenshotassistant.setup.BootReceiver;

/**
 * The boot reminder's next check, posted a second after one that found the service not ready.
 */
public final class DelayedCheckTask implements Runnable {
    public Context context;
    public long uptimeDeadline;
    public Handler handler;
    public BootReceiver receiver;
    public String action;
    public BroadcastReceiver.PendingResult pendingResult;

    @Override
    public void run() {
        BootReceiver.scheduleCheck(context, uptimeDeadline, handler, receiver, action, pendingResult);
    }
}
