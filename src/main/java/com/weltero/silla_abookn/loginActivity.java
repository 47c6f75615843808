/*
 * Signs a user in. The button's handler checks that both fields are filled, and login encrypts
 * them with kisa and posts them. The reply handler decrypts the answer, copies the user and
 * organization fields into Xidstory_main's static fields, rewrites the local xid_menu database and
 * stamps PS_MainView.maintime. The cookie store made for the request is kept in Xidstory_main. A
 * refused or unreadable reply shows as a toast and leaves this screen open.
 */
package com.weltero.silla_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen: posts en_login, keeps the user's one xid_log2 row and the session's fields, then
 * opens the message box, or with mode "prelogin" returns to the screen whose session ran out.
 */
public class loginActivity extends Activity {
	EditText idedit, passedit;
	Button loginbutton;
	kisa shinc;
	/**
	 * Static, so one toast object is reused: a new message replaces the text of the one already
	 * showing instead of queueing behind it.
	 */
	static Toast t;

	public void toastshow(String str)
	{
		if(t==null)
			t= Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
		else
			t.setText(str);
		t.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		shinc = new kisa();
		idedit = (EditText) findViewById(R.id.idedit);
		passedit = (EditText) findViewById(R.id.passedit);
		loginbutton = (Button) findViewById(R.id.loginbutton);
		loginbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the id is trimmed; the password is sent exactly as typed.
				String id = idedit.getText().toString().trim();
				String pass = passedit.getText().toString();
				if (id.equals("") || pass.equals("")) {
					toastshow("아이디와 비밀번호를 입력해 주세요.");
					return;
				}
				login(id, pass);
			}
		});
	}

	/**
	 * The credentials travel as a JSON object {strValue: id, strValue2: pass}, encrypted whole
	 * into the single en_key parameter. The answer arrives later, in the callbacks below.
	 */
	public void login(final String id, final String pass) {
		final String encryptUrl = getResources().getString(R.string.psurl) + "en_login";
		JSONObject obj = new JSONObject();
		try {
			obj.put("strValue", id);
			obj.put("strValue2", pass);
		} catch (JSONException e) {
		}
		String postData = "";
		try {
			postData = shinc.sencrypt(obj.toString());
		} catch (UnsupportedEncodingException e1) {
		}
		RequestParams params = new RequestParams();
		params.put("en_key", postData);
		AsyncHttpClient httpclient = new AsyncHttpClient();
		try {
			// A new store is made for each attempt and published through
			// Xidstory_main.pscookiestore, so it can be read from there after the login sets its
			// cookie.
			Xidstory_main.pscookiestore = new PersistentCookieStore(getApplicationContext());
			httpclient.setCookieStore(Xidstory_main.pscookiestore);
		} catch (Exception e) {
			Log.e("shin4", e.getMessage());
		}
		httpclient.post(encryptUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = "";
				if (responseBody != null) {
					try {
						// sdecrypt gives "" for a body that is not valid cipher text, and the
						// check below treats that the same as no body at all.
						response = shinc.sdecrypt(new String(responseBody));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (response.equals("")) {
					toastshow(getText(R.string.all_message1).toString());
					return;
				}
				try {
					JSONObject jObject = new JSONObject(response);
					JSONObject baseObject = jObject.getJSONObject("base");
					String xmsg = baseObject.getString("xmsg");
					// On refusal, the server's alpha text is shown when present, else xmsg itself.
					if (!xmsg.equals("Ok")) {
						String alpha = baseObject.optString("alpha");
						toastshow(alpha.equals("") ? xmsg : alpha);
						return;
					}
					JSONObject result = jObject.getJSONObject("result");
					JSONObject user = result.getJSONObject("user");
					JSONObject org = result.getJSONObject("organization");
					// Each getString here throws on a missing key in user or organization. That
					// drops to the catch at the end, which only logs, before the database is
					// touched.
					Xidstory_main.USER_ID = user.getString("user_id");
					Xidstory_main.xidname = user.getString("user_name");
					Xidstory_main.xidtelno = user.getString("phone_num");
					Xidstory_main.studentgubun = user.getInt("studentgubun");
					Xidstory_main.organization_name = org.getString("organization_name");
					Xidstory_main.organization_code = org.getString("organization_code");
					Xidstory_main.org_gubun = org.getString("org_gubun");
					Xidstory_main.org_status = org.getString("org_status");
					Xidstory_main.org_grade = org.getString("org_grade");
					Xidstory_main.org_class = org.getString("org_class");

					SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
					db.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT,xid_sgubun TEXT,jwaseok TEXT);");
					// another account (or none) used this phone before: its conversations and sender number go
					Cursor prev = db.rawQuery("select xid_id from xid_log2", null);
					// True when xid_log2 is empty or its stored id differs. With stu1 stored and
					// stu2 logging in, the old user's data is cleared; with stu1 again, it is
					// kept.
					boolean firstlogin = !(prev.moveToFirst() && id.equals(prev.getString(0)));
					prev.close();
					if (firstlogin) {
						// Only tables that exist are named here, since a delete from a missing
						// table would throw.
						Cursor tables = db.rawQuery("select name from sqlite_master where type='table' and name in (?,?,?)", new String[]{"chatps", "chatpsfile", "xid_tel"});
						while (tables.moveToNext())
							db.execSQL("delete from " + tables.getString(0));
						tables.close();
					}
					// Emptied before the insert, so after any login the table holds exactly one
					// row, the current user's.
					db.execSQL("delete from xid_log2");
					// device_id is optional: optString stores "" when the reply lacks it.
					db.execSQL("insert into xid_log2(xid_id,xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun,jwaseok) values(?,?,?,?,?,?,?);",
							new Object[]{id, pass, Xidstory_main.xidname, user.optString("device_id"), Xidstory_main.org_gubun,
									Integer.toString(Xidstory_main.studentgubun), ""});
					// a student's subjects with their professor, for the member picker
					if (Xidstory_main.studentgubun == 1) {
						// Rebuilt from scratch on each student login, so the table mirrors the
						// latest subjectList.
						db.execSQL("create table if not exists roll_book_subject(sun INTEGER PRIMARY KEY AUTOINCREMENT,scode TEXT,sname TEXT,spid TEXT,spname TEXT);");
						db.execSQL("delete from roll_book_subject");
						JSONArray subjects = result.getJSONArray("subjectList");
						for (int i = 0; i < subjects.length(); i++) {
							JSONObject s = subjects.getJSONObject(i);
							db.execSQL("insert into roll_book_subject(scode,sname,spid,spname) values(?,?,?,?);",
									new Object[]{s.getString("sugang_code"), s.getString("sugang_name"), s.getString("professor_id"), s.getString("professor_name")});
						}
					}
					db.close();
					// Set only after the database work, so Xidstory_main sees a nonzero value only
					// after a login that got this far.
					PS_MainView.maintime = System.currentTimeMillis();

					// With mode prelogin this screen just finishes, uncovering the screen that
					// sent the user here.
					if (!"prelogin".equals(getIntent().getStringExtra("mode"))) {
						startActivity(new Intent(getApplicationContext(), PS_MainView.class));
						// the account's first login on this phone: the guide opens over the message box
						if (firstlogin)
							startActivity(new Intent(getApplicationContext(), PermissionGuide.class));
					}
					finish();
				} catch (JSONException e1) {
					Log.e("login", e1.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network or HTTP failure shows the same message as an unreadable reply.
				toastshow(getText(R.string.all_message1).toString());
			}
		});
	}
}
