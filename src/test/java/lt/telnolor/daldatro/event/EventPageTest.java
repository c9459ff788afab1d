/*
 * Robolectric tests that open an event from the main screen's promo pager or from search, and
 * check the event page, its shows, its info and gallery pages, the friends and discount lists, and
 * sharing. openFromMainScreen finds the promo page by its title and taps its "more" image. click,
 * text and price look only inside the fragment on top via TestApp.top, so they act on the screen
 * currently shown. Every action ends with TestApp.settle.
 */
package lt.telnolor.daldatro.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.general.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EventPageTest {

	@Test
	public void theEventPageShowsTheEventAndEachShowAndLeadsToThePurchase() {
		// Promo titles are upper-case, while the event page shows the title in normal case.
		MainActivity activity = openFromMainScreen("DŽIAZO VAKARAS");
		assertEquals("eventTag", TestApp.top(activity).getTag());
		assertEquals("Džiazo vakaras", text(activity, R.id.event_title_text));
		assertNotNull(((ImageView) activity.findViewById(R.id.eventPhotoImageView)).getDrawable());

		// The shows pager is the first child of pagerContainer and has no id of its own.
		ViewPager shows = (ViewPager) ((ViewGroup) activity.findViewById(R.id.pagerContainer)).getChildAt(0);
		// The first of the two shows costs 30€ and has an enabled discounts button.
		assertEquals(2, shows.getAdapter().getCount());
		assertEquals("30€", price(activity));
		assertEquals("PIRKTI", text(activity, R.id.buyButton));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.event_discounts_button).getVisibility());
		// Moving to the second show changes the price to 25€ and swaps in the disabled discounts
		// button.
		shows.setCurrentItem(1, false);
		TestApp.settle();
		// Both show pages are attached, so their cities read left to right give Vilnius then
		// Klaipėda.
		assertEquals(List.of("VILNIUS", "KLAIPĖDA"), cities(shows));
		assertEquals("25€", price(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.event_discounts_button_disabled).getVisibility());

		// Buy and reserve both open the same ticket screen, and back returns to the event page
		// between them.
		click(activity, R.id.buyButton);
		assertEquals("buyTickets1TAG", TestApp.top(activity).getTag());
		activity.onBackPressed();
		TestApp.settle();
		click(activity, R.id.reserveButton);
		assertEquals("buyTickets1TAG", TestApp.top(activity).getTag());
	}

	@Test
	public void aShowSoldOnlyAtTheBoxOfficeShowsItsStatusAndTheBoxOfficeButton() {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.menu_event_search_container).performClick();
		TestApp.settle();
		((EditText) activity.findViewById(R.id.search_edit_text)).setText("lėlių");
		click(activity, R.id.search_edit_text_button);
		// The first result for "lėlių" is the puppet show, which is sold only at the box office.
		click(activity, R.id.event_item);
		assertEquals("Lėlių teatras vaikams", text(activity, R.id.event_title_text));
		assertEquals(View.GONE, activity.findViewById(R.id.buyReserveButtonsLayout).getVisibility());
		assertEquals("BILIETAI TIK KASOSE", text(activity, R.id.statusTextView));
		click(activity, R.id.boxOfficeButton);
		// Robolectric records started activities instead of running them, so the box office button
		// is checked by the ACTION_VIEW intent it sent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void theInfoAndGalleryPagesShowTheDescriptionPhotosAndVideos() {
		MainActivity activity = openFromMainScreen("DŽIAZO VAKARAS");
		click(activity, R.id.event_info_button);
		assertEquals("eventInfoTag", TestApp.top(activity).getTag());
		assertEquals("Džiazo vakaras", text(activity, R.id.event_title_text));
		WebView web = activity.findViewById(R.id.eventInfoWebView);
		// The info page loads HTML data, not a URL, so the text is checked in the last data given
		// to the web view.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("džiazo atlikėjais"));
		activity.onBackPressed();
		TestApp.settle();

		click(activity, R.id.event_gallery_button);
		assertEquals("eventGalleryTag", TestApp.top(activity).getTag());
		ListView list = activity.findViewById(R.id.list_view);
		// A row built by the adapter with no convertView holds three gallery cells, and the video
		// icon marks only the third.
		View row = list.getAdapter().getView(0, null, list);
		ViewGroup cells = row.findViewById(R.id.container);
		assertEquals(3, cells.getChildCount());
		assertNotEquals(View.VISIBLE, cells.getChildAt(0).findViewById(R.id.videoIcon).getVisibility());
		assertEquals(View.VISIBLE, cells.getChildAt(2).findViewById(R.id.videoIcon).getVisibility());
		// Tapping a photo cell opens the full-screen gallery.
		assertTrue(cells.getChildAt(1).findViewById(R.id.image_view).performClick());
		TestApp.settle();
		assertEquals("flashTagGallery", TestApp.top(activity).getTag());
	}

	@Test
	public void friendsWhoGoAndDiscountsOfTheShow() {
		MainActivity activity = openFromMainScreen("DŽIAZO VAKARAS");
		// The going image gets raw touch events, so a touch listener on it sees them as well as
		// any click handler.
		touch(activity.findViewById(R.id.going_img));
		assertEquals("eventFriendsTag", TestApp.top(activity).getTag());
		ListView friends = activity.findViewById(R.id.event_friends_list);
		// Adding the header count skips header rows to reach the first friend row.
		View friend = friends.getAdapter().getView(friends.getHeaderViewsCount(), null, friends);
		assertEquals("ONA JONAITĖ", ((TextView) friend.findViewById(R.id.event_friend_item_name)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_merge).getVisibility());
		activity.onBackPressed();
		TestApp.settle();

		click(activity, R.id.event_discounts_button);
		assertEquals("TAG_EVENT_DISCOUNT", TestApp.top(activity).getTag());
		ListView discounts = activity.findViewById(R.id.event_discount_list);
		View first = discounts.getAdapter().getView(0, null, discounts);
		assertEquals("STUDENTAMS", ((TextView) first.findViewById(R.id.discount_title_name)).getText().toString());
		assertEquals("20%", ((TextView) first.findViewById(R.id.discount_title_value)).getText().toString());
	}

	@Test
	public void sharingByEmailFillsAMailAndByFacebookSharesTheEventsLink() {
		MainActivity activity = openFromMainScreen("DŽIAZO VAKARAS");
		// The right navigation button opens the share popup, found through the application's
		// latest popup window.
		click(activity, R.id.navigate_button_right);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(R.id.share_email).performClick());
		TestApp.settle();
		// The mail goes through a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Džiazo vakaras", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Koncertų salė"));

		click(activity, R.id.navigate_button_right);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.getContentView().findViewById(R.id.share_button).performClick());
		TestApp.settle();
		// The share dialog's log entry is checked for the event image name and the title as the
		// quote.
		assertTrue(ShadowLog.getLogsForTag("ShareDialog").get(0).msg.contains("jazz.png quote: Džiazo vakaras"));
	}

	/** Opens the main screen's promo page with this title by its "more" button. */
	static MainActivity openFromMainScreen(String title) {
		MainActivity activity = TestApp.start();
		ViewPager pager = activity.findViewById(R.id.main_screen_pager);
		// Only attached pager children are searched, so the promo page must be attached; otherwise
		// an AssertionError names the title.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.item_title)).getText().toString())) {
				touch(page.findViewById(R.id.more_img));
				return activity;
			}
		}
		throw new AssertionError("no promo page " + title);
	}

	private static void touch(View view) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Down and up at the same point and time make one tap.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		}
		TestApp.settle();
	}

	private static void click(MainActivity activity, int id) {
		// performClick returns true only when a click listener ran, so a view with no handler
		// fails here.
		assertTrue(TestApp.top(activity).getView().findViewById(id).performClick());
		TestApp.settle();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) TestApp.top(activity).getView().findViewById(id)).getText().toString();
	}

	/** The cities of the show pager's pages, left to right. */
	private static List<String> cities(ViewPager shows) {
		List<View> pages = new ArrayList<>();
		for (int i = 0; i < shows.getChildCount(); i++) pages.add(shows.getChildAt(i));
		// A pager's child order is not its page order, so pages are sorted by their left edge.
		pages.sort(Comparator.comparingInt(View::getLeft));
		List<String> cities = new ArrayList<>();
		pages.forEach(p -> cities.add(((TextView) p.findViewById(R.id.cityTextView)).getText().toString()));
		return cities;
	}

	private static String price(MainActivity activity) {
		// The price view is a group whose first child holds the price text.
		ViewGroup price = TestApp.top(activity).getView().findViewById(R.id.priceTextView);
		return ((TextView) price.getChildAt(0)).getText().toString();
	}
}
