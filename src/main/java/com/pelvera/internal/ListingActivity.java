/*
 * Shows, in a WebView, the listing of the venue whose identifier arrives in the contextIdentifier
 * extra; the activity finishes at once when the service is not running or knows no such venue.
 */
package com.pelvera.internal;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a venue's listing page, for the context named by the "contextIdentifier" extra.
 */
public class ListingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XoneService service = XoneService.getInstance();
        LocationContextImpl context = service == null ? null
                : service.getLocationContext(getIntent().getStringExtra("contextIdentifier"));
        if (context == null) {
            finish();
            return;
        }
        setTitle(context.getName());
        WebView webView = new WebView(this);
        setContentView(webView);
        // Preloaded HTML is shown with the content URL as its base, so relative links resolve
        // against that URL; without preloaded HTML, the page is fetched from the URL.
        if (context.getHtml() != null) {
            webView.loadDataWithBaseURL(context.getContentUrl(), context.getHtml(), "text/html", "utf-8", null);
        } else {
            webView.loadUrl(context.getContentUrl());
        }
    }
}
