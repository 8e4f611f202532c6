/*
 * Answers each platform session request with a new InteractionSession bound to this service.
 */
package de.renvotra.screenshotassistant.voice;

import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

import unnamed.InteractionSession;

/**
 * Creates a new instance of the {@link InteractionSession} class.
 */
public final class InteractionSessionService extends VoiceInteractionSessionService {

	@Override
	public final VoiceInteractionSession onNewSession(Bundle args) {
		// The args bundle is ignored, so every session starts the same way.
		return new InteractionSession(this);
	}
}
