package melnetix.android.miniapps.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import java.io.IOException;

import melnetix.android.miniapps.apps.Mp3Player;
import melnetix.android.miniapps.service.AppService;
import melnetix.android.miniapps.service.WindowService;

/**
 * Tells a single press of the headset button from a double press.
 */
public class RemoteControlReceiver extends BroadcastReceiver {
	/**
	 * Static, so the counts survive between broadcasts even when a new receiver instance handles
	 * each one.
	 */
	static int pressCount = 0;
	static int clickCount = 0;
	@Override
	public void onReceive(final Context context, Intent pIntent) {
		String intentAction = pIntent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			return;
		}
		KeyEvent event = (KeyEvent) pIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		int action = event.getAction();
		switch (event.getKeyCode()) {

		case KeyEvent.KEYCODE_HEADSETHOOK:
			// Only ACTION_DOWN is counted, so a press and its release count once.
			if(action == KeyEvent.ACTION_DOWN){
				pressCount++;
				clickCount++;
				final Handler handler = new Handler();
				// decides between single and double click once the click window has passed
				final Runnable r = new Runnable()
				{ public void run() {
					if (clickCount == 1) {
						handleSingleClick(context); 
					}
					if (clickCount == 2) {
						handleDoubleClick(context); 
						clickCount = 0;
					} 
				} }; 

				// Timers are posted only on the first press of a window. At 500 ms clickCount decides
				// the action; at 750 ms both counts reset. Example: presses at 0 and 300 ms give
				// clickCount 2, a double click. A third press leaves clickCount at 3, and nothing runs.
				if( pressCount == 1){
					handler.postDelayed(r, 500 );
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pressCount = 0;
							clickCount = 0;
						}
					}, 750);
				}

			}
			break;
		}
	}

	private void handleSingleClick(Context context) {
		// The in-app player takes precedence over background playback.
		if(handleInApp(context)){
			Mp3Player pMp3 = (Mp3Player) Mp3Player.getApp();
			if(!pMp3.isPlaying() && pMp3.isSongSelected() ){
				pMp3.resume();
			} else if (pMp3.isPlaying()){
				pMp3.stop();
			}
		} else if(handleInBackground()){
			if(Keeper.getMediaPlayer().isPlaying()){
				Keeper.getMediaPlayer().pause();
				updateNotification(context, "");
			} else if(!Keeper.getMediaPlayer().isPlaying() && Keeper.getAudioModel() != null){
				Keeper.getMediaPlayer().start();
				updateNotification(context, Keeper.getAudioModel().getTitle() + "-" +Keeper.getAudioModel().getArtist());
			}
		} 
	}
	private void updateNotification(Context context, String message) {
		if(WindowService.getWindowService() != null && AppService.isServiceRunning(context, WindowService.class)){
			WindowService.getWindowService().updateNotification(message , WindowService.NOTIFICATION_ID, 2);
		}
	}

	private boolean handleInBackground() {
		return Keeper.isPlayInBackground() && Keeper.getMediaPlayer() != null;
	}

	private boolean handleInApp(Context context) {
		return AppService.isServiceRunning(context, AppService.class) && AppService.isAppRunning(Mp3Player.class) && !Keeper.isPlayInBackground() && Mp3Player.getApp() != null;
	}

	private void handleDoubleClick(Context context) {
		if(handleInApp(context)){
			Mp3Player pMp3 = (Mp3Player) Mp3Player.getApp();
			pMp3.next(true);
		} else if(handleInBackground()){

			if(Keeper.getPlayedSongs() != null){
				// The player is reset first because it must be idle before it accepts a new data
				// source.
				Keeper.getMediaPlayer().reset();
				// The counter moves forward (wrapping to the first song) before the song is loaded,
				// so it points at the song now playing.
				Keeper.setCounter((Keeper.getCounter()+1) % Keeper.getPlayedSongs().size());
				Keeper.saveAudioModel(Keeper.getPlayedSongs().get(Keeper.getCounter()));
				try {
					Keeper.getMediaPlayer().setDataSource(Keeper.getAudioModel().getPath());
					Keeper.getMediaPlayer().prepare();
					Keeper.getMediaPlayer().start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
