/*
 * Checks how a failing main-screen request is reported. An unexpected server exception shows the
 * general error dialog and posts one entry to the server's "logs" list. A Refused answer shows the
 * server's own message and logs nothing. restoreServer runs before and after each test to register
 * the normal handlers again and empty the log list.
 */
package lt.telnolor.daldatro.general;

import static lt.daldatro.app.TestApp.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import standin.server.Refused;
import standin.server.ShopHandlers;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
	private final StandInServer server = TestApp.server();
	/**
	 * The log list is read and cleared only while holding its own lock.
	 */
	private final List<JsonNode> logs = server.store.list("logs");

	@Before
	@After
	public void restoreServer() {
		ShopHandlers.register(server, server.store);
		synchronized (logs) {
			logs.clear();
		}
	}

	@Test
	public void serverErrorOnTheMainScreenIsShownAndSentToTheLogger() {
		// An unexpected exception here reaches the app as a server error whose message contains
		// 500.
		server.handle("api", "IndexPage/TopEvents", call -> {
			throw new IllegalStateException("broken data");
		});
		MainActivity activity = TestApp.start();
		assertEquals(activity.getString(R.string.custom_dialog_error_general), dialogText());
		synchronized (logs) {
			assertEquals(1, logs.size());
			// The entry records the failing path, the error message and the original request,
			// which carries LangKey.
			assertEquals("IndexPage/TopEvents", logs.get(0).path("ErrorURL").asText());
			assertTrue(logs.get(0).path("ErrorMessage").asText().contains("500"));
			assertTrue(logs.get(0).path("OriginalRequest").asText().contains("LangKey"));
		}
	}

	@Test
	public void refusedRequestShowsTheServersMessageAndIsNotLogged() {
		server.handle("api", "IndexPage/TopEvents", call -> {
			throw new Refused("Renginių sąrašas laikinai nepasiekiamas");
		});
		TestApp.start();
		assertEquals("Renginių sąrašas laikinai nepasiekiamas", dialogText());
		synchronized (logs) {
			assertTrue(logs.isEmpty());
		}
	}
}
