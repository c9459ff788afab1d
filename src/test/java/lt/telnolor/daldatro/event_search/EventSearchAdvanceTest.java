/*
 * Tests of the advanced search form, opened from the search screen's right menu button. choose
 * opens a picker, taps the first option whose title contains the given text, then checks that the
 * form is back on top and the picker shows that text. The helpers openSearch, click and titles
 * come from EventSearchTest.
 */
package lt.telnolor.daldatro.event_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.SelectOption;
import lt.telnolor.daldatro.general.Utils;

@RunWith(RobolectricTestRunner.class)
public class EventSearchAdvanceTest {

	@Test
	public void theChosenCategoryCityPlaceDatesAndPriceNarrowTheSearch() {
		MainActivity activity = EventSearchTest.openSearch();
		EventSearchTest.click(activity, R.id.menu_right_button);
		assertEquals("advanceSearchTAG", TestApp.top(activity).getTag());

		// Category, city, venue and maximum price together narrow the search to a single event
		// below.
		choose(activity, R.id.category_picker, "Koncertai");
		choose(activity, R.id.city_picker, "Klaipėda");
		choose(activity, R.id.place_picker, "Jūros scena");
		choose(activity, R.id.price_max_picker, "50");

		EventSearchTest.click(activity, R.id.date_to_picker);
		assertEquals("advanceTimeToTAG", TestApp.top(activity).getTag());
		// The date picker's children are year, month and day in that order, so 2027, 3 and 1
		// become "2027-03-01" once back closes the picker.
		ViewGroup picker = activity.findViewById(R.id.time_picker);
		((EditText) picker.getChildAt(0).findViewById(R.id.numberpicker_input)).setText("2027");
		((EditText) picker.getChildAt(1).findViewById(R.id.numberpicker_input)).setText("3");
		((EditText) picker.getChildAt(2).findViewById(R.id.numberpicker_input)).setText("1");
		activity.onBackPressed();
		TestApp.settle();
		assertEquals("2027-03-01", ((TextView) activity.findViewById(R.id.date_to_picker)).getText().toString());

		// Searching returns to the search screen showing only the event that matches every filter.
		EventSearchTest.click(activity, R.id.search_btn);
		assertEquals("eventSearchTag", TestApp.top(activity).getTag());
		assertEquals(List.of("Džiazo vakaras"), EventSearchTest.titles(activity, R.id.search_title_1));
	}

	@Test
	public void clearingTheVenueShowsTheVenuesAllOption() {
		MainActivity activity = EventSearchTest.openSearch();
		EventSearchTest.click(activity, R.id.menu_right_button);
		choose(activity, R.id.place_picker, "Jūros scena");
		// Choosing the venue's "all" option after a venue is set must be listed and shown, and
		// choose asserts both.
		choose(activity, R.id.place_picker, Utils.getString(activity, R.string.place_all));
	}

	/** Opens the picker and taps the option with this title; the picker's list comes from the server or the form. */
	private static void choose(MainActivity activity, int picker, String title) {
		EventSearchTest.click(activity, picker);
		assertEquals("selectOption", TestApp.top(activity).getTag());
		ListView list = TestApp.top(activity).getView().findViewById(R.id.select_option_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The match uses contains, not equals, so a partial title works and the first matching
			// option wins.
			if (((SelectOption) list.getAdapter().getItem(i)).getTitle().contains(title)) {
				// The click is made with no row view, so only the list's item click listener runs.
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				TestApp.settle();
				assertEquals("advanceSearchTAG", TestApp.top(activity).getTag());
				assertTrue(((TextView) activity.findViewById(picker)).getText().toString().contains(title));
				return;
			}
		}
		throw new AssertionError("no option " + title);
	}
}
