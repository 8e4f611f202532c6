/*
 * Runs the main screen. Its constructor registers three activity-result launchers. onCreate
 * inflates the layout, checks that fifteen views exist and stores them in a binding. It then
 * attaches listeners, restores the boot switch from preferences, builds one toggle button per mode
 * and checks the one that matches the saved mode. Each listener is given this activity, except the
 * mode listener, which gets the button map and the shared preferences. On every resume,
 * updateRoleStatus sets the role banner, icon and buttons from the assistant role state.
 * refreshPreferenceSummary then drops an invalid pending uri and updates the status text and the
 * apply button.
 */
package de.dravanix.screenshotassistant;

import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.lang.invoke.VarHandle;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import unnamed.ActionClickListener;
import unnamed.AppSettings;
import unnamed.BootCheckListener;
import unnamed.HeaderBinding;
import unnamed.LauncherBinding;
import unnamed.LauncherCallback;
import unnamed.LayoutChangeListener;
import unnamed.ModeIterator;
import unnamed.ModeOption;
import unnamed.ModeSelectListener;
import unnamed.ModeSettings;
import unnamed.ResultContract;
import unnamed.RoleChecks;
import unnamed.RoleStatus;
import unnamed.ViewFinder;

/**
 * The binding is filled once in onCreate. Every method that touches a view reads it through a null
 * check, so onResume relies on onCreate having completed first.
 */
public final class LauncherActivity extends AppCompatActivity {
    
    /**
     * Null until onCreate stores it. Each read is followed by a check that throws
     * UninitializedPropertyAccessException naming binding.
     */
    public LauncherBinding binding;
    
    /**
     * Final fields, so all three launchers must be assigned in the constructor.
     */
    public final ActivityResultLauncher<Object> requestLauncher;
    public final ActivityResultLauncher<Object> settingsLauncher;
    public final ActivityResultLauncher<Object> overlayLauncher;
    
    /**
     * registerForActivityResult must be called before the activity reaches STARTED, and
     * registering afterwards throws. Doing it while the object is constructed meets that rule.
     */
    public LauncherActivity() {
        // Each registration follows one pattern: a contract with its own byte tag, a callback with
        // another tag, the callback's activity field set to this, then the launcher stored in a
        // final field.
        ResultContract requestContract = new ResultContract((byte) 3);
        LauncherCallback requestCallback = new LauncherCallback((byte) 0);
        requestCallback.activity = this;
        // Orders the store of the activity field before the callback is passed to
        // registerForActivityResult.
        VarHandle.storeStoreFence();
        this.requestLauncher = this.registerForActivityResult(requestContract, requestCallback);
        ResultContract settingsContract = new ResultContract((byte) 4);
        LauncherCallback settingsCallback = new LauncherCallback((byte) 1);
        settingsCallback.activity = this;
        VarHandle.storeStoreFence();
        this.settingsLauncher = registerForActivityResult(settingsContract, settingsCallback);
        ResultContract overlayContract = new ResultContract((byte) 1);
        LauncherCallback overlayCallback = new LauncherCallback((byte) 2);
        overlayCallback.activity = this;
        VarHandle.storeStoreFence();
        this.overlayLauncher = this.registerForActivityResult(overlayContract, overlayCallback);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because it becomes the content view. The root must be a
        // ScrollView, or the cast below fails.
        View root = getLayoutInflater().inflate(R.layout.activity_launcher, null, false);
        // id follows each lookup in turn, so the exception at the end names the first missing
        // view. If the mode group is missing, for instance, the lookups stop there and the message
        // names launcher_mode_group.
        int id = R.id.launcher_request_button;
        MaterialButton requestButton = (MaterialButton) ViewFinder.findChild(root, R.id.launcher_request_button);
        if (requestButton != null) {
            id = R.id.launcher_role_icon;
            ImageView roleIcon = (ImageView) ViewFinder.findChild(root, R.id.launcher_role_icon);
            if (roleIcon != null) {
                id = R.id.launcher_revoke_button;
                MaterialButton revokeButton = (MaterialButton) ViewFinder.findChild(root, R.id.launcher_revoke_button);
                if (revokeButton != null) {
                    id = R.id.launcher_reset_button;
                    MaterialButton resetButton = (MaterialButton) ViewFinder.findChild(root, R.id.launcher_reset_button);
                    if (resetButton != null) {
                        id = R.id.launcher_boot_switch;
                        SwitchMaterial bootSwitch = (SwitchMaterial) ViewFinder.findChild(root, R.id.launcher_boot_switch);
                        if (bootSwitch != null) {
                            id = R.id.launcher_mode_group;
                            MaterialButtonToggleGroup modeGroup = (MaterialButtonToggleGroup) ViewFinder.findChild(root, R.id.launcher_mode_group);
                            if (modeGroup != null) {
                                id = R.id.header;
                                View header = ViewFinder.findChild(root, R.id.header);
                                if (header != null) {
                                    // The header is an included layout. It is wrapped by its own
                                    // binding type, whose versionText is filled further down.
                                    HeaderBinding headerBinding = HeaderBinding.bind(header);
                                    id = R.id.launcher_version;
                                    TextView versionLabel = (TextView) ViewFinder.findChild(root, R.id.launcher_version);
                                    if (versionLabel != null) {
                                        id = R.id.launcher_file_button;
                                        MaterialButton fileButton = (MaterialButton) ViewFinder.findChild(root, R.id.launcher_file_button);
                                        if (fileButton != null) {
                                            id = R.id.launcher_settings_button;
                                            MaterialButton settingsButton = (MaterialButton) ViewFinder.findChild(root, R.id.launcher_settings_button);
                                            if (settingsButton != null) {
                                                id = R.id.launcher_apply_button;
                                                MaterialButton applyButton = (MaterialButton) ViewFinder.findChild(root, R.id.launcher_apply_button);
                                                if (applyButton != null) {
                                                    id = R.id.launcher_status_text;
                                                    TextView statusLabel = (TextView) ViewFinder.findChild(root, R.id.launcher_status_text);
                                                    if (statusLabel != null) {
                                                        id = R.id.launcher_reset_card;
                                                        MaterialButton resetCard = (MaterialButton) ViewFinder.findChild(root, R.id.launcher_reset_card);
                                                        if (resetCard != null) {
                                                            id = R.id.launcher_role_banner;
                                                            LinearLayout roleBanner = (LinearLayout) ViewFinder.findChild(root, R.id.launcher_role_banner);
                                                            if (roleBanner != null) {
                                                                id = R.id.launcher_role_banner_text;
                                                                TextView roleBannerText = (TextView) ViewFinder.findChild(root, R.id.launcher_role_banner_text);
                                                                if (roleBannerText != null) {
                                                                    ScrollView rootView = (ScrollView) root;
                                                                    LauncherBinding binding = new LauncherBinding();
                                                                    binding.requestButton = requestButton;
                                                                    binding.roleIcon = roleIcon;
                                                                    binding.revokeButton = revokeButton;
                                                                    binding.resetButton = resetButton;
                                                                    binding.bootSwitch = bootSwitch;
                                                                    binding.modeGroup = modeGroup;
                                                                    binding.header = headerBinding;
                                                                    binding.versionLabel = versionLabel;
                                                                    binding.fileButton = fileButton;
                                                                    binding.settingsButton = settingsButton;
                                                                    binding.applyButton = applyButton;
                                                                    binding.statusLabel = statusLabel;
                                                                    binding.resetCard = resetCard;
                                                                    binding.roleBanner = roleBanner;
                                                                    binding.roleBannerText = roleBannerText;
                                                                    // Orders the fifteen field stores before the binding
                                                                    // is published to this.binding.
                                                                    VarHandle.storeStoreFence();
                                                                    this.binding = binding;
                                                                    setContentView(rootView);
                                                                    LauncherBinding current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }

                                                                    // The revoke and reset buttons each get their own
                                                                    // instance of one listener type with the same byte
                                                                    // tag, so both share one click behavior.
                                                                    Iterator<MaterialButton> iterator = CollectionsKt.listOf(new MaterialButton[] {current.revokeButton, current.resetButton}).iterator();

                                                                    while (iterator.hasNext()) {
                                                                        View actionButton = iterator.next();
                                                                        ActionClickListener roleListener = new ActionClickListener((byte) 1);
                                                                        roleListener.activity = this;
                                                                        VarHandle.storeStoreFence();
                                                                        actionButton.setOnClickListener(roleListener);
                                                                    }

                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }

                                                                    // The version label is watched for layout changes.
                                                                    // The listener gets only this activity.
                                                                    LayoutChangeListener layoutListener = new LayoutChangeListener();
                                                                    layoutListener.activity = this;
                                                                    VarHandle.storeStoreFence();
                                                                    current.versionLabel.addOnLayoutChangeListener(layoutListener);
                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }

                                                                    // The reset card's listener uses its own byte tag,
                                                                    // so it is not the one used by the revoke and reset
                                                                    // buttons.
                                                                    ActionClickListener resetCardListener = new ActionClickListener((byte) 2);
                                                                    resetCardListener.activity = this;
                                                                    VarHandle.storeStoreFence();
                                                                    current.resetCard.setOnClickListener(resetCardListener);
                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }

                                                                    // Restores the saved check_assistant_on_boot flag,
                                                                    // which is false when the key is absent. This
                                                                    // happens before the listener is attached below, so
                                                                    // restoring the state is not reported to that
                                                                    // listener.
                                                                    current.bootSwitch.setChecked(AppSettings.prefs(this).getBoolean("check_assistant_on_boot", false));
                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }

                                                                    BootCheckListener bootListener = new BootCheckListener();
                                                                    bootListener.activity = this;
                                                                    VarHandle.storeStoreFence();
                                                                    current.bootSwitch.setOnCheckedChangeListener(bootListener);
                                                                    // Read once and shared by the mode lookup below and
                                                                    // by the mode listener.
                                                                    SharedPreferences prefs = AppSettings.prefs(this);
                                                                    // Keys are generated view ids. A LinkedHashMap keeps
                                                                    // insertion order, so the lookup below visits modes
                                                                    // in the order ModeOption.entries yields them.
                                                                    LinkedHashMap<Integer, ModeOption> modeByButtonId = new LinkedHashMap<>();
                                                                    ModeIterator modes = new ModeIterator(ModeOption.entries);

                                                                    // One toggle button per mode, remembered by its generated view id.
                                                                    while (modes.hasNext()) {
                                                                        ModeOption mode = modes.next();
                                                                        LayoutInflater inflater = this.getLayoutInflater();
                                                                        current = this.binding;
                                                                        if (current == null) {
                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                            throw null;
                                                                        }

                                                                        // Inflated with the group as parent for layout
                                                                        // params but not attached. addView below attaches it
                                                                        // after its id and label are set.
                                                                        View buttonView = inflater.inflate(R.layout.view_mode_button, current.modeGroup, false);
                                                                        // A null inflate result becomes a
                                                                        // NullPointerException with the message rootView.
                                                                        if (buttonView == null) {
                                                                            throw new NullPointerException("rootView");
                                                                        }

                                                                        MaterialButton button = (MaterialButton) buttonView;
                                                                        // generateViewId gives a fresh id that does not
                                                                        // clash with resource ids. The map and
                                                                        // modeGroup.check rely on it to tell the buttons
                                                                        // apart.
                                                                        button.setId(View.generateViewId());
                                                                        button.setText(mode.label);
                                                                        current = this.binding;
                                                                        if (current == null) {
                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                            throw null;
                                                                        }

                                                                        current.modeGroup.addView(button);
                                                                        // Records which mode each button stands for, so a
                                                                        // checked id can be mapped back to its mode.
                                                                        modeByButtonId.put(button.getId(), mode);
                                                                    }

                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }


                                                                    // Looks for the first button whose mode equals the
                                                                    // saved one, and selectedMode is read again on each
                                                                    // pass. With modes A, B and C and B saved, A is
                                                                    // skipped, B's button is checked, the rest of the
                                                                    // setup runs and onCreate returns. If no mode
                                                                    // matches, or there are no modes at all, the loop
                                                                    // ends, the setup below is skipped and the exception
                                                                    // after the loop is thrown.
                                                                    for (Map.Entry<Integer, ModeOption> entry : modeByButtonId.entrySet()) {
                                                                        if (entry.getValue() == ModeSettings.selectedMode(prefs)) {
                                                                            // The group is checked before the mode listener is
                                                                            // added, so this programmatic check is not reported
                                                                            // to that listener.
                                                                            current.modeGroup.check(entry.getKey());
                                                                            current = this.binding;
                                                                            if (current == null) {
                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                throw null;
                                                                            }

                                                                            // The listener holds the same button-to-mode map and
                                                                            // preferences used here.
                                                                            ModeSelectListener modeListener = new ModeSelectListener();
                                                                            modeListener.buttonModes = modeByButtonId;
                                                                            modeListener.prefs = prefs;
                                                                            VarHandle.storeStoreFence();
                                                                            current.modeGroup.addOnButtonCheckedListener(modeListener);
                                                                            current = this.binding;
                                                                            if (current == null) {
                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                throw null;
                                                                            }

                                                                            // The settings, apply, file and request buttons each
                                                                            // get their own listener instance with a distinct
                                                                            // byte tag and this activity. They are attached only
                                                                            // on this matching-mode path.
                                                                            ActionClickListener settingsListener = new ActionClickListener((byte) 3);
                                                                            settingsListener.activity = this;
                                                                            VarHandle.storeStoreFence();
                                                                            current.settingsButton.setOnClickListener(settingsListener);
                                                                            current = this.binding;
                                                                            if (current == null) {
                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                throw null;
                                                                            }

                                                                            ActionClickListener applyListener = new ActionClickListener((byte) 4);
                                                                            applyListener.activity = this;
                                                                            VarHandle.storeStoreFence();
                                                                            current.applyButton.setOnClickListener(applyListener);
                                                                            current = this.binding;
                                                                            if (current == null) {
                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                throw null;
                                                                            }

                                                                            ActionClickListener fileListener = new ActionClickListener((byte) 5);
                                                                            fileListener.activity = this;
                                                                            VarHandle.storeStoreFence();
                                                                            current.fileButton.setOnClickListener(fileListener);
                                                                            current = this.binding;
                                                                            if (current == null) {
                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                throw null;
                                                                            }

                                                                            // Same version formatting as the About screen, using
                                                                            // the header's own context.
                                                                            HeaderBinding versionHeader = current.header;
                                                                            versionHeader.versionText
                                                                                    .setText(versionHeader.root
                                                                                    .getContext()
                                                                                    .getString(R.string.about_version_format, "v26.11.0"));
                                                                            current = this.binding;
                                                                            if (current == null) {
                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                throw null;
                                                                            }

                                                                            ActionClickListener requestListener = new ActionClickListener((byte) 0);
                                                                            requestListener.activity = this;
                                                                            VarHandle.storeStoreFence();
                                                                            current.requestButton.setOnClickListener(requestListener);
                                                                            // The version label opens the About screen and the
                                                                            // status text the Log screen.
                                                                            ActionClickListener aboutListener = new ActionClickListener((byte) 6);
                                                                            aboutListener.activity = this;
                                                                            VarHandle.storeStoreFence();
                                                                            current.versionLabel.setOnClickListener(aboutListener);
                                                                            ActionClickListener logListener = new ActionClickListener((byte) 7);
                                                                            logListener.activity = this;
                                                                            VarHandle.storeStoreFence();
                                                                            current.statusLabel.setOnClickListener(logListener);
                                                                            // Returning here is the only way out of onCreate
                                                                            // without an exception.
                                                                            return;
                                                                        }
                                                                    }

                                                                    // Thrown when no generated button's mode equals the
                                                                    // saved mode, including when ModeOption.entries is
                                                                    // empty.
                                                                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only from a failed lookup. getResourceName turns id into the name of the missing
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // Both refreshes run on every resume, so changes made while another screen was in front
        // show on return. The two methods touch separate views, so their order does not change the
        // result.
        this.updateRoleStatus();
        this.refreshPreferenceSummary();
    }
    
    /**
     * Clears the pending uri once it is not valid, then updates the status text and the apply button.
     */
    public final void refreshPreferenceSummary() {
        // A null uri skips the validity check and clearing altogether. isValid is consulted only
        // when a uri is present.
        Uri pendingUri = AppSettings.pendingUri(this);
        // A pending uri that is valid is left in place, to be applied.
        if (pendingUri != null && !AppSettings.isValid(pendingUri)) {
            AppSettings.setPendingUri(this, null);
        }

        LauncherBinding current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        // Computed after any clearing, so the text reflects the pending uri as it stands now.
        current.statusLabel.setText(AppSettings.statusText(this));
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        // Must be read after the clearing above, so apply shows only while a valid pending uri
        // remains.
        current.applyButton.setVisibility(AppSettings.pendingUri(this) != null ? View.VISIBLE : View.GONE);
    }
    
    // Shows the hint and buttons that fit whether the assistant role is held and can be requested.
    public final void updateRoleStatus() {
        // Asks RoleManager whether this app holds the assistant role. Every visibility below
        // derives from held and status.
        boolean held = getSystemService(RoleManager.class).isRoleHeld(RoleManager.ROLE_ASSISTANT);
        RoleStatus status;
        if (!held) {
            // Without the role, status is UNKNOWN and RoleChecks is not consulted.
            status = RoleStatus.UNKNOWN;
        } else {
            // With the role held, this app's notification with id 1 is cancelled before the
            // requestability check.
            getSystemService(NotificationManager.class).cancel(1);
            status = RoleChecks.requestability(this);
        }

        // The message is chosen by case: not held gives role_not_held, held with REQUESTABLE gives
        // role_tap_to_assign, held with UNREQUESTABLE gives role_settings_required, and any other
        // status gives null, which hides the banner.
        Integer message;
        if (!held) {
            message = R.string.role_not_held;
        } else if (status == RoleStatus.REQUESTABLE) {
            message = R.string.role_tap_to_assign;
        } else if (status == RoleStatus.UNREQUESTABLE) {
            message = R.string.role_settings_required;
        } else {
            message = null;
        }

        LauncherBinding current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        // The banner shows exactly when there is a message, and is GONE otherwise.
        current.roleBanner.setVisibility(message != null ? View.VISIBLE : View.GONE);
        if (message != null) {
            current = this.binding;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }

            current.roleBannerText.setText(message);
        }

        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        // The reset card shows only for REQUESTABLE. That status can occur only while the role is
        // held, because status is UNKNOWN otherwise.
        current.resetCard.setVisibility(status == RoleStatus.REQUESTABLE ? View.VISIBLE : View.GONE);
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        // INVISIBLE, not GONE, so the icon keeps its space when the role is not held.
        current.roleIcon.setVisibility(held ? View.VISIBLE : View.INVISIBLE);
        // roleReady is true when the role is held and the status is anything but UNREQUESTABLE.
        // Not held gives false, held with REQUESTABLE gives true, and held with UNREQUESTABLE
        // gives false.
        boolean roleReady = held && status != RoleStatus.UNREQUESTABLE;
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        // The revoke and reset buttons take opposite visibilities, so exactly one of them shows.
        // Not held shows revoke, while held with REQUESTABLE shows reset.
        current.revokeButton.setVisibility(roleReady ? View.GONE : View.VISIBLE);
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        current.resetButton.setVisibility(roleReady ? View.VISIBLE : View.GONE);
    }
}
