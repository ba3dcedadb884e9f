/*
 * Stand-in for the pull-to-refresh list widget (com.markupartist.android.widget), which no
 * registry here serves: a ListView whose row 0 is a header; pulling the list down from its top
 * calls onRefresh, and the header says it is loading until onRefreshComplete.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String PULL = "Pull down to refresh";
	private final TextView header;
	private OnRefreshListener onRefreshListener;
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 24, 0, 24);
		header.setText(PULL);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		header.setText(PULL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			downY = atTop ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
			if (event.getY() - downY > header.getHeight() + getHeight() / 8 && onRefreshListener != null) {
				header.setText("Loading...");
				onRefreshListener.onRefresh();
			}
			downY = -1;
		}
		return super.onTouchEvent(event);
	}
}
