package melnetix.android.miniapps.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the whole text after it is a number from min to max. A refused edit is
 * replaced by nothing, so deleting is always possible.
 */
public class InputFilterValue implements InputFilter {

	private int min, max;

	public InputFilterValue(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		try {
			int value = Integer.parseInt(result);
			if (value >= min && value <= max)
				return null;
		} catch (NumberFormatException e) {
			// not a number: refused below
		}
		return "";
	}
}
