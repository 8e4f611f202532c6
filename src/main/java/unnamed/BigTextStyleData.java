package unnamed;

/**
 * The big-text style of a reminder: the text shown when it is expanded.
 */
public final class BigTextStyleData {

    public final byte tag;
    public CharSequence text;

    public BigTextStyleData(byte tag) {
        this.tag = tag;
    }
}
