package melnetix.android.miniapps.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.Toast;

import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.ErrorLog;
import melnetix.android.miniapps.util.Keeper;
import melnetix.android.miniapps.util.Sizes;

/**
 * The {@code Flashlight} class 
 * is the backend part of the Flashlight application
 * It extends an {@code App} and implements Runnable
 * 
 */

public class Flashlight extends App implements Runnable{

	public static final int ITEM_ID = 4;
	
	public static final String IS_FLASH_ON = "is_flash_on";
	
	public static final String CRASH_COUNTER = "crash_counter";
	
	public static final String SUPPORT_FLASH = "support_flash";

	/** camera instance variable */
	private Camera camera;
	
	/** parameter instace variable for setting flash turn on off*/
	private Camera.Parameters params;
	
	/**	boolean if the flash is on*/
	private boolean isFlashOn;
	
	/** runs this runnable async **/
	private Thread thread;
	
	/** boolean if our device supports flash **/
	private boolean hasFlash;
	
	
	
	@Override
	public void onCreate(Context context, Intent intent) {
		super.onCreate(context, intent);
		
		// Init the thread
		thread = new Thread(this);
		
		// check if our device supports flash
		hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		// if not, show a message to the user and stop the process, to not crash the app
		if (!hasFlash) {           
			Toast.makeText(context, ErrorLog.FLASHLIGHT_ERROR, Toast.LENGTH_LONG).show();
			onDestroy(ErrorLog.FLASHLIGHT_ERROR);
			
		} else {

			// If the Flashlight is turned off
			if (!mSharedPrefs.loadBoolean(IS_FLASH_ON)){

				// get the camera intance variable
				camera = openCamera();
				
				// and if the Camera could instantiate
				if (camera != null){
					// set the boolean to true from preferences and start the thread
					mSharedPrefs.saveBoolean(IS_FLASH_ON, true);
					// The flag must be saved as true before start(), since run() loops only while
					// IS_FLASH_ON is true. Started first, the loop could end at once.
					thread.start();
					
					// the keeper class keeps the camera alive so it can be released later
					Keeper.saveCamera(camera);
					
					// Update the itemview from the windowmanager
					WindowService.getWindowService().updateMenuItem(3, "Flashlight_ON");
				} else {
					
					// if the device crashed (camera cant be instantiate or flash cant turned on) the crash_counter will increase and after five crashes it doesnot support flash anymore
					mSharedPrefs.saveInt(CRASH_COUNTER, mSharedPrefs.loadInt(CRASH_COUNTER) +1);
					// Each failed open adds one to CRASH_COUNTER. From the fifth failure on,
					// SUPPORT_FLASH is saved as false.
					if (mSharedPrefs.loadInt(CRASH_COUNTER) >= 5){
						mSharedPrefs.saveBoolean(SUPPORT_FLASH, false);
					}
					// Show correct message to the user why it crashed
					Toast.makeText(context, ErrorLog.FLASHLIGHT_ERROR, Toast.LENGTH_LONG).show();
					onDestroy(ErrorLog.FLASHLIGHT_ERROR);
					
				}

				
				// this means the flash is on so we have to turn it off
			} else if (mSharedPrefs.loadBoolean(IS_FLASH_ON)){
				// set the prefernces variable
				mSharedPrefs.saveBoolean(IS_FLASH_ON, false);
				// stop the thread
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// so now we get this instance from the keeper class which keeps the camera alive to release it
				if (Keeper.getCamera() != null){
					// The camera and params come from Keeper and the flash is on, so turnOffFlash
					// does not return early.
					camera = Keeper.getCamera();
					params = camera.getParameters();
					isFlashOn = true;
				}
	        	turnOffFlash();
	        	if (camera != null){
		        	// release() runs only when a camera was found, either in this instance or in
		        	// Keeper.
		        	camera.release();
	        	}
	        	// Update the itemview from the windowmanager
	        	WindowService.getWindowService().updateMenuItem(3, "Flashlight");
        	}

		}


	}
	
	/**
	 * Reuses the camera field if it is already set. Returns null when Camera.open or a parameter
	 * call throws a RuntimeException; a camera opened by then is released.
	 */
	public Camera openCamera(){
		Camera.Parameters oldParams = null;
		if (camera == null) {
			try {
				camera = Camera.open();
				// here we have save old params to set them back to the
				// previous values when we are done using the Camera
				params = camera.getParameters();
				oldParams = camera.getParameters();
				
				// set this mode to get flash instead of the hole screen
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);

			} catch (RuntimeException e) {
				e.printStackTrace();
				if (camera != null) {
					// Nothing to set back on a released camera in finally.
					camera.release();
					oldParams = null;
				}
				return null;
					
			} finally {
				if (oldParams != null) {
					// here we have to set the params back to the devices params
					// for the Camera view
					camera.setParameters(oldParams);
	
				}
			}
		}
		return camera;
	}


    /*
     * Turning On flash
     */
    public void turnOnFlash() {
        // Does nothing while isFlashOn is true, so repeated calls from run() set parameters only
        // once.
        if (!isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            try {
            	params = camera.getParameters();
            	params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            	camera.setParameters(params);
            	camera.startPreview();
                isFlashOn = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Turning Off flash
     */
    public void turnOffFlash() {
        // Does nothing unless the flash is on.
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }

            // changing parameters
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            isFlashOn = false;
        }
    }
    
	@Override
	public void run() {
		// this infinite loop is really unpretty but it works in we turnt off the flash it will get
		// out of the loop
		while (mSharedPrefs.loadBoolean(IS_FLASH_ON)) {
			turnOnFlash();           
        }
	}


	@Override
	public Sizes getSizes() {
		return null;
	}

	@Override
	public int getLayoutParamsID() {
		return 0;
	}

	@Override
	public String[] getUsesLists() {
		return null;
	}

	@Override
	public int getTouchCorrection() {		
		return 0;
	}
}
