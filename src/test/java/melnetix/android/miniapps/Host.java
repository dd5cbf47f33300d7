package melnetix.android.miniapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.menu.Menu;
import melnetix.android.miniapps.service.AppService;
import melnetix.android.miniapps.service.StopService;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.Keeper;
import melnetix.android.miniapps.util.Util;

/**
 * The host's part of a test run, done as Android does it: a fresh process, the device's
 * orientation sensor, services started and stopped from the intents the app sends, the list of
 * running services, touches and time.
 */
public final class Host {

	private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();

	private Host() {
	}

	/** Static state as a new process has it, and a device with an orientation sensor. */
	public static void freshProcess() {
		services.clear();
		ReflectionHelpers.setStaticField(WindowService.class, "mWindowService", null);
		ReflectionHelpers.setStaticField(AppService.class, "service", null);
		ReflectionHelpers.setStaticField(App.class, "app", null);
		AppService.APP_IS_OPEN = false;
		AppService.started_apps = null;
		AppService.uuids = null;
		Menu.IS_OPEN = false;
		Util.counter = 0;
		Util.layoutMap = null;
		Keeper.deleteAll();
		Keeper.elapsedTime = 0;
		Keeper.setCountdown(null);
		Keeper.setPlayInBackground(false);
		Keeper.setPlayedSongs(null);
		StopService.unregisterListener();
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Hands every started and stopped service intent on to the service, as Android does, and keeps
	 * the ActivityManager's list of running services up to date.
	 */
	public static void deliver() {
		boolean handed = true;
		while (handed) {
			handed = false;
			// Stops first: a stop and a start of one service in one step restart it (stopAll, startAll).
			for (Intent stop; (stop = shadowOf(app()).getNextStoppedService()) != null; handed = true) {
				ServiceController<? extends Service> controller = services.remove(serviceClass(stop));
				if (controller != null)
					controller.destroy();
			}
			Intent start = shadowOf(app()).getNextStartedService();
			if (start != null && start.getComponent() == null) {
				System.out.println("Host: not handed on (another app's service): " + start);
				handed = true;
			} else if (start != null) {
				handed = true;
				ServiceController<? extends Service> controller = services.get(serviceClass(start));
				if (controller == null) {
					controller = Robolectric.buildService(serviceClass(start), start).create();
					services.put(serviceClass(start), controller);
				}
				controller.withIntent(start).startCommand(0, 1);
			}
			for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
				if (shadowOf(controller.get()).isStoppedBySelf()) {
					handed = true;
					services.remove(controller.get().getClass());
					controller.destroy();
				}
			}
			idle(0);
		}
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Class<?> cls : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app(), cls);
			running.add(info);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the settings screen from the launcher. */
	public static MainActivity openSettings() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the row of the preference with that key on the fragment's list. */
	public static void clickPreference(PreferenceFragment fragment, String key) {
		ListView list = fragment.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey()))
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
		}
		idle(0);
	}

	/**
	 * Switches the menu on from the General tab of the settings screen and hands the started
	 * WindowService intent on; lets a first run's introduction end.
	 */
	public static WindowService startWindowService(MainActivity settings) {
		clickPreference((PreferenceFragment) settings.getPagerAdapter().getItem(0), "MenuSwitch");
		deliver();
		idle(4000);
		return WindowService.getWindowService();
	}

	/** Lets time pass on the main thread. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A quick horizontal swipe over the view. */
	public static void fling(View view, float fromX, float toX, float y) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 3; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, fromX + (toX - fromX) * i / 3, y, 0));
		}
	}

	/** Opens the menu with a fling from the screen edge, as the user does. */
	public static Menu openMenu(WindowService service) {
		View overlay = service.getOverlayView();
		if (Util.isGravityLeft(app()))
			fling(overlay, 2, 200, 300);
		else
			fling(overlay, overlay.getWidth() - 2, overlay.getWidth() - 200, 300);
		idle(1000);
		return service.getMenu();
	}

	/** Closes the open menu with a fling toward its screen edge over its first row. */
	public static void closeMenu(WindowService service) {
		ViewGroup list = (ViewGroup) service.getMenu().getMainLayout().findViewById(R.id.listview);
		int end = Math.min(list.getWidth(), list.getChildAt(0).getWidth()) - 10;
		boolean left = Util.isGravityLeft(app());
		fling(service.getMenu().getParentView(), left ? end : 10, left ? 10 : end, 20);
		idle(1000);
	}

	/** The views on screen in windows of their own, outside the activities. */
	public static List<View> windows() {
		List<View> views = new ArrayList<>();
		ShadowWindowManagerImpl manager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		for (View view : manager.getViews())
			if (!view.getClass().getSimpleName().equals("DecorView"))
				views.add(view);
		return views;
	}

	public static WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	/** The service's notification as the notification manager holds it. */
	public static Notification notification() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(WindowService.NOTIFICATION_ID);
	}

	/** Taps the menu row of the app at that position and hands the started intent on. */
	public static App tapMenuItem(WindowService service, int position) {
		ListView list = (ListView) service.getMenu().getMainLayout().findViewById(R.id.listview);
		list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
		deliver();
		idle(1000);
		return App.getApp();
	}

	/** Opens the app at that menu position the way the user does: fling, then tap. */
	public static App openApp(WindowService service, int position) {
		if (!Menu.IS_OPEN)
			openMenu(service);
		return tapMenuItem(service, position);
	}
}
