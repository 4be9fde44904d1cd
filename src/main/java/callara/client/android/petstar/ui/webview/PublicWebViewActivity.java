/*
 * Shows either a remote page or an HTML string in a WebView under a title, or hands a URL to
 * another app. Each launcher does nothing for a null activity and otherwise puts the title plus
 * either the URL or the HTML into the intent; onSafeCreate picks what to load by which extra is
 * present.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

/** A web page inside the app, with its title. */
public class PublicWebViewActivity extends PetstarActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_HTML = "html";

    public static void launch(Activity activity, String url, String title) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title));
        }
    }

    /** Shows an HTML page given as text, such as a pay order's page. */
    public static void launchHtml(Activity activity, String html, String title) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(EXTRA_HTML, html)
                    .putExtra(EXTRA_TITLE, title));
        }
    }

    /** Opens the page in the device's browser instead. */
    public static void launchExternal(Activity activity, String url) {
        if (activity != null) {
            // ACTION_VIEW lets the system pick the app that handles the URL's scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_public_web_view);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps links the page follows inside this WebView rather than
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The HTML extra wins when present; only launchHtml sets it, so an intent from launch()
        // falls through to loadUrl.
        if (getIntent().hasExtra(EXTRA_HTML)) {
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_HTML), "text/html", "utf-8", null);
        } else {
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        }
    }
}
