package com.dongho.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide state: the current search term, the shared image downloader and the saved favourites,
 * which are kept in SharedPreferences as a JSON string.
 */
public class Global {
	private static Global instance;
	private Context context;
	private String search;
	private ImageDownloader imageDownloader;

	public static Global getInstance(Context context) {
		// Keeps the application context, so the singleton does not hold an activity; context stays
		// null until this overload has run once.
		getInstance().context = context.getApplicationContext();
		return instance;
	}

	public static Global getInstance() {
		if (instance == null) {
			instance = new Global();
		}
		return instance;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}

	public void setImageDownloader(ImageDownloader imageDownloader) {
		this.imageDownloader = imageDownloader;
	}

	/** Formats a whole number with commas; a value that is not a number throws. */
	public static String numberComma(String number) {
		// Example: "1234567" gives "1,234,567"; Locale.US makes the separator a comma.
		return String.format(Locale.US, "%,d", Long.parseLong(number));
	}

	/** Returns a new array holding every entry but the one at index. */
	public static JSONArray jsonRemove(int index, JSONArray array) {
		// An index out of range removes nothing and gives a plain copy.
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	public JSONArray getJsonBookMark() {
		String data = context.getSharedPreferences("bookmark", Context.MODE_PRIVATE).getString("bookmark", null);
		try {
			// No saved value yet gives an empty list, as unparsable JSON does below.
			return data == null ? new JSONArray() : new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	public boolean checkBookMarkId(String id) {
		JSONArray bookMark = getJsonBookMark();
		for (int i = 0; i < bookMark.length(); i++) {
			JSONObject obj = bookMark.optJSONObject(i);
			if (obj != null && id.equals(obj.optString("id"))) {
				return true;
			}
		}
		return false;
	}

	public void addBookMarkJson(JSONObject obj) {
		// Does not check for duplicates; checkBookMarkId answers that.
		saveBookMark(getJsonBookMark().put(obj));
	}

	public void deleteBookMarkIndex(int index) {
		saveBookMark(jsonRemove(index, getJsonBookMark()));
	}

	private void saveBookMark(JSONArray bookMark) {
		SharedPreferences.Editor editor = context.getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit();
		editor.putString("bookmark", bookMark.toString());
		// commit writes synchronously, so a read straight afterwards sees the change.
		editor.commit();
	}
}
