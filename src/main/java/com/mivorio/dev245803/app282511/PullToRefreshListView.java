package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with one header row that tells the refresh state. Pulling the list down from its top by
 * more than the pull distance and letting go shows the refreshing state and tells the listener.
 */
public class PullToRefreshListView extends LinearLayout {
	private final ListView listView;
	private final TextView header;
	private final float pullDistance;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float pullStartY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setPadding(16, 16, 16, 16);
		header.setText(R.string.pull_to_refresh);
		listView = new ListView(context);
		listView.addHeaderView(header, null, false);
		listView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pullStartY = listView.getFirstVisiblePosition() == 0 ? event.getY() : -1;
					break;
				case MotionEvent.ACTION_UP:
					if (pullStartY >= 0 && event.getY() - pullStartY > pullDistance && !refreshing) {
						c();
						if (listener != null) {
							listener.onFinished();
						}
					}
					pullStartY = -1;
					break;
				}
				return false;
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows the refreshing state; the listener is not told. */
	public void c() {
		refreshing = true;
		header.setText(R.string.refreshing);
	}

	/** The refresh is over. */
	public void d() {
		refreshing = false;
		header.setText(R.string.pull_to_refresh);
	}

	boolean isRefreshing() {
		return refreshing;
	}
}
