/*
 * Shows a full-screen web page whose address comes from the jadwal_solat_address string resource,
 * and forwards page-load progress to the window's progress bar.
 */
package net.pridatec.yiscmobile.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.pridatec.publisherlib.R;

public class PrayTimesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, which is why the progress feature is
		// requested before the WebView is set as content.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		final WebView webview = new WebView(this);
		
		final Activity activity = this;
		webview.setWebChromeClient(new WebChromeClient() {
		    public void onProgressChanged(WebView view, int progress) {
		    	//update progress:
		    	activity.setProgress(progress * 1000);
		    }
		});
		
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to another app.
		webview.setWebViewClient(new WebViewClient());
		setContentView(webview);
		
		Resources resource = getResources();
		String address = resource.getString(R.string.jadwal_solat_address);
		webview.loadUrl(address);
	}
}
