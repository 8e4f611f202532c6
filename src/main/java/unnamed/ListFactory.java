package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed-size lists over arrays.
 */
public final class ListFactory {

    private ListFactory() {
    }

    public static <T> List<T> listOf(T[] items) {
        return Arrays.asList(items);
    }
}
