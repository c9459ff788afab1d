/*
 * Opens the register screen as a guest and the club registration as a logged-in user, taps the
 * single link in each screen's text and checks that the InfoDialog which appears loads the
 * expected document into its WebView. tapLink calls the ClickableSpan's onClick directly rather
 * than sending a touch, then settles.
 */
package lt.telnolor.daldatro.ui.widgets;

import static lt.daldatro.app.TestApp.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.general.MainActivity;

/** The policy and the club rules windows, opened from the links in the screens' texts. */
@RunWith(RobolectricTestRunner.class)
public class TermsWindowsTest {

	@Test
	public void registerScreensLinkShowsThePrivacyPolicy() {
		MainActivity activity = TestApp.start();
		click(activity.findViewById(R.id.menu_settings_container));
		click(activity.findViewById(R.id.settings_button_login_daldatro));
		click(activity.findViewById(R.id.register_button));

		tapLink(activity.findViewById(R.id.login_register_txt_7));
		assertTrue(windowText().contains("Privatumo politika"));
	}

	@Test
	public void clubRegistrationsLinkShowsTheClubRules() {
		TestApp.logIn(TestApp.EMAIL, TestApp.PASSWORD);
		MainActivity activity = TestApp.start();
		click(activity.findViewById(R.id.menu_club_container));
		click(activity.findViewById(R.id.club_btn_register));
		assertEquals("clubRegisterTag", TestApp.top(activity).getTag());

		tapLink(activity.findViewById(R.id.club_rules));
		assertTrue(windowText().contains("Pirkimo taisyklės"));
	}

	private static void tapLink(TextView text) {
		// Requires the text to be Spanned with exactly one ClickableSpan over its whole length.
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(text);
		TestApp.settle();
	}

	/** The HTML the terms window on screen shows. */
	private static String windowText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof InfoDialog && dialog.isShowing());
		WebView web = dialog.findViewById(R.id.terms_and_conditions_webview);
		// Reads the HTML passed to loadDataWithBaseURL, as recorded by the WebView's shadow.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
