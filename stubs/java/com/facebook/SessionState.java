/* Stand-in for the social network SDK's session states (a sign-in service, not rebuilt). */
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's OPENING and failure states.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED
}
