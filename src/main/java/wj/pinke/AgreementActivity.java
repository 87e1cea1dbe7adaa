/*
 * Shows the registration agreement: onCreate loads the bundled agreement.html asset into the
 * layout's WebView under the agreement title, and each resume records an "Agreement" page view.
 */
package wj.pinke;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The registration agreement, a local asset shown in a WebView.
 */
public class AgreementActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		setTitle(R.string.register_agreement_title);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/agreement.html");
	}

	@Override
	protected void onResume() {
		MyGoogleAnalytics.TrackPageView("Agreement");
		super.onResume();
	}
}
