/*
 * Opens a page in a WebView under a title bar; startActivity passes the address, title and colours
 * as Intent extras, and onCreate reads them back.
 */
package com.ui.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valderia.core.network.HttpUtil;

/** Shows one page (terms, privacy, archive) in a WebView under a title bar; colour 0 keeps the default. */
public class MyWebViewActivity extends Activity {
    public static final String URL = "url", TITLE = "title", BG_COLOR = "bgColor", TEXT_COLOR = "textColor";

    public static void startActivity(Context context, String url, String title, int bgColor, int textColor) {
        // The extras go under the key constants that onCreate reads.
        context.startActivity(new Intent(context, MyWebViewActivity.class).putExtra(URL, url).putExtra(TITLE, title)
                .putExtra(BG_COLOR, bgColor).putExtra(TEXT_COLOR, textColor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(TITLE));
        title.setPadding(24, 24, 24, 24);
        // A colour of 0 stands for "not given", so fully transparent black cannot be asked for.
        if (intent.getIntExtra(BG_COLOR, 0) != 0) {
            title.setBackgroundColor(intent.getIntExtra(BG_COLOR, 0));
        }
        if (intent.getIntExtra(TEXT_COLOR, 0) != 0) {
            title.setTextColor(intent.getIntExtra(TEXT_COLOR, 0));
        }
        WebView webView = new WebView(this);
        // With a WebViewClient set, links followed in the page load in this WebView and are not
        // handed to a browser.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(title);
        // The WebView takes the space below the title.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        webView.loadUrl(HttpUtil.resolve(intent.getStringExtra(URL)));
    }
}
