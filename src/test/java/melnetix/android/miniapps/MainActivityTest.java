package melnetix.android.miniapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithToolbarAndTheThreeTabs() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertNotNull(activity.getSupportActionBar());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		String[] titles = { "General", "Apps", "About" };
		for (int i = 0; i < 3; i++)
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
	}
}
