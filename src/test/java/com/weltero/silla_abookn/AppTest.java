package com.weltero.silla_abookn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SchoolServer;

/**
 * Shared ground of the tests: a fresh stub school server per test, the app started from its
 * launcher as a user does, and waiting for server replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		// the session lives in static fields, which outlast a test
		PS_MainView.maintime = 0;
		Xidstory_main.USER_ID = "";
		server = SchoolServer.start(18931);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, where server replies arrive, until done holds (20 s at most). */
	protected static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** Runs the main looper for a while, for replies that change nothing a test can wait on. */
	protected static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app from Xidstory_main and fills in and sends the login screen. */
	protected static loginActivity login(String id, String password) {
		Activity launcher = Robolectric.buildActivity(Xidstory_main.class).setup().get();
		loginActivity login = start(loginActivity.class, shadowOf(launcher).getNextStartedActivity());
		((EditText) login.findViewById(R.id.idedit)).setText(id);
		((EditText) login.findViewById(R.id.passedit)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
		return login;
	}

	/** Logs in and opens the message box that the login leads to, with its server data in. */
	protected static PS_MainView openMainView(String id, String password) throws InterruptedException {
		loginActivity login = login(id, password);
		assertTrue(waitFor(login::isFinishing));
		PS_MainView main = start(PS_MainView.class, shadowOf(login).getNextStartedActivity());
		settle();
		return main;
	}
}
