/*
 * Shows a fixed web page in a full-screen WebView, keeps clicked links inside that view, and
 * switches the base activity's progress indicator on as each page starts and off as it finishes.
 * onCreate starts the page load first, then either loads the ad layout when a network is available
 * or shows a connection alert. Back presses walk the WebView's history before leaving the
 * activity.
 */
package com.pelvavex.photosuit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvavex.photosuit.util.AppUtils;

import java.util.Random;

public class BlogWebview extends LocalBaseActivity {

    WebView blog_webview;
    Random random=new Random();
    int Low = 45;
    int High = 50;
    int Result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_webview);

        blog_webview = (WebView) findViewById(R.id.blog_webview);
        startWebView("http://www.tattoo.com/tattoo-designs");
        // The page load above starts regardless of connectivity; this check only chooses between
        // loading the ad into adLayout and alerting the user.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        } else {
            alert.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // nextInt(High - Low) is nextInt(5), which returns 0 to 4, so Result lands in 45..49 and
        // never equals High.
        Result = random.nextInt(High - Low) + Low;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void startWebView(String url) {
        //Create new webview Client to show progress
        //when opening a url or clicking on a link
        blog_webview.setWebViewClient(new WebViewClient() {

            // Loading the URL into the same view and returning true keeps every clicked link
            // inside this WebView rather than passing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    // Progress is switched on here and off in onPageFinished; an exception from
                    // either call is ignored, so a page event never ends the activity.
                    setProgress(true);
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    setProgress(false);
                } catch (Exception exception) {
                }
            }
        });

        // Javascript enabled on webview
        blog_webview.getSettings().setJavaScriptEnabled(true);

        // Load url on webview
        blog_webview.loadUrl(url);

    }

    //Maps the back press to the back button in WebView
    @Override
    public void onBackPressed() {

        // While the WebView has history, back steps through it; only on the first loaded page does
        // the activity handle back normally.
        if (blog_webview.canGoBack())
            blog_webview.goBack();
        else
            super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
