/*
 * Drives the chat screen the way a user reaches it. Each test logs in through AppTest against a
 * fresh stub server, opens a room from the message box, and checks three places: the rows the list
 * shows, the chatps rows in xid_menu, and the server's own state read back through separate
 * sessions. Where a test needs a conversation the logged-in user sent, sentRoom seeds it first.
 * Timers are driven by moving the main looper's clock forward, and server replies by waitFor and
 * settle.
 */
package com.weltero.silla_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4-8 and 15: the chat screen opened from the message box. */
public class ChatViewTest extends AppTest {
	/** Whether the server still lists the message among the user's unread ones. */
	private static boolean unreadOnServer(String id, long num) throws Exception {
		// A separate login as id, with the stub's id + "pw" password, so the check does not depend
		// on the app's session. An empty list gives false.
		JSONArray list = post(session(id, id + "pw"), "en_m_my_push_info", new JSONObject()).getJSONArray("push_Info_List");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getLong("push_info_num") == num)
				return true;
		return false;
	}

	/** The row view the chat list shows for an adapter position. */
	private static View row(PS_ChatView chat, int pos) {
		// pos counts date rows too, since it indexes the adapter, not the messages.
		return shownRow(chat.findViewById(R.id.mlist), pos);
	}

	private static int count(PS_ChatView chat) {
		// Counts every adapter row, date rows included.
		return ((ListView) chat.findViewById(R.id.mlist)).getAdapter().getCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void openingMarksUnreadReadOnServerAndLocally() throws Exception {
		PS_MainView main = openMainView("stu1", "stu1pw");
		PS_ChatView chat = openChat(main, "prof1"); // 101 and 104 unread: the multi read
		// query joins rows with "; ", so "1; 1" means both messages now have readcnt 1.
		assertTrue(waitFor(() -> query("select readcnt from chatps where notice_num in ('101','104')").equals("1; 1")));

		assertEquals(4, count(chat)); // Mar 03 and Mar 05 each with a date row
		assertTrue(text(row(chat, 0), R.id.centertext).startsWith("2025년 03월 03일 ")); // weekday in the phone's language
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.lin_center).getVisibility());
		assertEquals("내일 수업은 302호에서 진행합니다.", text(row(chat, 1), R.id.talktext));
		assertEquals("박지훈", text(row(chat, 1), R.id.nametext)); // stored URL-encoded
		assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.lin_left).getVisibility());
		assertEquals("이번 주 금요일까지입니다.", text(row(chat, 3), R.id.talktext));
		// Reading is confirmed on both sides: the server no longer lists 101 or 104 as unread, and
		// hnoticedbs1 marks 104 read.
		assertFalse(unreadOnServer("stu1", 101));
		assertFalse(unreadOnServer("stu1", 104));
		assertEquals("1", query("select read_state from hnoticedbs1 where notice_num='104'"));

		chat.finish();
		chat = openChat(main, "staff1"); // 102 alone: the single read
		assertTrue(waitFor(() -> query("select readcnt from chatps where notice_num='102'").equals("1")));
		assertFalse(unreadOnServer("stu1", 102));
		// Marking read is per user: prof1's own unread listing of 102 is not affected by stu1
		// opening it.
		assertTrue(unreadOnServer("prof1", 102));
	}

	@Test
	public void replyAsksForASenderNumberThenSendsShowsAndStores() throws Exception {
		PS_MainView main = openMainView("stu1", "stu1pw");
		PS_ChatView chat = openChat(main, "prof1");
		int before = count(chat);
		chat.findViewById(R.id.rokbutton).performClick();
		// With the field empty, the button only toasts and nothing is sent.
		assertEquals("내용을 입력해주세요", ShadowToast.getTextOfLatestToast());

		((EditText) chat.findViewById(R.id.replyedit)).setText("네 알겠습니다.");
		chat.findViewById(R.id.rokbutton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertEquals("발송번호변경", shadowOf(ask).getTitle().toString());
		((EditText) shadowOf(ask).getView()).setText("01033330001");
		// The dialog's view is the number field filled in above; the neutral button stores that
		// number without sending.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals("01033330001", query("select xid_tel from xid_tel"));
		assertEquals(before, count(chat)); // asking sent nothing

		PS_MainView.push_count = 1; // one push left: a one-receiver reply still goes
		chat.findViewById(R.id.rokbutton).performClick();
		assertTrue(waitFor(() -> count(chat) == before + 1));

		// The one allowed push is spent, so the count drops from 1 to 0.
		assertEquals(0, PS_MainView.push_count);
		assertEquals("네 알겠습니다.", text(row(chat, before), R.id.rtalktext));
		assertEquals(View.VISIBLE, row(chat, before).findViewById(R.id.lin_right).getVisibility());
		assertEquals("", ((EditText) chat.findViewById(R.id.replyedit)).getText().toString());
		JSONObject sent = lastSent("stu1");
		assertEquals("prof1", sent.getString("sugang_student_id"));
		assertEquals("네 알겠습니다.", sent.getString("push_contents"));
		// chatps keeps msg URL-encoded, so the lookup encodes it too. The row reads: room prof1,
		// the server's message number, one receiver, prof1 as app receiver, no phone receiver, and
		// send.
		assertEquals("prof1|" + sent.getString("push_info_num") + "|1|prof1||send",
				query("select roomno,notice_num,totcnt,psid,smsid,srgubun from chatps where msg=?", URLEncoder.encode("네 알겠습니다.", "UTF-8")));
	}

	/** Logs in as prof1, seeds prof1's sender number and a conversation as a PS_WriteView send stores it, and opens it. */
	private static PS_ChatView sentRoom(String room, String num, String pid, String pname, String sid, String sname) throws Exception {
		// The message box this opens is dropped; it only serves to log in. A new one is started
		// after the seed, so its list includes the seeded room.
		openMainView("prof1", "prof1pw");
		senderNumber("01022220001");
		SQLiteDatabase db = db();
		db.execSQL("CREATE TABLE if not exists chatps(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT,notice_num TEXT,totcnt TEXT,reply TEXT,psid TEXT,psname TEXT,smsid TEXT,smsname TEXT,srgubun TEXT)");
		// totcnt is the number of comma-separated app ids: "stu1,stu2" gives 2, and "" gives 1,
		// since splitting an empty string yields one empty element.
		db.execSQL("insert into chatps(roomno,suserid,susername,msg,dtime,readcnt,notice_num,totcnt,reply,psid,psname,smsid,smsname,srgubun) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{room, "prof1", URLEncoder.encode(pname + sname, "UTF-8"), "hi", "2025-03-08 10:00:00", "0", num, "" + pid.split(",").length, "1", pid, pname, sid, sname, "send"});
		db.close();
		PS_MainView main = start(PS_MainView.class, new Intent(RuntimeEnvironment.getApplication(), PS_MainView.class));
		settle();
		return openChat(main, room);
	}

	private static JSONObject reply(PS_ChatView chat, String text) throws Exception {
		int before = count(chat);
		((EditText) chat.findViewById(R.id.replyedit)).setText(text);
		chat.findViewById(R.id.rokbutton).performClick();
		// The latest toast is passed as the failure message, so a send the screen refused is
		// reported by its reason.
		assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(() -> count(chat) == before + 1));
		return lastSent("prof1");
	}

	@Test
	public void replyEndpointFollowsTheRecipientMix() throws Exception {
		// One app user plus one phone number: the server records both ids but counts a single
		// push.
		JSONObject both = reply(sentRoom("stu1,01033330003", "9001", "stu1", "정하늘", "01033330003", "윤서연"), "보강 stu1,01033330003");
		assertEquals("stu1,01033330003", both.getString("sugang_student_id"));
		assertEquals(1, both.getInt("push_count"));
		assertEquals("보강 stu1,01033330003", both.getString("push_contents"));

		// No app receiver, only a phone number, so the reply goes as SMS and uses the SMS
		// allowance.
		PS_ChatView chat = sentRoom("01099990003", "9002", "", "", "01099990003", "조교 임하준");
		PS_MainView.sms_count = 0;
		((EditText) chat.findViewById(R.id.replyedit)).setText("보강");
		chat.findViewById(R.id.rokbutton).performClick();
		// With sms_count at 0, the send stops at the limit check before reaching the server.
		assertEquals("발송가능건을 SMS:1건 초과하였습니다.", ShadowToast.getTextOfLatestToast());
		PS_MainView.sms_count = 1;
		JSONObject sms = reply(chat, "보강");
		assertEquals("01099990003", sms.getString("sugang_student_id"));
		assertEquals(0, sms.getInt("push_count"));
		assertEquals("보강", sms.getString("push_contents"));
	}

	@Test
	public void timerUpdatesTheReadCountOfSentMessages() throws Exception {
		// 101 went from prof1 to stu1 and stu2, and stu2 has read it
		PS_ChatView chat = sentRoom("stu1,stu2", "101", "stu1,stu2", "정하늘,강도윤", "", "");
		// Row 1, after the date row, shows 2: readcnt 0 out of totcnt 2.
		assertEquals("2", text(row(chat, 1), R.id.rcnttext));
		// Moving the clock 5 seconds fires the chat's read-count timer, which asks the server and
		// finds stu2's read.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertTrue(waitFor(() -> query("select readcnt from chatps where notice_num='101'").equals("1")));
		settle();
		assertEquals("1", text(row(chat, 1), R.id.rcnttext));

		// The count before the reply is the position the new row takes.
		int pos = count(chat);
		String num = reply(chat, "시험 범위 공지").getString("push_info_num");
		assertEquals("2", text(row(chat, pos), R.id.rcnttext));
		post(session("stu2", "stu2pw"), "en_m_read_push_info", new JSONObject().put("longValue", Long.parseLong(num)));
		// Advances the clock again so the timer runs once more after stu2's read.
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		assertTrue(waitFor(() -> query("select readcnt from chatps where notice_num=?", num).equals("1")));
		settle();
		assertEquals("1", text(row(chat, pos), R.id.rcnttext));
		// once read by both, the count goes to that message, not to another one
		post(session("stu1", "stu1pw"), "en_m_read_push_info", new JSONObject().put("longValue", Long.parseLong(num)));
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		assertTrue(waitFor(() -> query("select readcnt from chatps where notice_num=?", num).equals("2")));
		settle();
		// When every receiver has read, the count is hidden rather than shown as 0.
		assertEquals(View.GONE, row(chat, pos).findViewById(R.id.rcnttext).getVisibility());
		assertEquals("1", text(row(chat, 1), R.id.rcnttext));
	}

	@Test
	public void readsOfAReplyCountInARoomThatTheOpenChatBegan() throws Exception {
		PS_MainView main = openMainView("stu1", "stu1pw");
		senderNumber("01033330001");
		PS_ChatView chat = openChat(main, "prof1");
		sendAs("stu2", "stu1", "스터디 모임 있어요."); // the open chat stores it: stu2's room begins with it
		// The stucall broadcast with gubun 1 makes the open prof1 chat fetch, which stores stu2's
		// message under room stu2.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.weltero.silla_abookn.PS_ChatView.stucall").putExtra("gubun", "1"));
		assertTrue(waitFor(() -> !query("select sun from chatps where roomno='stu2'").isEmpty()));
		chat.finish();

		// A fresh message box, so the room created by the broadcast is in its list.
		PS_ChatView room = openChat(start(PS_MainView.class, new Intent(RuntimeEnvironment.getApplication(), PS_MainView.class)), "stu2");
		int pos = count(room);
		((EditText) room.findViewById(R.id.replyedit)).setText("좋아요");
		room.findViewById(R.id.rokbutton).performClick();
		assertTrue(waitFor(() -> count(room) == pos + 1));
		// One receiver, stu2, who has not read yet.
		assertEquals("1", text(row(room, pos), R.id.rcnttext));
		String num = lastSent("stu1").getString("push_info_num");
		post(session("stu2", "stu2pw"), "en_m_read_push_info", new JSONObject().put("longValue", Long.parseLong(num)));
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		assertTrue(waitFor(() -> query("select readcnt from chatps where notice_num=?", num).equals("1")));
		settle();
		// Once stu2 reads, the only receiver has read, so the count hides.
		assertEquals(View.GONE, row(room, pos).findViewById(R.id.rcnttext).getVisibility());
	}

	@Test
	public void titleListsRecipientsAndLongClickCopies() throws Exception {
		PS_MainView main = openMainView("stu1", "stu1pw");
		PS_ChatView chat = openChat(main, "prof1");
		// Tapping the title lists the room's receivers by name.
		chat.findViewById(R.id.maintext).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("수신자", shadowOf(dialog).getTitle().toString());
		assertEquals("박지훈", shadowOf(dialog).getMessage().toString());

		// A long press on a message's text copies it to the clipboard and confirms with a toast.
		row(chat, 3).findViewById(R.id.talktext).performLongClick();
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("이번 주 금요일까지입니다.", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("복사되었습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureShowsAndOpensTimage() throws Exception {
		// Sent before the login, so stu1's staff1 room already holds this message, as its last
		// row, when opened.
		sendAs("staff1", "stu1", "공지 6");
		PS_MainView main = openMainView("stu1", "stu1pw");
		PS_ChatView chat = openChat(main, "staff1");
		View row = row(chat, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.lattline).getVisibility());
		ImageView picture = row.findViewById(R.id.lattimage);
		// The drawable is set later, from a download, so the test waits for it.
		assertTrue(waitFor(() -> picture.getDrawable() != null));

		picture.performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(Timage.class.getName(), open.getComponent().getClassName());
		// The full-screen view receives the attachment's download url as the url extra.
		assertTrue(open.getStringExtra("url").endsWith("en_m_message_file_download/501"));
		Timage t = start(Timage.class, open);
		ImageView full = t.findViewById(R.id.timageview);
		assertTrue(waitFor(() -> full.getDrawable() != null));

		ListView list = chat.findViewById(R.id.mlist);
		// Handing the picture row back as convertView checks that a reused row hides its
		// attachment line for a text message.
		View reused = list.getAdapter().getView(count(chat) - 1, row, list); // the picture's row recycled for a text
		assertEquals("공지 6", text(reused, R.id.talktext));
		assertEquals(View.GONE, reused.findViewById(R.id.lattline).getVisibility());
	}

	@Test
	public void stucallBroadcastRefreshesTheOpenChat() throws Exception {
		PS_MainView main = openMainView("stu1", "stu1pw");
		PS_ChatView chat = openChat(main, "prof1");
		int before = count(chat);
		JSONObject sent = sendAs("prof1", "stu1", "휴강입니다.");

		// The broadcast alone triggers the refresh; no tap or reopen is needed.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.weltero.silla_abookn.PS_ChatView.stucall").putExtra("gubun", "1"));
		assertTrue(waitFor(() -> count(chat) > before));
		assertEquals("휴강입니다.", text(row(chat, count(chat) - 1), R.id.talktext));
		// The lambda wraps the checked exception, since BooleanSupplier cannot throw. The wait
		// holds until the server no longer lists the new message as unread for stu1.
		assertTrue(waitFor(() -> {
			try {
				return !unreadOnServer("stu1", sent.getLong("push_info_num"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
	}
}
