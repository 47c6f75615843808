/*
 * Drives the login screen end to end and checks what each outcome leaves behind. A correct login
 * sets the static Xidstory_main fields, writes the xid_log2 row and opens the message box. A first
 * login on an account also opens PermissionGuide, and switching accounts clears the previous
 * account's rows. Refusals keep the screen open with a toast and leave PS_MainView.maintime at 0.
 * The prelogin mode finishes without starting a screen but still records a session time.
 */
package com.weltero.silla_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: start, log in, and the login's refusals. */
public class LoginTest extends AppTest {
	@Test
	public void startAndLoginOpensTheMessageBox() throws Exception {
		PS_MainView main = openMainView("prof1", "prof1pw");

		assertEquals("prof1", Xidstory_main.USER_ID);
		assertEquals(2, Xidstory_main.studentgubun);
		assertEquals("01022220001", Xidstory_main.xidtelno);
		// query joins columns with "|" and rows with "; ", so "prof1|2" means a single stored
		// login row holding the id and the group 2 asserted above.
		assertEquals("prof1|2", query("select xid_id,xid_sgubun from xid_log2")); // one row
		// The list adapter is set only after the messages load asynchronously, so the check polls
		// with waitFor instead of reading once.
		assertTrue(waitFor(() -> ((ListView) main.findViewById(R.id.mlist)).getAdapter() != null));
	}

	@Test
	public void anotherAccountStartsCleanAndTheGuideOpensAtAnAccountsFirstLoginOnly() throws Exception {
		assertTrue(guideOpens("stu1"));
		// stu1's first login fills chatps with two rooms, one per sender, listed in roomno order.
		assertTrue(waitFor(() -> query("select distinct roomno from chatps order by roomno").equals("prof1; staff1")));
		// A sender number is stored under stu1, so the empty xid_tel check after stu3's login
		// shows that the account switch cleared it.
		senderNumber("0515550100");

		assertTrue(guideOpens("stu3"));
		assertTrue(waitFor(() -> query("select roomno from chatps").equals("prof2")));
		// Concatenating the two queries asserts that both tables are empty in one check: stu1's
		// file rows and the stored number are gone.
		assertEquals("", query("select push_info_num from chatpsfile") + query("select xid_tel from xid_tel"));

		assertFalse(guideOpens("stu3")); // the same account again keeps its rows
		assertEquals("prof2", query("select roomno from chatps"));
	}

	/** Logs in (password id + "pw") and opens the message box; tells whether the guide opened over it. */
	private static boolean guideOpens(String id) throws InterruptedException {
		loginActivity login = login(id, id + "pw");
		assertTrue(waitFor(login::isFinishing));
		// peekNextStartedActivity reads the next started intent without removing it from the
		// queue.
		boolean guide = shadowOf(login).peekNextStartedActivity().getComponent().getClassName().equals(PermissionGuide.class.getName());
		messageBox(login);
		return guide;
	}

	@Test
	public void wrongPasswordIsRefusedAndStays() throws Exception {
		loginActivity login = login("prof1", "nope");
		// The refusal toast appears only after the login check completes, so the test waits for it
		// before comparing its text.
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));

		assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No activity is queued and maintime stays 0, so a refused login neither opens a screen
		// nor records a session.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, PS_MainView.maintime);
	}

	@Test
	public void emptyFieldIsRefused() throws Exception {
		loginActivity login = login("prof1", "");
		// settle runs pending work before the empty-field toast is read.
		settle();

		assertEquals("아이디와 비밀번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals(0, PS_MainView.maintime);
	}

	@Test
	public void preloginOnlyRenewsTheSession() throws Exception {
		loginActivity login = start(loginActivity.class, new Intent(RuntimeEnvironment.getApplication(), loginActivity.class).putExtra("mode", "prelogin"));
		((EditText) login.findViewById(R.id.idedit)).setText("stu1");
		((EditText) login.findViewById(R.id.passedit)).setText("stu1pw");
		login.findViewById(R.id.loginbutton).performClick();

		assertTrue(waitFor(login::isFinishing));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A positive maintime shows that the session was renewed even though no next screen was
		// started.
		assertTrue(PS_MainView.maintime > 0);
	}
}
