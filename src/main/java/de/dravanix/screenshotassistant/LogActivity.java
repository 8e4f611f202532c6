/*
 * Shows a log screen. onCreate inflates the layout, checks for the progress bar, scroll view, text
 * view and the copy and share buttons, stores them in a binding and attaches one listener to each
 * button. It then calls loadLog, which hides the scroll view, shows the progress bar and starts a
 * new thread running a loader that holds this activity.
 */
package de.dravanix.screenshotassistant;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import java.lang.invoke.VarHandle;

import kotlin.jvm.internal.Intrinsics;

import unnamed.LogBinding;
import unnamed.LogClickListener;
import unnamed.LogLoader;
import unnamed.ViewFinder;

public final class LogActivity extends AppCompatActivity {
    
    /**
     * Null until onCreate stores it. Each read is checked and throws
     * UninitializedPropertyAccessException naming binding.
     */
    public LogBinding binding;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because it becomes the content view. The root must be a
        // FrameLayout for the cast below.
        View root = this.getLayoutInflater().inflate(R.layout.activity_log, null, false);
        // id follows each lookup, so the final exception names the first missing view. If only the
        // share button is absent, the message names log_share_button.
        int id = R.id.log_progress;
        ProgressBar progress = (ProgressBar) ViewFinder.findChild(root, R.id.log_progress);
        if (progress != null) {
            id = R.id.log_scroll;
            ScrollView scroll = (ScrollView) ViewFinder.findChild(root, R.id.log_scroll);
            if (scroll != null) {
                id = R.id.log_text;
                TextView text = (TextView) ViewFinder.findChild(root, R.id.log_text);
                if (text != null) {
                    id = R.id.log_copy_button;
                    MaterialButton copy = (MaterialButton) ViewFinder.findChild(root, R.id.log_copy_button);
                    if (copy != null) {
                        id = R.id.log_share_button;
                        MaterialButton share = (MaterialButton) ViewFinder.findChild(root, R.id.log_share_button);
                        if (share != null) {
                            FrameLayout rootView = (FrameLayout) root;
                            LogBinding binding = new LogBinding();
                            binding.progress = progress;
                            binding.scroll = scroll;
                            binding.text = text;
                            binding.copyButton = copy;
                            binding.shareButton = share;
                            // Orders the five field stores before the binding is published to
                            // this.binding.
                            VarHandle.storeStoreFence();
                            this.binding = binding;
                            this.setContentView(rootView);
                            LogBinding current = this.binding;
                            if (current == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }

                            // Copy and share get separate instances of one listener type, told
                            // apart by byte tags 0 and 1, and each holds this activity.
                            LogClickListener copyListener = new LogClickListener((byte) 0);
                            copyListener.activity = this;
                            VarHandle.storeStoreFence();
                            current.copyButton.setOnClickListener(copyListener);
                            current = this.binding;
                            if (current == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }

                            LogClickListener shareListener = new LogClickListener((byte) 1);
                            shareListener.activity = this;
                            VarHandle.storeStoreFence();
                            current.shareButton.setOnClickListener(shareListener);
                            // Called last, after the binding and both listeners are in place,
                            // because loadLog reads the binding at once.
                            this.loadLog();
                            return;
                        }
                    }
                }
            }
        }

        // Reached only from a failed lookup. getResourceName turns id into the missing view's
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    // Hides the log, shows the progress bar and loads the log on a background thread.
    public final void loadLog() {
        // Hides the log as INVISIBLE, which keeps its layout space, and shows the progress bar.
        // Both happen before the load starts.
        LogBinding current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        current.scroll.setVisibility(View.INVISIBLE);
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        current.progress.setVisibility(View.VISIBLE);
        // The loader is given this activity, and the fence orders that store before the thread is
        // created.
        LogLoader loader = new LogLoader((byte) 1);
        loader.activity = this;
        VarHandle.storeStoreFence();
        // Each call starts a new thread. Nothing here waits for it or stops an earlier one.
        new Thread(loader).start();
    }
}
