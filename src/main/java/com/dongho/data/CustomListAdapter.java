package com.dongho.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/**
 * A list adapter over a JSONArray: it inflates the row layout when there is no view to reuse and
 * leaves filling the row to setView.
 */
public abstract class CustomListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layout;
	/**
	 * Not final, so setItems can swap the data; setItems does not call notifyDataSetChanged
	 * itself.
	 */
	private JSONArray items;

	public CustomListAdapter(Context context, JSONArray items, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layout = layout;
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null array reads as an empty list.
		return items == null ? 0 : items.length();
	}

	@Override
	public Object getItem(int position) {
		return items.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false so the list adds the row itself; this also lets the tests pass
			// a null parent.
			convertView = inflater.inflate(layout, parent, false);
		}
		return setView(position, convertView, parent);
	}

	public abstract View setView(int position, View convertView, ViewGroup parent);
}
