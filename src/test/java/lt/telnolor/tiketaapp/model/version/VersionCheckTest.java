/*
 * Checks the update dialog the app shows on start, depending on the Latest and Minimum versions in
 * the server's shop data. Each test writes those versions before starting the app, then inspects
 * the VersionUpdateDialog found by its tag, or its absence. The versions are reset after every
 * test.
 */
package lt.telnolor.tiketaapp.model.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.tiketaapp.dialog.VersionUpdateDialog;

/** The app is version 1.0; the stand-in server answers from its data's latest and minimum versions. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	/**
	 * This is a live node in the server's shop data, so put() changes what the server answers, and
	 * the change outlives the test unless it is reset.
	 */
	private final ObjectNode version = (ObjectNode) TestApp.server().store.shop().path("Version");

	@After
	public void restoreVersions() {
		// Puts both versions back to 1.0, so later tests start with no dialog.
		version.put("Latest", "1.0").put("Minimum", "1.0");
	}

	@Test
	public void belowTheMinimumTheUpdateDialogCannotBeClosedAndOpensTheStore() {
		// Raising Minimum above the app's version makes the update required.
		version.put("Latest", "2.0").put("Minimum", "2.0");
		MainActivity activity = TestApp.start();
		VersionUpdateDialog dialog = dialog(activity);
		assertFalse(dialog.isCancelable());
		assertEquals(View.INVISIBLE, dialog.getView().findViewById(R.id.dismiss_button).getVisibility());
		assertEquals(version.path("Title").asText(), text(dialog, R.id.subject_text));

		dialog.getView().findViewById(R.id.action_button).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the app's package id.
		assertEquals("market://details?id=lt.daldatro.app", store.getDataString());
		// The required update stays on screen after the store is opened.
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void belowTheLatestTheUpdateDialogCanBeClosed() {
		// Only Latest is raised; Minimum is left as is, so the update is optional.
		version.put("Latest", "1.1");
		MainActivity activity = TestApp.start();
		VersionUpdateDialog dialog = dialog(activity);
		assertTrue(dialog.isCancelable());
		dialog.getView().findViewById(R.id.dismiss_button).performClick();
		TestApp.settle();
		// After dismissal and settling, no fragment with the dialog's tag remains.
		assertNull(dialog(activity));
	}

	@Test
	public void theLatestVersionGetsNoDialog() {
		MainActivity activity = TestApp.start();
		assertNull(dialog(activity));
	}

	private static VersionUpdateDialog dialog(MainActivity activity) {
		// Returns null when no update dialog was added.
		return (VersionUpdateDialog) activity.getSupportFragmentManager().findFragmentByTag(VersionUpdateDialog.DIALOG_TAG);
	}

	private static String text(VersionUpdateDialog dialog, int id) {
		return ((android.widget.TextView) dialog.getView().findViewById(id)).getText().toString();
	}
}
