/*
 * Runs one of two background jobs for a crop source, chosen by kind: cropping and saving an image,
 * or loading an image file with its crop info. The crop path reports through source.emit with a
 * SaveResult, and the load path reports through a PostResultTask run on the main dispatcher. Both
 * paths check the given scope's isActive before heavy steps and turn a thrown Exception into an
 * error result instead of rethrowing it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProcessImageContinuation(
    val source: CoroutineScope,
    val kind: Byte,
) {
    // Kind 0 crops the image of a BitmapSource, any other kind loads the image of a FileSource.
    suspend operator fun invoke(scope: CoroutineScope) {
        when (kind) {
            // The cast throws ClassCastException if the source type does not match the kind, and
            // that happens outside the catch of either method.
            0.toByte() -> processBitmap(scope, source as BitmapSource)
            else -> loadFile(scope, source as FileSource)
        }
    }

    private suspend fun processBitmap(scope: CoroutineScope, source: BitmapSource) {
        val matrix = source.matrix
        try {
            if (scope.isActive) {
                // The uri takes precedence: the image is decoded from it and cropped, and the
                // in-memory bitmap is cropped only when the uri branch gives null. With neither, a
                // SaveResult with no bitmap, uri or error is emitted and the method returns.
                val result = source.uri?.let { uri ->
                    cropBitmap(
                        source.context,
                        uri,
                        matrix,
                        source.degreesRotated,
                        source.originalWidth,
                        source.originalHeight,
                        source.fixAspectRatio,
                        source.aspectRatioX,
                        source.aspectRatioY,
                        source.reqWidth,
                        source.reqHeight,
                        source.flipHorizontally,
                        source.flipVertically,
                    )
                } ?: source.bitmap?.let {
                    cropBitmapObject(
                        it,
                        matrix,
                        source.degreesRotated,
                        source.fixAspectRatio,
                        source.aspectRatioX,
                        source.aspectRatioY,
                        source.flipHorizontally,
                        source.flipVertically,
                    )
                } ?: return source.emit(SaveResult(null, null, null, 1))

                // The cropped bitmap is scaled to the requested width and height according to
                // source.options before it is saved.
                val bitmap = scaleBitmap(
                    result.data,
                    source.reqWidth,
                    source.reqHeight,
                    source.options,
                )
                // Saving runs in a new IO job on the given scope, so this method returns before
                // the file is written. Errors thrown while saving do not reach the catch below,
                // and SaveBitmapContinuation emits the final result.
                scope.launch(Dispatchers.IO) {
                    SaveBitmapContinuation(
                        source,
                        bitmap,
                        result,
                    ).invoke()
                }
            }
        } catch (e: Exception) {
            source.emit(SaveResult(null, null, e, 1))
        }
    }

    private suspend fun loadFile(scope: CoroutineScope, source: FileSource) {
        val context = source.context
        val uri = source.uri
        try {
            if (scope.isActive) {
                val loadedBitmapRef = loadBitmap(context, uri, source.reqWidth, source.reqHeight)
                // A cancellation that arrives during decoding skips the crop info step and the
                // result post entirely.
                if (scope.isActive) {
                    val cropInfoRef = getCropInfo(loadedBitmapRef.data, context, uri)
                    val data = LoadResult(
                        uri = uri,
                        data = cropInfoRef.data,
                        orientation = loadedBitmapRef.sampleSize,
                        sampleSize = cropInfoRef.sampleSize,
                        isPortrait = cropInfoRef.isPortrait,
                        isFullSize = cropInfoRef.isFullSize,
                        error = null,
                    )
                    withContext(Dispatchers.Main) {
                        PostResultTask(source, data, 1.toByte()).invoke()
                    }
                }
            }
        } catch (e: Exception) {
            // On failure the posted result carries the exception with null data, zero sizes and
            // both flags false.
            val data = LoadResult(
                uri = uri,
                data = null,
                orientation = 0,
                sampleSize = 0,
                isPortrait = false,
                isFullSize = false,
                error = e,
            )
            withContext(Dispatchers.Main) {
                PostResultTask(source, data, 1.toByte()).invoke()
            }
        }
    }

}
