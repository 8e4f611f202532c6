/*
 * Supplies a value read from the current UiState of source: type 0 gives its primaryValue, any
 * other type gives the detailValue of a DetailState or Defaults.EMPTY otherwise.
 */
package unnamed;

public final class StateSupplier implements ValueProvider {
    public final byte type;
    public StateHolder source;

    public StateSupplier(byte type) {
        this.type = type;
    }

    @Override
    public final Object get() {
        switch (type) {
            case 0:
                return ((UiState) source.current()).primaryValue();
            default:
                // only detail states carry a detail value; others yield the default
                UiState state = (UiState) source.current();
                DetailState detail = state instanceof DetailState ? (DetailState) state : null;
                return detail != null ? detail.detailValue() : Defaults.EMPTY;
        }
    }
}
