/*
 * Exercises the main activity's side menu: the header button toggles it, entries open their
 * screens under fixed fragment tags and close the menu, and entries that need an account send a
 * guest to login through a confirm dialog. A logged-in user reaches my events and the club game,
 * which first shows its rules. The call entry follows the SIM state set on the shadow
 * TelephonyManager before the activity starts. click performs a click and settles, so each
 * assertion sees the finished fragment change.
 */
package lt.telnolor.daldatro.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.club.ClubFragment;
import lt.telnolor.daldatro.event_search.EventSearchFragment;
import lt.telnolor.daldatro.main.MainFragment;
import lt.telnolor.daldatro.settings.SettingsFragment;
import lt.telnolor.tiketaapp.dialog.ContactCallDialog;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	@Test
	public void headerButtonOpensAndClosesTheMenuAndAnEntryClosesIt() {
		MainActivity activity = TestApp.start();
		// Two presses open and close the menu; a third opens it so the settings entry can be seen
		// closing it.
		click(activity, R.id.menu_button);
		assertTrue(activity.getSlidingMenu().isBehindShowing());
		click(activity, R.id.menu_button);
		assertFalse(activity.getSlidingMenu().isBehindShowing());

		click(activity, R.id.menu_button);
		click(activity, R.id.menu_settings_container);
		assertFalse(activity.getSlidingMenu().isBehindShowing());
	}

	@Test
	public void entriesOpenTheirScreensAndSendAGuestToLogin() {
		MainActivity activity = TestApp.start();
		assertOpens(activity, R.id.menu_event_search_container, EventSearchFragment.class, "eventSearchTag");
		assertOpens(activity, R.id.menu_club_container, ClubFragment.class, "clubMainTag");
		assertOpens(activity, R.id.menu_settings_container, SettingsFragment.class, "settingsTag");
		assertOpens(activity, R.id.menu_main_container, MainFragment.class, "mainTag");

		// Both entries raise a confirm dialog for a guest; submitting it opens login, and going
		// back restores the screen for the next entry.
		for (int entry : new int[] {R.id.menu_mine_container, R.id.menu_club_game_container}) {
			click(activity, entry);
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertTrue(confirm.isShowing());
			confirm.findViewById(R.id.submit_button).performClick();
			TestApp.settle();
			assertEquals("loginTag", TestApp.top(activity).getTag());
			assertTrue(TestApp.top(activity) instanceof LoginFragment);
			activity.onBackPressed();
			TestApp.settle();
		}
	}

	@Test
	public void loggedInUserGetsMyEventsAndTheGame() {
		// Robolectric's media player plays only sounds it is told of: the game's sounds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = TestApp.start();
		assertOpens(activity, R.id.menu_mine_container, MyEventsFragment.class, "mineTag");
		// a first-time player gets the game's rules in its place
		click(activity, R.id.menu_club_game_container);
		assertEquals("clubGameRulesTag", TestApp.top(activity).getTag());
	}

	/** What the dialog does is ContactCallTest's. */
	@Test
	public void callEntryOpensTheCallDialog() {
		// The SIM state is set before start, so the entry's visibility can follow it.
		simState(TelephonyManager.SIM_STATE_READY);
		MainActivity activity = TestApp.start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_call_container).getVisibility());
		click(activity, R.id.menu_call_container);
		// The dialog is a platform fragment, found through getFragmentManager under the empty tag.
		ContactCallDialog dialog = (ContactCallDialog) activity.getFragmentManager().findFragmentByTag("");
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void callEntryIsHiddenWithoutASimCard() {
		simState(TelephonyManager.SIM_STATE_ABSENT);
		MainActivity activity = TestApp.start();
		assertEquals(View.GONE, activity.findViewById(R.id.menu_call_container).getVisibility());
	}

	private static void simState(int state) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(state);
	}

	private static void assertOpens(MainActivity activity, int entry, Class<? extends Fragment> screen, String tag) {
		click(activity, entry);
		// isInstance also accepts subclasses of the expected screen.
		assertTrue(screen.isInstance(TestApp.top(activity)));
		assertEquals(tag, TestApp.top(activity).getTag());
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		TestApp.settle();
	}
}
