/*
 * Wraps an optional delegate TransformationMethod and runs its output through the shared
 * ScriptProcessor instance when that processor reports load state 1. In the editor preview the
 * source is returned untouched, and focus changes are forwarded only to the delegate.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class ScriptTransformationMethod implements TransformationMethod {
    
    public TransformationMethod delegate;

    public ScriptTransformationMethod() {
    }

    @Override // TransformationMethod
    public final CharSequence getTransformation(CharSequence source, View view) {
        if (view.isInEditMode()) {
            return source;
        }

        CharSequence transformed;
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod == null) {
            transformed = source;
        } else {
            transformed = transformationMethod.getTransformation(source, view);
        }

        // A null delegate result is returned as null rather than processed, since processing needs
        // its length.
        if (transformed == null) {
            return null;
        }

        // process only when the processor reports load state 1
        if (ScriptProcessor.getInstance().getLoadState() != 1) {
            return transformed;
        }

        ScriptProcessor processor = ScriptProcessor.getInstance();
        return processor.process(transformed, 0, transformed.length());
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect prev) {
        TransformationMethod delegate = this.delegate;
        if (delegate != null) {
            delegate.onFocusChanged(view, sourceText, focused, direction, prev);
        }
    }
}
