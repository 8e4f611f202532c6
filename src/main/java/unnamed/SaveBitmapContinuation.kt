package unnamed

import android.graphics.Bitmap

class SaveBitmapContinuation(
    val source: BitmapSource,
    val bitmap: Bitmap,
    val result: ProcessResult
) {
    /**
     * Saves the bitmap to the output uri of [source] and emits the result.
     */
    suspend operator fun invoke() {
        val resultUri = saveBitmap(
            source.context,
            bitmap,
            source.format,
            source.quality,
            source.outputUri
        )
        // The error slot is always null here, and the sample size reported is the crop's own.
        source.emit(SaveResult(bitmap, resultUri, null, result.sampleSize))
    }
}
