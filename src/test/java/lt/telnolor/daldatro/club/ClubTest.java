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

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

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
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ClubTest {

	@Test
	public void clubListsTheServersClubEventsInTheOrderOfEachTabAndInvitesNonMembers() {
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = openClub();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.club_new_member_terms_rl).getVisibility());
		assertEquals(List.of("Krepšinio finalas", "Džiazo vakaras"), names(activity));
		activity.findViewById(R.id.button_tab_3).performClick();
		TestApp.settle();
		assertTrue(activity.findViewById(R.id.button_tab_3).isSelected());
		assertEquals(List.of("Džiazo vakaras", "Krepšinio finalas"), names(activity));
		activity.findViewById(R.id.button_tab_2).performClick();
		TestApp.settle();
		assertEquals(List.of("Krepšinio finalas", "Džiazo vakaras"), names(activity));
		activity.findViewById(R.id.button_tab_4).performClick();
		TestApp.settle();
		assertEquals(List.of("Džiazo vakaras", "Krepšinio finalas"), names(activity));
	}

	@Test
	public void draggingPastTheLastPageLoadsEachFurtherPageOnceUntilTheLast() {
		Store store = TestApp.server().store;
		ArrayNode events = (ArrayNode) store.shop().path("Events");
		int seeded = events.size(), pageSize = store.shop().path("PageSize").asInt();
		for (int i = 1; i <= 13; i++) {
			events.add(((ObjectNode) events.get(0).deepCopy()).put("EID", 900 + i).put("Name", "Klubo renginys " + i));
		}
		((ObjectNode) store.shop()).put("PageSize", 7);
		try {
			TestApp.logIn("ona@example.lt", "slaptas2");
			MainActivity activity = openClub();
			assertEquals(View.GONE, activity.findViewById(R.id.club_new_member_terms_rl).getVisibility());
			ViewPager pager = activity.findViewById(R.id.event_pager);
			assertEquals(7, events(pager));
			loadMore(activity, pager);
			assertEquals(14, events(pager));
			assertTrue(((EventGridPagerAdapter) pager.getAdapter()).isShowLoadMore());
			loadMore(activity, pager);
			assertEquals(15, events(pager));
			assertFalse(((EventGridPagerAdapter) pager.getAdapter()).isShowLoadMore());
		} finally {
			while (events.size() > seeded) events.remove(events.size() - 1);
			((ObjectNode) store.shop()).put("PageSize", pageSize);
		}
	}

	private static MainActivity openClub() {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.menu_club_container).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof ClubFragment);
		assertEquals("clubMainTag", TestApp.top(activity).getTag());
		return activity;
	}

	/** Drags from the last page of events over the load-more page and lets go, as a user does. */
	private static void loadMore(MainActivity activity, ViewPager pager) {
		pager.setCurrentItem(pager.getAdapter().getCount() - 2, false);
		TestApp.settle();
		pager.beginFakeDrag();
		pager.fakeDragBy(-activity.getResources().getDimension(R.dimen.footer_more_width));
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		pager.endFakeDrag();
		TestApp.settle();
	}

	/** The events shown on all pages, visited one by one. */
	private static int events(ViewPager pager) {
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
		if (v.getId() == R.id.search_title_1 && ((TextView) v).getText().length() > 0) names.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), names);
	}
}
