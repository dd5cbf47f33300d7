/*
 * Tests the flashlight app at menu position 3: turning the torch on and off with the camera,
 * refusing to open without a flash, and dropping flash support after repeated failed camera
 * openings. Each test starts a fresh process with the flash feature set as asked, then starts the
 * window service from the settings screen. The image name of the menu row tells whether the light
 * is shown as on.
 */
package melnetix.android.miniapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.model.MenuModel;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.Keeper;
import melnetix.android.miniapps.util.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

	/** The camera while another app holds it. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	private static WindowService start(boolean flash) {
		Host.freshProcess();
		shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		return Host.startWindowService(Host.openSettings());
	}

	private static String menuIcon(WindowService service) {
		// Image name of the menu model at list position 3, the flashlight's row.
		return ((MenuModel) ((ListView) service.getMenu().getMainLayout().findViewById(R.id.listview)).getItemAtPosition(3)).getImage();
	}

	@Test
	public void tapTurnsTheTorchOnAndTapAgainTurnsItOff() throws Exception {
		WindowService service = start(true);
		App app = Host.openApp(service, 3);
		Camera camera = Keeper.getCamera();
		// The user sees the light once the flashlight's thread has turned it on.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!shadowOf(camera).isPreviewing() && System.nanoTime() < end)
			Thread.yield();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals("Flashlight_ON", menuIcon(service));

		// A second tap on the same row turns the light off. The app's "thread" field is read by
		// reflection and joined for at most ten seconds before the camera checks.
		Host.tapMenuItem(service, 3);
		Thread thread = ReflectionHelpers.getField(app, "thread");
		thread.join(10_000);
		assertFalse(thread.isAlive());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals("Flashlight", menuIcon(service));
	}

	@Test
	public void withoutFlashTheMenuRefusesIt() {
		// No app opens, so openApp yields null.
		assertNull(Host.openApp(start(false), 3));
		assertEquals(Host.app().getString(R.string.flashlight_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void fiveFailedOpeningsEndTheFlashSupport() {
		WindowService service = start(true);
		SharedPrefs prefs = new SharedPrefs(Host.app());
		// Six openings: the counter is expected to stop at 5, and support_flash stays true only
		// while i < 5, that is, for the first four. Every opening, the sixth included, shows the
		// error toast.
		for (int i = 1; i <= 6; i++) {
			ShadowToast.reset();
			Host.openApp(service, 3);
			assertEquals(Host.app().getString(R.string.flashlight_error), ShadowToast.getTextOfLatestToast());
			assertEquals(Math.min(i, 5), prefs.loadInt("crash_counter"));
			assertEquals(i < 5, prefs.loadBoolean("support_flash"));
		}
	}
}
