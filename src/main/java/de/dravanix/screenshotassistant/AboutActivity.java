/*
 * Builds the About screen. onCreate inflates its layout, checks that the header and both card
 * containers exist, and stores them in a binding before it sets the content view. It then fills
 * the header's version text. Through addRow it adds four fixed link rows to the links card and one
 * row per entry of the libraries list to the library card. addRow inflates one list item, fills
 * its icon and two texts, and attaches a click listener that holds this activity and the row's
 * url. A missing view in either layout ends in a NullPointerException that names the resource.
 */
package de.dravanix.screenshotassistant;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.invoke.VarHandle;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import unnamed.AboutBinding;
import unnamed.HeaderBinding;
import unnamed.LibraryInfo;
import unnamed.LinkClickListener;
import unnamed.ViewFinder;

public final class AboutActivity extends AppCompatActivity {
    
    /**
     * Set once in onCreate before any read. Every later read goes through a null check that throws
     * UninitializedPropertyAccessException naming binding.
     */
    public AboutBinding binding;
    
    /**
     * A fixed list in display order. Each entry becomes one row of the library card, so adding an
     * entry here adds a row that uses the same icon as the license link.
     */
    public final List<LibraryInfo> libraries = CollectionsKt.listOf(new LibraryInfo[] {
        new LibraryInfo("Android Image Cropper", "4.7.0", "https://github.com/CanHub/Android-Image-Cropper"),
        new LibraryInfo("AndroidX, Material Components", "Jetpack", "https://developer.android.com/jetpack/androidx")
    });
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because the result becomes the whole content view. Its root
        // must be a ScrollView, or the cast below fails with ClassCastException.
        View root = getLayoutInflater().inflate(R.layout.activity_about, null, false);
        // id always holds the id looked up last, so the exception at the end names the first view
        // that was not found. For example, a layout without the links card passes the header and
        // library checks and then throws with the resource name of about_links_card.
        int id = R.id.header;
        View header = ViewFinder.findChild(root, R.id.header);
        if (header != null) {
            HeaderBinding headerBinding = HeaderBinding.bind(header);
            id = R.id.about_library_card;
            LinearLayout libraryContainer = (LinearLayout) ViewFinder.findChild(root, R.id.about_library_card);
            if (libraryContainer != null) {
                id = R.id.about_links_card;
                LinearLayout linkContainer = (LinearLayout) ViewFinder.findChild(root, R.id.about_links_card);
                if (linkContainer != null) {
                    ScrollView rootView = (ScrollView) root;
                    AboutBinding binding = new AboutBinding(0);
                    binding.header = headerBinding;
                    binding.libraryContainer = libraryContainer;
                    binding.linkContainer = linkContainer;
                    // Orders the stores into the binding's fields before the store of the binding
                    // itself, so code that reads this.binding finds its fields already filled.
                    VarHandle.storeStoreFence();
                    this.binding = binding;
                    setContentView(rootView);
                    // Each later step rereads this.binding and checks it. A null value would throw
                    // UninitializedPropertyAccessException rather than fail on a field access.
                    AboutBinding current = this.binding;
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    HeaderBinding headerView = current.header;
                    // The version is formatted into about_version_format using the header view's
                    // own context.
                    headerView.versionText.setText(headerView.root.getContext()
                            .getString(R.string.about_version_format, "v26.11.0"));
                    current = this.binding;
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The four link rows are added in this order, so top to bottom they read:
                    // repository, releases, original project, license.
                    this.addRow(current.linkContainer, R.drawable.ic_github, this.getString(R.string.about_app_repository), "sample-dev/Screenshot-Assistant", "https://github.com/sample-dev/Screenshot-Assistant");
                    current = this.binding;
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    this.addRow(current.linkContainer, R.drawable.ic_store, this.getString(R.string.about_latest_releases), this.getString(R.string.about_app_store_links), "https://github.com/sample-dev/Screenshot-Assistant/releases");
                    current = this.binding;
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    this.addRow(current.linkContainer, R.drawable.ic_key, this.getString(R.string.about_original_project), "origin-dev/ScreenshotAssistant", "https://github.com/origin-dev/ScreenshotAssistant");
                    current = this.binding;
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    this.addRow(current.linkContainer, R.drawable.ic_privacy, this.getString(R.string.about_license), this.getString(R.string.about_license_subtitle), "https://github.com/sample-dev/Screenshot-Assistant/blob/master/LICENSE");

                    // One row per library, in list order. The version goes into the subtitle and
                    // the url into the row's click listener.
                    for (LibraryInfo library : this.libraries) {
                        current = this.binding;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }

                        this.addRow(current.libraryContainer, R.drawable.ic_privacy, library.name, library.version, library.url);
                    }

                    return;
                }
            }
        }

        // Reached only when one of the three lookups returned null. getResourceName turns the
        // stored id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    // Inflates a link row into the container; clicking it opens the url.
    public final void addRow(ViewGroup container, int iconRes, String title, String subtitle, String url) {
        // The container is passed so the row gets layout params that fit it. attachToRoot is
        // false, so the row is added explicitly on the next line, before its children are looked
        // up.
        View childView = this.getLayoutInflater().inflate(R.layout.list_item_about, container, false);
        container.addView(childView);
        int id = R.id.about_item_icon;
        // Children are looked up in the order icon, subtitle, title, and id tracks the current one
        // so the exception below names the first missing child. The row's root must be a
        // LinearLayout for the cast further down.
        ImageView iconView = (ImageView) ViewFinder.findChild(childView, R.id.about_item_icon);
        if (iconView != null) {
            id = R.id.about_item_subtitle;
            TextView subtitleView = (TextView) ViewFinder.findChild(childView, R.id.about_item_subtitle);
            if (subtitleView != null) {
                id = R.id.about_item_title;
                TextView titleView = (TextView) ViewFinder.findChild(childView, R.id.about_item_title);
                if (titleView != null) {
                    LinearLayout rowRoot = (LinearLayout) childView;
                    iconView.setImageResource(iconRes);
                    titleView.setText(title);
                    subtitleView.setText(subtitle);
                    // The listener holds this activity and the url. The fence orders both stores
                    // before the listener is handed to the row.
                    LinkClickListener listener = new LinkClickListener((byte) 0);
                    listener.activity = this;
                    listener.url = url;
                    VarHandle.storeStoreFence();
                    rowRoot.setOnClickListener(listener);
                    return;
                }
            }
        }

        // When this throws, the row has already been added to the container.
        throw new NullPointerException("Missing required view with ID: ".concat(childView.getResources().getResourceName(id)));
    }
}
