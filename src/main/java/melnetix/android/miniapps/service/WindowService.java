/*
 * Runs as a foreground service that keeps a small overlay view on screen and hosts the slide-in
 * menu. onCreate stores the instance for getWindowService, adds the overlay, fills the menu from
 * ListManager and shows an introduction animation on the first run. It also starts the foreground
 * notification, whose close action starts StopService. The menu's open and close callbacks remove
 * the overlay and add it back. A selected item becomes an Intent for AppService: a running
 * AppService gets it through startNewApp, and otherwise the Intent starts AppService. The priority
 * field decides which calls to updateNotification may change the notification text.
 */
package melnetix.android.miniapps.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import melnetix.android.miniapps.MainActivity;
import melnetix.android.miniapps.R;
import melnetix.android.miniapps.menu.Menu;
import melnetix.android.miniapps.menu.OverlayView;
import melnetix.android.miniapps.model.MenuModel;
import melnetix.android.miniapps.preferences.PreferenceManager;
import melnetix.android.miniapps.util.ErrorLog;
import melnetix.android.miniapps.util.Keeper;
import melnetix.android.miniapps.util.ListManager;
import melnetix.android.miniapps.util.SharedPrefs;
import melnetix.android.miniapps.util.Util;

public class WindowService extends Service implements
		Menu.MenuListener, Animation.AnimationListener {

	/**
	 * Set in onCreate and returned by getWindowService; AppService and StopService reach this
	 * service through it, and it is null until the first onCreate.
	 */
	private static WindowService mWindowService;
	public static final String SERVICE_RUN_FIRST_TIME = "service_run_first_time";
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager mNotificationManager;
	private WindowManager manager;

	private ListManager mListManager;
	private Menu menu;
	private Intent intent;
	private PendingIntent pIntent, pButtonIntent;

	private OverlayView overlayView;
	
	private SharedPrefs prefs;

	private Bitmap introBitmap;
	private View introView;
	private LinearLayout introLayout;
	private WindowManager.LayoutParams introParams;
	
	/**
	 * A lower number wins, starting at 3; see updateNotification.
	 */
	private int priority;

	public static final int NOTIFICATION_ID = 35;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mWindowService = this;
		manager = (WindowManager) getSystemService(WINDOW_SERVICE);

		mListManager = new ListManager(this,
				new String[] { "MENU_MODELS_LIST" });
		priority = 3;
		
		Util.onCreate(this);
		ErrorLog.defineErrors(this);
		prefs = new SharedPrefs(this);
		
		overlayView = new OverlayView(this);
		addView(overlayView, overlayView.getLayoutId());
		
		introLayout = new LinearLayout(this);
		// Draws introBitmap at x 0 and one third of the display height; the layout is only added
		// in showIntroduction, after the bitmap has been decoded.
		introView = new View(this) {
			protected void onDraw(Canvas canvas) {
				canvas.drawBitmap(introBitmap, 0,
						Util.getDisplayMeasure(getWindowManager(), Util.TYPE_HEIGHT) / 3, null);
			};
		};

		// A full-screen, translucent window that does not take key focus and holds the hand
		// animation.
		introParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		introParams.gravity = Gravity.TOP | Gravity.LEFT;
		
		introLayout.addView(introView);

		
		menu = new Menu(this);
		menu.addAll(mListManager.getMenu().getMenuModels());
		menu.setListener(this);

		// The flag is saved before the introduction runs, so the introduction plays only on the
		// first run.
		if (!prefs.loadBoolean(SERVICE_RUN_FIRST_TIME)) {
			prefs.saveBoolean(SERVICE_RUN_FIRST_TIME, true);
			showIntroduction();
		}

		intent = new Intent(this, MainActivity.class);
		intent.putExtra("RUNNING", true);
		// Tapping the notification opens MainActivity with RUNNING set to true.
		pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		
		Intent button_intent = new Intent(this, StopService.class);
        // The Close action starts StopService, which closes the menu, destroys the apps and stops
        // this service.
        pButtonIntent = PendingIntent.getService(this, 0, button_intent, 0);
        
        mNotificationManager =
        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        // HideNotification comes from the default preferences; when it is true the notification is
        // built with PRIORITY_MIN.
        notificationBuilder = createNotification(pButtonIntent, (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HideNotification", false)));
        startForeground(NOTIFICATION_ID,
        		notificationBuilder.build());
		
	}
	
	public void onDestroy() {
		super.onDestroy();

		// The menu's close animation ends after this, so it must not add the overlay back.
		menu.setListener(null);
		// closeMenu must come before removeView here, and the listener is cleared first, so the
		// overlay is not added back after it has been removed.
		closeMenu();
		removeView(overlayView);
		menu.onDestroy();
		overlayView.onDestroy();
		
		// The shared player is stopped and released only while it is playing; Keeper.deleteAll
		// then clears what Keeper holds.
		if (Keeper.getMediaPlayer() != null && Keeper.getMediaPlayer().isPlaying()) {
			Keeper.getMediaPlayer().stop();
			Keeper.getMediaPlayer().release();
		}
		
		Keeper.deleteAll();
		
		prefs.saveBoolean("RUNNING", false);
	}

	public void updateNotification(String text, int notifyID, int priority) {
		// An update is taken only when its priority is -1 or less and not above the current one.
		// For example, with a current priority of 3, a call with 2 and "x" shows "x" and sets the
		// priority to 2; a later call with 3 is ignored. An empty text with a priority of 2 or
		// less resets the priority to 3 and shows the default text.
		if (priority <= this.priority && priority != -1) {
			this.priority = priority;
			if (text.equals(""))
	    		{
	    			this.priority = 3;
					notificationBuilder.setContentText(getString(R.string.menu_running));
	    		}
	    		else
	    		{
	    			notificationBuilder.setContentText(text);
	    		}
	    		mNotificationManager.notify(notifyID, notificationBuilder.build());
		}
	}
	
	public void updateNotification(int notifyID, boolean hide) {
		
		// Builds the notification again with the default text, so any text set by the other
		// overload is lost; the priority field is left unchanged.
		notificationBuilder = createNotification(pButtonIntent, hide);
        mNotificationManager.notify(notifyID, notificationBuilder.build());
	}
	
	public void updateOverlayView(WindowManager.LayoutParams params) {
		// Visibility marks whether the overlay is attached; updateViewLayout on a view that is not
		// attached throws IllegalArgumentException.
		if (overlayView.getVisibility() == View.VISIBLE) {
			manager.updateViewLayout(overlayView, params);
			overlayView.invalidate();
		}
	}
	
	public WindowManager getWindowManager() {
		return manager;
	}

	public void addView(View view, int id) {
		addView(view, Util.getLayoutParams(id));
	}

	public void addView(View view, WindowManager.LayoutParams params) {
		manager.addView(view, params);
		// Visibility is set to VISIBLE after adding, so that removeView and the update methods can
		// tell the view is attached.
		view.setVisibility(View.VISIBLE);
	}

	public void removeView(View view) {
		// The guard makes a second removal do nothing instead of throwing.
		if (view.getVisibility() == View.VISIBLE) {
			manager.removeView(view);
			view.setVisibility(View.INVISIBLE);
		}
	}

	public void openMenu() {
		
		// When the flag is set, the menu is rebuilt from the default models once, then the flag is
		// cleared.
		if(prefs.loadBoolean(PreferenceManager.UPDATE_MENU_BEFORE_NEXT_OPENING))
		{
			
			menu.clear();
			mListManager.addDefaultMenuModels(this);
			menu.addAll(mListManager.getMenu().getMenuModels());
			
			prefs.saveBoolean(PreferenceManager.UPDATE_MENU_BEFORE_NEXT_OPENING, false);
		}
		
		// If neither gravity check holds, the menu is not opened.
		if (Util.isGravityLeft(this)) {
			menu.open(android.R.anim.slide_in_left,
					Menu.LENGTH_SHORT);
		} else if (Util.isGravityRight(this)) {
			menu.open(R.anim.slide_in_right,
					Menu.LENGTH_SHORT);
		}

	}

	public void showIntroduction() {

		TranslateAnimation animation = null;

		if (Util.isGravityLeft(this)) {
			introBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.hand_left_portrait);
			// On the left the hand moves 300 px to the right from x 0. On the right it starts at
			// width minus the bitmap's width and moves 300 px to the left; with a width of 1080
			// and a bitmap 200 wide, it moves from x 880 to x 580.
			animation = new TranslateAnimation(0, 300, 0,
					0);
		} else if (Util.isGravityRight(this)) {
			introBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.hand_right);
			animation = new TranslateAnimation(Util.getDisplayMeasure(
					getWindowManager(), Util.TYPE_WIDTH)
					- introBitmap.getWidth(), Util.getDisplayMeasure(
					getWindowManager(), Util.TYPE_WIDTH) - 300
					- introBitmap.getWidth(), 0, 0);
		}

		// The animation stays null when neither gravity holds, and then no introduction window is
		// added.
		if (animation != null) {
			animation.setDuration(3000L);
			manager.addView(introLayout, introParams);
			introView.startAnimation(animation);
			animation.setAnimationListener(this);
		}
	}

	public void closeMenu() {
			// Any gravity other than left uses the slide-out-right animation.
			menu.close(Util.isGravityLeft(this) ? R.anim.slide_out_left
					: android.R.anim.slide_out_right,
					Menu.LENGTH_SHORT);
	}

	public void updateMenuItem(int position, String drawable) {
		menu.updateItem(position, drawable);
	}

	public void updateMenu(WindowManager.LayoutParams params) {
		// Same attachment check as updateOverlayView.
		if (menu.getParentView().getVisibility() == View.VISIBLE) {
			manager.updateViewLayout(menu.getParentView(), params);
		}
	}

	public Menu getMenu() {
		return menu;
	}

	public View getOverlayView() {
		return overlayView;
	}
	
	@Override
	public void onOpen(Animation animation) {
		// The overlay is removed while the menu is open and added again in onClose.
		removeView(overlayView);
	}

	@Override
	public void onClose(Animation animation) {
		addView(overlayView, overlayView.getLayoutId());
	}

	@Override
	public void onItemSelected(MenuModel item) {

		Intent i = new Intent(this, AppService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("NAME", item.getText());
		i.putExtra("LAYOUT_ID", item.getLayoutId());
		i.putExtra("ITEM_ID", item.getId());
		i.putExtra("CLS_NAME", item.getClassName());
		i.putExtra("POSITION", item.getPosition());
		i.putExtra("EXTRA_DATA", item.getExtraData());
		
		if (item.getId() == 2)
			i.putExtra("EXTRA_BUTTON", true);

		// A refused item shows the log message as a toast. Otherwise a running AppService receives
		// the Intent directly through startNewApp. If AppService is not running, startService
		// creates it, and its onStartCommand starts with new app lists.
		if (!Util.isStartPossible(this, item.getId()))
			Toast.makeText(this, Util.getStartLog(item.getId()),
					Toast.LENGTH_LONG).show();
		else
			if (AppService.APP_IS_OPEN && AppService.isServiceRunning(this, AppService.class))
				AppService.startNewApp(i);
			else
				startService(i);
	}

	public static WindowService getWindowService() {
		return mWindowService;
	}

	// IntroductionListener
	@Override
	public void onAnimationStart(Animation animation) {

		if (Util.isGravityLeft(this)) {
			// The introduction opens the menu with the long length while the hand moves.
			menu.open(android.R.anim.slide_in_left, Menu.LENGTH_LONG);
		} else if (Util.isGravityRight(this)) {
			menu.open(R.anim.slide_in_right, Menu.LENGTH_LONG);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removes the window that showIntroduction added.
		manager.removeView(introLayout);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	private NotificationCompat.Builder createNotification(PendingIntent pButtonIntent, boolean hide)
	{
		NotificationCompat.Builder nBuilder = null;
		// The two branches differ only in PRIORITY_MIN for a hidden notification.
		if(hide)
		{
			nBuilder = new NotificationCompat.Builder(this)
			.setContentTitle(getString(R.string.app_name))
			.setContentText(getString(R.string.menu_running))
			.setSmallIcon(R.drawable.notification_icon)
			.setContentIntent(pIntent)
			.setPriority(NotificationCompat.PRIORITY_MIN)
			.addAction(R.drawable.notfication_close, getString(R.string.close), pButtonIntent);
		}
		else
		{
			nBuilder = new NotificationCompat.Builder(this)
			.setContentTitle(getString(R.string.app_name))
			.setContentText(getString(R.string.menu_running))
			.setSmallIcon(R.drawable.notification_icon)
			.setContentIntent(pIntent)
			.addAction(R.drawable.notfication_close, getString(R.string.close), pButtonIntent);
		}
		return nBuilder;
	}
	
}
