/*
 * Checks the sender-number screen that the message box's fab opens when no number is stored. The
 * list shows the common numbers plus the user's own, the search box filters it, and a row's pick
 * button stores that number in xid_tel and closes the screen.
 */
package com.weltero.silla_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

/** Job 12: the sender-number list (fetch, own and common numbers only, filter, pick). */
public class PNumberTest extends AppTest {
	private static String callbacks(ListView list) {
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.getCount(); i++)
			sb.append(i == 0 ? "" : ",").append(((PS_PNumber.PNFeed) a.getItem(i)).getcallback());
		return sb.toString();
	}

	@Test
	public void fabWithoutANumberListsCommonAndOwnFiltersAndPicksIntoXidTel() throws Exception {
		PS_MainView main = openMainView("prof1", "prof1pw");
		main.findViewById(R.id.fab).performClick();
		// With no sender number stored, the fab's click starts PS_PNumber, and that intent is used
		// to start it here.
		PS_PNumber pn = start(PS_PNumber.class, shadowOf(main).getNextStartedActivity());
		ListView list = pn.findViewById(R.id.mlist);
		assertTrue(waitFor(() -> !callbacks(list).isEmpty()));
		assertEquals("0515550100,0515550200,01022220001", callbacks(list));

		EditText search = pn.findViewById(R.id.seedit);
		search.setText("최수아"); // prof2's own number is not prof1's
		// Searching another professor's name leaves row 0 without a pick button, since that number
		// is not prof1's.
		assertNull(list.getAdapter().getView(0, null, list).findViewById(R.id.cbutton));
		search.setText("교무");
		assertEquals("0515550200", callbacks(list));

		View row = list.getAdapter().getView(0, null, list);
		// Picking a row writes its number to xid_tel and finishes the screen at once.
		row.findViewById(R.id.cbutton).performClick();
		assertTrue(pn.isFinishing());
		assertEquals("0515550200", query("select xid_tel from xid_tel")); // one row
	}
}
