package com.bit.shwavan.manthan2015;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

/**
 * Shows the fest site's registration page for the event in the "eid" extra, titled with the
 * "ename" extra.
 */
public class RegisterActivity extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        setTitle(getIntent().getStringExtra("ename"));
        // The id goes into the query as given. A missing "eid" extra becomes the text "null" in
        // the address.
        webview.loadUrl("http://fest-site.example/do/register/?eid=" + getIntent().getStringExtra("eid"));
        setContentView(webview);
    }
}
