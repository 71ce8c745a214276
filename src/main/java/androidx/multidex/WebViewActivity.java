package androidx.multidex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import support.util.StringDecryptor;
import support.util.DefaultWebViewClient;
import support.util.ActivityCleanupTask;

import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Utility;

public class WebViewActivity extends Activity {

    public WebView webView;

    @Override
    public void onBackPressed() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_webview);
        webView = (WebView) findViewById(R.id.webview);

        Bundle bundle=getIntent().getExtras();
        // The "URL" extra overrides this built-in default. The intent must carry extras, since the
        // bundle is dereferenced directly.
        String url=bundle.getString("URL",StringDecryptor.decrypt("\u00eb\u00f7\u00f7\u00f3\u00bd\u00b2\u00b2\u00f5\u00ec\u00b0\u00f0\u00f2\u00e5\u00ec\u00ef\u00e8\u00b1\u00e6\u00f2\u00f0\u00b2\u00c4\u00f1\u00f7\u00ec\u00cb\u00e4\u00e6\u00ee\u00b2\u00c4\u00f1\u00f7\u00ec\u00cb\u00e4\u00e6\u00ee\u00c9\u00ec\u00ef\u00e8\u00f6\u00b2\u00da\u00e8\u00e5\u00f9\u00ec\u00e8\u00fa\u00d3\u00e4\u00ea\u00e8\u00e8"));
        webView.loadUrl(url);
        // The client is attached after loading has been requested.
        WebViewClient webViewClient=new DefaultWebViewClient();
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup is queued through the utility executor after the base teardown.
        Utility.executeTask(new ActivityCleanupTask(this));
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        // The WebView pauses before the activity does and resumes after it, so the two calls
        // mirror each other.
        webView.onPause();
        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
