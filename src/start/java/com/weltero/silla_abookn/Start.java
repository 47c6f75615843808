package com.weltero.silla_abookn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.SchoolServer;

/**
 * Start runner, not a test: Robolectric plays the phone. It starts the stub school server,
 * launches Xidstory_main, logs in with the account given as -Did=... -Dpw=..., and prints what
 * each screen it reaches shows. Run: mvn -q test -Dtest=Start -Did=<id> -Dpw=<password>
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		SchoolServer server = SchoolServer.start(18931);
		try {
			Activity launcher = Robolectric.buildActivity(Xidstory_main.class).setup().get();
			Activity login = open(shadowOf(launcher).getNextStartedActivity());
			((EditText) login.findViewById(R.id.idedit)).setText(System.getProperty("id", ""));
			((EditText) login.findViewById(R.id.passedit)).setText(System.getProperty("pw", ""));
			login.findViewById(R.id.loginbutton).performClick();
			settle();
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next == null) {
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
				return;
			}
			// the message box, and over it the permission guide at an account's first login
			Intent under = shadowOf(login).getNextStartedActivity();
			if (under != null)
				open(under);
			open(next);
		} finally {
			server.stop();
		}
	}

	// starts the screen, lets its server replies arrive, and prints it
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		System.out.println("== " + type.getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	private void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("-- row " + (i + 1));
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
		} else if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
			if (!text.isEmpty())
				System.out.println(text.trim());
		} else if (v.getId() != View.NO_ID) {
			System.out.println("[" + v.getResources().getResourceEntryName(v.getId()) + "]");
		}
	}
}
