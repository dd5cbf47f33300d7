/*
 * Full-screen activity that raises an alert. It blinks the time text and, depending on the ringer
 * mode, vibrates and plays the default alarm tone in a loop at full alarm volume, while keeping
 * the screen awake. onCreate starts the alert, onResume acquires a wake lock that onPause or a 60
 * s delayed task releases, and onDestroy stops the sound, restores the alarm volume and ends the
 * blinking. The finish button only stops playback and calls finish, leaving the rest to onDestroy.
 */
package melnetix.android.miniapps.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import melnetix.android.miniapps.R;

public class TimerScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so these calls
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_screen);
		// mHandler is created here on the main thread and must exist before blink's first post.
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mHandler = new Handler();
		finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayer != null) {
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
						mPlayer.reset();
					}
				}
				finish();
			}
		});

		tvtime = (TextView) findViewById(R.id.tvtime);
		blink(tvtime);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent mode gives neither sound nor vibration, vibrate mode only vibrates, and normal
		// mode plays the tone and vibrates.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			// Silence
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			vibrate();
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			playRingTone(am);
			vibrate();
			break;
		}
		Runnable releaseWakelock = new Runnable() {

			@Override
			public void run() {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				}
			}
		};
		// After WAKELOCK_TIMEOUT (60 s) the wake lock is released if it is held. From then on only
		// the window flags, re-added here, keep the screen on.
		mHandler.postDelayed(releaseWakelock, WAKELOCK_TIMEOUT);
	}

	private void vibrate() {
		if (mVibrator.hasVibrator()) {
			// A single 1500 ms pulse, not a repeating pattern.
			mVibrator.vibrate(1500);
		}
	}

	/**
	 * When there is no default alarm URI, the player is created but never prepared or started. Any
	 * exception is caught; if it comes after the volume was raised, mOldVolume is already set, so
	 * onDestroy still restores it.
	 */
	private void playRingTone(final AudioManager am) {
		mPlayer = new MediaPlayer();
		try {
			Uri toneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (toneUri != null) {
				// The old volume is captured before the alarm stream is raised to maximum, so
				// onDestroy can restore it (the looping player never completes).
				mOldVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
				am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
				am.setSpeakerphoneOn(false);
				mPlayer.setDataSource(this, toneUri);
				mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mPlayer.setLooping(true);
				mPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						am.setStreamVolume(AudioManager.STREAM_ALARM, mOldVolume, 0);
					}
				});
				mPlayer.prepare();
				mPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles visibility every 500 ms. The sleep runs on a worker thread, and the change is posted
	 * to the main thread, which must make view changes. Each toggle starts the next one, until the
	 * activity is destroyed.
	 */
	public void blink(final TextView textView) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				mHandler.post(new Runnable() {
					public void run() {
						if (destroyed)
							return;
						if (textView.getVisibility() == View.VISIBLE) {
							textView.setVisibility(View.INVISIBLE);
						} else {
							textView.setVisibility(View.VISIBLE);
						}
						blink(textView);
					}
				});
			}
		}).start();
	}

	private TextView tvtime;
	private Handler mHandler;
	private MediaPlayer mPlayer;
	private WakeLock mWakeLock;
	private Vibrator mVibrator;
	private Button finish;
	/**
	 * -1 means no volume was captured; onDestroy restores only values of 0 or more.
	 */
	private int mOldVolume = -1;
	/**
	 * Written in onDestroy and read by blink's posted task, both on the main thread.
	 */
	private boolean destroyed;

	private static final int WAKELOCK_TIMEOUT = 60000;

	public final String TAG = this.getClass().getSimpleName();

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// The lock is created once and reused. The isHeld check keeps the reference-counted lock
		// from being acquired twice across resumes, so a single release in onPause or in the
		// timeout frees it.
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		}
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The alarm loops until it is released here; its volume goes back, and blinking ends.
		destroyed = true;
		if (mPlayer != null) {
			mPlayer.release();
		}
		if (mOldVolume >= 0) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, mOldVolume, 0);
		}
	}
}
