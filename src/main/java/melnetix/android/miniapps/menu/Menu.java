/*
 * Builds a sliding list menu inside its own FrameLayout, which the WindowService adds to and
 * removes from the screen. open first adds the frame and then plays an in-animation on the inner
 * layout. close plays an out-animation whose end callback tells the listener, removes the frame
 * and clears the static IS_OPEN flag; show sets that flag only when its own animation ends. A
 * horizontal fling over the frame asks the service to close the menu. An orientation listener
 * rewrites the shared layout heights and, while the menu is open, pushes the menu params, so
 * onDestroy must be called to stop it.
 */
package melnetix.android.miniapps.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.adapter.MenuAdapter;
import melnetix.android.miniapps.model.MenuModel;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.Util;

/**
 * Hauptmenü
 *
 */
public class Menu extends View {
	
	private Context mContext;
	private WindowService mWindowService;
	private ViewGroup mParentView;
	private LayoutInflater inflater;
	private LinearLayout mainLayout;
	private ListView list;
	/**
	 * Gets every item passed to addItem, alongside the adapter; clear empties only the adapter, so
	 * this list keeps earlier items.
	 */
	private List<MenuModel> itemList;
	private MenuAdapter adapter;
	private MenuListener listener;
	/**
	 * Set to true after any fling on the menu, whether or not the menu closed, and never set back
	 * to false in this class; read through isGesture.
	 */
	private boolean gesture;
	
	private GestureDetector mGestureDetector;
	private OrientationEventListener mOrientationEventListener;

	/**
	 * Durations in milliseconds, meant for the time argument of open and close, which hands it to
	 * setDuration.
	 */
	public static final long LENGTH_SHORT = 625L;
	public static final long LENGTH_NORMAL = 1250L;
	public static final long LENGTH_LONG = 2500L;
	
	/**
	 * Two defaults are platform animations and two come from this app's resources.
	 */
	public static final int DEFAULT_ANIMATION_IN_LEFT = android.R.anim.slide_in_left;
	public static final int DEFAULT_ANIMATION_OUT_LEFT = R.anim.slide_out_left;
	public static final int DEFAULT_ANIMATION_IN_RIGHT = R.anim.slide_in_right;
	public static final int DEFAULT_ANIMATION_OUT_RIGHT = android.R.anim.slide_out_right;
	
	/**
	 * Static, so every Menu and the preference pages share it; it is true from the end of the open
	 * animation until the end of the close animation.
	 */
	public static boolean IS_OPEN = false;
	
	@SuppressLint("InflateParams")
	public Menu(Context context) {
		super(context);
		mContext = context;
		
		// Only a WindowService context sets this field, and window changes, flings and orientation
		// updates all go through it.
		if(context instanceof WindowService) {
			mWindowService = (WindowService) context;
		}

		// Hauptlayout
		mParentView = new FrameLayout(context);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the inflated root is kept only long enough to find main_layout, which
		// is then added to the frame.
		mainLayout = (LinearLayout) inflater.inflate(R.layout.menu, null).findViewById(R.id.main_layout);
		
		// Listview
		list = (ListView) mainLayout.findViewById(R.id.listview);
		
		mParentView.addView(mainLayout);
		
		itemList = new ArrayList<MenuModel>();
		adapter = new MenuAdapter(context, R.layout.menu_rowlayout, this);
		list.setAdapter(adapter);
		
		mGestureDetector = new GestureDetector(mContext, new GestureScanner());
		// The listener sits on the frame rather than on mainLayout, so a fling anywhere over the
		// menu window reaches the gesture detector.
		mParentView.setOnTouchListener(new TouchListener());
		
		// Menü soll versteckt sein bis er angezeigt werden soll
		mParentView.setVisibility(View.INVISIBLE);
		// Both views start hidden: addToWindow shows the frame and show shows mainLayout.
		mainLayout.setVisibility(View.INVISIBLE);
		
		
		mOrientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
            	// Both the overlay and the menu params get the new display height, so after a
            	// rotation either window spans the full screen height when it is next laid out.
            	Util.getLayoutParams(Util.LAYOUT_WINDOW).height = Util.getDisplayMeasure(mWindowService.getWindowManager(), Util.TYPE_HEIGHT);
            	Util.getLayoutParams(Util.LAYOUT_MENU).height = Util.getDisplayMeasure(mWindowService.getWindowManager(), Util.TYPE_HEIGHT);
            	
            	// While closed, or while the open animation still runs, only the shared params
            	// change and nothing is pushed to the window.
            	if(IS_OPEN) {
            		mWindowService.updateMenu(Util.getLayoutParams(Util.LAYOUT_MENU));
            	}
            }
        };
        // Without a usable orientation sensor the listener is never enabled, and heights are not
        // refreshed on rotation.
        if(mOrientationEventListener.canDetectOrientation()){
        	mOrientationEventListener.enable();
        }
	}

	/**
	 * Stops the orientation listener; the service calls it when it discards the menu.
	 */
	public void onDestroy() {
		// Stops sensor callbacks from reaching a menu that is no longer shown.
		mOrientationEventListener.disable();
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	private void addToWindow() {
		// Runs from open before show, so the frame is already in the window when the in-animation
		// starts on its child.
		mWindowService.addView(mParentView, getLayoutId());
		mParentView.setVisibility(View.VISIBLE);
	}
	
	public void removeFromWindow() {
		mWindowService.removeView(mParentView);
		mParentView.setVisibility(View.INVISIBLE);
	}
	
	public int getLayoutId() {
		return Util.LAYOUT_MENU;
	}
	
	/**
	 * Listener onOpen fires when the animation starts, but IS_OPEN turns true only at its end, so
	 * rotation during the slide-in does not update the menu window.
	 */
	private void show(int animation, long time) {
		Animation in = AnimationUtils.loadAnimation(mContext, animation);
		in.setDuration(time);
		
		in.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if(listener != null) {
					listener.onOpen(animation);
				}
			}
			
			@Override public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				IS_OPEN = true;
			}
		});
		
		mainLayout.setVisibility(View.VISIBLE);
		mainLayout.startAnimation(in);
	}
	
	/**
	 * mainLayout is hidden before the animation starts; the parent still draws it while the
	 * animation runs, and it stays hidden afterwards.
	 */
	private void hide(int animation, long time) {
		Animation out = AnimationUtils.loadAnimation(mContext, animation);
		out.setDuration(time);
		
		out.setAnimationListener(new AnimationListener() {

			@Override public void onAnimationStart(Animation animation) { }

			@Override public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				// Order on finish: the listener hears onClose first, then the frame leaves the
				// window, and only then does IS_OPEN become false.
				if(listener != null) {
					listener.onClose(animation);
				}
				
				removeFromWindow();
				
				IS_OPEN = false;
			}			
		});
		
		mainLayout.setVisibility(View.INVISIBLE);
		mainLayout.startAnimation(out);
	}
	
	/**
	 * Reads only mainLayout; the frame's own visibility is not checked.
	 */
	public boolean isVisible() {
		return mainLayout.getVisibility() == View.VISIBLE;
	}
	
	public void setVisible(boolean visible) {
		mainLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public View getMainLayout() {
		return mainLayout;
	}
	
	public void open(int animation, long time) {
		addToWindow();
		show(animation, time);
	}
	
	/**
	 * The frame is removed only when the out-animation ends, not when this call returns.
	 */
	public void close(int animation, long time) {
		hide(animation, time);
	}
	
	public void addItem(MenuModel item) {
		adapter.add(item);
		itemList.add(item);
	}
	
	public void addAll(ArrayList<MenuModel> all) {
		for (int i = 0; i < all.size(); i++) {
			addItem(all.get(i));
		}
	}
	
	/**
	 * position indexes the adapter; the item is changed in place, and notifyDataSetChanged redraws
	 * the rows.
	 */
	public void updateItem(int position, String image) {
		adapter.getItem(position).setImage(image);
		adapter.notifyDataSetChanged();
	}
	
	public MenuListener getMenuListener() {
		return listener;
	}
	
	/**
	 * Colors mainLayout instead of this View, which is never added to the window here.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mainLayout.setBackgroundColor(color);
	}
	
	public WindowService getWindowService() {
		return mWindowService;
	}
	
	public boolean isGesture() {
		return gesture;
	}

	private class GestureScanner implements GestureDetector.OnGestureListener {

		@Override public boolean onDown(MotionEvent e) { return false; }

		@Override public void onLongPress(MotionEvent e) { }

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			final float y_dif = e1.getY() - e2.getY();

			// Example: a fling from (400, 300) to (100, 360) gives y_dif = -60; the finger moved
			// left, so a left-gravity menu closes if -60 lies within the bounds given to inYArea.
			// The mirrored rightward case closes a right-gravity menu.
			if (e1.getX() > e2.getX() && Util.inYArea((int) y_dif, -150, 150) && Util.isGravityLeft(getContext())) {	
				mWindowService.closeMenu();
			} else if (e1.getX() < e2.getX() && Util.inYArea((int) y_dif, -150, 150) && Util.isGravityRight(getContext())) {	
				mWindowService.closeMenu();
			}
			
			// Returning true marks every fling as handled, even one that closed nothing.
			gesture = true;

			return true;
		}

		@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
	
		@Override public void onShowPress(MotionEvent e) { }
		
		@Override public boolean onSingleTapUp(MotionEvent e) { return false; }
	
	}
	
	private class TouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Reports the event as handled only when the gesture detector consumed it.
			if(mGestureDetector.onTouchEvent(event)) {
				return true;
			} else {
				return false;
			}
		}
		
	}

	/**
	 * onOpen and onClose are called from the animation callbacks above; onItemSelected is not
	 * called in this class.
	 */
	public interface MenuListener {
		public void onItemSelected(MenuModel item);
		public void onOpen(Animation animation);
		public void onClose(Animation animation);
	}

	public View getParentView() {
		return mParentView;
	}
	
	public void clear() {
		adapter.clear();
	}
	
}
