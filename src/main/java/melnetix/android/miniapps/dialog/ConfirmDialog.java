/*
 * Two-button confirmation dialog shown inside the host App's window. The constructor inflates the
 * confirm layout into a frame from the app and wires both buttons to this object; show adds the
 * frame and dims the app, and close reverses that. The delete button calls the listener's
 * onDelete, the cancel button its onCancel, and either then closes the dialog. setDialogListener
 * must be called before the buttons are used, since onClick calls the listener without a null
 * check.
 */
package melnetix.android.miniapps.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

public class ConfirmDialog implements View.OnClickListener {

	private LinearLayout mainLayout;
	private LinearLayout frame;
	private Button ok;
	private Button cancel;
	private LayoutInflater inflater;
	private Context mContext;
	private App app;
	private DialogListener mListener;
	private int layoutId;

	@SuppressLint("InflateParams")
	public ConfirmDialog(App app_, String name, int appLayoutId) {
		
		app = app_;
		layoutId = appLayoutId;
		mContext = app.getContext();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainLayout = (LinearLayout) inflater.inflate(R.layout.confirmdialog,
				null);
		// The frame's own close button only closes the dialog and does not notify the listener.
		frame = app.loadFrame(mContext, name, 0, null, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				close();
			}
		}, Sizes.CONFIRMDIALOG);
		frame.addView(mainLayout);
		ok = (Button) mainLayout.findViewById(R.id.bdelete);
		cancel = (Button) mainLayout.findViewById(R.id.bcancel);

		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		onLayout(Util.getScreenSize(mContext), Sizes.CONFIRMDIALOG);
	}

	@SuppressLint("InlinedApi")
	public void onLayout(int size, Sizes sizes) {
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(Util
				.convertDpToPixel(sizes.getWidth(size), mContext), Util
				.convertDpToPixel(sizes.getHeight(size), mContext)));
		if (app.getLayoutParams().gravity == Gravity.CENTER) {
			getLayoutParams().gravity = Gravity.CENTER;
		} else if (app.getLayoutParams().gravity == (Gravity.TOP | Gravity.LEFT)) {
			// Under top-left gravity the dialog is centred over the app by offsetting half the
			// width and height difference converted from dp; gravities other than CENTER and
			// TOP|LEFT leave the params untouched.
			getLayoutParams().gravity = Gravity.TOP | Gravity.LEFT;
			getLayoutParams().x = app.getLayoutParams().x
					+ Util.convertDpToPixel(
							app.getSizes().getWidth(size) / 2
									- sizes.getWidth(size) / 2, mContext);
			getLayoutParams().y = app.getLayoutParams().y
					+ Util.convertDpToPixel(
							app.getSizes().getHeight(size) / 2
									- sizes.getHeight(size) / 2, mContext);
		}
	}

	private WindowManager.LayoutParams getLayoutParams() {
		return Util.getLayoutParams(Util.LAYOUT_CONFIRM_DIALOG);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bcancel:
			mListener.onCancel();
			break;
		case R.id.bdelete:
			mListener.onDelete();
			break;
		}
		// Runs after every click, including ids outside the two cases.
		close();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("WrongCall")
	public void show() {
		onLayout(Util.getScreenSize(mContext), Sizes.CONFIRMDIALOG);
		app.addView(frame, Util.LAYOUT_CONFIRM_DIALOG);
		app.setAlpha(100);
		app.updateLayout(layoutId);
	}

	public void close() {
		app.removeViewFromWindow(frame);
		app.setAlpha(0);
		app.updateLayout(layoutId);
	}
	
	public void setDialogListener(DialogListener pListener) {
		mListener = pListener;
	}
	
	public interface DialogListener {
		public abstract void onDelete();
		public abstract void onCancel();
	}
}
