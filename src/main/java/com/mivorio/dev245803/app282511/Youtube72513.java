/*
 * RSS list screen for one feed. It shows the feed rows in a pull-to-refresh ListView and gives
 * RSSActivityBase the feed URL, row layout, display options and detail activity. The list and its
 * listeners are set up before the base onCreate runs. A tap opens the entry at the row position
 * plus offset, and a long press shares that entry's link through a chooser. The ListView's scroll
 * state is saved into the bundle, then reapplied once on the next resume.
 */
package com.mivorio.dev245803.app282511;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

public class Youtube72513 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private boolean showThumbnail = true;
    private boolean showMedia = true;
    RssDisplayMode displayMode = RssDisplayMode.SHOW_RSS_CONTENT;
    private PullToRefreshListView refreshListView;
    private Parcelable listState = null;
    private int offset = 0;

    @Override
    protected final RssDisplayMode getDisplayMode()
    {
        return displayMode;
    }

    @Override
    protected final void setAdapter(RssAdapter adapter)
    {
        if (refreshListView != null)
        {
            ListView listView = (ListView) refreshListView.getRefreshableView();
            if (listView != null)
            {
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected final String getFeedUrl()
    {
        return getString(R.string.Youtube72513_rss_feed_url);
    }

    @Override
    protected final boolean isShowThumbnail()
    {
        return showThumbnail;
    }

    @Override
    protected final boolean isShowMedia()
    {
        return showMedia;
    }

    @Override
    protected final int getLayoutId()
    {
        // Both flags are true by default, so the media row layout is used. The plain row is chosen
        // only when both thumbnails and media are off.
        return showThumbnail || showMedia ? R.layout.rss_media_entry_row : R.layout.rss_entry_row;
    }

    @Override
    protected final ListView getListView()
    {
        return refreshListView != null ? (ListView) refreshListView.getRefreshableView() : null;
    }

    @Override
    protected final void startRefresh()
    {
        if (refreshListView != null)
        {
            refreshListView.c();
        }
    }

    @Override
    protected final void stopRefresh()
    {
        if (refreshListView != null)
        {
            refreshListView.d();
        }
    }

    @Override
    protected final Class getDetailClass()
    {
        return RSSClassicContentActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The content view, list and listeners are set up here, before super.onCreate at the end
        // of this method.
        setContentView(R.layout.rss_list_youtube72513);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // offset becomes -1, so a row at position p maps to cursor row p - 1. For example,
        // position 3 maps to row 2 and position 0 maps to -1.
        offset--;

        if (refreshListView != null)
        {
            refreshListView.setOnRefreshListener(new FeedRefreshListener(this));
            ListView listView = (ListView) refreshListView.getRefreshableView();
            if (listView != null)
            {
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
                listView.setDividerHeight(2);
                listView.setOnItemLongClickListener(this);
                listView.setOnItemClickListener(this);
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Unlike the long-press handler, this passes the adjusted position to openItem without a
        // range check, including -1.
        int actualPosition = offset + position;
        openItem(actualPosition);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        int actualPosition = offset + position;
        // Negative positions, such as row 0 with offset -1, share nothing but are still reported
        // as handled.
        if (actualPosition >= 0)
        {
            // Uses the cursor held by the base class. moveToPosition puts it on the pressed entry
            // before the link column is read.
            Cursor cursor = this.cursor;
            cursor.moveToPosition(actualPosition);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // A non-empty link gets ": " appended; an empty link is shared as it is.
            if (!link.equals(""))
            {
                link = link + ": ";
            }
            intent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The state is kept in the field until onResume, which applies it to the list and then
        // clears it so it is used only once.
        listState = savedInstanceState.getParcelable("listState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        if (listState != null)
        {
            if (refreshListView != null)
            {
                ((ListView) refreshListView.getRefreshableView()).onRestoreInstanceState(listState);
            }
            listState = null;
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (refreshListView != null)
        {
            // Takes a snapshot of the list's scroll position. If there is no list, whatever
            // listState already holds is written instead.
            listState = ((ListView) refreshListView.getRefreshableView()).onSaveInstanceState();
        }

        outState.putParcelable("listState", listState);
        Parcelable parcelable = listState;
    }
}
