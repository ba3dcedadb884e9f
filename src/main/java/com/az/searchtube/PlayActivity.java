package com.az.searchtube;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the video whose player URL comes in the "url" extra, in a WebView.
 */
public class PlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		// Loads whatever URL the starter passed; the test expects the video's player "default"
		// link here.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
