/*
 * Checks that pressing the EN button relabels the menu, makes later requests carry the new
 * language and reloads the main screen's top events. The server's top-events handler is replaced
 * so each event's name echoes the request's LangKey, which lets the title on the first pager page
 * show which language the app asked in. The handler override and the locale both outlive a test,
 * so the @After step registers the shop handlers again on the same server and store and sets the
 * locale back to LT.
 */
package lt.telnolor.daldatro.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.models.LocaleSettings;
import standin.server.ShopHandlers;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	@After
	public void restoreServerAndLanguage() {
		// Registers the shop handlers again on the shared server so the top-events override set in
		// the test does not reach the next test.
		ShopHandlers.register(TestApp.server(), TestApp.server().store);
		// the language is kept in a process-wide singleton that the next test's app reads
		LocaleSettings.getInstance().setLocale("LT");
	}

	@Test
	public void englishButtonSwitchesTheTextsAndTheRequestsLanguageAndReloadsTheScreen() {
		// top events named after the language the request asked in
		StandInServer server = TestApp.server();
		// Name is the request's LangKey, so the shown title reads LT or EN depending on what the
		// app sent.
		server.handle("api", "IndexPage/TopEvents", call -> Map.of("Event", List.of(Map.of("EventID", "101",
				"Name", call.str("LangKey"), "MinStartTime", "2027-02-14T19:00:00", "MinPrice", "20",
				"Img", server.imageUrl("event-jazz")))));
		MainActivity activity = TestApp.start();
		TextView mainEntry = activity.findViewById(R.id.menu_main);
		assertEquals("Pradžia", mainEntry.getText().toString());
		assertEquals("LT", topEventTitle(activity));
		// The button of the active language is disabled; after the switch the two buttons trade
		// states.
		assertFalse(activity.findViewById(R.id.languageButtonLt).isEnabled());

		activity.findViewById(R.id.languageButtonEn).performClick();
		TestApp.settle();
		assertEquals("Main", mainEntry.getText().toString());
		assertEquals("EN", topEventTitle(activity));
		assertTrue(activity.findViewById(R.id.languageButtonLt).isEnabled());
		assertFalse(activity.findViewById(R.id.languageButtonEn).isEnabled());
	}

	private static String topEventTitle(MainActivity activity) {
		// Looks the pager up in the top fragment's own view; page 0 is the pager's first child.
		ViewPager pager = TestApp.top(activity).getView().findViewById(R.id.main_screen_pager);
		return ((TextView) pager.getChildAt(0).findViewById(R.id.item_title)).getText().toString();
	}
}
