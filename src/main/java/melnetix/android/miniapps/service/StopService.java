package melnetix.android.miniapps.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.menu.Menu;
import melnetix.android.miniapps.util.SharedPrefs;
import melnetix.android.miniapps.util.Util;

public class StopService extends Service{

	public static final String STOP_FROM_NOTIFICATION = "STOP_FROM_NOTIFICATION";
	
	public interface OnStopListener {
		void onStopService();
	}
	
	/**
	 * Only one listener is held; setting another replaces the previous one.
	 */
	private static OnStopListener mListener;

	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand (Intent intent, int flags, int startId){
		
		//close menu if it was open
		if (Menu.IS_OPEN)
			WindowService.getWindowService().closeMenu();
		//destroy the apps
		if (AppService.APP_IS_OPEN && App.getApp() != null) {
			
			int size = AppService.started_apps.size();
			// size is read once before the loop; destroy removes each app from uuids, so the
			// first entry is destroyed each time, in start order, not through the map.
			for (int i = 0; i < size; ++i) {
				AppService.destroy(AppService.uuids.get(0));
			}
			
			AppService.APP_IS_OPEN = false;
		}

		//reset the counter
		Util.counter = 0;

		//stop the services
		stopService(new Intent(this, WindowService.class));
		stopService(new Intent(this, AppService.class));
		
		//save, that the App WAS stopped thru the notification panel.
		new SharedPrefs(this).saveBoolean(STOP_FROM_NOTIFICATION, true);
		
		//tell the listener about the stop
		if (mListener != null)
			mListener.onStopService();
		
		// All cleanup is done above, so the service keeps no state between starts.
		stopSelf();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	public static void setOnStopListener(OnStopListener pListener) {
		mListener = pListener;
	}
	
	public static void unregisterListener() {
		mListener = null;
	}
	
}
