/*
 * Opens the member picker after a login and checks its expandable groups for staff, professors and
 * students, and what OK returns. openPicker waits for the message box to load the push quota
 * before starting the picker, because the picker's checks use that quota. tap expands a group and
 * clicks the real check box of a rendered row. OK then either finishes with RESULT_OK and parallel
 * string arrays (suser_id, suser_name, tel_no, gubun) or stays open with a toast. deptget swaps
 * the professor's groups for a course-only list.
 */
package com.weltero.silla_abookn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the member picker for staff (0), professors (2) and students (1), and deptget. */
public class MemberViewTest extends AppTest {
	/** Logs in, then opens the picker as the write screen's member button does. */
	private static PS_MemberView openPicker(String id, String pw, int groups) throws Exception {
		PS_MainView.push_count = -1; // the quota the message box loads
		openMainView(id, pw);
		// push_count leaves -1 only after the message box has loaded the quota.
		assertTrue(waitFor(() -> PS_MainView.push_count >= 0));
		PS_MemberView picker = start(PS_MemberView.class, new Intent(RuntimeEnvironment.getApplication(), PS_MemberView.class));
		// The adapter is set asynchronously; waiting for the expected group count confirms that
		// the whole list has arrived.
		assertTrue(waitFor(() -> adapter(picker) != null && adapter(picker).getGroupCount() == groups));
		return picker;
	}

	private static ExpandableListAdapter adapter(PS_MemberView picker) {
		return ((ExpandableListView) picker.findViewById(R.id.mlist)).getExpandableListAdapter();
	}

	private static String[] groups(PS_MemberView picker) {
		String[] titles = new String[adapter(picker).getGroupCount()];
		for (int g = 0; g < titles.length; g++)
			titles[g] = (String) adapter(picker).getGroup(g);
		return titles;
	}

	/** Expands a group and taps the check box of one of its rows (row 0 is "전체"). */
	private static void tap(PS_MemberView picker, int group, int row) {
		ExpandableListView list = picker.findViewById(R.id.mlist);
		// A child row gets a flat list position only once its group is expanded, so the group is
		// expanded first.
		list.expandGroup(group);
		// The group and row are packed into one position value, then converted to the row's index
		// in the flattened visible list.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, row));
		shownRow(list, flat).findViewById(R.id.secheck).performClick();
	}

	/** Taps OK and checks that the picker stays open with the toast given. */
	private static void okRefused(PS_MemberView picker, String toast) {
		picker.findViewById(R.id.homebutton).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	private static Intent ok(PS_MemberView picker) {
		picker.findViewById(R.id.homebutton).performClick();
		assertTrue(picker.isFinishing());
		// A successful OK sets RESULT_OK before finishing, and the picks travel in the result
		// intent.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void staffPicksAWholeAddressGroup() throws Exception {
		PS_MemberView picker = openPicker("staff1", "staff1pw", 3);
		assertArrayEquals(new String[]{"예시대학교 - 4명", "외부 강사 - 1명", "학생회 - 3명"}, groups(picker));

		tap(picker, 2, 0);
		Intent picks = ok(picker);
		// The arrays are parallel by index; the third member has no id, so it is reached by SMS at
		// the number in tel_no.
		assertArrayEquals(new String[]{"stu1", "stu2", ""}, picks.getStringArrayExtra("suser_id"));
		assertArrayEquals(new String[]{"정하늘", "강도윤", "윤서연"}, picks.getStringArrayExtra("suser_name"));
		assertArrayEquals(new String[]{"stu1", "stu2", "01033330003"}, picks.getStringArrayExtra("tel_no"));
		// "A" marks members reached by push and "SMS" those reached by text message; push members
		// carry their id in tel_no.
		assertArrayEquals(new String[]{"A", "A", "SMS"}, picks.getStringArrayExtra("gubun"));

		// opened again, OK before the list arrives has no one picked
		PS_MemberView again = start(PS_MemberView.class, new Intent(RuntimeEnvironment.getApplication(), PS_MemberView.class));
		// A second picker opened before its list arrives has nothing picked, so OK is refused with
		// the all_message11 text.
		okRefused(again, again.getText(R.string.all_message11).toString());
	}

	@Test
	public void professorPicksACourseWithItsSugangInfo() throws Exception {
		PS_MemberView picker = openPicker("prof1", "prof1pw", 4);
		// Address-book groups show " - N명" while course groups show the class in parentheses and "
		// -N명".
		String[] groups = groups(picker); // address book and organisation, then the courses taught
		assertTrue(groups[0].startsWith("연구실"));
		assertEquals("예시대학교 - 4명", groups[1]); // the count once
		assertEquals("자료구조 ( 01 )  -3명", groups[2]);
		assertEquals("운영체제 ( 02 )  -1명", groups[3]);

		tap(picker, 2, 0);
		Intent picks = ok(picker);
		assertArrayEquals(new String[]{"stu1", "stu2", "stu3"}, picks.getStringArrayExtra("suser_id"));
		assertArrayEquals(new String[]{"A", "A", "SMS"}, picks.getStringArrayExtra("gubun"));
		// A course pick also returns its year, subject codes and class, which only a course group
		// supplies.
		assertEquals("2025", picks.getStringExtra("sugang_year"));
		assertEquals("CS201", picks.getStringExtra("sugang_sub_code"));
		assertEquals("CS201-01", picks.getStringExtra("sugang_sub_code2"));
		assertEquals("01", picks.getStringExtra("sugang_class"));
	}

	@Test
	public void studentPicksTheProfessorOfASubject() throws Exception {
		PS_MemberView picker = openPicker("stu1", "stu1pw", 2);
		// A student sees one group per subject, each counting that subject's professors.
		assertArrayEquals(new String[]{"운영체제 (1명)", "자료구조 (1명)"}, groups(picker));

		// Row 0 of each group is the select-all row, so row 1 picks the first person in the second
		// subject.
		tap(picker, 1, 1);
		Intent picks = ok(picker);
		assertArrayEquals(new String[]{"prof1"}, picks.getStringArrayExtra("suser_id"));
		assertArrayEquals(new String[]{"박지훈"}, picks.getStringArrayExtra("suser_name"));
	}

	@Test
	public void nothingPickedOrOverQuotaIsRefused() throws Exception {
		PS_MemberView picker = openPicker("staff2", "staff2pw", 2);
		// staff2 has an SMS quota of 1 left.
		assertEquals(1, PS_MainView.sms_count);

		// OK with nothing checked is refused.
		okRefused(picker, picker.getText(R.string.all_message11).toString());

		tap(picker, 1, 0); // 행정팀: staff1 (push), prof2 and 외부업체 (SMS)
		// The group holds two SMS receivers, more than sms_count of 1, so OK is refused with a
		// quota toast.
		okRefused(picker, "발송가능건을 SMS:1건 초과하였습니다.");

		tap(picker, 1, 0); // unchecking "전체" clears the group again
		okRefused(picker, picker.getText(R.string.all_message11).toString());
	}

	@Test
	public void deptgetListsTheProfessorsCourses() throws Exception {
		PS_MemberView picker = openPicker("prof1", "prof1pw", 4);

		// deptget replaces the four groups with the professor's two courses, with counts in the
		// "(N명)" form.
		picker.deptget();
		assertTrue(waitFor(() -> adapter(picker).getGroupCount() == 2));
		assertArrayEquals(new String[]{"자료구조 (3명)", "운영체제 (1명)"}, groups(picker));
		// Row 3 of the first course is its third student, after the select-all row.
		tap(picker, 0, 3);
		assertArrayEquals(new String[]{"stu3"}, ok(picker).getStringArrayExtra("suser_id"));
	}
}
