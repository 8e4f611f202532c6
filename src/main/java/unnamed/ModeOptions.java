package unnamed;

/**
 * The modes, in their order.
 */
public final class ModeOptions {

    public final ModeOption[] modes;

    public ModeOptions(ModeOption[] modes) {
        this.modes = modes;
    }
}
