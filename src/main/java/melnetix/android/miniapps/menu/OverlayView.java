/*
 * Draws a thin strip at the screen edge, which the WindowService places; a horizontal fling away
 * from that edge asks the service to open the menu. When the static draw flag is set, the strip is
 * filled light grey with red diagonal stripes. An orientation listener refreshes the shared window
 * and menu heights and pushes only the overlay params to the service.
 */
package melnetix.android.miniapps.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;

import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.Util;

/**
 * Overlay linkst / Rechts des Bildschirms
 * 
 */
public class OverlayView extends View {
	/**
	 * Static, so it applies to every overlay; onDraw reads it on each draw.
	 */
	public static boolean draw = false;
	private WindowService service;
	private GestureDetector mGestureDetector;
	public Paint ltPaint;
	public Paint redPaint;
	
	private OrientationEventListener mOrientationEventListener;

	public OverlayView(Context context) {
		super(context);
		
		if(context instanceof WindowService) {
			service = (WindowService) context;
		}
		
		// Touches reach the detector through the touch listener below, which returns its result.
		mGestureDetector = new GestureDetector(context, new GestureScanner());
		setOnTouchListener(new TouchListener());
		
		ltPaint = new Paint();
		ltPaint.setColor(Color.LTGRAY);
		
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		redPaint.setStrokeWidth(5f);
			
		mOrientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
            	// Sets the overlay height first so the update below uses the new height.
            	Util.getLayoutParams(Util.LAYOUT_WINDOW).height = Util.getDisplayMeasure(service.getWindowManager(), Util.TYPE_HEIGHT);
				
				if(service != null) {
					service.updateOverlayView(Util.getLayoutParams(Util.LAYOUT_WINDOW));
				}
				
				// Only the menu height is changed here; Menu's own orientation listener pushes it
				// to the menu window.
				Util.getLayoutParams(Util.LAYOUT_MENU).height = Util.getDisplayMeasure(service.getWindowManager(), Util.TYPE_HEIGHT);
            }
        };
        if(mOrientationEventListener.canDetectOrientation()){
        	mOrientationEventListener.enable();
        }
	}

	/**
	 * Stops the orientation listener; the service calls it when it discards the overlay.
	 */
	public void onDestroy() {
		mOrientationEventListener.disable();
	}

	public int getLayoutId() {
		return Util.LAYOUT_WINDOW;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(draw) {
			canvas.drawPaint(ltPaint);
			
			// Bildschirm wird in 20px Schnitte zerteilt 
			for(int i = 0; i < 2500; i+=20) {
				// i runs 0, 20, …, 2480, so 125 lines each slope 20 px down across the full width,
				// striping up to 2500 px of height.
				canvas.drawLine(0, i, this.getWidth(), i + 20, redPaint);
			}
		}
	}
	
	private class GestureScanner implements GestureDetector.OnGestureListener {

		@Override public boolean onDown(MotionEvent e) { return false; }

		@Override public void onLongPress(MotionEvent e) { }
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {	
			final float y_dif = e1.getY() - e2.getY();

			float x_dif;
			
			// y_dif beschreibt nur die Distanz vom Start zum Ende Punkt
			// x_dif gibt uns die Distanz des Swipes vor
			if(e1.getX() < e2.getX()) {
				// x_dif is the absolute horizontal distance, so the 50 px threshold below holds
				// for either direction.
				x_dif = e2.getX() - e1.getX();
			} else {
				x_dif = e1.getX() - e2.getX();
			}
			
			// Example: start x 10, end x 90 gives x_dif 80 > 50 and a rightward move, so a
			// left-gravity overlay opens the menu if the vertical drift is within the inYArea
			// bounds.
			if (e1.getX() < e2.getX() && x_dif > 50 && Util.inYArea((int) y_dif, -150, 150) && Util.isGravityLeft(getContext())) {	
				service.openMenu();
			} else if (e1.getX() > e2.getX() && x_dif > 50 && Util.inYArea((int) y_dif, -150, 150) && Util.isGravityRight(getContext())) {	
				service.openMenu();
			}
			
			// False even after opening, so the touch listener reports flings as unhandled.
			return false;
		}

		@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }

		@Override public void onShowPress(MotionEvent e) { }

		@Override public boolean onSingleTapUp(MotionEvent e) { return false; }
	}
	
	private class TouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(mGestureDetector.onTouchEvent(event)) {
				return true;
			} else {
				return false;
			}
		}
		
	}
	
}
