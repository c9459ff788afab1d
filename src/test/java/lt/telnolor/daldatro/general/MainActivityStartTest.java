package lt.telnolor.daldatro.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.main.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
	@Test
	public void startShowsTheServersTopEventsOnTheMainScreen() {
		MainActivity activity = TestApp.start();
		assertTrue(TestApp.top(activity) instanceof MainFragment);
		assertEquals("mainTag", TestApp.top(activity).getTag());
		ViewPager pager = activity.findViewById(R.id.main_screen_pager);
		assertTrue(pager.getAdapter().getCount() > 0);
	}
}
