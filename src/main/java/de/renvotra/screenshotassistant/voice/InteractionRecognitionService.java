/*
 * The recognition service that the voice-interaction metadata must name: the app recognizes no
 * speech, so every request ends with an error at once.
 */
package de.renvotra.screenshotassistant.voice;

import android.content.Intent;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

/**
 * Answers speech recognition requests, which the screenshot assistant does not serve.
 */
public final class InteractionRecognitionService extends RecognitionService {

	@Override
	protected final void onStartListening(Intent recognizerIntent, Callback listener) {
		try {
			listener.error(SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED);
		} catch (RemoteException e) {
			throw e.rethrowFromSystemServer();
		}
	}

	@Override
	protected final void onStopListening(Callback listener) {
		// Nothing listens: onStartListening has already ended the request.
	}

	@Override
	protected final void onCancel(Callback listener) {
		// Nothing to cancel: onStartListening has already ended the request.
	}
}
