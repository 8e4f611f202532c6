package unnamed;

/**
 * The background thread that reads the app log.
 */
public final class LogThread extends Thread {

    public LogThread(Runnable loader) {
        super(loader, "LogThread");
    }
}
