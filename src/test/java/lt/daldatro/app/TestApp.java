package lt.daldatro.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.model.login.LoginDaldatroModel;
import standin.server.StandInServer;

/**
 * The host's side of a test: the stand-in server on the port the app's settings name, a signed
 * package (as on a device), MainActivity started as the launcher starts it, and a wait for the
 * app's background work (AsyncTasks run on real threads) and the main looper to settle.
 */
public final class TestApp {
	public static final String EMAIL = "jonas@example.lt";
	public static final String PASSWORD = "slaptas1";

	private static StandInServer sServer;
	/**
	 * Tasks handed to sTasks and not yet run to the end. The pool's own counts can miss a task that
	 * a worker has taken from the queue but not started, so settle could end too early.
	 */
	private static final AtomicInteger sPending = new AtomicInteger();
	private static final ThreadPoolExecutor sTasks = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
		@Override
		public void execute(Runnable task) {
			sPending.incrementAndGet();
			super.execute(task);
		}

		@Override
		protected void afterExecute(Runnable task, Throwable thrown) {
			sPending.decrementAndGet();
		}
	};

	private TestApp() {
	}

	public static synchronized StandInServer server() {
		if (sServer == null) {
			sServer = StandInServer.start(18080);
		}
		return sServer;
	}

	/** A rule for tests that change the stand-in server's users: it puts them back after each test. */
	public static final class KeepUsers extends ExternalResource {
		private ArrayNode saved;

		public ArrayNode users() {
			return (ArrayNode) server().store.account().path("Users");
		}

		@Override
		protected void before() {
			saved = users().deepCopy();
		}

		@Override
		protected void after() {
			synchronized (server().store) {
				users().removeAll();
				users().addAll(saved);
			}
		}
	}

	/** Server, signature and task executor; call before the app makes its first request. */
	public static void prepare() {
		server();
		ShadowPausedAsyncTask.overrideExecutor(sTasks);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
	}

	public static MainActivity start() {
		return launch().get();
	}

	/** As start, with the controller that pauses, stops or re-creates the activity. */
	public static ActivityController<MainActivity> launch() {
		prepare();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller;
	}

	/** Runs the main looper, with its delayed work, until the app's background tasks are done. */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean busy = sPending.get() > 0;
			quiet = busy ? 0 : quiet + 1;
			if (busy) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Logs in through the app's own login model, as LoginFragment does. */
	public static void logIn(String email, String password) {
		prepare();
		final LoginDaldatroModel model = new LoginDaldatroModel(null);
		model.setEntityObserver(entityModel -> ((DaldatroApplication) RuntimeEnvironment.getApplication())
				.setDaldatroCreditentials((LoginDaldatroModel.LoginLoginEntity) entityModel.getEntity()));
		model.setUserLogin(email, password);
		model.load();
		settle();
	}

	public static Fragment top(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Clicks the view, then settles. */
	public static void click(View view) {
		view.performClick();
		settle();
	}

	/** A finger down and up on a view that acts on touches, then settles. */
	public static void press(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	/** The app's message dialog on screen (the spinner's dialogs are left out). */
	public static Dialog dialog() {
		Dialog shown = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.plain_text) != null) {
				shown = dialog;
			}
		}
		assertNotNull("no dialog on screen", shown);
		return shown;
	}

	/** The text of the app's message dialog on screen. */
	public static String dialogText() {
		return ((TextView) dialog().findViewById(R.id.plain_text)).getText().toString();
	}
}
