package com.az.searchtube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import feed.FeedServer;

/**
 * Starts the app as its host would: the feed stand-in on a free loopback port behind the proxy
 * setting, the launcher activity, and with -Dsearch=TERM the search and each result tab. Prints
 * what each screen shows and draws it to target/NAME.png.
 * Run: mvn -B test -Dtest=Launch -Dsearch=TERM
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	/**
	 * Zero means the feed has not started; once started it serves the whole JVM.
	 */
	private static int feedPort;

	@Test
	public void run() throws Exception {
		startFeed();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.az.searchtube");
		// Takes the launcher activity from the manifest instead of naming a class.
		Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(start, launcher).setup().get();
		show("main", main);
		String term = System.getProperty("search");
		if (term == null) {
			return;
		}
		search(main, term);
		show("search", main);
		Activity tabs = Robolectric.buildActivity(MainTabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		show("tabs", tabs);
		for (String tag : new String[] { "0", "1", "2", "3" }) {
			ListActivity list = tab(tabs, tag).get();
			// Waits for the thumbnails so they appear in the drawing.
			waitFor(() -> thumbnailsShown(list.listView));
			show("tab" + tag, list);
		}
	}

	/** Types the term into the start screen and presses the keyboard's search action. */
	static void search(Activity main, String term) {
		EditText etSearch = main.findViewById(R.id.etSearch);
		etSearch.setText(term);
		etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Starts the feed stand-in once and points the JVM's HTTP proxy setting at it. */
	static void startFeed() throws Exception {
		if (feedPort == 0) {
			// Port 0 lets the system choose a free port.
			feedPort = FeedServer.start(0).getAddress().getPort();
		}
		// Every plain HTTP request the app makes goes to the feed through the proxy, whatever host
		// it names; the feed builds its links from the Host header.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + feedPort);
	}

	/** Starts a tab's ListActivity from its tab's Intent, as the system would, and waits for its first page. */
	static ActivityController<ListActivity> tab(Activity tabs, String tag) {
		Intent intent = shadowOf(shadowOf(((MainTabActivity) tabs).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
		ListActivity list = controller.get();
		// Favourites need no wait; the other tabs wait until mLockListView turns false.
		waitFor(() -> list.mode == ListActivity.Mode.Mode_BookMark || !list.mLockListView);
		return controller;
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier done) {
		// 500 rounds of 20 ms looper time plus a 20 ms sleep; the sleep gives the background
		// threads time to run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	static boolean thumbnailsShown(View view) {
		if (view instanceof ImageView) {
			// Only a BitmapDrawable counts, so a colour placeholder or an empty view fails.
			return ((ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (!thumbnailsShown(((ViewGroup) view).getChildAt(i))) {
				return false;
			}
		}
		// A view with no children that is not an ImageView counts as shown.
		return true;
	}

	private static void show(String name, Activity activity) throws Exception {
		// Runs pending main-thread work so the screen is laid out before it is printed and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(root);
		// A root with zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
