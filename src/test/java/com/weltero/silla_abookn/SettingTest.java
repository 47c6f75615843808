package com.weltero.silla_abookn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class SettingTest extends AppTest {
	@Test
	public void explore() throws Exception {
		PS_MainView.fsize = 13;
		PS_MainView.bcolor = "#6884B3";
		PS_MainView main = openMainView("prof1", "prof1pw");
		main.findViewById(R.id.homebutton).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		System.out.println("POPUP " + popup + " showing " + shadowOf(popup).isShowing());
		Menu menu = popup.getMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.action_settings1));
		Intent si = shadowOf(main).getNextStartedActivity();
		System.out.println("INTENT " + si);
		PS_SettingView set = start(PS_SettingView.class, si);
		System.out.println("HEADER " + set.findViewById(R.id.text13).getVisibility());
		set.findViewById(R.id.ts5).performClick();
		System.out.println("FSIZE " + PS_MainView.fsize + " " + ((Button) set.findViewById(R.id.ts5)).getCurrentTextColor());
		set.findViewById(R.id.lin2).performClick();
		Intent pi = shadowOf(set).getNextStartedActivity();
		System.out.println("PICK " + pi);
		PS_SettingSub1View pick = start(PS_SettingSub1View.class, pi);
		pick.findViewById(R.id.lin32).performClick();
		System.out.println("RES " + shadowOf(pick).getResultCode() + " " + shadowOf(pick).getResultIntent());
		shadowOf(set).receiveResult(pi, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		System.out.println("COLOR " + PS_MainView.bcolor + " " + ((ColorDrawable) set.findViewById(R.id.lin21).getBackground()).getColor());
		ListView lv = main.findViewById(R.id.mlist);
		System.out.println("ROWS " + lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		Intent ci = shadowOf(main).getNextStartedActivity();
		System.out.println("CHAT " + ci + " " + ci.getExtras());
		PS_ChatView chat = start(PS_ChatView.class, ci);
		settle();
		ListView cl = chat.findViewById(R.id.mlist);
		System.out.println("CHATBG " + cl.getBackground() + " rows " + cl.getAdapter().getCount());
		for (int i = 0; i < cl.getAdapter().getCount(); i++) {
			android.view.View v = cl.getAdapter().getView(i, null, cl);
			System.out.println("CELL " + i + " " + ((TextView) v.findViewById(R.id.talktext)).getTextSize() + " " + ((TextView) v.findViewById(R.id.talktext)).getText()+ " " + ((TextView) v.findViewById(R.id.rtalktext)).getText());
		}
		chat.findViewById(R.id.homebutton).performClick();
		Intent hi = shadowOf(chat).getNextStartedActivity();
		System.out.println("CHATHOME " + hi + " " + hi.getExtras().getString("pname") + "|" + hi.getExtras().getString("sname"));
		PS_SettingView set2 = start(PS_SettingView.class, hi);
		ListView sl = set2.findViewById(R.id.mlist);
		System.out.println("SET2 header " + set2.findViewById(R.id.text13).getVisibility() + " rows " + (sl.getAdapter()==null?-1:sl.getAdapter().getCount()));
	}
}
