/*
 * Robolectric tests of the event search screen: typed search, sort tabs, the friends tab for a
 * user without Facebook, loading further pages by dragging past the last grid page, retry after a
 * failed load, and the wide-screen banner. openSearch opens the screen from the side menu. titles
 * reads one view id's texts on the pager's current page in grid order. pullMore drags page 1 onto
 * the load-more page. The failure test replaces a server handler, then restores all of them with
 * ShopHandlers.register.
 */
package lt.telnolor.daldatro.event_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsTest;
import standin.server.Refused;
import standin.server.ShopHandlers;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventSearchTest {

	@Test
	public void searchFromTheSideMenuFindsTheTypedTextAndOpensTheEvent() {
		MainActivity activity = openSearch();
		assertEquals("eventSearchTag", TestApp.top(activity).getTag());
		assertEquals(List.of("Krepšinio finalas", "Džiazo vakaras", "Vasarvidžio sapnas", "Lėlių teatras vaikams"), titles(activity, R.id.search_title_1));

		((EditText) activity.findViewById(R.id.search_edit_text)).setText("opera");
		click(activity, R.id.search_edit_text_button);
		// With no match the no-items text shows and the pager becomes INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pager_no_items_text).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.event_pager).getVisibility());

		((EditText) activity.findViewById(R.id.search_edit_text)).setText("klaipėda");
		click(activity, R.id.search_edit_text_button);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.event_pager).getVisibility());
		// "klaipėda" matches only Džiazo vakaras.
		assertEquals(List.of("Džiazo vakaras"), titles(activity, R.id.search_title_1));

		click(activity, R.id.event_item);
		assertTrue(TestApp.top(activity) instanceof EventFragment);
		assertEquals("Džiazo vakaras", ((TextView) activity.findViewById(R.id.event_title_text)).getText().toString());

		activity.onBackPressed();
		TestApp.settle();
		// Going back from the event keeps both the typed query and its filtered result.
		assertEquals("klaipėda", ((EditText) activity.findViewById(R.id.search_edit_text)).getText().toString());
		assertEquals(List.of("Džiazo vakaras"), titles(activity, R.id.search_title_1));
	}

	@Test
	public void theTabsSortByDateAndShowCardDiscounts() {
		MainActivity activity = openSearch();
		click(activity, R.id.button_tab_2);
		assertEquals(List.of("Lėlių teatras vaikams", "Džiazo vakaras", "Vasarvidžio sapnas", "Krepšinio finalas"), titles(activity, R.id.search_title_1));
		// Tab 2 orders by date, so the earliest show (2027-01-10 12:00) comes first.
		assertEquals("2027-01-10 12:00", titles(activity, R.id.date_1).get(0));

		click(activity, R.id.button_tab_4);
		assertEquals(List.of("Krepšinio finalas", "Roko naktis", "Simfoninis koncertas", "Komedijų vakaras"), titles(activity, R.id.search_title_1));
		// Tab 4 orders by discount from largest to smallest, -15% down to -10%, with the ribbon
		// shown.
		assertEquals(List.of("-15%", "-14%", "-12%", "-10%"), titles(activity, R.id.rotated_discount_1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ribbon_1).getVisibility());

		click(activity, R.id.button_tab_1);
		assertEquals("Krepšinio finalas", titles(activity, R.id.search_title_1).get(0));
	}

	@Test
	public void theFriendsTabSendsAUserWithoutFacebookToTheLoginScreen() {
		MainActivity activity = openSearch();
		click(activity, R.id.button_tab_3);
		// The friends tab shows a dialog whose submit button leads to login.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.submit_button).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof LoginFragment);
	}

	@Test
	public void pullingPastTheLastPageLoadsTheNextOne() {
		// Eleven events at eight a server page: the first answer fills two grid pages of four, then the footer.
		MainActivity activity = openSearch();
		ViewPager pager = activity.findViewById(R.id.event_pager);
		// A count of 3 is two grid pages plus the load-more page.
		assertEquals(3, pager.getAdapter().getCount());
		pullMore(pager);
		pager.setCurrentItem(2, false);
		TestApp.settle();
		// The third page now holds the remaining 11 - 8 = 3 events.
		assertEquals(List.of("Cirko šou", "Šokių festivalis", "Vargonų muzikos valanda"), titles(activity, R.id.search_title_1));
	}

	@Test
	public void aPullWhoseLoadFailedAsksForTheSamePageAgain() {
		MainActivity activity = openSearch();
		ViewPager pager = activity.findViewById(R.id.event_pager);
		StandInServer server = TestApp.server();
		// Every search call now fails with Refused until the handlers are registered again.
		server.handle("api", "Search/Event/Search", call -> {
			throw new Refused("Paieška laikinai nepasiekiama");
		});
		try {
			pullMore(pager);
			// A failed load adds no page, so the count stays at 3.
			assertEquals(3, pager.getAdapter().getCount());
		} finally {
			// The handlers are restored in finally, so a failed assertion does not leave the
			// refusing handler in place.
			ShopHandlers.register(server, server.store);
		}
		// The second pull must get the same three events as a first successful pull, showing the
		// failed page is asked for again.
		pullMore(pager);
		pager.setCurrentItem(2, false);
		TestApp.settle();
		assertEquals(List.of("Cirko šou", "Šokių festivalis", "Vargonų muzikos valanda"), titles(activity, R.id.search_title_1));
	}

	/** Drags the last grid page onto the "more" page after it. */
	private static void pullMore(ViewPager pager) {
		// Page 1 is the last grid page, and the drag runs from near its right edge to the middle.
		pager.setCurrentItem(1, false);
		TestApp.settle();
		drag(pager, pager.getWidth() - 10, pager.getWidth() / 2);
		TestApp.settle();
	}

	@Test
	@Config(qualifiers = "w480dp-h720dp")
	public void theBannerOnAWideScreenOpensItsEvent() {
		MainActivity activity = openSearch();
		View banner = activity.findViewById(R.id.banner_view);
		assertEquals(View.VISIBLE, banner.getVisibility());
		click(activity, R.id.banner_view);
		assertTrue(TestApp.top(activity) instanceof EventFragment);
	}

	static MainActivity openSearch() {
		MainActivity activity = TestApp.start();
		assertTrue(activity.findViewById(R.id.menu_event_search_container).performClick());
		TestApp.settle();
		return activity;
	}

	/** A tap on the view with this id on the screen on top. */
	static void click(MainActivity activity, int id) {
		assertTrue(TestApp.top(activity).getView().findViewById(id).performClick());
		TestApp.settle();
	}

	/** The texts shown in the views with this id on the pager's current page, column by column as the grid is filled. */
	static List<String> titles(MainActivity activity, int id) {
		ViewPager pager = activity.findViewById(R.id.event_pager);
		List<View> views = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the page whose left edge equals the scroll offset is read, because the
			// neighbouring pages stay attached too.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) MyEventsTest.collect(pager.getChildAt(i), id, views);
		}
		// Sorting by x then y gives column by column; in a 2×2 grid: top-left, bottom-left,
		// top-right, bottom-right.
		views.sort(Comparator.comparingInt((View v) -> location(v)[0]).thenComparingInt(v -> location(v)[1]));
		List<String> texts = new ArrayList<>();
		// String.valueOf turns a null text into "null" instead of throwing.
		views.forEach(v -> texts.add(String.valueOf(((TextView) v).getText())));
		return texts;
	}

	private static int[] location(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return xy;
	}

	/** A finger drag across the view from x to x, as the touch screen reports it. */
	private static void drag(View view, int fromX, int toX) {
		long down = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int step = 1; step <= 10; step++) {
			// Ten moves are sent 20 ms apart with integer steps; from 470 to 240, step 5 is at 470
			// + (-230)*5/10 = 355.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y, 0));
		}
		// The lift comes 300 ms after touch-down, at the end point.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
