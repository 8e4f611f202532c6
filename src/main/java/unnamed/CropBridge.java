/*
 * Declares no members of its own, so an implementer takes on only what BridgeBase requires.
 */
package unnamed;

public interface CropBridge extends BridgeBase {
}
