/*
 * Stand-in for the social network SDK's login session (a sign-in service, not rebuilt): opening
 * a session always succeeds at once, with no network and no login screen.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * Here restoreSession always gives null and saveSession stores nothing, whereas the SDK saves
	 * a session in the bundle and restores it from there.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		return null;
	}

	public static void saveSession(Session session, Bundle bundle) {
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	/**
	 * Always empty here, whereas the SDK returns the permissions the session holds.
	 */
	public List<String> getPermissions() {
		return new ArrayList<String>();
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		if (request.callback != null) {
			addCallback(request.callback);
		}
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		setState(SessionState.CLOSED);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
