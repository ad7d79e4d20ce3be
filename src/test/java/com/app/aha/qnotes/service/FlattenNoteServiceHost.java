/*
 * Builds and creates a FlattenNoteService through Robolectric, then calls onHandleIntent directly
 * on the calling thread, so its work is done when run returns.
 */
package com.app.aha.qnotes.service;

import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * The host's part for a started FlattenNoteService: create it and hand it the intent.
 */
public final class FlattenNoteServiceHost {
	private FlattenNoteServiceHost() {
	}

	public static void run(Intent intent) {
		FlattenNoteService service = Robolectric.buildIntentService(FlattenNoteService.class, intent).create().get();
		service.onHandleIntent(intent);
	}
}
