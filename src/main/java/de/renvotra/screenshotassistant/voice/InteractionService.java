/*
 * Logs the service lifecycle and keeps assistant state in preferences. onReady stores this boot's
 * count, marks the assistant active and cancels the notification with id 1. onShutdown sets the
 * active flag again from whether the assistant role is still held, so the stored flag follows the
 * latest platform callback.
 */
package de.renvotra.screenshotassistant.voice;

import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.service.voice.VoiceInteractionService;

import unnamed.AppPrefs;
import unnamed.Logger;

/**
 * Voice interaction service used while the app holds the assistant role.
 */
public final class InteractionService extends VoiceInteractionService {

	@Override
	public final void onCreate() {
		super.onCreate();
		Logger.info(this, "InteractionService created"); //$NON-NLS-1$
	}

	@Override
	public final void onDestroy() {
		Logger.info(this, "InteractionService destroyed"); //$NON-NLS-1$
		super.onDestroy();
	}

	@Override
	public final void onReady() {
		super.onReady();
		Logger.info(this, "InteractionService ready"); //$NON-NLS-1$

		// Remember the boot count of this boot
		SharedPreferences prefs = AppPrefs.getPrefs(this);
		ContentResolver resolver = getContentResolver();
		// -1 is stored when the global boot count setting is absent; apply writes asynchronously,
		// so the value may not be on disk at once.
		prefs.edit().putInt("ready_boot_count", Settings.Global.getInt(resolver, Settings.Global.BOOT_COUNT, -1)).apply();

		// Keep track of the status
		AppPrefs.setAssistantActive(this, true);

		// Cancel the notification
		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		notificationManager.cancel(1);
	}

	@Override
	public final void onShutdown() {
		Logger.info(this, "InteractionService shut down"); //$NON-NLS-1$

		// Record whether the assistant role is still held
		RoleManager roleManager = getSystemService(RoleManager.class);
		// Shutdown can happen while the role is still held, so the flag comes from the role check
		// rather than being cleared to false.
		AppPrefs.setAssistantActive(this, roleManager.isRoleHeld(RoleManager.ROLE_ASSISTANT));

		super.onShutdown();
	}
}
