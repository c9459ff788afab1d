/*
 * Appends a second currency to the server's shop data and checks that the main screen shows each
 * price in it too, through the secondary view of MultiCurrencyTextView. The array is read from the
 * shared store when the test instance is made, and @After removes index 1, where the test's entry
 * lands when the store starts with one currency.
 */
package lt.telnolor.daldatro.models;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.daldatro.app.R;
import lt.daldatro.app.TestApp;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {
	private final ArrayNode currencies = (ArrayNode) TestApp.server().store.shop().path("Currencies");

	@After
	public void restoreCurrencies() {
		currencies.remove(1);
	}

	/** The server's second currency (its rate multiplies the price) is shown beside every price. */
	@Test
	public void pricesShowTheServersOtherCurrency() {
		currencies.addObject().put("CurrencyID", "LTL").put("Caption", "Lt.").put("Rate", 3.4528);
		MainActivity activity = TestApp.start();
		// the main screen opened again, after the currencies came
		activity.findViewById(R.id.menu_main_container).performClick();
		TestApp.settle();
		ViewPager pager = TestApp.top(activity).getView().findViewById(R.id.main_screen_pager);
		MultiCurrencyTextView price = pager.getChildAt(0).findViewById(R.id.item_price);
		TextView secondary = price.getViewByType(MultiCurrencyTextView.Type.SECONDARY);
		assertEquals(View.VISIBLE, secondary.getVisibility());
		// 20 € at 3.4528
		assertEquals(" / 69.06Lt.", secondary.getText().toString());
	}
}
