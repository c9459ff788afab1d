/*
 * Drives the club slot game through its real screens, against an in-process server whose store the
 * tests edit directly. A test seeds a user with newUser, logs in through the UI or TestApp.logIn,
 * and opens the game with openGame. It may fix the server's draw with drawOnly, then clicks and
 * advances the main looper (loaded, waitOut) until image loads, wheel animations and server
 * replies have finished. Assertions compare the screen with the store's Points and prize data. The
 * store outlives each test, so restore puts back the original drums and removes discounts whose ID
 * starts with "P".
 */
package lt.telnolor.tiketaapp.fragment.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kankan.wheel.widget.WheelView;
import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.adapters.SlotMachineAdapter;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.models.PrizeEntity;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ClubGameTest {
	/**
	 * This is the store the TestApp server answers from, so edits here are what the app's requests
	 * see, and they persist into later tests unless restore undoes them.
	 */
	private final Store store = TestApp.server().store;
	/**
	 * The store's original drums, saved by the first drawOnly call so restore can put them back;
	 * stays null when a test never seeds a draw.
	 */
	private ArrayNode drums;

	@Before
	public void sounds() {
		// Gives every media source an empty MediaInfo, so the game's MediaPlayer instances can be
		// prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void aGuestLogsInAcceptsTheRulesAndASpinStopsOnTheDrawnSymbolsAndPaysOut() {
		String uid = newUser("zaidejas.svecias@example.lt", 500);
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.menu_club_game_container).performClick();
		TestApp.settle();
		// With nobody logged in, tapping the game shows a dialog; its submit button leads to
		// LoginFragment, and after login the rules screen comes before MainGameFragment.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_button).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof LoginFragment);
		View panel = activity.findViewById(R.id.daldatro_window);
		((EditText) panel.findViewById(R.id.daldatro_user_input)).setText("zaidejas.svecias@example.lt");
		((EditText) panel.findViewById(R.id.daldatro_pass_input)).setText("slaptas9");
		panel.findViewById(R.id.login_button).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof RulesFragment);
		activity.findViewById(R.id.yesButton).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof MainGameFragment);
		assertEquals("clubGameTag", TestApp.top(activity).getTag());
		View game = loaded(activity);
		assertEquals("500", text(game, R.id.pointsCount));
		assertEquals(6, ((GridView) game.findViewById(R.id.gridView)).getAdapter().getCount());

		// Every drum holds only symbol 5, so the draw is three 5s. The expected balance is the
		// start minus the stake plus 50 times the stake; with a stake of 10 that is 500 - 10 + 500
		// = 990.
		drawOnly(5, 5, 5);
		int stake = Integer.parseInt(text(game, R.id.stake));
		spin(game);
		int points = store.user(uid).path("Points").asInt();
		assertEquals(500 - stake + stake * 50, points);
		for (int slot : new int[] {R.id.slot_1, R.id.slot_2, R.id.slot_3}) {
			WheelView wheel = game.findViewById(slot);
			// Each wheel's current item must equal the adapter position of symbol 5, which shows
			// the wheels stopped on the drawn symbols and did not just update the points.
			assertEquals(((SlotMachineAdapter) wheel.getViewAdapter()).getPositionById(5), wheel.getCurrentItem());
		}
		assertEquals(String.valueOf(points), text(game, R.id.pointsCount));
		// The win screen and the lost screen are both registered under "clubGameWinTag".
		WinLostFragment win = (WinLostFragment) activity.getSupportFragmentManager().findFragmentByTag("clubGameWinTag");
		assertEquals(String.valueOf(stake * 50), text(win.getView(), R.id.textViewPoints));
	}

	@Test
	public void aSpinWithoutACombinationThatLeavesTooFewPointsEndsOnTheLostScreen() {
		newUser("zaidejas.pralaimi@example.lt", 10);
		TestApp.logIn("zaidejas.pralaimi@example.lt", "slaptas9");
		MainActivity activity = openGame();
		View game = TestApp.top(activity).getView();
		// Three different symbols, which this test expects to be a losing draw.
		drawOnly(2, 3, 4);
		spin(game);
		assertEquals("0", text(game, R.id.pointsCount));
		WinLostFragment lost = (WinLostFragment) activity.getSupportFragmentManager().findFragmentByTag("clubGameWinTag");
		assertNotNull(lost);
		// The lost_game_text_line_1 view exists only on the lost variant of WinLostFragment.
		assertNotNull(lost.getView().findViewById(R.id.lost_game_text_line_1));
	}

	@Test
	public void afterEnoughPlaysOnlyTheRightCaptchaAnswerStartsTheSpin() {
		String uid = newUser("zaidejas.captcha@example.lt", 500);
		TestApp.logIn("zaidejas.captcha@example.lt", "slaptas9");
		// A GAME_PLAY_COUNT of 20 in the app's preferences makes the start button ask the
		// arithmetic captcha first.
		RuntimeEnvironment.getApplication().getSharedPreferences("lt.daldatro.app", Context.MODE_PRIVATE).edit().putInt("GAME_PLAY_COUNT", 20).commit();
		MainActivity activity = openGame();
		View game = TestApp.top(activity).getView();
		drawOnly(2, 3, 4);

		answerCaptcha(game, false);
		assertEquals(activity.getString(R.string.try_again), text(visibleDialog().getWindow().getDecorView(), R.id.plain_text));
		// A wrong answer shows try_again and leaves Points at 500, so no stake was taken.
		assertEquals(500, store.user(uid).path("Points").asInt());

		// Dismissed first because visibleDialog returns the last showing dialog with a submit
		// button, and would otherwise find the try-again dialog again.
		visibleDialog().dismiss();
		TestApp.settle();
		answerCaptcha(game, true);
		assertTrue(store.user(uid).path("Points").asInt() < 500);
	}

	@Test
	public void startStaysOffWhileTheSpinAfterTheCaptchaRuns() {
		String uid = newUser("zaidejas.dukart@example.lt", 500);
		TestApp.logIn("zaidejas.dukart@example.lt", "slaptas9");
		RuntimeEnvironment.getApplication().getSharedPreferences("lt.daldatro.app", Context.MODE_PRIVATE).edit().putInt("GAME_PLAY_COUNT", 20).commit();
		MainActivity activity = openGame();
		View game = TestApp.top(activity).getView();
		drawOnly(2, 3, 4);
		int stake = Integer.parseInt(text(game, R.id.stake));
		// Submitted without waitOut, so the spin is still running when the start button is
		// checked.
		submitCaptcha(game, true);
		TestApp.settle();

		assertFalse(game.findViewById(R.id.buttonStart).isEnabled());
		// A press during the spin must not start a second one: after waitOut exactly one stake has
		// been taken, e.g. 500 - 10 = 490.
		TestApp.press(game.findViewById(R.id.buttonStart));
		waitOut();
		assertEquals(500 - stake, store.user(uid).path("Points").asInt());
	}

	@Test
	public void leavingTheGameReleasesItsSounds() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records the shadow of each MediaPlayer the game creates, so each one's state can be
		// checked after leaving.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		newUser("zaidejas.iseina@example.lt", 500);
		TestApp.logIn("zaidejas.iseina@example.lt", "slaptas9");
		MainActivity activity = openGame();
		TestApp.click(activity.findViewById(R.id.menu_mine_container));

		assertFalse(TestApp.top(activity) instanceof MainGameFragment);
		// END is the state a released player ends in.
		for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void aPrizeIsShownAndExchangedForPointsOnceInItsInterval() {
		String uid = newUser("zaidejas.prizas@example.lt", 1000);
		TestApp.logIn("zaidejas.prizas@example.lt", "slaptas9");
		MainActivity activity = openGame();
		TestApp.top(activity).getView().findViewById(R.id.buttonPrizes).performClick();
		TestApp.settle();
		assertTrue(TestApp.top(activity) instanceof PrizesFragment);
		ListView list = TestApp.top(activity).getView().findViewById(R.id.listView);
		assertEquals(4, list.getAdapter().getCount());
		// The seeded user has an empty LoyaltyClub array, and prize 3's exchange button is
		// expected to be disabled for such a user.
		View clubOnly = row(list, 3);
		assertFalse(clubOnly.findViewById(R.id.buttonExchange).isEnabled());

		row(list, 2).findViewById(com.facebook.R.id.info).performClick();
		TestApp.settle();
		Dialog info = visibleDialog();
		assertEquals("20 % nuolaida krepšiniui", text(info.getWindow().getDecorView(), R.id.textViewTitle));
		info.findViewById(R.id.submit_button).performClick();
		// Submitting the info dialog brings up a confirm dialog; idling 500 ms of looper time lets
		// it appear before its submit is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		visibleDialog().findViewById(R.id.submit_button).performClick();
		TestApp.settle();
		String code = text(visibleDialog().getWindow().getDecorView(), R.id.textViewDiscount);
		assertTrue(code, code.contains("TK"));
		// The exchange costs 200: 1000 becomes 800 both in the store and in the game's counter.
		assertEquals(800, store.user(uid).path("Points").asInt());
		assertEquals("800", text(TestApp.top(activity).getView(), R.id.pointsCount));

		visibleDialog().dismiss();
		// A second exchange, for prize 1, is refused with cannot_take_prize_message and charges
		// nothing.
		row(list, 1).findViewById(R.id.buttonExchange).performClick();
		TestApp.settle();
		visibleDialog().findViewById(R.id.submit_button).performClick();
		TestApp.settle();
		assertEquals(activity.getString(R.string.cannot_take_prize_message), text(visibleDialog().getWindow().getDecorView(), R.id.plain_text));
		assertEquals(800, store.user(uid).path("Points").asInt());
	}

	@After
	public void restore() {
		if (drums != null) ((ObjectNode) store.account().path("Game")).set("Drums", drums);
		for (JsonNode e : store.shop().path("Events")) {
			for (JsonNode s : e.path("Shows")) {
				// Deletes through the iterator, so discounts can be dropped during the walk.
				for (Iterator<JsonNode> d = s.path("Discounts").elements(); d.hasNext(); ) if (d.next().path("DiscountID").asText().startsWith("P")) d.remove();
			}
		}
	}

	/** A user of the server's own with these points, not a club member. */
	private String newUser(String email, int points) {
		// Every seeded user gets the password the tests log in with and an empty LoyaltyClub
		// array.
		String uid = String.valueOf(store.nextId());
		((ArrayNode) store.account().path("Users")).addObject().put("UID", uid).put("Email", email).put("Password", "slaptas9")
				.put("Gender", 0).put("Points", points).putArray("LoyaltyClub");
		return uid;
	}

	/** The server's drums from now on hold one symbol each, so its draw is known. */
	private void drawOnly(int... symbols) {
		ObjectNode game = (ObjectNode) store.account().path("Game");
		// Only the first call saves, so a second call in the same test does not replace the saved
		// original with seeded drums.
		if (drums == null) drums = (ArrayNode) game.path("Drums");
		ArrayNode seeded = game.arrayNode();
		// Positions start at 1; drawOnly(5, 5, 5) makes three drums, each {Position: i + 1,
		// Symbols: [5]}.
		for (int i = 0; i < symbols.length; i++) seeded.addObject().put("Position", i + 1).putArray("Symbols").add(symbols[i]);
		game.set("Drums", seeded);
	}

	private static MainActivity openGame() {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.menu_club_game_container).performClick();
		TestApp.settle();
		// The rules screen does not appear on every visit, so it is accepted only when it is on
		// top.
		if (TestApp.top(activity) instanceof RulesFragment) {
			activity.findViewById(R.id.yesButton).performClick();
			TestApp.settle();
		}
		loaded(activity);
		assertTrue(TestApp.top(activity) instanceof MainGameFragment);
		return activity;
	}

	/** The game's view once its load chain has ended in the symbol images (fetched on their own threads). */
	private static View loaded(MainActivity activity) {
		View game = TestApp.top(activity).getView();
		GridView combinations = game.findViewById(R.id.gridView);
		// Up to 200 rounds of 500 ms looper time plus 50 ms real sleep, so image fetches on other
		// threads can finish; it stops as soon as the combination grid has items.
		for (int i = 0; i < 200 && combinations.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			TestApp.settle();
			realSleep(50);
		}
		return game;
	}

	/** Start, then the wheels' run, the server's answer and the wheels' stop. */
	private static void spin(View game) {
		game.findViewById(R.id.buttonStart).performClick();
		waitOut();
	}

	/** Time for what the game waits for: the symbol images, the wheels' run and stop, the overlays. */
	private static void waitOut() {
		// Twelve rounds of one second of looper time and 100 ms of real sleep each.
		for (int i = 0; i < 12; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			TestApp.settle();
			realSleep(100);
		}
	}

	private static void answerCaptcha(View game, boolean right) {
		submitCaptcha(game, right);
		waitOut();
	}

	private static void submitCaptcha(View game, boolean right) {
		game.findViewById(R.id.buttonStart).performClick();
		TestApp.settle();
		Dialog dialog = visibleDialog();
		// The problem reads "a + b". A wrong answer is the sum plus one, e.g. "3 + 4" gives 8.
		String[] sum = text(dialog.getWindow().getDecorView(), R.id.text_math_problem).split(" \\+ ");
		int answer = Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]) + (right ? 0 : 1);
		((EditText) dialog.findViewById(R.id.input_result)).setText(String.valueOf(answer));
		dialog.findViewById(R.id.submit_button).performClick();
	}

	private static void realSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static View row(ListView list, int prizeId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Asks the adapter for a fresh row view, since there is no view to reuse; an unknown
			// prize ID fails the test.
			if (((PrizeEntity) list.getAdapter().getItem(i)).getPrizeID() == prizeId) return list.getAdapter().getView(i, null, list);
		}
		throw new AssertionError("prize " + prizeId);
	}

	private static Dialog visibleDialog() {
		Dialog shown = null;
		// Dialogs without a submit button are skipped; among the rest, the last one still showing
		// wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && dialog.findViewById(R.id.submit_button) != null) shown = dialog;
		assertNotNull(shown);
		return shown;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
