/*
 * Hosts a JavaScript-enabled WebView that opens on a fixed start page and is driven by an address
 * field and five buttons, all sharing one click handler. onCreate must run first, because it binds
 * every view field that onClick and setTextUrl read. The go button loads the typed address and
 * adds an http scheme when none is given. The search button sends the typed text as a query. Both
 * then close the soft keyboard.
 */
package melnetix.android.miniapps.apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.util.BrowserViewClient;
import melnetix.android.miniapps.util.MyEditText;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

public class Browser extends App implements View.OnClickListener {

	public static final int ITEM_ID=9;

	WebView ourbrowser;
	MyEditText url;
	Button go;
	ImageButton back,refresh,forward,search;

	@Override
	public void onCreate(Context context, Intent i){
		super.onCreate(context, i);
		// get The WebView Object
		ourbrowser=(WebView)findViewbyId(R.id.wvbrowser);
		ourbrowser.getSettings().setJavaScriptEnabled(true);
		// Overview mode with a wide viewport shows pages zoomed out to the WebView's width instead
		// of at their natural scale.
		ourbrowser.getSettings().setLoadWithOverviewMode(true);
		ourbrowser.getSettings().setUseWideViewPort(true);
		ourbrowser.setWebViewClient(new BrowserViewClient(this));

		url=(MyEditText)findViewbyId(R.id.etURL);
		go=(Button)findViewbyId(R.id.bGo);
		back=(ImageButton)findViewbyId(R.id.bGoback);
		refresh=(ImageButton)findViewbyId(R.id.brefreshPage);
		forward=(ImageButton)findViewbyId(R.id.bGoforward);
		search=(ImageButton)findViewbyId(R.id.bsearch);

		go.setOnClickListener(this);
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		forward.setOnClickListener(this);
		search.setOnClickListener(this);

		String startWebsite="http://www.google.com";
		ourbrowser.loadUrl(startWebsite);
		registerEditText(url);
	}

	@Override
	public String[] getUsesLists(){
		return null;
	}
	
	
	@Override
	public int getLayoutParamsID() {
		return Util.LAYOUT_BROWSER;
	}

	@Override
	public int getTouchCorrection() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bGoback:
			// The canGoBack and canGoForward checks make these buttons do nothing at either end of
			// the history.
			if(ourbrowser.canGoBack()) ourbrowser.goBack();
			break;
		case R.id.bGoforward:
			if(ourbrowser.canGoForward()) ourbrowser.goForward();
			break;
		case R.id.brefreshPage:
			ourbrowser.reload();
			break;
		case R.id.bGo:
			String website=url.getText().toString();
			if(!website.startsWith("http://") && !website.startsWith("https://")){
				Uri uriGo = new Uri.Builder().scheme("http").encodedAuthority(website).build();
				ourbrowser.loadUrl(uriGo.toString());
			} else{
				ourbrowser.loadUrl(website);
			}
			//This will hide the soft keyboard
			InputMethodManager immanager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			immanager.hideSoftInputFromWindow(url.getWindowToken(),0);
			break;
		case R.id.bsearch:
			String query=url.getText().toString();
			// appendQueryParameter escapes the typed text, so a query of "a b" is sent as q=a%20b.
			Uri uri = new Uri.Builder().scheme("http").authority("www.google.com").path("/search").appendQueryParameter("q", query).build();
			ourbrowser.loadUrl(uri.toString());
			//This will hide the soft keyboard
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(url.getWindowToken(),0);
			break;
		}
	}

	/**
	 * Changes only the address field's text; no page is loaded.
	 */
	public void setTextUrl(String url){
			this.url.setText(url);
	}

	@Override
	public Sizes getSizes() {
		return Sizes.BROWSER;
	}
}
