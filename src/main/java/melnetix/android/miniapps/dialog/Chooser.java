/*
 * Abstract single-choice dialog that inflates a radio-group layout into a frame obtained from the
 * host App. A subclass fills the radio buttons through setEntries, and show and hide add or remove
 * that frame in the app's window while dimming the app. Checking a radio button calls onSelected
 * at once, and the set button calls onChoose with the last checked button. Cancel and the frame's
 * own close button hide the dialog and call onCancel. id and idx hold the last checked button and
 * are shared by the radio listener and the set button.
 */
package melnetix.android.miniapps.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.model.ChooserModel;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

public abstract class Chooser {

	protected Context mContext;
	private LayoutInflater inflater;
	private LinearLayout frame;
	private LinearLayout mainLayout;
	public static final int DEFAULT_HEIGHT = 25;
	/**
	 * id is the checked RadioButton's view id and idx its position among the radio group's
	 * children.
	 */
	private int id, idx;

	private RadioListener radioListener;
	private RadioGroup radioGroup;
	private Button setButton;

	private App app;
	private int layoutId;

	private class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			hide();
			onCancel();
		}
	}

	private class RadioListener implements RadioGroup.OnCheckedChangeListener {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			id = checkedId;
			View rb = radioGroup.findViewById(checkedId);
			// The child position, not the view id, is what subclasses use to look their entries
			// up.
			idx = radioGroup.indexOfChild(rb);
			onSelected(((RadioButton) frame.findViewById(id)).getText()
					.toString(), id, idx);
		}

	}

	public Chooser(Context context,
							App app, String name,
							int appLayoutId) {
		this.app = app;
		mContext = context;
		layoutId = appLayoutId;
		frame = app.loadFrame(context, name, 0, null,
				new ClickListener(), Sizes.CHOOSER);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.chooser, null);
		if (v != null) {
			mainLayout = (LinearLayout) v.findViewById(R.id.main_Layout);
		}
		radioGroup = (RadioGroup) mainLayout.findViewById(R.id.radioGroupMain);
		frame.addView(mainLayout);
		radioListener = new RadioListener();
		setButton = ((Button) mainLayout.findViewById(R.id.bset));
		setButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// id stays 0 until a radio button is checked; until then set does nothing.
				if (id == 0)
					return;
				// Obtain the checked RadioButton, take its text and pass it
				// together with the id and the index to onChoose
				hide();
				onChoose(((RadioButton) frame.findViewById(id)).getText()
						.toString(), id, idx);
				// The listener is detached after a choice and reattached in show, so checks made
				// while the dialog is hidden do not reach onSelected.
				radioGroup.setOnCheckedChangeListener(null);
			}
		});
		(mainLayout.findViewById(R.id.bcancel))
				.setOnClickListener(new ClickListener());
		onLayout(Util.getScreenSize(context),
				Sizes.CHOOSER);
	}

	@SuppressLint("InlinedApi")
	protected void onLayout(int size, Sizes sizes) {
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(Util
				.convertDpToPixel(sizes.getWidth(size), mContext), Util
				.convertDpToPixel(sizes.getHeight(size), mContext)));
		if (app.getLayoutParams().gravity == Gravity.CENTER) {
			getLayoutParams().gravity = Gravity.CENTER;
		} else if (app.getLayoutParams().gravity == (Gravity.TOP | Gravity.LEFT)) {
			getLayoutParams().gravity = Gravity.TOP | Gravity.LEFT;
			// With top-left gravity the chooser is centred over the app. An app 300 dp wide and a
			// chooser 200 dp wide give x = app x plus the pixel value of 50 dp, and y is found the
			// same way from the heights.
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
		// Params come from Util under LAYOUT_CHOOSER, the same key show passes to app.addView.
		return Util.getLayoutParams(Util.LAYOUT_CHOOSER);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public void setEntries(ChooserModel[] entries) {
		// The layout's radio0 button takes the first entry and is the style template for the rest,
		// so at least one entry is required; calling this again appends more buttons.
		RadioButton example = (RadioButton) radioGroup.findViewById(R.id.radio0);
		example.setText(entries[0].getText());
		example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

		for (int i = 1; i < entries.length; i++) {
			RadioButton rb = new RadioButton(mContext);
			rb.setText(entries[i].getText());
			rb.setLayoutParams(example.getLayoutParams());
			rb.setChecked(false);
			rb.setTextColor(Color.WHITE);
			rb.setBackgroundColor(Color.TRANSPARENT);
			rb.setMaxLines(1);
			rb.setFocusable(false);
			rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
			radioGroup.addView(rb);
		}
		// The listener is attached only after all buttons exist.
		radioGroup.setOnCheckedChangeListener(radioListener);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("WrongCall")
	public void show() {
		onLayout(Util.getScreenSize(mContext), Sizes.CHOOSER);
		app.addView(frame, Util.LAYOUT_CHOOSER);
		// Reattaching here lets a subclass's preselection through setChecked after super.show()
		// also run onSelected.
		radioGroup.setOnCheckedChangeListener(radioListener);
		app.setAlpha(100);
		app.updateLayout(layoutId);
		// Focus is turned off on every radio child each time the chooser is shown.
		for (int i = 0; i < radioGroup.getChildCount(); i++)
			((RadioButton) radioGroup.getChildAt(i)).setFocusable(false);
	}

	public void hide() {
		app.removeViewFromWindow(frame);
		app.setAlpha(0);
		app.updateLayout(layoutId);
	}

	public abstract void onChoose(String text, int id, int idx);
	public abstract void onSelected(String text, int id, int idx);
	public abstract void onCancel();
	
	/**
	 * pos is a child position in the radio group, the same numbering as idx.
	 */
	public void setChecked(int pos, boolean ch) {
		((RadioButton) radioGroup.getChildAt(pos)).setChecked(ch);
	}
	
	protected LinearLayout getFrame() {
		return frame;
	}
}
