/*
 * Delivers a stored color_picker result to resultConsumer when the observed lifecycle starts, then
 * removes it so each stored bundle is delivered once. On destroy it unregisters itself from
 * lifecycle and drops the color_picker listener entry.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public final class ColorPickerResultObserver implements EventObserver {

    public ResultListener resultConsumer;
    public ObservedLifecycle lifecycle;
    public FragmentRegistry fragmentManager;

    @Override
    public final void onStateChanged(EventSource source, LifecycleEvent event) {
        // fragmentManager must be set before any event arrives, because its results map is read
        // for every event, not only start and destroy.
        FragmentRegistry fragmentManager = this.fragmentManager;
        Map results = fragmentManager.results;
        if (event == LifecycleEvent.ON_START) {
            Bundle bundle = (Bundle) results.get("color_picker");
            if (bundle != null) {
                resultConsumer.deliverBundle(bundle);
                results.remove("color_picker");
                if (FragmentRegistry.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "Clearing fragment result with key color_picker");
                }
            }
        }
        if (event == LifecycleEvent.ON_DESTROY) {
            lifecycle.removeObserver(this);
            fragmentManager.resultListeners.remove("color_picker");
        }
    }
}
