package melnetix.android.miniapps.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import melnetix.android.miniapps.apps.Browser;

/**
 * Keeps pages inside the browser's WebView and shows each loaded page's address in its field.
 */
public class BrowserViewClient extends WebViewClient {

	private Browser browser;

	public BrowserViewClient(Browser browser) {
		this.browser = browser;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		browser.setTextUrl(url);
	}
}
