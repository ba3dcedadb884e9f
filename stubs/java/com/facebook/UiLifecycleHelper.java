/* Stand-in for the social network SDK's activity helper (a sign-in service, not rebuilt). */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	/** Registers the callback with the active session, as the helper does for its activity. */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().addCallback(callback);
		}
	}

	/**
	 * Does nothing here; the SDK tracks the call for its result.
	 */
	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}
