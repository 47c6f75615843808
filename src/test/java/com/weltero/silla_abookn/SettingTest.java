/*
 * Covers the settings screen reached from the message box's home menu, the colour picker it starts
 * for a result, and the permission guide. Each size button writes PS_MainView.fsize and the
 * bsetting table together and recolours the five buttons. A picked colour comes back through
 * receiveResult into PS_MainView.bcolor, bsetting and the preview view, and the chat then shows
 * both values. Settings started with pname or sname extras list those receivers with a push or SMS
 * icon. A student's home button skips the popup menu.
 */
package com.weltero.silla_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 13, 14 and 17: settings with the colour picker, the home menu, the permission guide. */
public class SettingTest extends AppTest {
	private static PopupMenu homePopup(PS_MainView main, int item) {
		main.findViewById(R.id.homebutton).performClick();
		// The home button shows a PopupMenu; the latest one is read back through Robolectric's
		// shadow.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		// The menu's click listener is called with the item found by id, as a tap on that item
		// would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		return popup;
	}

	/** Opens the colour picker from settings, taps a view there and hands its result back. */
	private static void pickColour(PS_SettingView set, int tapped) {
		set.findViewById(R.id.lin2).performClick();
		// The row's click starts the picker for a result; the same intent is later handed to
		// receiveResult so the settings screen can match it.
		Intent pickIntent = shadowOf(set).getNextStartedActivity();
		PS_SettingSub1View pick = start(PS_SettingSub1View.class, pickIntent);
		pick.findViewById(tapped).performClick();
		assertTrue(pick.isFinishing());
		// Whatever the picker set as its result code and intent is delivered back to the settings
		// screen.
		shadowOf(set).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	@Test
	public void settingsFromTheHomeMenuSetSizeAndColourThatTheChatShows() throws Exception {
		PS_MainView main = openMainView("prof1", "prof1pw");
		homePopup(main, R.id.action_settings1);
		PS_SettingView set = start(PS_SettingView.class, shadowOf(main).getNextStartedActivity());
		// Opened from the message box without receiver extras, the receiver heading stays hidden.
		assertEquals(View.GONE, set.findViewById(R.id.text13).getVisibility());

		int[] buttons = {R.id.ts1, R.id.ts2, R.id.ts3, R.id.ts4, R.id.ts5};
		// Sizes step by 3 from 7 to 19, one per button ts1 to ts5.
		int[] sizes = {7, 10, 13, 16, 19};
		for (int i = 0; i < 5; i++) {
			set.findViewById(buttons[i]).performClick();
			assertEquals(sizes[i], PS_MainView.fsize);
			assertEquals("" + sizes[i], query("select fsize from bsetting"));
			for (int b = 0; b < 5; b++)
				assertEquals(Color.parseColor(b == i ? "#000000" : "#1EACDB"), ((Button) set.findViewById(buttons[b])).getCurrentTextColor());
		}

		pickColour(set, R.id.lin32);
		int yellow = Color.parseColor("#FFCD52");
		assertEquals("#FFCD52", PS_MainView.bcolor);
		assertEquals("#FFCD52", query("select bcolor from bsetting"));
		assertEquals(yellow, ((ColorDrawable) set.findViewById(R.id.lin21).getBackground()).getColor());

		// Leaving the picker with its back button sends no colour, so the stored colour and the
		// preview keep the earlier yellow.
		pickColour(set, R.id.backbutton);
		assertEquals("#FFCD52", query("select bcolor from bsetting"));
		assertEquals(yellow, ((ColorDrawable) set.findViewById(R.id.lin21).getBackground()).getColor());

		// the chat of the first conversation (from prof2) shows size 19 on yellow
		PS_ChatView chat = openChat(main, "prof2");
		ListView list = chat.findViewById(R.id.mlist);
		assertEquals(yellow, ((ColorDrawable) list.getBackground()).getColor());
		assertTrue(list.getAdapter().getCount() > 0);
		// 19 sp is converted to pixels with the display metrics, since getTextSize returns pixels.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19, chat.getResources().getDisplayMetrics());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View cell = list.getAdapter().getView(i, null, list);
			assertEquals(px, ((TextView) cell.findViewById(R.id.talktext)).getTextSize(), 0.01);
			assertEquals(px, ((TextView) cell.findViewById(R.id.rtalktext)).getTextSize(), 0.01);
		}

		// the chat's own settings list its push receiver
		chat.findViewById(R.id.homebutton).performClick();
		PS_SettingView chatSet = start(PS_SettingView.class, shadowOf(chat).getNextStartedActivity());
		// Opened from a chat, the receiver heading is shown.
		assertEquals(View.VISIBLE, chatSet.findViewById(R.id.text13).getVisibility());
		ListView names = chatSet.findViewById(R.id.mlist);
		assertEquals(1, names.getAdapter().getCount());
		View row = names.getAdapter().getView(0, null, names);
		assertEquals("최수아", ((TextView) row.findViewById(R.id.sname)).getText().toString());
		// The ps_manp icon marks a push receiver.
		assertEquals(R.drawable.ps_manp, iconOf(row));
	}

	private static int iconOf(View row) {
		// The icon is identified by the resource id its bitmap was created from.
		return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(R.id.pv)).getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void smsNamesWithoutPushNamesListOnlySmsRows() {
		// The sname extra is URL-encoded: "a%2Cb" decodes to "a,b", which splits into the two SMS
		// names "a" and "b".
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PS_SettingView.class).putExtra("pname", "").putExtra("sname", "a%2Cb");
		PS_SettingView set = start(PS_SettingView.class, i);

		assertEquals(View.VISIBLE, set.findViewById(R.id.text13).getVisibility());
		ListView names = set.findViewById(R.id.mlist);
		assertEquals(2, names.getAdapter().getCount());
		View row = names.getAdapter().getView(1, null, names);
		assertEquals("b", ((TextView) row.findViewById(R.id.sname)).getText().toString());
		// The ps_mans icon marks an SMS receiver.
		assertEquals(R.drawable.ps_mans, iconOf(row));
	}

	@Test
	public void homeMenuSenderNumberItemOpensPNumber() throws Exception {
		PS_MainView main = openMainView("prof1", "prof1pw");
		homePopup(main, R.id.action_settings3);

		assertEquals(PS_PNumber.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void studentHomeButtonOpensSettingsStraight() throws Exception {
		PS_MainView main = openMainView("stu1", "stu1pw");
		main.findViewById(R.id.homebutton).performClick();

		// No popup was created, so a student's home button opens settings directly.
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(PS_SettingView.class.getName(), i.getComponent().getClassName());
		// The settings intent carries an empty pname, so no receivers are listed.
		assertEquals("", i.getStringExtra("pname"));
	}

	@Test
	public void permissionGuideShowsThePictureByStudentgubunAndBackCloses() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PermissionGuide.class);
		int[] gubun = {1, 2};
		// studentgubun 1 shows per_m and 2 shows per.
		int[] picture = {R.drawable.per_m, R.drawable.per};
		for (int k = 0; k < 2; k++) {
			// The static group is set before each start, so the guide reads that value when it is
			// created.
			Xidstory_main.studentgubun = gubun[k];
			Activity guide = start(PermissionGuide.class, i);
			ImageView image = guide.findViewById(R.id.profileimage);
			assertEquals(picture[k], shadowOf(image.getDrawable()).getCreatedFromResId());
			guide.findViewById(R.id.backbutton2).performClick();
			assertTrue(guide.isFinishing());
		}
	}
}
