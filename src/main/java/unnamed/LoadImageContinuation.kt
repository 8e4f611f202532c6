/*
 * Loads the image at a uri into the editor and connects it to the view model. If loadImage returns
 * null, the code shows a toast, finishes the activity and returns before anything is observed.
 * Otherwise a dimmed copy may become the view background, and a ShareEvent holding the activity
 * and bitmap is passed to a StateObserver registered on the view model state with the activity as
 * owner.
 */
package unnamed

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.Toast
import de.dravanix.screenshotassistant.R
import de.dravanix.screenshotassistant.editor.EditorActivity

class LoadImageContinuation(
    val activity: EditorActivity,
    val uri: Uri
) {
    /**
     * Loads the bitmap for this activity asynchronously.
     */
    suspend operator fun invoke() {
        val bitmap = activity.loadImage(uri) ?: run {
            Toast.makeText(activity, R.string.editor_toast_image_not_loaded, Toast.LENGTH_SHORT)
                .show()
            activity.finish()
            return
        }

        if (activity.intent.action != Intent.ACTION_EDIT) {
            activity.binding.view.background = BitmapDrawable(activity.resources, bitmap).apply {
                // Saturation 0.25 first pulls the colours toward grey, and postConcat applies the
                // RGB scale after that step. A white pixel stays white through the first step and
                // ends near 64 of 255, with alpha unchanged.
                colorFilter = ColorMatrixColorFilter(
                    ColorMatrix().apply { setSaturation(0.25f) }
                        .apply {
                            postConcat(
                                ColorMatrix().apply {
                                    setScale(
                                        0.25f,
                                        0.25f,
                                        0.25f,
                                        1f,
                                    )
                                }
                            )
                        }
                )
            }
        }

        val handler = ShareEvent(2.toByte())
        handler.activity = activity
        handler.bitmap = bitmap
        val observer = StateObserver(1.toByte())
        observer.handler = handler
        activity.viewModel.state.observe(activity, observer)
    }
}
