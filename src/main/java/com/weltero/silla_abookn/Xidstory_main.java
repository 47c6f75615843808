package com.weltero.silla_abookn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.PersistentCookieStore;

/**
 * Launcher: holds the session's fields that the screens share, and opens the login screen while
 * nobody is logged in, else the message box.
 */
public class Xidstory_main extends Activity {
	public static int studentgubun;
	public static String organization_name = "";
	public static String organization_code = "";
	public static String org_gubun = "";
	public static String org_status = "";
	public static String org_grade = "";
	public static String org_class = "";
	public static String pssu = "0";
	public static String USER_ID = "";
	public static String xidname = "";
	public static String xidtelno = "";
	public static PersistentCookieStore pscookiestore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// maintime is stamped by every login, so 0 means nobody has logged in yet
		if (PS_MainView.maintime == 0 || USER_ID.equals(""))
			startActivity(new Intent(getApplicationContext(), loginActivity.class));
		else
			startActivity(new Intent(getApplicationContext(), PS_MainView.class));
		finish();
	}
}
