package lt.telnolor.daldatro.general;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lt.daldatro.app.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
	@Test
	public void startsWithTheMainScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("mainTag"));
		assertNotNull(activity.findViewById(R.id.menu_frame));
	}
}
