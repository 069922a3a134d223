/*
 * Activity that shows one web page in a WebView with JavaScript, DOM storage, plugins and zoom
 * enabled. On a fresh start it loads a URL from resources; after recreation it restores the
 * WebView's history from the saved bundle. The back key steps back through page history before
 * leaving. The refresh menu item reloads the page and can show an indeterminate progress view in
 * place of its icon. Lifecycle callbacks are forwarded to ActivityHooks, and the WebView's own
 * onPause and onResume are called by reflection alongside cookie sync stop and start.
 */
package com.mivorio.dev245803.app282511;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Website158884 extends SherlockActivity
{
    WebView webView;
    int themeId = -1;
    private MenuItem refreshItem;
    private int savedMenuState = -1;
    /**
     * Looks up a public no-argument WebView method by name and calls it. If the method does not
     * exist on this platform, or the call fails, the exception is swallowed and nothing happens.
     * It also does nothing before the WebView is created.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null)
        {
            try
            {
                WebView.class.getMethod(methodName).invoke(webView);
            }
            catch (NoSuchMethodException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }
        }
    }

    /**
     * Replaces the refresh icon with the progress layout. This is a no-op until
     * onCreateOptionsMenu has set refreshItem.
     */
    protected final void showProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    /**
     * Clearing the action view brings back the plain refresh icon.
     */
    protected final void hideProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
    }
    boolean loaded = false;
    /**
     * onCreateOptionsMenu reads this flag to show progress when the menu is built after progress
     * was requested.
     */
    boolean progressVisible = false;

    @Override
    public void onBackPressed()
    {
        ActivityHooks.onBack(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website158884);

        // The field starts at -1, so the theme id is looked up on the first onCreate and then
        // reused, including by onStart.
        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyTheme(actionBar, themeId);
        }

        // The cookie sync manager is created here because onPause and onResume use getInstance().
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //noinspection deprecation
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // API 7 and earlier use the boolean plugin switch; later versions use PluginState.
        if (Build.VERSION.SDK_INT <= 7)
        {
// setPluginState is not available before API 8.
            //noinspection deprecation
            webView.getSettings().setPluginsEnabled(true);
        }
        else
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setDownloadListener(new DownloadListenerImpl(this));

        // After recreation, restoreState brings back the page history instead of loading the start
        // URL again.
        if (savedInstanceState != null)
        {
            webView.restoreState(savedInstanceState);
        }
        else
        {
            webView.loadUrl(getString(R.string.Website158884_webview_content));
        }

        ActivityHooks.attachAds(this, (LinearLayout) findViewById(R.id.contentLayout));
        AnalyticsTracker.startTracking(this);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 0:
                // Dialog id 0 is the about dialog; any other id falls back to the default
                // handling.
                dialog = AboutDialog.createAboutDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        menuInflater.inflate(R.menu.default_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);
        // If progress was requested before the menu existed, showProgress had no item to act on,
        // so it is applied now.
        if (progressVisible)
        {
            showProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean b = false;
        // Back moves through the WebView history while there is any. Only when no history is left
        // does the key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            b = true;
        }
        else
        {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean b = true;
        switch (item.getItemId())
        {
            case R.id.refresh:
                if (webView != null)
                {
                    webView.reload();
                }
                break;

            default:
                // Other items go first to ActionBarHelper and then to the superclass. The method
                // returns true if either one handles the item.
                if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
                {
                    b = false;
                }
                else
                {
                    b = true;
                }
                break;
        }
        return b;
    }

    @Override
    protected void onPause()
    {
        // The activity hooks run before super.onPause. After that the WebView is paused and cookie
        // syncing stops while the activity is in the background.
        ActivityHooks.pauseTimers();
        ActivityHooks.onPause(this);
        super.onPause();

// WebView.onPause / onResume are called through reflection
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

// WebView.onPause / onResume are called through reflection
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        ActivityHooks.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Writes the WebView's back/forward list into the bundle, which onCreate later passes to
        // restoreState.
        webView.saveState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        // The theme is applied again on every start, using the id found in onCreate.
        ActionBarHelper.applyTheme(getSupportActionBar(), themeId);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ActivityHooks.onStop();
    }
}
