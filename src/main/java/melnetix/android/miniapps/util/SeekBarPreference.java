package melnetix.android.miniapps.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference with a seek bar below its title. Every move of the bar persists the value under the
 * preference's key; moves by the user also go to the OnValueChangeListener, which sees the bar's
 * touches first.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private static final int MAX = 100;

	public interface OnValueChangeListener {
		public void onValueChange(int value);

		/**
		 * Returning true consumes the touch, so the seek bar does not move.
		 */
		public boolean onTouch(View view, MotionEvent event);
	}

	private SeekBar seekBar;
	private OnValueChangeListener listener;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		seekBar = new SeekBar(context);
		seekBar.setMax(MAX);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return listener != null && listener.onTouch(view, event);
			}
		});
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		if (seekBar.getParent() != null)
			((ViewGroup) seekBar.getParent()).removeView(seekBar);
		layout.addView(seekBar);
		return layout;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		int value = restorePersistedValue ? getPersistedInt(seekBar.getProgress()) : (Integer) defaultValue;
		onProgressChanged(seekBar, value, false);
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		bar.setProgress(progress);
		persistInt(progress);
		if (fromUser && listener != null)
			listener.onValueChange(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
