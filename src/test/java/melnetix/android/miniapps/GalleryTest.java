/*
 * Tests the gallery app at menu position 6: a grid of the device's pictures, a full-size pager
 * opened by a tap, and a tap back to the grid at the same position. A fake media provider serves
 * rows that point to PNG files written into a temporary folder. The bitmap widths tell which
 * picture a view shows.
 */
package melnetix.android.miniapps;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import melnetix.android.miniapps.apps.App;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Picture i is 20 + i pixels wide, so a width of 28 identifies picture 8.
	 */
	private static int width(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void gridOpensThePictureFullSizeAndGoesBackAtItsPosition() throws Exception {
		Host.freshProcess();
		HostParts.serve("media");
		// Twelve pictures on the device, the picture i is 20 + i pixels wide.
		Object[][] rows = new Object[13][];
		rows[0] = new Object[] { "_id", "_data", "date_added" };
		for (int i = 0; i < 12; i++) {
			File file = folder.newFile(i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(20 + i, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Each row holds id i, the file's path and date_added 1000 - i.
			rows[i + 1] = new Object[] { i, file.getPath(), 1000 - i };
		}
		HostParts.tables.put("/external/images/media", rows);
		App app = Host.openApp(Host.startWindowService(Host.openSettings()), 6);

		GridView grid = (GridView) app.findViewbyId(R.id.grid_view);
		assertEquals(12, grid.getCount());
		assertEquals(28, width(grid.getChildAt(8)));
		// A tap on the picture opens it full size in the pager, a tap there goes back.
		grid.getChildAt(8).performClick();
		Host.idle(500);
		// The frame's child at index 1 is expected to be the pager after the tap, and the grid's
		// parent after going back.
		ViewPager pager = (ViewPager) app.getFrame().getChildAt(1);
		assertEquals(8, pager.getCurrentItem());
		View page = null;
		// The pager also keeps neighbouring pages as children. The page on screen is the child
		// whose left edge lies within half a pager width of the scroll position.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (Math.abs(pager.getChildAt(i).getLeft() - pager.getScrollX()) < pager.getWidth() / 2)
				page = pager.getChildAt(i);
		assertEquals(28, width(page));

		page.performClick();
		Host.idle(2000);
		assertSame(grid.getParent(), app.getFrame().getChildAt(1));
		// Picture 8 must lie within the grid's visible range again.
		assertTrue(grid.getFirstVisiblePosition() <= 8 && grid.getLastVisiblePosition() >= 8);
	}
}
