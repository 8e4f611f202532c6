/*
 * Robolectric tests that drive LauncherActivity through its view binding. Each test builds a fresh
 * activity and changes state through Robolectric shadows, such as held or available roles, a
 * resolvable role-request screen, posted notifications or stored preferences. It then reads back
 * visibility, text and the intents the activity started. An intent started for a result is handed
 * back with receiveResult, which checks that the result callback refreshes the role banner or the
 * status label. Preferences belong to the application, so a second start() within one test reads
 * what the first activity stored.
 */
package de.dravanix.screenshotassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowRoleManager;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * FOLDER is a tree URI of the external-storage documents provider, and the tests expect its
     * document id to appear as "primary:Pictures" (%3A is the URL encoding of ':'). DOCUMENT
     * points at a single document rather than a tree, and it is the pending value the launcher
     * drops.
     */
    static final Uri FOLDER = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures");
    static final Uri DOCUMENT = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Ashot.png");

    private final Application app = RuntimeEnvironment.getApplication();
    private final RoleManager roleManager = app.getSystemService(RoleManager.class);
    /**
     * The shadow decides which roles RoleManager reports as held or available. Adding or removing
     * a role triggers nothing, so tests call updateRoleStatus afterwards.
     */
    private final ShadowRoleManager roles = shadowOf(roleManager);

    private static LauncherActivity start() {
        // setup() drives the activity through create, start, resume and visible, so the first role
        // and status refresh has already happened when this returns.
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /**
     * The returned Intent is the one object given to startActivityForResult, and passing that same
     * object to receiveResult lets Robolectric route the result to the pending request.
     */
    private static Intent clickForResult(LauncherActivity activity, View control) {
        control.performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void startsWithRoleNotHeldAndOneButtonPerMode() {
        LauncherActivity activity = start();
        assertEquals(activity.getString(R.string.role_not_held), text(activity.binding.roleBannerText));
        assertEquals(View.VISIBLE, activity.binding.roleBanner.getVisibility());
        assertEquals(2, activity.binding.modeGroup.getChildCount());
        MaterialButton share = (MaterialButton) activity.binding.modeGroup.getChildAt(0);
        assertEquals("Share", share.getText().toString());
        assertEquals("Save", text(activity.binding.modeGroup.getChildAt(1)));
        // With no mode stored, Share, the first of the two buttons, starts checked.
        assertEquals(share.getId(), activity.binding.modeGroup.getCheckedButtonId());
    }

    @Test
    public void roleStatusShowsEachState() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A notification with id 1 is posted before the activity starts. It survives while the
        // role is not held and is cancelled once the held state is seen.
        notifications.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
        notifications.notify(1, new Notification.Builder(app, "c").setSmallIcon(R.drawable.ic_assistant_fallback).build());
        LauncherActivity activity = start();
        assertEquals(View.INVISIBLE, activity.binding.roleIcon.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.revokeButton.getVisibility());
        assertEquals(View.GONE, activity.binding.resetButton.getVisibility());
        assertEquals(View.GONE, activity.binding.resetCard.getVisibility());
        assertNotNull(shadowOf(notifications).getNotification(1));

        // The role is held and available, and a request screen resolves for the request-role
        // intent. This is the state that shows role_tap_to_assign, the role icon, the reset card
        // and the reset button.
        roles.addHeldRole(RoleManager.ROLE_ASSISTANT);
        roles.addAvailableRole(RoleManager.ROLE_ASSISTANT);
        // The package and class names only need to be values the removal below can match by
        // package.
        ResolveInfo requestActivity = new ResolveInfo();
        requestActivity.activityInfo = new ActivityInfo();
        requestActivity.activityInfo.packageName = "com.android.permissioncontroller";
        requestActivity.activityInfo.name = "RequestRoleActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                roleManager.createRequestRoleIntent(RoleManager.ROLE_ASSISTANT), requestActivity);
        activity.updateRoleStatus();
        assertEquals(activity.getString(R.string.role_tap_to_assign), text(activity.binding.roleBannerText));
        assertEquals(View.VISIBLE, activity.binding.roleIcon.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.resetCard.getVisibility());
        assertEquals(View.GONE, activity.binding.revokeButton.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.resetButton.getVisibility());
        // Seeing the role held cancels the earlier notification with id 1.
        assertNull(shadowOf(notifications).getNotification(1));

        // With the role still held but no activity answering the request intent, the banner
        // switches to role_settings_required and the revoke button replaces the reset controls.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                roleManager.createRequestRoleIntent(RoleManager.ROLE_ASSISTANT), "com.android.permissioncontroller");
        activity.updateRoleStatus();
        assertEquals(activity.getString(R.string.role_settings_required), text(activity.binding.roleBannerText));
        assertEquals(View.GONE, activity.binding.resetCard.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.revokeButton.getVisibility());
        assertEquals(View.GONE, activity.binding.resetButton.getVisibility());
    }

    @Test
    public void requestButtonAsksForTheAssistantRoleAndItsResultRefreshes() {
        LauncherActivity activity = start();
        Intent request = clickForResult(activity, activity.binding.requestButton);
        Intent expected = roleManager.createRequestRoleIntent(RoleManager.ROLE_ASSISTANT);
        // Intent does not override equals, so the test compares the action and the role-name extra
        // instead of the intents.
        assertEquals(expected.getAction(), request.getAction());
        assertEquals(RoleManager.ROLE_ASSISTANT, request.getStringExtra(Intent.EXTRA_ROLE_NAME));

        roles.addHeldRole(RoleManager.ROLE_ASSISTANT);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // No request screen is registered in this test, so the held role refreshes into
        // role_settings_required rather than role_tap_to_assign.
        assertEquals(activity.getString(R.string.role_settings_required), text(activity.binding.roleBannerText));
    }

    @Test
    public void revokeResetAndResetCardOpenTheAssistantSettingsAndTheirResultRefreshes() {
        LauncherActivity activity = start();
        // performClick fires the listener even on a GONE view, so resetButton and resetCard are
        // clicked while they are hidden in the not-held state.
        for (View control : new View[] {activity.binding.revokeButton, activity.binding.resetButton, activity.binding.resetCard}) {
            Intent settings = clickForResult(activity, control);
            assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, settings.getAction());
            roles.addHeldRole(RoleManager.ROLE_ASSISTANT);
            // The result is RESULT_CANCELED yet the role icon still appears, which shows the
            // refresh does not depend on the result code.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertEquals(View.VISIBLE, activity.binding.roleIcon.getVisibility());
            // The role is dropped and the status refreshed so each loop pass starts from the
            // not-held state.
            roles.removeHeldRole(RoleManager.ROLE_ASSISTANT);
            activity.updateRoleStatus();
        }
    }

    @Test
    public void bootSwitchStoresTheKeyAndAsksForNotifications() {
        LauncherActivity activity = start();
        activity.binding.bootSwitch.performClick();
        // The read default is false, so this passes only if true was written. At the second check
        // the default is true, so only an explicitly stored false passes.
        assertTrue(AppSettings.prefs(app).getBoolean("check_assistant_on_boot", false));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Switching the check on also asks for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        activity.binding.bootSwitch.performClick();
        assertFalse(AppSettings.prefs(app).getBoolean("check_assistant_on_boot", true));
        // A new activity reads the stored false and shows the switch unchecked.
        assertFalse(start().binding.bootSwitch.isChecked());
    }

    @Test
    public void versionLabelShowsTheInstalledVersion() {
        assertEquals("de.dravanix.screenshotassistant 26.11.0 (261100)", text(start().binding.versionLabel));
    }

    @Test
    public void versionLabelOpensAboutAndStatusTextOpensTheLog() {
        LauncherActivity activity = start();
        activity.binding.versionLabel.performClick();
        // These are plain startActivity calls, not calls for a result.
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.binding.statusLabel.performClick();
        assertEquals(LogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void validPendingUriStaysOnResumeToBeAppliedAndOneThatIsNotIsDropped() {
        // A single-document URI left pending is cleared during start, leaving the apply button
        // hidden and the default status.
        AppSettings.setPendingUri(app, DOCUMENT);
        LauncherActivity activity = start();
        assertNull(AppSettings.pendingUri(app));
        assertEquals(View.GONE, activity.binding.applyButton.getVisibility());
        assertEquals(app.getString(R.string.status_default), text(activity.binding.statusLabel));

        AppSettings.setPendingUri(app, FOLDER);
        activity = start();
        // A tree URI stays pending, shows the apply button and puts its document id into
        // status_pending.
        assertEquals(FOLDER, AppSettings.pendingUri(app));
        assertEquals(View.VISIBLE, activity.binding.applyButton.getVisibility());
        assertEquals(app.getString(R.string.status_pending, "primary:Pictures"), text(activity.binding.statusLabel));
    }

    @Test
    public void settingsFileAndApplyButtonsStartTheirPagesAndShowTheResult() {
        LauncherActivity activity = start();
        Intent settings = clickForResult(activity, activity.binding.settingsButton);
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, settings.getAction());
        // A cancelled settings result leaves the default status text.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.status_default), text(activity.binding.statusLabel));

        Intent picker = clickForResult(activity, activity.binding.fileButton);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FOLDER));
        assertEquals(app.getString(R.string.status_pending, "primary:Pictures"), text(activity.binding.statusLabel));
        assertEquals(View.VISIBLE, activity.binding.applyButton.getVisibility());
        // Picking a folder only makes it pending, and save_uri stays empty until the apply button
        // is clicked.
        assertNull(AppSettings.prefs(app).getString("save_uri", null));

        activity.binding.applyButton.performClick();
        assertEquals(app.getString(R.string.status_folder, "primary:Pictures"), text(activity.binding.statusLabel));
        assertEquals(View.GONE, activity.binding.applyButton.getVisibility());
        // Applying stores the URI string under save_uri, shows status_folder and hides the apply
        // button again.
        assertEquals(FOLDER.toString(), AppSettings.prefs(app).getString("save_uri", null));
    }
}
