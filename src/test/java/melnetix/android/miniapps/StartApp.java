package melnetix.android.miniapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import melnetix.android.miniapps.preferences.PreferenceFragmentGeneral;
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
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

		// The user taps the "MenuSwitch" row of the General tab.
		ListView list = ((PreferenceFragmentGeneral) activity.getPagerAdapter().getItem(0)).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if ("MenuSwitch".equals(((android.preference.Preference) list.getItemAtPosition(i)).getKey()))
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		}
		shadowOf(Looper.getMainLooper()).idle();
		screenshot(activity.getWindow().getDecorView(), "target/settings.png");

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		WindowService service = Robolectric.buildService(WindowService.class, started).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		// The first start shows the introduction, which opens the menu: a fling back on its first
		// row closes it, and a fling away from the edge on the overlay opens it again.
		View menu = service.getMenu().getPartentView();
		fling(menu, 180, 20, 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		fling(service.getOverlayView(), 2, 180, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screenshot(service.getMenu().getPartentView(), "target/menu.png");
	}

	private static void fling(View view, float fromX, float toX, float y) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 3; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, fromX + (toX - fromX) * i / 3, y, 0));
		}
	}

	private static void screenshot(View view, String file) throws Exception {
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
	}
}
