/*
 * Saves through UpdateStateTask on the IO dispatcher, then records the outcome on the view model
 * and publishes it to events.
 */
package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateStateContinuation(
    val presenter: CropViewModel,
    val first: SaveLocation,
    val bitmap: Bitmap,
    val second: SaveLocation,
    val name: String
) {
    suspend operator fun invoke() {
        var result = withContext(Dispatchers.IO) {
            UpdateStateTask(
                second,
                first,
                name,
                presenter,
            ).invoke()
        }

        // isSaving is cleared whatever the result. A success stores first as the request along
        // with the new session id, and a deferred save keeps the bitmap and publishes PendingState
        // instead.
        presenter.isSaving = false
        val outcome = (result as? SaveCompleted)?.outcome
        if (outcome is SaveSucceeded) {
            presenter.request = first
            presenter.sessionId = outcome.id
        }
        if (outcome == SaveDeferred) {
            presenter.pendingBitmap = bitmap
            result = PendingState
        }
        presenter.events.setValue(result)
    }
}
