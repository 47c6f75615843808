/*
 * Exercises the message box screen by reading its ListView adapter directly. It checks rooms
 * ordered newest first with unread badges, long-press deletion behind a confirmation dialog, and a
 * stucall broadcast that fetches new messages. It also checks recvnotice, which stores the user's
 * sent messages as rooms. Rows are built through the adapter's getView, so assertions see what a
 * row would render without scrolling. Each test checks the local tables hnoticedbs1, chatps and
 * chatpsfile alongside the views.
 */
package com.weltero.silla_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2, 3, 15 (message box half) and 16: the message box list, delete, refresh, sent messages. */
public class MainViewTest extends AppTest {
	private static ListView list(PS_MainView main) {
		return main.findViewById(R.id.mlist);
	}

	private static int rows(PS_MainView main) {
		// A null adapter means the list has not loaded yet; counting it as zero rows lets waitFor
		// poll until the expected count appears.
		return list(main).getAdapter() == null ? 0 : list(main).getAdapter().getCount();
	}

	/** The text of a view in the list's row, or "GONE" when it is hidden. */
	private static String cell(PS_MainView main, int row, int id) {
		// Passing a null convertView makes the adapter inflate a fresh row for the given position.
		TextView v = list(main).getAdapter().getView(row, null, list(main)).findViewById(id);
		// Hidden views are reported as "GONE" so a test can tell a hidden badge from one whose
		// text is empty.
		return v.getVisibility() == View.GONE ? "GONE" : v.getText().toString();
	}

	@Test
	public void messageBoxListsConversationsNewestFirstWithUnreadBadges() throws Exception {
		PS_MainView main = openMainView("stu1", "stu1pw");
		assertTrue(waitFor(() -> rows(main) == 2));

		// prof1's 101 and 104 (newest, 03-05) form one room, staff1's 102 (03-04) another
		assertEquals("박지훈", cell(main, 0, R.id.nametext));
		assertEquals("이번 주 금요일까지입니다.", cell(main, 0, R.id.contentmtext));
		assertEquals("03월 05일 11:20", cell(main, 0, R.id.datetext));
		// The badge text is padded with a space on each side; 2 counts the two unread messages 101
		// and 104 grouped into this room.
		assertEquals(" 2 ", cell(main, 0, R.id.badgetext));
		assertEquals("김민지", cell(main, 1, R.id.nametext));
		assertEquals(" 1 ", cell(main, 1, R.id.badgetext));
		assertEquals(View.GONE, main.findViewById(R.id.no_image).getVisibility());
		// the notices are kept under the user's id (xid_id), as the other screens read it
		assertEquals("stu1", PS_MainView.ps_xidid);
		// Every fetched notice is stored with userid stu1, one row per notice_num.
		assertEquals("101|stu1; 102|stu1; 104|stu1", query("select notice_num,userid from hnoticedbs1 order by notice_num"));
		// Only notice 102 carries an attachment, stored as one chatpsfile row with its file number
		// and MIME type.
		assertEquals("102|501|image/png", query("select push_info_num,push_file_num,file_type from chatpsfile"));
	}

	@Test
	public void deletingTheOnlyConversationAfterConfirmingShowsNoImage() throws Exception {
		PS_MainView main = openMainView("staff1", "staff1pw");
		assertTrue(waitFor(() -> rows(main) == 1));
		ListView list = list(main);

		// The long-click listener is called with a null view and position 0, so only the position
		// selects the room to delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("대화를 삭제하시겠습니까?", shadowOf(ask).getMessage().toString());
		// The negative button cancels, leaving stu2's room in chatps and the list visible.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("stu2", query("select roomno from chatps"));
		assertEquals(View.VISIBLE, list.getVisibility());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("", query("select roomno from chatps"));
		// With no rooms left, the list is hidden and the no_image placeholder is shown in its
		// place.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_image).getVisibility());
	}

	@Test
	public void aConversationReadAndDeletedDoesNotComeBack() throws Exception {
		PS_MainView main = openMainView("stu1", "stu1pw");
		openChat(main, "prof1").finish(); // reads 101 and 104
		// Opening the chat marks both of its messages read (readcnt 1), which happens
		// asynchronously.
		assertTrue(waitFor(() -> query("select readcnt from chatps where notice_num in ('101','104')").equals("1; 1")));
		ListView list = list(main);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// A fresh message box reloads from the server; the read and deleted room must not
		// reappear, leaving only the other sender's room.
		PS_MainView again = start(PS_MainView.class, new Intent(RuntimeEnvironment.getApplication(), PS_MainView.class));
		settle();
		assertEquals(1, rows(again));
		assertEquals("김민지", cell(again, 0, R.id.nametext));
	}

	@Test
	public void stucallBroadcastFetchesNewMessages() throws Exception {
		PS_MainView main = openMainView("stu1", "stu1pw");
		assertTrue(waitFor(() -> rows(main) == 2));

		// sendAs leaves a new message for stu1 on the server, and the stucall broadcast with gubun
		// "1" makes the open screen fetch it.
		sendAs("stu2", "stu1", "스터디 모임 있어요.");
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.weltero.silla_abookn.PS_MainView.stucall").putExtra("gubun", "1"));

		assertTrue(waitFor(() -> rows(main) == 3));
		assertEquals("강도윤", cell(main, 0, R.id.nametext));
		assertEquals("스터디 모임 있어요.", cell(main, 0, R.id.contentmtext));
		// The new room sorts to the top as the newest and shows one unread message.
		assertEquals(" 1 ", cell(main, 0, R.id.badgetext));
	}

	@Test
	public void recvnoticeStoresSentMessagesAndListsThem() throws Exception {
		// Both quotas are set to -1 first, so the wait below passes only once this login has
		// loaded fresh values.
		PS_MainView.push_count = PS_MainView.sms_count = -1;
		PS_MainView main = openMainView("prof2", "prof2pw"); // staff1's 105 was read before
		// quotas left: 100 - 3 push receivers, 50 - 1 SMS, of the sent 106 and 108
		assertTrue(waitFor(() -> PS_MainView.push_count == 97 && PS_MainView.sms_count == 49));

		// an SMS to a number stored without a name: its room has an empty title and avatar letter
		post(session("prof2", "prof2pw"), "en_m_mbs_send_sms_param_for_dy", new JSONObject().put("strList", new JSONArray().put(""))
				.put("phoneList", new JSONArray().put("01055550000")).put("sms_contents", "자료 확인 부탁드립니다.")
				.put("kind", "2").put("reply", "1").put("send_phone_num", "01022220002"));
		// recvnotice is called directly so the SMS posted above is pulled in as a sent row.
		main.recvnotice();

		assertTrue(waitFor(() -> rows(main) == 3));
		// The expected rows are in notice_num order, and each roomno joins that message's
		// receivers with commas.
		assertEquals("stu3,01099990003|prof2|106|send; prof1,stu2|prof2|108|send; 01055550000|prof2|109|send",
				query("select roomno,suserid,notice_num,srgubun from chatps where srgubun='send' order by notice_num"));
		// The nameless SMS receiver gives its room an empty title and an empty avatar letter.
		assertEquals("", cell(main, 0, R.id.nametext));
		assertEquals("", cell(main, 0, R.id.dnametext));
		PS_ChatView chat = openChat(main, "01055550000"); // and so has its chat
		// shownRow picks the rendered chat row 1, whose right-side text holds the sent SMS
		// content.
		assertEquals("자료 확인 부탁드립니다.", ((TextView) shownRow(chat.findViewById(R.id.mlist), 1).findViewById(R.id.rtalktext)).getText().toString());
		// then 108 (03-07), then 106; sent rows have no badge
		assertEquals("박지훈,강도윤", cell(main, 1, R.id.nametext));
		// Sent rooms have their unread badge hidden.
		assertEquals("GONE", cell(main, 1, R.id.badgetext));
		assertEquals("윤서연,조교 임하준", cell(main, 2, R.id.nametext));
	}
}
