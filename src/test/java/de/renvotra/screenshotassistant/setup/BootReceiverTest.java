/*
 * Robolectric tests of the boot reminder. Each test starts with the boot check switched on and
 * "was_assistant" true, sends a locked-boot broadcast and drains the main looper. It then inspects
 * notification id 1, the stored flags and the Logger file. Role state comes from the RoleManager
 * shadow. Service readiness is set by calling onReady on a set-up InteractionService, and delayed
 * rechecks run by advancing the main looper's clock.
 */
package de.renvotra.screenshotassistant.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVoiceInteractionService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import de.dravanix.screenshotassistant.R;
import de.renvotra.screenshotassistant.voice.InteractionService;
import unnamed.AppPrefs;
import unnamed.Logger;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void switchOnAfterBeingTheAssistant() {
        // apply() updates the in-memory preferences at once, so the receiver sees both values even
        // before the write reaches disk.
        AppPrefs.getPrefs(app).edit().putBoolean("check_assistant_on_boot", true).putBoolean("was_assistant", true).apply();
    }

    private void boot() {
        // sendBroadcast only queues delivery, and idling the main looper runs the receiver and any
        // work it posts without delay.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void holdRole() {
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_ASSISTANT);
    }

    private String log() throws IOException {
        File file = Logger.file(app);
        // Returns an empty string when no log file exists, so a log that was never written
        // compares equal to another empty read.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    @Test
    public void roleLostRemindsOnceAndOpensTheVoiceInputSettings() throws IOException {
        boot();
        // With the role not held, the reminder carries the "off" title and text.
        Notification reminder = notifications.getNotification(1);
        assertEquals(app.getString(R.string.boot_title_off), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.boot_msg_off), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, shadowOf(reminder.contentIntent).getSavedIntent().getAction());
        // The flag is cleared after this reminder.
        assertFalse(AppPrefs.getPrefs(app).getBoolean("was_assistant", true));
        // Passing the log as the assertion message prints the whole log when the check fails.
        assertTrue(log(), log().contains("LOCKED_BOOT_COMPLETED: assistant NOT_SELECTED"));
    }

    @Test
    public void serviceNotReadyIsRecheckedUntilTheDeadlineThenReminds() {
        holdRole();
        boot();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertNull(notifications.getNotification(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Notification reminder = notifications.getNotification(1);
        assertEquals(app.getString(R.string.boot_title_stopped), reminder.extras.getString(Notification.EXTRA_TITLE));
        // In this case "was_assistant" stays true.
        assertTrue(AppPrefs.getPrefs(app).getBoolean("was_assistant", false));
    }

    @Test
    public void readyServiceFromOnReadyGivesOkAndCancelsTheReminder() throws IOException {
        holdRole();
        // The shadow now reports InteractionService as the active voice interaction service.
        ShadowVoiceInteractionService.setActiveService(new ComponentName(app, InteractionService.class));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.BOOT_COUNT, 7);
        InteractionService service = Robolectric.setupService(InteractionService.class);
        // onReady copies the boot count (7 here) into "ready_boot_count" and makes isServiceReady
        // true.
        service.onReady();
        assertEquals(7, AppPrefs.getPrefs(app).getInt("ready_boot_count", -1));
        assertTrue(AppPrefs.isServiceReady(app));
        service.onShutdown();
        // A shutdown while the role is still held keeps the service counted as ready.
        assertTrue(AppPrefs.isServiceReady(app));

        // A placeholder notification with id 1 lets the test see the boot check cancel it.
        app.getSystemService(NotificationManager.class).notify(1, new Notification());
        boot();
        assertNull(notifications.getNotification(1));
        assertTrue(log(), log().contains("LOCKED_BOOT_COMPLETED: assistant OK"));

        shadowOf(app.getSystemService(RoleManager.class)).removeHeldRole(RoleManager.ROLE_ASSISTANT);
        service.onShutdown();
        // Once the role is gone, onShutdown clears readiness.
        assertFalse(AppPrefs.isServiceReady(app));
    }

    @Test
    public void switchOffNotificationsOffOrAnotherActionPostNothing() throws IOException {
        // Each of three cases posts nothing: notifications disabled (logged), the switch off
        // (logged), and a plain BOOT_COMPLETED intent, which leaves the log unchanged.
        notifications.setNotificationsEnabled(false);
        boot();
        assertNull(notifications.getNotification(1));
        assertTrue(log(), log().contains("Reminder not shown: notifications are off for the app"));

        notifications.setNotificationsEnabled(true);
        // Both keys are written again so this boot differs from the first only in the switch.
        AppPrefs.getPrefs(app).edit().putBoolean("check_assistant_on_boot", false).putBoolean("was_assistant", true).apply();
        boot();
        assertNull(notifications.getNotification(1));
        assertTrue(log(), log().contains("no reminder (switch on: false"));

        AppPrefs.getPrefs(app).edit().putBoolean("check_assistant_on_boot", true).apply();
        String before = log();
        // onReceive is called directly, so no manifest filter is involved, and only the intent's
        // action differs from the other boots.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(1));
        assertEquals(before, log());
    }
}
