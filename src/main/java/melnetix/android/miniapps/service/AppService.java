package melnetix.android.miniapps.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import melnetix.android.miniapps.apps.App;

public class AppService extends Service {

	public static boolean APP_IS_OPEN = false;
	// use HashMap to save the running apps and their uuids so that every class
	// can be found easily.
	public static HashMap<UUID, App> started_apps;
	public static List<UUID> uuids;
	private App app;
	private static AppService service = null;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// create instances
		service = this;
		// Each start command replaces both registries, so apps tracked before are no longer
		// listed.
		started_apps = new HashMap<UUID, App>();
		uuids = new ArrayList<UUID>();

		// load the App from the build-in Intent keys.
		int id = intent.getIntExtra("ITEM_ID", 0);
		String cls_name = intent.getStringExtra("CLS_NAME");
		// On reflection failure loadApp returns the value passed in, so app keeps its previous
		// value, which is null on the first start.
		app = loadApp(cls_name, app);

		// start onCreate method in the App class, then save in the HashMap, save the uuids, set
		// the flag on true; an app that failed to load is left out
		if (app != null) {
			app.onCreate(this, intent);
			started_apps.put(app.getUUID(), app);
			uuids.add(app.getUUID());
			APP_IS_OPEN = true;
		}

		// the menu stays open for item id 4
		if (id != 4) {
			WindowService.getWindowService().closeMenu();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		super.onDestroy();
		APP_IS_OPEN = false;
	}

	public void startApp(Intent intent) {

		App app = null;
		int id = intent.getIntExtra("ITEM_ID", 0);
		String cls_name = intent.getStringExtra("CLS_NAME");
		app = loadApp(cls_name, app);

		// an app that failed to load is left out
		if (app != null) {
			app.onCreate(this, intent);
			started_apps.put(app.getUUID(), app);
			uuids.add(app.getUUID());
		}

		APP_IS_OPEN = true;

		if (id != 4) {
			WindowService.getWindowService().closeMenu();
		}
	}

	public static void startNewApp(Intent intent) {

		// service is set only in onStartCommand, so before the first start there is no instance to
		// hand the intent to.
		if (service != null)
			service.startApp(intent);
		else
			WindowService.getWindowService().stopService(
					new Intent(WindowService.getWindowService(), AppService.class));

	}

	private App loadApp(String cls_name, App pApp) {

		try {
			// cls_name must be the fully qualified name of an App subclass with an accessible
			// no-argument constructor; failures are only printed.
			Class<?> cls = Class.forName(cls_name); // get class
			Object obj = cls.newInstance(); // get new instance of it
			pApp = (App) cls.cast(obj); // and cast it to App
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return pApp;

	}

	public static void destroy(UUID id) {
		started_apps.get(id).onDestroy("Error");
		// When only one app is left, the whole service is stopped instead of removing the entry.
		if (started_apps.size() == 1)
			service.stopService(new Intent(service, service.getClass()));
		else {
			started_apps.remove(id);
			uuids.remove(id);
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context,
			Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAppRunning(Class<?> cls) {
		// Indexes uuids up to the map's size, so uuids and started_apps must be kept in step and
		// in the same order.
		for (int i = 0; i < started_apps.size(); i++) {
			if (started_apps.get(uuids.get(i)).getClass().getName()
					.equals(cls.getName())) {
				return true;
			}
		}
		return false;
	}
	
}
