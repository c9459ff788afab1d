/*
 * Starts the app on a 360×640 dp screen and walks the main screen the server fills: three top
 * events in a pager with one indicator icon per page, the best-offer pager and the banner. It then
 * presses a top event's more and buy images and checks that each opens its screen, going back to
 * the main screen between them.
 */
package lt.telnolor.daldatro.general;

import static lt.daldatro.app.TestApp.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.IconPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.buy_tickets.PurchaseShowSearchFragment;
import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.main.BestOfferFragment;
import lt.telnolor.daldatro.main.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
	/** A screen tall enough for the banner: top events with their indicator, best offers, banner, buy and more. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void startShowsTheServersEventsOffersAndBannerOnTheMainScreenAndItsButtonsOpenTheirScreens() {
		MainActivity activity = TestApp.start();
		assertTrue(TestApp.top(activity) instanceof MainFragment);
		assertEquals("mainTag", TestApp.top(activity).getTag());
		ViewPager pager = activity.findViewById(R.id.main_screen_pager);
		IconPageIndicator indicator = activity.findViewById(R.id.indicator);
		// Adapter count and indicator child count must match: 3 pages, 3 icons.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, indicator.getChildCount());
		View page = pager.getChildAt(0);
		assertTrue(((TextView) page.findViewById(R.id.item_title)).getText().length() > 0);

		ViewPager offers = activity.findViewById(R.id.best_offers_pager);
		// instantiateItem returns the fragment of offer page 0, whose left item title can then be
		// read.
		BestOfferFragment offer = (BestOfferFragment) offers.getAdapter().instantiateItem(offers, 0);
		assertEquals("Krepšinio finalas", ((TextView) offer.getView().findViewById(R.id.best_offer_left_item)
				.findViewById(R.id.title)).getText().toString());

		assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_view).getVisibility());
		assertTrue(activity.findViewById(R.id.banner_view).getTag() != null);

		press(page.findViewById(R.id.more_img));
		assertTrue(TestApp.top(activity) instanceof EventFragment);
		activity.onBackPressed();
		TestApp.settle();
		// The pager is looked up again after going back, since the main screen's views are rebuilt
		// and the old page reference may no longer be on screen.
		pager = activity.findViewById(R.id.main_screen_pager);
		press(pager.getChildAt(0).findViewById(R.id.buy_img));
		assertTrue(TestApp.top(activity) instanceof PurchaseShowSearchFragment);
	}
}
