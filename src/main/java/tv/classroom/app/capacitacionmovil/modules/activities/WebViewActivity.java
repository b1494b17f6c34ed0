/*
 * Displays an HTML string from the launching intent in a WebView with JavaScript enabled, and
 * gives the action bar an up button that acts as back. onCreate must call loadExtras before
 * loadHtml, since loadHtml renders the text that loadExtras stores.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import tv.classroom.app.capacitacionmovil.R;

public class WebViewActivity extends AppCompatActivity {

  public static final String EXTRA_TEXT_HTML = "webview_extra_text";

  private String htmlText = "";
  private WebView webView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);

    webView = (WebView) findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    loadExtras();
    loadHtml();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void loadExtras() {
    Bundle extras = getIntent().getExtras();

    if (extras == null) {
      // Launching without any extras fails here; extras that lack the HTML key instead leave
      // htmlText null.
      throw new UnsupportedOperationException("You need to provide EXTRA_TEXT_HTML");
    }

    htmlText = extras.getString(EXTRA_TEXT_HTML);
  }

  private void loadHtml() {
    Log.d("TAG", "html: " + htmlText);
    // With a null base URL the page has no origin, so relative links and resources in the HTML do
    // not resolve.
    webView.loadDataWithBaseURL(null, htmlText, "text/html; charset=utf-8", "UTF-8", null);
  }
}
