/*
 * Pages through a channel's stored items, one web page per item. It uses the same newest-first
 * query as the feed list, so the tapped POSITION opens the same item. Each page's HTML is built
 * from its cursor row when the fragment is created and passed in the fragment's arguments. The
 * cursor stays open until onDestroy.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The feed items of a channel, one page each, starting at the one that was tapped (extras
 * CHANNEL_ID and POSITION).
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
	private Cursor cursor;
	WebViewPager pager;

	/** One item shown as a page of its title, date and content. */
	public static class ItemPage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ExtendedWebView webView = new ExtendedWebView(getActivity());
			Bundle item = getArguments();
			// The item's link is the base URL, so relative links and images in the content resolve
			// against it.
			webView.loadDataWithBaseURL(item.getString("link"), item.getString("html"), "text/html", "utf-8", null);
			return webView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_classic_content);
		// The channel id defaults to -1 when the extra is absent.
		cursor = RSSActivityBase.queryItems(this, getIntent().getLongExtra("CHANNEL_ID", -1));
		pager = (WebViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentCursorPagerAdapter(this, getSupportFragmentManager(), cursor) {
			@Override
			public Fragment createFragment(Context context, Cursor row) {
				String content = row.getString(row.getColumnIndexOrThrow("content"));
				// Items with null or empty content fall back to their description.
				if (content == null || content.length() == 0) {
					content = row.getString(row.getColumnIndexOrThrow("description"));
				}
				Bundle item = new Bundle();
				item.putString("link", row.getString(row.getColumnIndexOrThrow("link")));
				// Only the title is escaped; the content or description is inserted as HTML as it
				// stands.
				item.putString("html", "<html><body><h2>" + Html.escapeHtml(row.getString(row.getColumnIndexOrThrow("title"))) + "</h2>" + content + "</body></html>");
				ItemPage page = new ItemPage();
				page.setArguments(item);
				return page;
			}
		});
		// The default of 0 opens the first row, which is the newest item.
		pager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		super.onDestroy();
	}
}
