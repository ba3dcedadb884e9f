/*
 * Stand-in for the social network SDK's share dialog (a sign-in service, not rebuilt): present
 * writes what it would share to the log under the tag "FacebookDialog".
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FacebookDialog {
	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
	}

	public static class ShareDialogBuilder {
		private String name, description, link;

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog("name=" + name + ", description=" + description + ", link=" + link);
		}
	}

	private final String share;

	private FacebookDialog(String share) {
		this.share = share;
	}

	/**
	 * Always true here; the SDK returns false when the app cannot show the dialog.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return true;
	}

	public PendingCall present() {
		Log.i("FacebookDialog", "share " + share);
		return new PendingCall();
	}
}
