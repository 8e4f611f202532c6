package unnamed;

/**
 * Reached only for notification actions or persons, which the boot reminder never adds.
 */
public final class StubHelper {

    private StubHelper() {
    }

    public static void fail() {
        throw new UnsupportedOperationException("Reminder actions and persons are not supported");
    }
}
