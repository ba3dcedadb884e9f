/*
 * Drives the app end to end under Robolectric against the local feed server that Launch starts
 * once and reaches through the HTTP proxy properties. Each test builds MainActivity and searches.
 * It then builds the tab screen from the intent that MainActivity started and starts each tab's
 * ListActivity from its tab intent. It runs the main looper until pages load or dialogs are
 * answered. The assertions read results back from the adapters, SharedPreferences, toasts and the
 * log.
 */
package com.az.searchtube;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dongho.data.CustomListAdapter;
import com.dongho.data.Global;
import com.facebook.Session;

import java.util.List;
import java.util.function.ToLongFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Drops every non-digit, so "2013-12-28" becomes 20131228 and later dates give larger keys,
	 * provided every stamp has the same layout.
	 */
	private static final ToLongFunction<JSONObject> UPLOADED = v -> Long.parseLong(v.optString("uploaded").replaceAll("\\D", ""));

	@BeforeClass
	public static void startFeed() throws Exception {
		// The proxy properties must be set before any activity opens a connection so that every
		// request goes to the loopback server.
		Launch.startFeed();
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static MainActivity search(String term) {
		MainActivity main = start();
		Launch.search(main, term);
		return main;
	}

	private static ActivityController<ListActivity> tab(MainActivity main, String tag) {
		// peek leaves the started intent on the queue, so one search can open several tabs.
		// Launch.tab waits for the tab's first page, except for favourites.
		return Launch.tab(Robolectric.buildActivity(MainTabActivity.class, shadowOf(main).peekNextStartedActivity()).setup().get(), tag);
	}

	private static View row(CustomListAdapter adapter, int position) {
		// A null reuse view makes the adapter inflate a fresh row on each call, so no row carries
		// another position's data.
		return adapter.getView(position, null, null);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Drains the main looper after the click so that what the click posts has run before the test
	 * checks toasts, logs or lists.
	 */
	private static AlertDialog answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Each key must be no larger than the one before it. With fewer than two videos, nothing is
	 * compared.
	 */
	private static void assertOrder(JSONArray videos, ToLongFunction<JSONObject> key) {
		for (int i = 1; i < videos.length(); i++) {
			assertTrue(key.applyAsLong(videos.optJSONObject(i - 1)) >= key.applyAsLong(videos.optJSONObject(i)));
		}
	}

	@Test
	public void startShowsSavedTerms() {
		assertEquals(0, start().cuAdapter.getCount());
		search("cats");
		MainActivity again = start();
		// A new MainActivity shows the term the earlier one saved.
		assertEquals(1, again.cuAdapter.getCount());
		assertEquals("cats", text(row(again.cuAdapter, 0), R.id.tvTitle));
	}

	@Test
	public void searchKeepsTrimmedTermOnceAndOpensTabs() {
		MainActivity main = search(" cats ");
		assertEquals("cats", Global.getInstance().getSearch().trim());
		assertEquals(MainTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		EditText etSearch = main.findViewById(R.id.etSearch);
		etSearch.setText("cats");
		((ViewGroup) etSearch.getParent()).getChildAt(1).performClick();
		assertEquals(MainTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[{\"search\":\"cats\"}]", main.getSharedPreferences("list", 0).getString("list", null));
	}

	@Test
	public void reopenAndDeleteSavedTerm() {
		search("cats");
		search("dogs");
		MainActivity main = start();
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		assertEquals("dogs", Global.getInstance().getSearch());
		assertEquals(MainTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The second MainActivity proves that the delete was saved and not only dropped from the
		// adapter on screen.
		row(main.cuAdapter, 0).findViewById(R.id.btDelete).performClick();
		assertEquals(1, main.cuAdapter.getCount());
		MainActivity again = start();
		assertEquals(1, again.cuAdapter.getCount());
		assertEquals("dogs", text(row(again.cuAdapter, 0), R.id.tvTitle));
	}

	@Test
	public void tabsListOnePageInTheirOrderUnderTheAd() throws Exception {
		MainActivity main = search("guitar");
		ListActivity newest = tab(main, "0").get(), recommend = tab(main, "1").get(), hits = tab(main, "2").get();
		for (ListActivity list : new ListActivity[] { newest, recommend, hits }) {
			// The ListView's adapter counts 22 rows: the header row, the first page's 20 videos
			// and one more row at position 21, which another test taps to load the next page.
			assertEquals(22, list.listView.getAdapter().getCount());
		}
		assertOrder(newest.videoList, UPLOADED);
		// Splitting on "guitar" gives one piece more than the word's count, unless it ends the
		// text. For example, "guitar lesson for guitar fans" splits into "", " lesson for " and "
		// fans", which gives 3.
		assertOrder(recommend.videoList, v -> (v.optString("title") + v.optString("description")).toLowerCase().split("guitar").length);
		assertOrder(hits.videoList, v -> v.optLong("viewCount"));
		View row = row(newest.cuAdapter, 0);
		assertEquals("1.Latin guitar lesson 18", text(row, R.id.tvTitle));
		assertEquals("2013-12-28", text(row, R.id.tvDate));
		assertEquals("Hits : 6,153,201", text(row, R.id.tvViewCount));
		assertEquals("Learn latin on the guitar. Play along.", text(row, R.id.tvDescription));
		// Waits until every image view in the row holds a bitmap rather than the grey placeholder
		// or nothing.
		Launch.waitFor(() -> Launch.thumbnailsShown(row));
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, shadowOf(main).peekNextStartedActivity()).setup().get();
		// The AdView used here sets its text to "Ad" only in loadAd, so this shows that the tab
		// screen requested its banner.
		assertEquals("Ad", text(tabs.getWindow().getDecorView(), R.id.adView));

		JSONArray channel = tab(search("UCiRtotv7cVOYWF2_WIrJvPw"), "0").get().videoList;
		assertEquals(3, channel.length());
		for (int i = 0; i < 3; i++) {
			assertEquals("UCiRtotv7cVOYWF2_WIrJvPw", channel.getJSONObject(i).getString("uploader"));
		}
	}

	@Test
	public void scrollToEndAddsNextPage() throws Exception {
		ListActivity list = tab(search("guitar"), "0").get();
		// Scrolling to the last position should load page two. The guitar search has 22 videos, so
		// the list grows from 20 to 22.
		list.listView.setSelection(21);
		Launch.waitFor(() -> list.videoList.length() == 22);
		assertOrder(list.videoList, UPLOADED);
		// cuAdapter has no header row, so its position 20 is videoList[20], the first video of
		// page two, numbered 21.
		assertEquals("21." + list.videoList.getJSONObject(20).getString("title"), text(row(list.cuAdapter, 20), R.id.tvTitle));
	}

	@Test
	public void footerAddsNextPageAndPullDownReloadsFirstPage() {
		ListActivity list = tab(search("guitar"), "0").get();
		list.listView.performItemClick(null, 21, 21);
		Launch.waitFor(() -> list.videoList.length() == 22);
		// Keeps the old array so the wait can tell when the reload replaces it.
		JSONArray before = list.videoList;
		long t = SystemClock.uptimeMillis();
		// Drags 390 pixels down from the top. The pull list compares this distance with its header
		// height plus an eighth of its own height before it calls onRefresh.
		list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		Launch.waitFor(() -> list.videoList != before);
		// The reload keeps only the first page, which is 20 videos.
		assertEquals(20, list.videoList.length());
	}

	@Test
	public void tapOnLastVideoPlaysIt() throws Exception {
		ListActivity list = tab(search("guitar"), "0").get();
		// Position 20 is the last video row, videoList[19], because the header takes position 0.
		list.listView.performItemClick(null, 20, 20);
		PlayActivity player = Robolectric.buildActivity(PlayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// PlayActivity's content view is a bare WebView, so it is the only child of the content
		// frame.
		WebView webView = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(list.videoList.getJSONObject(19).getJSONObject("player").getString("default"), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void hitsWithCommasOrError() {
		assertEquals("1,234,567", Global.numberComma("1234567"));
		assertEquals("999", Global.numberComma("999"));
		assertThrows(NumberFormatException.class, () -> Global.numberComma("n/a"));
		ListActivity list = tab(search("guitar"), "0").get();
		View row = row(list.cuAdapter, 3);
		assertEquals("4.Country guitar lesson 7", text(row, R.id.tvTitle));
		// Row 3 shows "error" in place of a count, while its title and date still fill in.
		assertEquals("Hits : error", text(row, R.id.tvViewCount));
		assertEquals("2013-11-03", text(row, R.id.tvDate));
	}

	@Test
	public void favoritesAddListDelete() throws Exception {
		MainActivity main = search("guitar");
		ListActivity list = tab(main, "0").get();
		// Launch.tab does not wait for a page here because the favourites tab has no feed to load.
		ActivityController<ListActivity> favorites = tab(main, "3");
		assertEquals(0, favorites.get().videoList.length());
		row(list.cuAdapter, 0).findViewById(R.id.btAddBookMark).performClick();
		assertEquals("Add to Favorites?", shadowOf(answer(BUTTON_POSITIVE)).getMessage());
		assertEquals("Success.", ShadowToast.getTextOfLatestToast());
		// A video that is already saved gets the duplicate toast and no dialog.
		row(list.cuAdapter, 0).findViewById(R.id.btAddBookMark).performClick();
		assertEquals("Content Duplicate.", ShadowToast.getTextOfLatestToast());
		row(list.cuAdapter, 1).findViewById(R.id.btAddBookMark).performClick();
		// Video 1 is declined, so only videos 0 and 2 are saved.
		answer(BUTTON_NEGATIVE);
		row(list.cuAdapter, 2).findViewById(R.id.btAddBookMark).performClick();
		answer(BUTTON_POSITIVE);

		// Pausing and resuming the tab makes it reread the saved favourites, which now hold two
		// entries.
		ListActivity shown = favorites.pause().resume().get();
		assertEquals(2, shown.videoList.length());
		View row = row(shown.cuAdapter, 0);
		assertEquals(View.GONE, row.findViewById(R.id.btAddBookMark).getVisibility());
		row.findViewById(R.id.btDeleteBookMark).performClick();
		assertEquals("Delete to Favorites?", shadowOf(answer(BUTTON_POSITIVE)).getMessage());
		// Deleting favourite 0 leaves video 2, both in the live list and in a freshly started
		// favourites tab.
		String kept = list.videoList.getJSONObject(2).getString("id");
		assertEquals(kept, shown.videoList.getJSONObject(0).getString("id"));
		JSONArray restarted = tab(main, "3").get().videoList;
		assertEquals(1, restarted.length());
		assertEquals(kept, restarted.getJSONObject(0).getString("id"));
	}

	@Test
	public void shareLogsInOnceThenSharesStraightAway() throws Exception {
		// With no active session, the first share has to open one before sharing.
		Session.setActiveSession(null);
		ListActivity list = tab(search("guitar"), "0").get();
		for (int position = 0; position < 3; position++) {
			row(list.cuAdapter, position).findViewById(R.id.btFaceBook).performClick();
			// The first two shares are confirmed and the third is declined, so exactly two share
			// lines reach the log.
			answer(position < 2 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
		}
		List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("FacebookDialog");
		assertEquals(2, shared.size());
		JSONObject first = list.videoList.getJSONObject(0);
		assertEquals("share name=" + first.getString("title") + ", description=" + first.getString("description") + ", link="
				+ first.getJSONObject("player").getString("default"), shared.get(0).msg);
		assertTrue(shared.get(1).msg.contains(list.videoList.getJSONObject(1).getString("title")));
	}
}
