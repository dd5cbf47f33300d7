/*
 * Base class for a mini-app shown as a floating window through the WindowManager. onCreate reads
 * the launch extras, builds the list manager, starts orientation tracking, and inflates the app's
 * main layout. When that layout exists, it nests the layout inside a toolbar frame and then a
 * foreground, binds a drag handler, sizes the layout, and adds the foreground to the window.
 * Subclasses supply the layout-params id, sizes, touch correction, list names and optional extra
 * toolbar button. Positioning, edit-text focus switching and onDestroy all change the params
 * fetched by that id and push them through updateLayout.
 */
package melnetix.android.miniapps.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.UUID;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.service.AppService;
import melnetix.android.miniapps.util.DragHandler;
import melnetix.android.miniapps.util.ListManager;
import melnetix.android.miniapps.util.MyEditText;
import melnetix.android.miniapps.util.SharedPrefs;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

public abstract class App {
	public static final int NUMBER_APPS = 9;
	/**
	 * These are plain tag values for the unit argument of getWidth and getButtonExitWidth; any
	 * other value makes those methods return 0.
	 */
	public static final int UNIT_PIXEL = 38949203;
	public static final int UNIT_DP = 1159812641;
	/**
	 * These are screen-size classes as returned by Util.getScreenSize, and they are compared with
	 * ordering operators elsewhere.
	 */
	public static final int SCREEN_NORMAL = 2;
	public static final int SCREEN_LARGE = 3;
	public static final int DEFAULT_FRAME_HEIGHT = 40;
	public static final int DEFAULT_HEIGHT = 380;

	public static final int DEFAULT_WIDTH = 360;

	public static final int DIM_LIGHT = 0;
	public static final int DIM_DARK = 100;
	/**
	 * These are durations in milliseconds: 625, 1250 and 2500.
	 */
	public static final long LENGTH_SHORT = 1250 / 2;
	public static final long LENGTH_NORMAL = 1250;
	public static final long LENGTH_LONG = 1250 * 2;
	protected SharedPrefs mSharedPrefs;
	protected Context mContext;
	private OrientationEventListener mOrientationEventListener;
	private int item_id;
	private int layout_id;
	private String name;
	protected LayoutInflater inflater;
	private LinearLayout main_Layout;
	private FrameLayout foreground;
	private WindowManager manager;
	protected ListManager mListManager;
	/**
	 * UUID of the app
	 */
	protected UUID appID;
	private DragHandler mDragHandler;
	private Toolbar mToolbar;
	/**
	 * The static field holds the most recently created App, because each onCreate overwrites it.
	 */
	private static App app;
	private LinearLayout frame;
	protected int positionInMenu;

	@SuppressLint("WrongCall")
	public void onCreate(Context context, Intent intent) {
		app = this;
		appID = UUID.randomUUID();
		mContext = context;
		// Missing extras default to LAYOUT_ID 0, POSITION -1 and ITEM_ID 0.
		layout_id = intent.getIntExtra("LAYOUT_ID", 0);
		name = intent.getStringExtra("NAME");
		positionInMenu = intent.getIntExtra("POSITION", -1);
		item_id = intent.getIntExtra("ITEM_ID", 0);
		// The list names passed on are "MENU_MODELS_LIST" followed by the subclass's getUsesLists
		// entries.
		mListManager = new ListManager(context, Util.concatStringArrays(
				new String[] { "MENU_MODELS_LIST" }, getUsesLists()));
		mOrientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				orientationChanged(orientation);
			}
		};
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		} else {
			// At this point the views are still null, so onDestroy only logs and disables the
			// listener, and setup continues.
			onDestroy("can't Detect Orientation");
		}
		mSharedPrefs = new SharedPrefs(context);
		Log.d("App started", name);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With LAYOUT_ID 0 the main layout is null and the whole window setup below is skipped, so
		// no window is added.
		main_Layout = loadMainLayout(layout_id);
		if (main_Layout != null) {
			frame = loadFrame(context, name, getDrawableExtra(),
					getExtraListener(), new ClickListener(), getSizes());
			// Creating the foreground for window management
			foreground = loadForeground();
			connectViews();
			// Alpha 0 makes the foreground's drawable fully transparent at start.
			setAlpha(0);
			// Bind DragHandler to that App
			mDragHandler = new DragHandler();
			mDragHandler.onCreate(this,
					(Toolbar) frame.findViewById(R.id.toolbar), foreground);
			// Init WindowMAnager
			manager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			onLayout(getScreenSize(), getSizes());
			addToWindow(getLayoutParamsID());
		}
	}

	/**
	 * Together with getExtraListener, a 0 drawable and a null listener make loadFrame hide the
	 * extra toolbar button.
	 */
	protected int getDrawableExtra() {
		return 0;
	}

	protected OnClickListener getExtraListener() {
		return null;
	}

	/**
	 * The scale hooks are applied to the extra button only when a drawable is supplied.
	 */
	protected float getScaleX() {
		return 1;
	};

	protected float getScaleY() {
		return 1;
	};

	protected void onLayout(int screenSize, Sizes size) {
		// When getSizes returns null, the main layout keeps the params it was inflated with.
		if (size != null)
			getMainLayout().setLayoutParams(
					new LinearLayout.LayoutParams((int) convertDpToPixel(
							size.getWidth(screenSize), mContext), (int) convertDpToPixel(
							size.getHeight(screenSize), mContext)));
	}

	public LinearLayout loadMainLayout(int LAYOUT_ID) {
		// The null check reads the layout_id field set in onCreate, not the LAYOUT_ID argument.
		return layout_id == 0 ? null
				: (LinearLayout) inflater.inflate(LAYOUT_ID, frame, false)
						.findViewById(R.id.main_layout);
	}

	public void connectViews() {
		frame.addView(main_Layout);
		foreground.addView(frame);
	}
	
	public void disconnectViews() {
		frame.removeView(main_Layout);
		foreground.removeView(frame);
	}

	@SuppressLint("InflateParams")
	public FrameLayout loadForeground() {
		return (FrameLayout) inflater.inflate(R.layout.foreground, foreground,
				false);
	}

	@SuppressLint("InflateParams")
	public LinearLayout loadFrame(Context context, String name, int drawable,
			OnClickListener extraListener, OnClickListener exitListener,
			Sizes size) {
		LinearLayout frame = (LinearLayout) inflater.inflate(
				R.layout.frame, foreground, false);
		mToolbar = (Toolbar) frame.findViewById(R.id.toolbar);
		mToolbar.setBackgroundResource(R.color.md_blue_grey_900);
		ImageView icon = (ImageView) frame.findViewById(R.id.icon);
		// ITEM_ID is treated as 1-based: item 1 reads menu model 0.
		icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
				Util.parseIcon(mListManager.getMenu().getMenuModels()
						.get(item_id - 1).getImage())));
		TextView tvname = ((TextView) frame.findViewById(R.id.tvname));
		// Long names and "Mp3-Player" get 22sp on SCREEN_LARGE or bigger and 17sp on SCREEN_NORMAL
		// or smaller. Every integer size falls into one of the two branches, so such names always
		// get a set size.
		if (name.length() > 10 || name.equals("Mp3-Player")) {
			if (getScreenSize() >= SCREEN_LARGE) 
				tvname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			else {
				if (getScreenSize() <= SCREEN_NORMAL) {
					tvname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				} 
			}
		}
		tvname.setText(name);
		Button exit = (Button) frame.findViewById(R.id.button_exit);
		exit.setOnClickListener(exitListener);
		// INVISIBLE hides the extra button but keeps its space in the toolbar.
		if (drawable == 0
				&& (extraListener == null)) {
			mToolbar.findViewById(R.id.button_extra).setVisibility(
					View.INVISIBLE);
		} else {
			Button extra = (Button) mToolbar.findViewById(R.id.button_extra);
			extra.setVisibility(View.VISIBLE);
			if (drawable != 0) {
				extra.setBackgroundResource(drawable);
				extra.setScaleX(getScaleX());
				extra.setScaleY(getScaleY());
				extra.setText("");
			}
			if (extraListener != null)
				extra.setOnClickListener(extraListener);
		}
		return frame;
	}

	public float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The density ratio is densityDpi over 160; for example, 40dp at 320 dpi gives 80 px.
		float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}

	public ListManager getListManager() {
		return mListManager;
	}

	public WindowManager getWindowManager() {
		return manager;
	}

	public void addToWindow(int layout_id) {
		addToWindow(Util.getLayoutParams(layout_id));
	}

	public void addToWindow(LayoutParams params) {
		// Visibility also marks attachment: it is set here before adding, and removeFromWindow
		// checks and clears it.
		main_Layout.setVisibility(View.VISIBLE);
		frame.setVisibility(View.VISIBLE);
		foreground.setVisibility(View.VISIBLE);
		manager.addView(foreground, params);
	}

	public void orientationChanged(int orientation) {
	}

	public void setPosition(int x, int y) {
		// TOP|LEFT makes x and y offsets from the screen's top-left corner. The window is centred
		// horizontally on x, and shifted up by the 40dp frame height plus the touch correction.
		// For example, x=500 with a 300 px width gives 350.
		getLayoutParams().gravity = Gravity.TOP | Gravity.LEFT;
		getLayoutParams().x = x
				- Util.convertDpToPixel(
						getSizes().getWidth(Util.getScreenSize(mContext)),
						mContext) / 2;
		getLayoutParams().y = y
				- Util.convertDpToPixel(App.DEFAULT_FRAME_HEIGHT, mContext)
				+ getTouchCorrection();
		updateLayout(getLayoutParamsID());
	}

	public void centerView() {
		// Only the gravity changes here; it takes effect on the next updateLayout or addToWindow.
		Util.getLayoutParams(getLayoutParamsID()).gravity = Gravity.CENTER;
	}

	public void removeFromWindow() {
		// Because removal runs only while the foreground is VISIBLE and then hides it, a second
		// call does nothing.
		if (foreground.getVisibility() == View.VISIBLE) {
			manager.removeView(foreground);
			main_Layout.setVisibility(View.INVISIBLE);
			frame.setVisibility(View.INVISIBLE);
			foreground.setVisibility(View.INVISIBLE);
		}
	}

	public void addView(View view, int layout_id) {
		manager.addView(view, Util.getLayoutParams(layout_id));
		view.setVisibility(View.VISIBLE);
	}

	public void addView(View view, LayoutParams params) {
		manager.addView(view, params);
		view.setVisibility(View.VISIBLE);
	}

	public void removeViewFromWindow(View view) {
		manager.removeView(view);
		view.setVisibility(View.INVISIBLE);
	}

	public void updateLayout(int layout_id) {
		updateLayout(Util.getLayoutParams(layout_id));
	}

	public void updateLayout(LayoutParams params) {
		manager.updateViewLayout(foreground, params);
	}

	public View findViewbyId(int id) {
		// The method returns null when the app was created without a main layout.
		return main_Layout != null ? main_Layout.findViewById(id) : null;
	}

	public LinearLayout getFrame(){
		return frame;
	}
	
	public FrameLayout getForeground(){
		return foreground;
	}
	
	protected LinearLayout getMainLayout() {
		return main_Layout;
	}

	public void onDestroy(String reason) {
		Log.e("App Error", reason);
		// The orientation listener is disabled on every call, but window cleanup runs only when
		// all three views exist, which requires a full onCreate.
		mOrientationEventListener.disable();
		if (main_Layout != null && frame != null && foreground != null) {
			removeFromWindow();

			// The params are reset to centred with no offset, so the next window opened with this
			// params id starts centred.
			getLayoutParams().gravity = Gravity.CENTER;
			getLayoutParams().x = 0;
			getLayoutParams().y = 0;
			mDragHandler.removeLayout();
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * UNIT_PIXEL converts the dp width from getSizes for that screen class, UNIT_DP returns it
	 * unchanged, and any other unit gives 0.
	 */
	public int getWidth(int screensize, int unit) {
		int width = 0;
		switch (unit) {
		case UNIT_PIXEL:
			width = Util.convertDpToPixel(getSizes().getWidth(screensize), mContext);
			break;
		case UNIT_DP:
			width = getSizes().getWidth(screensize);
			break;
		}
		return width;
	}

	public int getButtonExitWidth(int screensize, int unit) {
		int width = 0;
		switch (unit) {
		case UNIT_PIXEL:
			// SCREEN_NORMAL uses 40dp and every other class 50dp; at 320 dpi that is 80 px or 100
			// px.
			width = (screensize == SCREEN_NORMAL ? Util
					.convertDpToPixel(40, mContext) : Util
					.convertDpToPixel(50,mContext));
			break;
		case UNIT_DP:
			width = (screensize == SCREEN_NORMAL ? 40 : 50);
			break;
		}
		return width;
	}

	public void removeViewFromLayout(View view){
		// Null views are ignored by both this method and addViewToLayout.
		if(view!=null)
			main_Layout.removeView(view);
	}
	
	public void addViewToLayout(View view){
		if(view!=null)
			main_Layout.addView(view);
	}
	
	public void setAlpha(int alpha){
		// mutate() gives this foreground its own drawable state, so the alpha change does not
		// spread to other users of the same drawable.
		foreground.getForeground().mutate().setAlpha(alpha);
	}
	
	protected int getScreenSize() {
		return Util.getScreenSize(mContext);
	}

	public static App getApp() {
		return app;
	}

	public UUID getUUID() {
		return appID;
	}

	public void setVisibility(int visibility) {
		foreground.setVisibility(visibility);
	}
	
	/**
	 * The params are looked up by getLayoutParamsID on every call, so changes made through this
	 * getter reach the next updateLayout.
	 */
	public LayoutParams getLayoutParams() {
		return Util.getLayoutParams(getLayoutParamsID());
	}
	
	/**
	 * A click on the field makes the window focusable and opens the keyboard, and Enter or Done
	 * makes it non-focusable again.
	 */
	public void registerEditText(final MyEditText eText) {
		eText.setOnClickListener(new EditTextClickListener(eText));
		eText.registerApp(this);
		eText.setLayoutId(getLayoutParamsID());
		eText.setOnEditorActionListener(new EditTextEditorActionListener());
	}

	/**
	 * This is the id used with Util.getLayoutParams for this app's window params.
	 */
	public abstract int getLayoutParamsID();

	public abstract Sizes getSizes();

	public abstract int getTouchCorrection();

	public abstract String[] getUsesLists();

	/**
	 * The exit button destroys this instance through AppService, using its UUID.
	 */
	protected class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			AppService.destroy(appID);
		}
	}

	private class EditTextClickListener implements OnClickListener {

		private MyEditText eText;

		public EditTextClickListener(MyEditText eText) {
			this.eText = eText;
		}

		@Override
		public void onClick(View v) {
			// Assigning the flags replaces all of them, not just one bit, which clears
			// FLAG_NOT_FOCUSABLE so the window can take focus. Focus is requested now and again
			// after 100 ms, when the keyboard is also opened.
			if (getLayoutParams().flags != LayoutParams.FLAG_LAYOUT_IN_SCREEN) {
				getLayoutParams().flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				updateLayout(getLayoutParamsID());
				eText.requestFocus();
				eText.postDelayed(new Runnable() {

					@Override
					public void run() {
						eText.requestFocus();
						Util.openKeyboard(mContext);
					}
				}, 100);
			}
		}
	}

	private class EditTextEditorActionListener implements
			OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Either a hardware Enter key or the IME Done action sets FLAG_NOT_FOCUSABLE, so the
			// window stops taking key input. Returning false lets the default editor handling
			// continue.
			if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					|| actionId == EditorInfo.IME_ACTION_DONE) {
				getLayoutParams().flags = LayoutParams.FLAG_NOT_FOCUSABLE;
				updateLayout(getLayoutParamsID());
			}
			return false;
		}
	}

}
