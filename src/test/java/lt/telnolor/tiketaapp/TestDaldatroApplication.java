package lt.telnolor.tiketaapp;

import java.lang.reflect.Field;

/**
 * The app as a test starts it. DaldatroApplication keeps the first instance made in the process as
 * its context (one per process on a device), but Robolectric makes a new one for every test in the
 * same JVM; this makes each test's application the context, so files and caches are the test's own.
 */
public class TestDaldatroApplication extends DaldatroApplication {
	public TestDaldatroApplication() {
		try {
			Field instance = DaldatroApplication.class.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
