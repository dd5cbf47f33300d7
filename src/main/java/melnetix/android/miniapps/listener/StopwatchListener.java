/*
 * Sends stop, start, reset and round button clicks to the Stopwatch; the first three also pass the
 * clicked view, while round passes nothing. Clicks from any other id are ignored.
 */
package melnetix.android.miniapps.listener;

import android.view.View;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.Stopwatch;

public class StopwatchListener implements View.OnClickListener {

	private Stopwatch mStopwatch;

	public StopwatchListener(Stopwatch pStopwatch) {
		this.mStopwatch = pStopwatch;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bstop:
			mStopwatch.stopClick(v);
			break;
		case R.id.bstart:
			mStopwatch.startClick(v);
			break;
		case R.id.breset:
			mStopwatch.resetClick(v);
			break;
		case R.id.bround:
			mStopwatch.roundClick();
			break;
		}
	}
}
