/*
 * Shadows the internal PackageMonitor class, addressed by class name because it is not in the
 * public SDK.
 */
package com.app.aha.qnotes;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host call behind ShareActionProvider's package monitor (IPackageManager
 * .registerPackageMonitorCallback) is missing from Robolectric at sdk 35; this does the host's
 * part by registering nothing.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {
	/**
	 * The empty body registers no callback, so this monitor is never told of any package changes.
	 */
	@Implementation
	protected void register(Context context, UserHandle user, Handler handler) {
	}
}
