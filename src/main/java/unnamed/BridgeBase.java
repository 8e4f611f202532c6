package unnamed;

/**
 * Base type of the bridges between the app and its image tools; CropBridge adds nothing to it.
 */
public interface BridgeBase {
}
