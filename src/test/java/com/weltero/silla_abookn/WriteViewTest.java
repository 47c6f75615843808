/*
 * Tests the fab that leads to the write screen and the write screen's checks and sends. The write
 * screen's first resume starts the member picker for a result. pick answers it the way a real
 * return happens: pause, deliver the result, resume. A send checks the text, the receivers and,
 * for SMS receivers, the sender number before posting. Receivers are split by gubun into push ids
 * and SMS phone numbers. lastSentOnServer reads back the sender's last message on the server.
 * Success closes the screen with a toast, while a refused send re-enables the send button.
 */
package com.weltero.silla_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: the movable new-message button and writing a message (picks, checks, send, reply). */
public class WriteViewTest extends AppTest {
	/**
	 * One pick row in the column order pick expects: id, name, phone, gubun; a push receiver needs
	 * no phone.
	 */
	private static final String[] PUSH = {"stu1", "정하늘", "", "A"}; // id, name, phone, gubun
	/**
	 * An SMS receiver has no id and is reached by its phone number.
	 */
	private static final String[] SMS = {"", "조교 임하준", "01099990003", "SMS"};

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both down time and event time are now, and the meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Opens the write screen; its first resume starts the member picker for a result. */
	private static ActivityController<PS_WriteView> write(Intent intent) {
		ActivityController<PS_WriteView> c = Robolectric.buildActivity(PS_WriteView.class, intent).setup();
		// peek leaves the picker intent queued so pick can take it later and answer it.
		Intent picker = shadowOf(c.get()).peekNextStartedActivityForResult().intent;
		assertEquals(PS_MemberView.class.getName(), picker.getComponent().getClassName());
		return c;
	}

	/** The picker's answer, shaped as PS_MemberView's OK button builds it (its own intent plus the picks). */
	private static void pick(ActivityController<PS_WriteView> c, String[]... people) {
		// Taking the intent removes it from the queue; the answer is built on it, as the real
		// picker returns its own intent.
		Intent picker = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The person rows are transposed into four parallel columns, for example two people give
		// four arrays of length 2.
		String[][] cols = new String[4][people.length];
		for (int i = 0; i < people.length; i++)
			for (int k = 0; k < 4; k++) cols[k][i] = people[i][k];
		Intent data = new Intent(picker).putExtra("suser_id", cols[0]).putExtra("suser_name", cols[1])
				.putExtra("tel_no", cols[2]).putExtra("gubun", cols[3]).putExtra("sugang_year", "")
				.putExtra("sugang_semester", "").putExtra("sugang_sub_code", "").putExtra("sugang_sub_code2", "").putExtra("sugang_class", "");
		c.pause();
		// No people means the picker was backed out of: RESULT_CANCELED with no data.
		shadowOf(c.get()).receiveResult(picker, people.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, people.length == 0 ? null : data);
		c.resume();
	}

	private static void send(PS_WriteView w, String text) {
		((EditText) w.findViewById(R.id.exe1)).setText(text);
		w.findViewById(R.id.sendbtn).performClick();
	}

	/** Types a sender number into the telbtn dialog and confirms it. */
	private static void number(PS_WriteView w, String tel) {
		w.findViewById(R.id.telbtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(tel);
		// The neutral button confirms the typed number.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling the main looper runs the work the confirmation posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sender's last message on the server as "receivers text" (push ids, then SMS phones). */
	private static String lastSentOnServer(String id) throws Exception {
		JSONObject m = lastSent(id);
		// Push receiver ids come first, then SMS phone numbers, all comma-separated, followed by a
		// space and the text.
		return m.getString("sugang_student_id") + " " + m.getString("push_contents");
	}

	@Test
	public void fabTapOpensSenderNumberThenWriteAndADragOnlyMovesIt() throws Exception {
		PS_MainView main = openMainView("prof1", "prof1pw");
		View fab = main.findViewById(R.id.fab);
		touch(fab, MotionEvent.ACTION_DOWN, 20, 20);
		touch(fab, MotionEvent.ACTION_UP, 20, 20);
		// A tap with no stored sender number opens the sender-number screen instead of the write
		// screen.
		assertEquals(PS_PNumber.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		senderNumber("0515550100");
		touch(fab, MotionEvent.ACTION_DOWN, 20, 20);
		touch(fab, MotionEvent.ACTION_UP, 20, 20);
		// Once a number is stored, the same tap opens the write screen.
		assertEquals(PS_WriteView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		float x = fab.getX(), y = fab.getY();
		touch(fab, MotionEvent.ACTION_DOWN, 20, 20);
		touch(fab, MotionEvent.ACTION_MOVE, -150, -200);
		touch(fab, MotionEvent.ACTION_UP, -150, -200);
		// The pointer moves from (20, 20) to (-150, -200), a shift of -170 and -220, and the fab
		// moves by exactly that shift.
		assertEquals(x - 170, fab.getX(), 0.01);
		assertEquals(y - 220, fab.getY(), 0.01);
		// A drag only moves the fab and starts no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void writeFromTheFabSplitsPicksSendsBothStoresTheRowAndCloses() throws Exception {
		PS_MainView main = openMainView("prof1", "prof1pw");
		senderNumber("0515550100");
		main.findViewById(R.id.fab).performClick();
		ActivityController<PS_WriteView> c = write(shadowOf(main).getNextStartedActivity());
		PS_WriteView w = c.get();
		pick(c, PUSH, SMS);
		// The two picks split by gubun into one push receiver and one SMS receiver.
		assertEquals("PUSH-1명", ((TextView) w.findViewById(R.id.pushtext)).getText().toString());
		assertEquals("SMS-1명", ((TextView) w.findViewById(R.id.smstext)).getText().toString());
		// The stored sender number is shown on telbtn.
		assertEquals("0515550100", ((TextView) w.findViewById(R.id.telbtn)).getText().toString());

		send(w, "중간고사 안내");
		assertTrue(waitFor(w::isFinishing));
		assertEquals("전송되었습니다.", ShadowToast.getTextOfLatestToast());
		// One send reached both receivers: the push id first, then the SMS phone.
		assertEquals("stu1,01099990003 중간고사 안내", lastSentOnServer("prof1"));
		// The sent row stores the message URL-encoded as UTF-8 in a room named after its
		// receivers.
		assertEquals("prof1|stu1|01099990003|" + URLEncoder.encode("중간고사 안내", "UTF-8"),
				query("select suserid,psid,smsid,msg from chatps where srgubun='send' and roomno='stu1,01099990003'"));
	}

	@Test
	public void pushOnlyAndSmsOnlyUseTheirOwnEndpoints() throws Exception {
		openMainView("prof1", "prof1pw");
		senderNumber("0101234"); // too short for SMS, not checked for push alone
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PS_WriteView.class);
		ActivityController<PS_WriteView> c = write(intent);
		pick(c, PUSH);
		send(c.get(), "푸시만");
		assertTrue(waitFor(c.get()::isFinishing));
		assertEquals("stu1 푸시만", lastSentOnServer("prof1"));

		SQLiteDatabase db = db();
		// A hyphenated mobile number is accepted for the SMS-only send that follows.
		db.execSQL("update xid_tel set xid_tel='010-2222-0001'");
		db.close();
		c = write(intent);
		pick(c, SMS);
		send(c.get(), "문자만");
		assertTrue(waitFor(c.get()::isFinishing));
		assertEquals("01099990003 문자만", lastSentOnServer("prof1"));
	}

	@Test
	public void refusesEmptyTextNoRecipientAndABadSenderNumberForSmsAndTheDialogKeepsOneNumber() throws Exception {
		openMainView("prof1", "prof1pw");
		senderNumber("0515550100");
		ActivityController<PS_WriteView> c = write(new Intent(RuntimeEnvironment.getApplication(), PS_WriteView.class));
		PS_WriteView w = c.get();
		send(w, "");
		// An empty text is checked before the receivers.
		assertEquals("내용을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		send(w, "안내");
		assertEquals("수신자를 선택해 주세요.", ShadowToast.getTextOfLatestToast());

		pick(c, SMS);
		number(w, "0101234");
		send(w, "안내");
		// A seven-digit sender number is refused once an SMS receiver is picked.
		assertEquals("발송번호가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
		number(w, "01022220001");
		// Confirming a second number replaces the first, leaving xid_tel with a single row.
		assertEquals("01022220001", query("select xid_tel from xid_tel"));
		assertTrue(w.findViewById(R.id.sendbtn).isEnabled());
		assertFalse(w.isFinishing());
		// The refused send never reached the server.
		assertNotEquals("01099990003 안내", lastSentOnServer("prof1"));

		c = write(new Intent(RuntimeEnvironment.getApplication(), PS_WriteView.class)); // push alone: the server checks the number
		View sendbtn = c.get().findViewById(R.id.sendbtn);
		pick(c, PUSH);
		number(c.get(), "학과사무실");
		send(c.get(), "안내");
		// The button is disabled while the send is in flight.
		assertFalse(sendbtn.isEnabled());
		// The server's refusal re-enables the button with the bad-number toast.
		assertTrue(waitFor(sendbtn::isEnabled)); // refused, to be corrected and sent again
		assertEquals("발송번호가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());

		PS_MainView.maintime = 0; // the session ran out, and the stored password no longer logs in
		SQLiteDatabase db = db();
		db.execSQL("update xid_log2 set xid_pass='changed'");
		db.close();
		send(c.get(), "안내");
		assertFalse(sendbtn.isEnabled());
		assertTrue(waitFor(sendbtn::isEnabled));
		// With the session expired and the stored password wrong, the send fails and the button
		// comes back.
		assertEquals("전송이 실패 하였습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyModeSendsToTheOriginalSenderOnThePushSide() throws Exception {
		openMainView("prof1", "prof1pw");
		// The write screen needs 102's stored wuid to name the reply target, so the test waits
		// until it is saved.
		assertTrue(waitFor(() -> !query("select wuid from hnoticedbs1 where notice_num='102'").isEmpty()));
		senderNumber("0515550100");
		ActivityController<PS_WriteView> c = write(new Intent(RuntimeEnvironment.getApplication(), PS_WriteView.class).putExtra("notice_num", "102"));
		PS_WriteView w = c.get();
		pick(c); // back from the picker
		// Reply mode names the target and hides the member button, so the receiver cannot be
		// changed.
		assertEquals("   답장 대상 : 김민지", ((TextView) w.findViewById(R.id.memtext)).getText().toString());
		assertEquals(View.GONE, w.findViewById(R.id.memberbtn).getVisibility());

		send(w, "금요일까지 제출하세요");
		assertTrue(waitFor(w::isFinishing));
		// The reply goes to staff1, the sender of notice 102, as a push receiver.
		assertEquals("staff1 금요일까지 제출하세요", lastSentOnServer("prof1"));
	}
}
