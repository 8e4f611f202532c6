package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the modes in their order.
 */
public final class ModeIterator implements Iterator<ModeOption> {

    private final ModeOptions options;
    private int index;

    public ModeIterator(ModeOptions options) {
        this.options = options;
    }

    @Override
    public boolean hasNext() {
        return index < options.modes.length;
    }

    @Override
    public ModeOption next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return options.modes[index++];
    }
}
