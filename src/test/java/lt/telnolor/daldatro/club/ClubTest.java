/*
 * Robolectric tests that open the club screen from the main menu and check its event grid, how its
 * sort tabs order it, and how further server pages load. openClub starts MainActivity, taps the
 * club menu entry and confirms ClubFragment is on top. names reads titles from every page the
 * pager has attached. events visits each pager position and counts distinct titles. loadMore drags
 * from the last event page onto the load-more page. Each UI step is followed by TestApp.settle so
 * queued work finishes before anything is read.
 */
package lt.telnolor.daldatro.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.event_search.EventGridPagerAdapter;
import lt.telnolor.daldatro.general.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ClubTest {

	@Test
	public void clubListsTheServersClubEventsInTheOrderOfEachTabAndInvitesNonMembers() {
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = openClub();
		// This account sees the membership terms layout, while the member in the next test has it
		// GONE.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.club_new_member_terms_rl).getVisibility());
		// Two grid pages of the first server page, each filled column by column.
		assertEquals(List.of("Krepšinio finalas", "Roko naktis", "Džiazo vakaras", "Simfoninis koncertas",
				"Komedijų vakaras", "Cirko šou", "Ledo ritulio rungtynės", "Šokių festivalis"), names(activity));
		activity.findViewById(R.id.button_tab_3).performClick();
		TestApp.settle();
		// The clicked tab must carry the selected state, not only re-sort the grid.
		assertTrue(activity.findViewById(R.id.button_tab_3).isSelected());
		assertEquals(List.of("Džiazo vakaras", "Roko naktis", "Krepšinio finalas", "Simfoninis koncertas",
				"Komedijų vakaras", "Cirko šou", "Ledo ritulio rungtynės", "Šokių festivalis"), names(activity));
		activity.findViewById(R.id.button_tab_2).performClick();
		TestApp.settle();
		// Tab 2 gives the same order as the screen first opened with, so switching back re-sorts
		// rather than keeping tab 3's order.
		assertEquals(List.of("Krepšinio finalas", "Roko naktis", "Džiazo vakaras", "Simfoninis koncertas",
				"Komedijų vakaras", "Cirko šou", "Ledo ritulio rungtynės", "Šokių festivalis"), names(activity));
		activity.findViewById(R.id.button_tab_4).performClick();
		TestApp.settle();
		// In tabs 3 and 4 only the first four titles (the first grid page) differ from the
		// default, and the last four stay in the same order.
		assertEquals(List.of("Džiazo vakaras", "Simfoninis koncertas", "Krepšinio finalas", "Roko naktis",
				"Komedijų vakaras", "Cirko šou", "Ledo ritulio rungtynės", "Šokių festivalis"), names(activity));
	}

	@Test
	public void draggingPastTheLastPageLoadsEachFurtherPageOnceUntilTheLast() {
		// Nine club events at eight a server page; a member's grid page holds six.
		TestApp.logIn("ona@example.lt", "slaptas2");
		MainActivity activity = openClub();
		// For a member the terms layout is GONE, unlike the visible layout in the first test.
		assertEquals(View.GONE, activity.findViewById(R.id.club_new_member_terms_rl).getVisibility());
		ViewPager pager = activity.findViewById(R.id.event_pager);
		// Eight distinct titles means exactly the first server page is loaded.
		assertEquals(8, events(pager));
		// The load-more page must be present, because loadMore relies on it being the pager's last
		// position.
		assertTrue(((EventGridPagerAdapter) pager.getAdapter()).isShowLoadMore());
		loadMore(activity, pager);
		// One load adds the ninth event, and with nothing left the load-more page is removed.
		assertEquals(9, events(pager));
		assertFalse(((EventGridPagerAdapter) pager.getAdapter()).isShowLoadMore());
	}

	private static MainActivity openClub() {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.menu_club_container).performClick();
		TestApp.settle();
		// The tag check makes sure the club screen itself is on top, not some other ClubFragment
		// screen.
		assertTrue(TestApp.top(activity) instanceof ClubFragment);
		assertEquals("clubMainTag", TestApp.top(activity).getTag());
		return activity;
	}

	/** Drags from the last page of events over the load-more page and lets go, as a user does. */
	private static void loadMore(MainActivity activity, ViewPager pager) {
		// With the load-more page last, count - 2 is the last page of events, reached without
		// smooth scrolling.
		pager.setCurrentItem(pager.getAdapter().getCount() - 2, false);
		TestApp.settle();
		pager.beginFakeDrag();
		// Shifting the content left by the footer's width pulls the load-more page fully into
		// view.
		pager.fakeDragBy(-activity.getResources().getDimension(R.dimen.footer_more_width));
		long now = SystemClock.uptimeMillis();
		// A fake drag does not go through dispatchTouchEvent, so the finger lift is sent by hand
		// for any code that reacts to it.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		pager.endFakeDrag();
		TestApp.settle();
	}

	/** The events shown on all pages, visited one by one. */
	private static int events(ViewPager pager) {
		// A set is used because neighbouring pages stay attached and are seen from several
		// positions, so each title must count once.
		Set<String> names = new HashSet<>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			TestApp.settle();
			collect(pager, names);
		}
		return names.size();
	}

	private static List<String> names(MainActivity activity) {
		List<String> names = new ArrayList<>();
		collect(activity.findViewById(R.id.event_pager), names);
		return names;
	}

	private static void collect(View v, Collection<String> names) {
		// Only non-empty title views count, so empty slots in a partly filled grid page are
		// skipped.
		if (v.getId() == R.id.search_title_1 && ((TextView) v).getText().length() > 0) names.add(((TextView) v).getText().toString());
		// The walk is depth-first in child order, which gives the column-by-column order that
		// names returns.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), names);
	}
}
