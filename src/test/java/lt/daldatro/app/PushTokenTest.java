/*
 * Checks that the app sends its push token to the server for the logged-in user and stops sending
 * it after logout. Each test logs in, starts MainActivity through TestApp, and then reads the
 * server's deviceTokens map, where each token maps to a user id. refreshToken finds the
 * instance-id event among the services Robolectric recorded as started and runs the app's listener
 * for it, so a new token gets its chance to be sent.
 */
package lt.daldatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import lt.telnolor.daldatro.general.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is a live map from the server's store, so a lookup made after settle sees what the app
	 * posted. The assertions expect user id 5001 for the test login.
	 */
	private final Map<String, String> sentTokens = TestApp.server().store.map("deviceTokens");

	@Test
	public void aNewTokenIsSentForTheLoggedInUser() throws Exception {
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		TestApp.start();
		assertEquals("5001", sentTokens.get(FirebaseInstanceId.getInstance().getToken()));

		// Deleting the instance id makes the next getToken return a different token and leads to
		// the instance-id event that refreshToken looks for.
		FirebaseInstanceId.getInstance().deleteInstanceId();
		String fresh = FirebaseInstanceId.getInstance().getToken();
		refreshToken();
		assertEquals("5001", sentTokens.get(fresh));
	}

	@Test
	public void logoutDeletesTheTokenAndANewOneIsNotSent() throws Exception {
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = TestApp.start();
		String token = FirebaseInstanceId.getInstance().getToken();

		activity.findViewById(R.id.menu_settings_container).performClick();
		TestApp.settle();
		TestApp.top(activity).getView().findViewById(R.id.settings_button_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_button).performClick();
		TestApp.settle();
		String fresh = token;
		// The token can change only after settle returns, so this polls up to 100 times, 20 ms
		// apart, which is about 2 s.
		for (int i = 0; i < 100 && fresh.equals(token); i++) {
			Thread.sleep(20);
			fresh = FirebaseInstanceId.getInstance().getToken();
		}
		assertNotEquals(token, fresh);
		refreshToken();
		// The listener has run, but with nobody logged in nothing is stored under the new token.
		assertNull(sentTokens.get(fresh));
	}

	/** Runs the app's service that the push service starts when it has made a new token. */
	private void refreshToken() {
		Intent refresh;
		// Other started services are skipped until the instance-id event appears. If none is left,
		// getNextStartedService gives null and the next line throws.
		do {
			refresh = shadowOf(app).getNextStartedService();
		} while (!"com.google.firebase.INSTANCE_ID_EVENT".equals(refresh.getAction()));
		// The manifest must route that intent to InstanceIDListenerService, or the test stops
		// here.
		assertEquals(InstanceIDListenerService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
		// Runs the service through create, one start command (flags 0, start id 1) and destroy.
		// The settle that follows waits for the upload the service sets off.
		Robolectric.buildService(InstanceIDListenerService.class, refresh).create().startCommand(0, 1).destroy();
		TestApp.settle();
	}
}
