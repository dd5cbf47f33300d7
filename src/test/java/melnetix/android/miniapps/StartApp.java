package melnetix.android.miniapps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import melnetix.android.miniapps.service.WindowService;

/**
 * Starts the app in its host, Robolectric, as Android would: the launcher activity opens, the user
 * switches the menu on, the WindowService intent that the screen started is handed on, and a fling
 * from the screen edge opens the side menu. Screenshots go to target/settings.png and
 * target/menu.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.freshProcess();
		MainActivity activity = Host.openSettings();
		WindowService service = Host.startWindowService(activity);
		screenshot(activity.getWindow().getDecorView(), "target/settings.png");

		// The first start shows the introduction, which opens the menu: a fling back on its first
		// row closes it, and a fling away from the edge on the overlay opens it again.
		Host.closeMenu(service);
		Host.openMenu(service);
		screenshot(service.getMenu().getParentView(), "target/menu.png");
	}

	private static void screenshot(View view, String file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
	}
}
