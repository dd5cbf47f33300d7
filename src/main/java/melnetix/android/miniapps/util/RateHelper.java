/*
 * Persists a counter and the user's answer to a rate prompt through PreferenceManager, and shows
 * the prompt as a three-button dialog. Each button stores OPTION_NEVER, OPTION_YES or OPTION_LATER
 * under RATE_DIALOG and then cancels the dialog, and getOption reads that value back. The counter
 * is stored under its own key and changes only through count and resetCount.
 */
package melnetix.android.miniapps.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.preferences.PreferenceManager;

public class RateHelper {

	public static final String RATE_DIALOG = "RATE_DIALOG";
	public static final String RATE_DIALOG_COUNTER = "RATE_DIALOG_COUNTER";
	
	public static final String OPTION_YES = "Yes";
	public static final String OPTION_NEVER = "Never";
	public static final String OPTION_LATER = "Later";

	private static final String MARKET_URL = "market://details?id=com.example.app";

	private PreferenceManager mSharedPrefs;

	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	public RateHelper(PreferenceManager pPrefs) {
		mSharedPrefs = pPrefs;
	}

	/**
	 * Loads the stored count and writes it back one higher, as two separate preference calls.
	 */
	public void count() {
		mSharedPrefs.saveInt(RATE_DIALOG_COUNTER, mSharedPrefs.loadInt(RATE_DIALOG_COUNTER) + 1);
	}

	public int getCount() {
		return mSharedPrefs.loadInt(RATE_DIALOG_COUNTER);
	}

	/**
	 * Builds and shows a new dialog on every call, replacing the stored builder and dialog
	 * references.
	 */
	public void buildDialog(final Context context) {

		builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.title_rate));
		builder.setMessage(context.getString(R.string.message_rate));

		builder.setNegativeButton(context.getString(R.string.never), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mSharedPrefs.saveString(RATE_DIALOG, OPTION_NEVER);
				dialog.cancel();
			}
		});

		builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {

			// Go To Market Url

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The answer is saved before the market URI is opened, so it is recorded before
				// the other activity starts.
				mSharedPrefs.saveString(RATE_DIALOG, OPTION_YES);

				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(MARKET_URL));
				context.startActivity(marketIntent);
				dialog.cancel();
			}
		});

		builder.setNeutralButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mSharedPrefs.saveString(RATE_DIALOG, OPTION_LATER);
				dialog.cancel();
			}
		});

		dialog = builder.create();
		dialog.show();
	}

	public String getOption() {
		return mSharedPrefs.loadString(RATE_DIALOG);
	}

	public void resetCount() {
		mSharedPrefs.saveInt(RATE_DIALOG_COUNTER, 0);
	}
}
