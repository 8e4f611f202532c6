/*
 * Reacts to locked boot completion and to replacement of its own package by working out whether
 * the app still acts as the device assistant, then posting or cancelling a reminder. onReceive
 * calls goAsync, fixes an 8-second uptime deadline and calls scheduleCheck, which takes the state
 * from RoleManager, the active voice interaction service and AppPrefs.isServiceReady. While the
 * role is held but the service isn't ready, a DelayedCheckTask is posted on a main-looper Handler
 * once a second. When the state settles or the deadline passes, showReminder handles notification
 * id 1 and the PendingResult is finished.
 */
package de.renvotra.screenshotassistant.setup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.voice.VoiceInteractionService;

import de.dravanix.screenshotassistant.R;
import de.renvotra.screenshotassistant.voice.InteractionService;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppPrefs;
import unnamed.AssistantState;
import unnamed.BigTextStyleData;
import unnamed.DelayedCheckTask;
import unnamed.Logger;
import unnamed.NotificationParams;
import unnamed.NotificationStyleHelper;
import unnamed.StubHelper;

/**
 * Shows a reminder when the assistant is no longer active after boot or an app update.
 */
public final class BootReceiver extends BroadcastReceiver {

    /**
     * Shows or cancels the reminder notification depending on the assistant state and updates
     * the "was assistant" flag.
     */
    public static void showReminder(final Context context, final String action, final AssistantState state) {
        // The label is used only in the log line.
        final String label = AppPrefs.getLabel(context);
        Logger.log(context, action + ": assistant " + state + " (" + label + ")");

        // Checks for keeping the app from posting a notification
        final boolean switchOn = AppPrefs.isSwitchOn(context);
        // Example: with the switch on, NOT_SELECTED reminds once while was_assistant is still
        // true; the flag is then cleared at the end, so later NOT_SELECTED checks stay silent
        // until the assistant is selected again. NOT_STARTED always reminds while the switch is
        // on, and with the switch off nothing is posted or cancelled.
        if (!switchOn || (state == AssistantState.NOT_SELECTED
                && !AppPrefs.getPrefs(context).getBoolean("was_assistant", false))) {
            // An OK state writes no log entry here, so a healthy check stays quiet.
            if (state != AssistantState.OK) {
                Logger.log(context, action + ": no reminder (switch on: " + switchOn + ", was assistant: "
                        + AppPrefs.getPrefs(context).getBoolean("was_assistant", false) + ")");
            }
        }

        // Post or cancel the reminder
        else {
            final NotificationManager nm = context.getSystemService(NotificationManager.class);

            // Cancel a reminder that may still be shown
            if (state == AssistantState.OK) {
                // Uses the same id as notify below, so an OK check removes an earlier reminder.
                nm.cancel(1);
            }

            // Insert a normal info message
            else {
                // NOT_STARTED means the role is held but the service isn't ready; every other
                // non-OK state uses the "off" texts.
                final boolean notStarted = state == AssistantState.NOT_STARTED;
                final String title = context.getString(notStarted ? R.string.boot_title_stopped : R.string.boot_title_off);
                final String message = context.getString(notStarted ? R.string.boot_msg_stopped : R.string.boot_msg_off);

                // Checked before the channel is made, so nothing is set up when the reminder would
                // be suppressed anyway.
                if (!nm.areNotificationsEnabled()) {
                    Logger.log(context, "Reminder not shown: notifications are off for the app");
                } else {
                    // "Create" the channel to tie the notification to the channel
                    final String channelId = "assistant_check";
                    final String channelName = context.getString(R.string.boot_channel_name);
                    // The platform lets a channel with an existing id be created again, so this
                    // runs on every reminder.
                    nm.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));

                    // Redirect the user to the voice input settings if they click on the notification
                    final PendingIntent openSpeechSettings = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // Collect the notification content, texts are cut to 5120 characters
                    final NotificationParams params = new NotificationParams();
                    final ArrayList<Object> actions = new ArrayList<>();
                    params.persons = new ArrayList<>();
                    final ArrayList<Object> invisibleActions = new ArrayList<>();
                    final Notification notification = new Notification();
                    // The time is passed to setWhen, and setShowWhen(true) below displays it.
                    notification.when = System.currentTimeMillis();
                    notification.audioStreamType = Notification.STREAM_DEFAULT;
                    final ArrayList<String> people = new ArrayList<>();
                    params.allowSystemGeneratedContextualActions = true;
                    notification.icon = R.drawable.ic_assistant_fallback;
                    // Texts longer than 5120 characters keep only their first 5120; shorter ones
                    // pass unchanged.
                    params.contentTitle = title.length() > 5120 ? title.subSequence(0, 5120) : title;
                    params.contentText = message.length() > 5120 ? message.subSequence(0, 5120) : message;
                    final BigTextStyleData bigTextStyle = new BigTextStyleData((byte) 14);
                    bigTextStyle.text = message.length() > 5120 ? message.subSequence(0, 5120) : message;
                    params.setStyle(bigTextStyle);
                    params.contentIntent = openSpeechSettings;
                    // Read back through setAutoCancel, so tapping the reminder also dismisses it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;

                    // Build the platform notification from the collected content
                    final Bundle bundle = new Bundle();
                    // Binding the builder to channelId puts the reminder in the channel created
                    // above.
                    final Notification.Builder builder = new Notification.Builder(context, channelId);
                    // Apart from the time, the small icon and the auto-cancel flag, these values
                    // come from a freshly created Notification and so are its defaults.
                    builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                            .setContent(notification.contentView).setTicker(notification.tickerText, null)
                            .setVibrate(notification.vibrate)
                            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                            .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                            .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                            .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                            .setDefaults(notification.defaults)
                            .setContentTitle(params.contentTitle)
                            .setContentText(params.contentText)
                            .setContentInfo(null).setContentIntent(params.contentIntent)
                            .setDeleteIntent(notification.deleteIntent)
                            .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                            .setNumber(0)
                            .setProgress(0, 0, false);
                    builder.setLargeIcon((Icon) null);
                    builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
                    final Iterator<Object> actionIterator = actions.iterator();
                    if (actionIterator.hasNext()) {
                        actionIterator.next();
                        StubHelper.fail();
                        return;
                    }
                    // Any extras are merged into the local bundle, while the builder itself
                    // receives params.extras at setExtras below.
                    final Bundle extras = params.extras;
                    if (extras != null) {
                        bundle.putAll(extras);
                    }
                    builder.setShowWhen(true);
                    builder.setLocalOnly(false);
                    builder.setGroup(null);
                    builder.setSortKey(null);
                    builder.setGroupSummary(false);
                    builder.setCategory(null);
                    builder.setColor(Notification.COLOR_DEFAULT);
                    builder.setVisibility(Notification.VISIBILITY_PRIVATE);
                    builder.setPublicVersion(null);
                    // This sound is replaced by the later setSound(null) call.
                    builder.setSound(notification.sound, notification.audioAttributes);
                    if (!people.isEmpty()) {
                        for (int i = 0; i < people.size(); i++) {
                            builder.addPerson(people.get(i));
                        }
                    }
                    if (invisibleActions.size() > 0) {
                        Bundle paramsExtras = params.extras;
                        if (paramsExtras == null) {
                            paramsExtras = new Bundle();
                            params.extras = paramsExtras;
                        }
                        Bundle carExtensions = paramsExtras.getBundle("android.car.EXTENSIONS");
                        if (carExtensions == null) {
                            carExtensions = new Bundle();
                        }
                        final Bundle carExtensionsCopy = new Bundle(carExtensions);
                        final Bundle invisibleActionsBundle = new Bundle();
                        if (invisibleActions.size() > 0) {
                            if (invisibleActions.get(0) == null) {
                                throw null;
                            }
                            StubHelper.fail();
                            return;
                        }
                        carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
                        carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
                        Bundle carParamsExtras = params.extras;
                        if (carParamsExtras == null) {
                            carParamsExtras = new Bundle();
                            params.extras = carParamsExtras;
                        }
                        carParamsExtras.putBundle("android.car.EXTENSIONS", carExtensions);
                        bundle.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
                    }
                    builder.setExtras(params.extras);
                    builder.setRemoteInputHistory((CharSequence[]) null);
                    builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
                    builder.setSettingsText(null);
                    builder.setShortcutId(null);
                    builder.setTimeoutAfter(0L);
                    builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
                    // Because the last call wins, this clears the sound, defaults, lights and
                    // vibration set earlier, leaving alerting to the channel's IMPORTANCE_DEFAULT
                    // settings.
                    builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                    final Iterator<?> personIterator = params.persons.iterator();
                    if (personIterator.hasNext()) {
                        personIterator.next();
                        StubHelper.fail();
                        return;
                    }
                    // Carries the true set while the content was collected.
                    builder.setAllowSystemGeneratedContextualActions(params.allowSystemGeneratedContextualActions);
                    builder.setBubbleMetadata(null);
                    // Adjustments for release 36 and later go through NotificationStyleHelper; on
                    // older releases the builder is left as it is.
                    if (Build.VERSION.SDK_INT >= 36) {
                        NotificationStyleHelper.applyApi36(builder);
                    }
                    final BigTextStyleData style = params.style;
                    if (style != null) {
                        // Attaching BigTextStyle to the builder shows the whole message when the
                        // reminder is expanded.
                        new Notification.BigTextStyle(builder).setBigContentTitle(null).bigText(style.text);
                    }
                    final Notification built = builder.build();
                    if (style != null) {
                        final BaseBundle builtExtras = built.extras;
                        if (builtExtras != null) {
                            // The template name is written into the built extras only when a style
                            // was set.
                            builtExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                                    "androidx.core.app.NotificationCompat$BigTextStyle");
                        }
                    }
                    // Reposting under id 1 replaces a reminder that is already shown instead of
                    // stacking a second one.
                    nm.notify(1, built);
                    Logger.log(context, "Reminder shown: assistant " + state);
                }
            }
        }
        // Don't nag again after the assistant has been removed - next check sees NOT_SELECTED
        AppPrefs.setWasAssistant(context, state != AssistantState.NOT_SELECTED);
    }

    /**
     * Checks the assistant state. While the assistant is selected but its service is not
     * running yet and the deadline has not passed, the check is repeated every second;
     * otherwise the reminder is handled and the broadcast is finished.
     */
    public static final void scheduleCheck(final Context context,
                                           final long uptimeDeadline,
                                           final Handler handler,
                                           final BootReceiver receiver,
                                           final String action,
                                           final PendingResult pendingResult) {
        // A RuntimeException from the check or the reminder is logged and swallowed, so the
        // broadcast is still finished below.
        try {
            final AssistantState state;
            // Without the assistant role the state is NOT_SELECTED, whatever the service is doing.
            if (!context.getSystemService(RoleManager.class).isRoleHeld(RoleManager.ROLE_ASSISTANT)) {
                state = AssistantState.NOT_SELECTED;
            } else if (VoiceInteractionService.isActiveService(context, new ComponentName(context, InteractionService.class))
                    && AppPrefs.isServiceReady(context)) {
                // OK needs the service to be the active one and the ready flag to be set.
                state = AssistantState.OK;
            } else {
                state = AssistantState.NOT_STARTED;
            }
            // Example: a broadcast at uptime 20,000 ms sets the deadline to 28,000; checks run
            // about every second while NOT_STARTED, and the first check at or after 28,000 falls
            // through and reminds with NOT_STARTED.
            if (state == AssistantState.NOT_STARTED && SystemClock.uptimeMillis() < uptimeDeadline) {
                // The task gets every argument of this call, so the next check runs with the same
                // deadline, handler and pending broadcast.
                final DelayedCheckTask task = new DelayedCheckTask();
                task.context = context;
                task.uptimeDeadline = uptimeDeadline;
                task.handler = handler;
                task.receiver = receiver;
                task.action = action;
                task.pendingResult = pendingResult;
                // Posting on the handler returns at once, so onReceive never blocks while waiting.
                handler.postDelayed(task, 1000L);
                // The broadcast stays pending for the next check
                return;
            }
            // Reached for OK and NOT_SELECTED, or for NOT_STARTED once the deadline has passed.
            showReminder(context, action, state);
        } catch (final RuntimeException e) {
            Logger.log(context, action + " check failed: " + e);
        }
        // Release the broadcast once the state has been handled
        pendingResult.finish();
    }

    /**
     * Broadcasts without an action, or with any other action, return at once without calling
     * goAsync.
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            // The application context is kept because the work outlives this call and runs in
            // later handler callbacks.
            final Context appContext = context.getApplicationContext();

            // Handle boot (also in direct boot mode) and app updates
            if (action.equals(Intent.ACTION_LOCKED_BOOT_COMPLETED)
                    || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // The label is logged only.
                final String label = AppPrefs.getLabel(appContext);
                Logger.log(appContext, action + " received: " + label);

                // Keep rechecking for up to 8 seconds from now
                final long uptimeDeadline = SystemClock.uptimeMillis() + 8000L;
                // goAsync keeps the broadcast open after onReceive returns; scheduleCheck finishes
                // it once a state has been handled, and the main-looper handler runs the rechecks
                // on the main thread.
                scheduleCheck(appContext, uptimeDeadline, new Handler(Looper.getMainLooper()), this, action, goAsync());
            }
        }
    }
}
