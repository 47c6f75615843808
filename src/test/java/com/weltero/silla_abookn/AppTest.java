package com.weltero.silla_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		// the session and the display settings live in static fields, which outlast a test
		PS_MainView.maintime = 0;
		Xidstory_main.USER_ID = "";
		PS_MainView.fsize = 13;
		PS_MainView.bcolor = "#6884B3";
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
		return messageBox(login);
	}

	/** Opens the message box that a finished login started, under the guide of an account's first login. */
	protected static PS_MainView messageBox(loginActivity login) throws InterruptedException {
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next.getComponent().getClassName().equals(PermissionGuide.class.getName()))
			next = shadowOf(login).getNextStartedActivity();
		PS_MainView main = start(PS_MainView.class, next);
		settle();
		return main;
	}

	/** Taps the message box row of a conversation and opens the chat it starts. */
	protected static PS_ChatView openChat(PS_MainView main, String roomno) throws InterruptedException {
		ListView list = main.findViewById(R.id.mlist);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((PS_MainView.Feed) list.getAdapter().getItem(i)).getroomno().equals(roomno)) {
				shadowOf(list).performItemClick(i);
				PS_ChatView chat = start(PS_ChatView.class, shadowOf(main).getNextStartedActivity());
				settle();
				return chat;
			}
		throw new AssertionError("no room " + roomno);
	}

	/** The row view a list shows for a (flat) position, the list laid out at 480 x 4000 px. */
	protected static View shownRow(AbsListView list, int pos) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** The app's database, xid_menu. */
	protected static SQLiteDatabase db() {
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", 0, null);
	}

	/** The rows of a query on xid_menu as text: columns joined by "|", rows by "; ". */
	protected static String query(String sql, String... args) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(i == 0 ? (sb.length() == 0 ? "" : "; ") : "|").append(c.getString(i));
		c.close();
		db.close();
		return sb.toString();
	}

	/** Stores a sender number in xid_tel, where the app keeps it. */
	protected static void senderNumber(String tel) {
		SQLiteDatabase db = db();
		db.execSQL("create table if not exists xid_tel(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_tel TEXT);");
		db.execSQL("insert into xid_tel(xid_tel) values(?)", new Object[]{tel});
		db.close();
	}

	/** Logs in to the stub server apart from the app, as another phone would; returns the session cookie. */
	protected static String session(String id, String pw) throws Exception {
		HttpURLConnection c = call(null, "en_login", new JSONObject().put("strValue", id).put("strValue2", pw));
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		c.disconnect();
		return cookie;
	}

	/** Posts to the stub server as the app does; asserts "Ok" and returns the decrypted result. */
	protected static JSONObject post(String cookie, String endpoint, JSONObject req) throws Exception {
		HttpURLConnection c = call(cookie, endpoint, req);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; )
			out.write(b);
		c.disconnect();
		JSONObject reply = new JSONObject(new kisa().sdecrypt(out.toString("UTF-8")));
		assertEquals(reply.toString(), "Ok", reply.getJSONObject("base").getString("xmsg"));
		return reply.getJSONObject("result");
	}

	private static HttpURLConnection call(String cookie, String endpoint, JSONObject req) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.psurl) + endpoint).openConnection();
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("en_key=" + URLEncoder.encode(new kisa().sencrypt(req.toString()), "UTF-8")).getBytes("UTF-8"));
		}
		c.getResponseCode();
		return c;
	}

	/** Another user (password id + "pw") sends a push to one user; returns the server's push_Info. */
	protected static JSONObject sendAs(String id, String to, String text) throws Exception {
		return post(session(id, id + "pw"), "en_m_mbs_send_message_with_schedule", new JSONObject()
				.put("idList", new JSONArray().put(to)).put("push_contents", text)
				.put("kind", "2").put("reply", "1").put("send_phone_num", "0515550100")).getJSONObject("push_Info");
	}

	/** The user's last sent message as the stub server holds it. */
	protected static JSONObject lastSent(String id) throws Exception {
		JSONArray list = post(session(id, id + "pw"), "en_m_my_sended_push_info", new JSONObject()).getJSONArray("push_Info_List");
		return list.getJSONObject(list.length() - 1);
	}
}
