/*
 * Opens Host's app 8 and checks its address field against the WebView shadow. The shadow loads
 * nothing by itself, so pageLoaded reports each finished load. The field is expected to show the
 * url of every finished page.
 */
package melnetix.android.miniapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import melnetix.android.miniapps.apps.App;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/** The WebView's engine (the host's part): the page at its url has loaded. */
	private static void pageLoaded(WebView web, boolean newPage) {
		// A new page is first pushed onto the shadow's history, so goBack and goForward have
		// entries. Back and forward pass false because they only move within that history. The
		// client then gets onPageFinished with the WebView's current url.
		if (newPage)
			shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
	}

	@Test
	public void goSearchBackForwardReloadAndTheFieldFollowsThePage() {
		Host.freshProcess();
		App app = Host.openApp(Host.startWindowService(Host.openSettings()), 8);
		WebView web = (WebView) app.findViewbyId(R.id.wvbrowser);
		ShadowWebView engine = shadowOf(web);
		TextView address = (TextView) app.findViewbyId(R.id.etURL);
		pageLoaded(web, true);
		assertEquals("http://www.google.com", address.getText().toString());

		address.setText("example.com/page");
		app.findViewbyId(R.id.bGo).performClick();
		assertEquals("http://example.com/page", engine.getLastLoadedUrl());
		pageLoaded(web, true);
		address.setText("mini apps");
		app.findViewbyId(R.id.bsearch).performClick();
		assertEquals("http://www.google.com/search?q=mini%20apps", engine.getLastLoadedUrl());
		pageLoaded(web, true);
		assertEquals("http://www.google.com/search?q=mini%20apps", address.getText().toString());

		app.findViewbyId(R.id.bGoback).performClick();
		pageLoaded(web, false);
		assertEquals("http://example.com/page", address.getText().toString());
		app.findViewbyId(R.id.bGoforward).performClick();
		pageLoaded(web, false);
		assertEquals("http://www.google.com/search?q=mini%20apps", address.getText().toString());
		app.findViewbyId(R.id.brefreshPage).performClick();
		// The shadow counts the calls: one each of back, forward and reload.
		assertEquals(1, engine.getGoBackInvocations());
		assertEquals(1, engine.getGoForwardInvocations());
		assertEquals(1, engine.getReloadInvocations());
	}
}
