package melnetix.android.miniapps.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import melnetix.android.miniapps.apps.App;

/**
 * Text field of an app window. App.registerEditText makes the window focusable when the field is
 * tapped; closing the keyboard with back makes the window not focusable again, so key input goes
 * back to the screen below.
 */
public class MyEditText extends EditText {

	private App app;
	private int layoutId;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerApp(App app) {
		this.app = app;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (app != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			Util.getLayoutParams(layoutId).flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			app.updateLayout(layoutId);
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
