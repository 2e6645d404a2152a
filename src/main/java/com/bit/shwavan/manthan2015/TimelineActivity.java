/*
 * Shows a fixed timeline web page full screen in a WebView with JavaScript enabled. Load progress
 * appears in the window title and progress bar, and each load error's description is shown in a
 * toast. A TIMELINE screen view is sent to Google Analytics.
 */
package com.bit.shwavan.manthan2015;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TimelineActivity extends ActionBarActivity {
    private WebView mWebview ;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mWebview  = new WebView(this);
        mWebview .getSettings().setJavaScriptEnabled(true);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        final Activity activity = this;
        mWebview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                activity.setTitle("Loading...");
                // WebChromeClient reports progress from 0 to 100, while the window progress bar
                // runs from 0 to 10000, so 45 becomes 4500 and 100 fills the bar.
                activity.setProgress(progress * 100);
                // The title is set to Loading... on every update and returns to the app name only
                // once progress reaches 100.
                if(progress == 100)
                    activity.setTitle(R.string.app_name);
            }
        });
        mWebview.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error is only reported in a toast; the page is neither reloaded nor
                // replaced.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });

        mWebview .loadUrl("http://fest-site.example/do/timeline/");
        setContentView(mWebview );
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
        Tracker t = ((Manthan)
                getApplication()).getTracker(
                Manthan.TrackerName.APP_TRACKER);
        t.setScreenName("TIMELINE");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
