/*
 * Shows the inbox screen, which lists one row per conversation, each grouped by the student id
 * stored as roomno. It rebuilds that list from the local SQLite database "xid_menu". On resume it
 * loads the stored login and display settings, shows the cached list at once, then asks the server
 * for message counts and new received messages. When the last successful login is missing or older
 * than 25 minutes, each request first calls login, which re-runs the request by name once the
 * server answers "Ok". Request bodies pass through shinc.sencrypt, responses through
 * shinc.sdecrypt, and every request shares the cookie store in Xidstory_main.pscookiestore.
 */
package com.weltero.silla_abookn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as a touch listener, but onTouch never consumes events, so touches fall through
 * to normal handling.
 */
public class PS_MainView extends Activity  implements View.OnTouchListener {
	Button 	backbutton,homebutton;

	TextView mtext;
	ProgressDialog dlgProgress;
	final int DEFAULT_PROGRESS_BAR = 1;
	/**
	 * The static ps_ fields are shared by every instance and are read by other screens. onResume
	 * refills them from the xid_log2 table and from Xidstory_main.
	 */
	public static String ps_did="";
	static String ps_organization_code = "";
	static String ps_organization_name = "";
	static String ps_org_gubun = "";
	static String ps_org_status = "";
	static String ps_org_grade = "";
	static String ps_org_class = "";
	public static PersistentCookieStore ps_pscookiestore;
	static Toast t;
	public static String ps_xidid="";
	public static String ps_xidpass="";
	public static String ps_xidname="";
	public static String ps_xiddeptnm="";
	/**
	 * Read from column 5 (xid_sgubun) of xid_log2. If that text is not a number, the previous
	 * value is kept.
	 */
	public static int studentgubun;
	/**
	 * Remaining push and SMS quotas set by getpscount, for example a max_push of 100 with a
	 * snd_push of 30 gives 70.
	 */
	static int push_count=0;
	static int sms_count=0;
	static double logouttime;
	kisa shinc;
	/**
	 * Number of entries in the last received-message list, kept as text and also copied into
	 * Xidstory_main.pssu.
	 */
	static String pssu = "0";
	public MovableImage fabtn;
	/**
	 * 62 backgrounds; FeedAdapter picks one by position.
	 */
	int[] imglist={R.drawable.ps_s1,R.drawable.ps_s2,R.drawable.ps_s3,R.drawable.ps_s4,R.drawable.ps_s5,R.drawable.ps_s6,R.drawable.ps_s7,R.drawable.ps_s8,R.drawable.ps_s9,R.drawable.ps_s10,R.drawable.ps_s11,R.drawable.ps_s12,R.drawable.ps_s13,R.drawable.ps_s14,R.drawable.ps_s15,R.drawable.ps_s16,R.drawable.ps_s17,R.drawable.ps_s18,R.drawable.ps_s19,R.drawable.ps_s20,R.drawable.ps_s21,R.drawable.ps_s22,R.drawable.ps_s23,R.drawable.ps_s24,R.drawable.ps_s25,R.drawable.ps_s26,R.drawable.ps_s27,R.drawable.ps_s28,R.drawable.ps_s29,R.drawable.ps_s30,R.drawable.ps_s31,R.drawable.ps_s32,R.drawable.ps_s33,R.drawable.ps_s34,R.drawable.ps_s35,R.drawable.ps_s36,R.drawable.ps_s37,R.drawable.ps_s38,R.drawable.ps_s39,R.drawable.ps_s40,R.drawable.ps_s41,R.drawable.ps_s42,R.drawable.ps_s43,R.drawable.ps_s44,R.drawable.ps_s45,R.drawable.ps_s46,R.drawable.ps_s47,R.drawable.ps_s48,R.drawable.ps_s49,R.drawable.ps_s50,R.drawable.ps_s51,R.drawable.ps_s52,R.drawable.ps_s53,R.drawable.ps_s54,R.drawable.ps_s55,R.drawable.ps_s56,R.drawable.ps_s57,R.drawable.ps_s58,R.drawable.ps_s59,R.drawable.ps_s60,R.drawable.ps_s61,R.drawable.ps_s62,
	};
	/**
	 * Reuses one static Toast, so a message shown while another is visible replaces its text
	 * instead of queueing behind it.
	 */
	public void toastshow(String str)
	{
		// The Toast is built from the application context, because the static reference outlives
		// this activity.
		if(t==null)
			t= Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
		else
			t.setText(str);
		t.show();


	}
	/**
	 * Any broadcast with the stucall action, registered in onResume, triggers a refresh of
	 * received messages. The gubun extra is read but does not change what happens.
	 */
	private BroadcastReceiver XidCallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unused")
			String gubun = intent.getExtras().getString("gubun");
			getpsdata();
		}
	};
	/**
	 * m_adapter is rebuilt by each non-empty listshow call, and both click listeners do nothing
	 * while it is still null.
	 */
	FeedAdapter m_adapter;
	NoFeedAdapter m_adapterno;
	ArrayList<Feed> m_orders;
	ArrayList<Feed> m_ordersno;
	ListView mylistview;
	ImageView no_image;
	/**
	 * Time in milliseconds of the last successful login, with 0 meaning none yet. It is static, so
	 * the session age carries over between instances of this screen.
	 */
	static long maintime;
	static int maincount;

	/**
	 * Defaults for the display settings. onResume overwrites them from the bsetting table, or
	 * stores them there when that table is empty.
	 */
	static String bcolor="#6884B3";
	static int fsize=13;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.ps_mainview);



		no_image = (ImageView) findViewById(R.id.no_image);
		mtext=(TextView)findViewById(R.id.maintext);
		mtext.setText("메시지 보관함");

		mylistview = (ListView) findViewById(R.id.mlist);
		mylistview.setOnItemClickListener(itemClickListener);
		mylistview.setOnItemLongClickListener(LitemClickListener);
		// The list starts empty, and listshow clears and refills this same list object on every
		// call.
		m_orders = new ArrayList<Feed>(1);




		shinc=new kisa();


		fabtn = (MovableImage)findViewById(R.id.fab);

		fabtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					String xidtel="";
					// The table is created if missing, so the select cannot fail on a first run.
					// xidtel ends up holding the first stored row, or "" when there is none.
					SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
					db.execSQL("create table if not exists xid_tel(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_tel TEXT);");
					Cursor cursor=db.rawQuery("select xid_tel from xid_tel", null);
					cursor.moveToFirst();

					for(int i =0;i<cursor.getCount();i++)
						if(cursor.getCount()>0)
						{
							xidtel=cursor.getString(0);

						}
					cursor.close();
					db.close();
					// without a stored phone number, ask for one first
					if(xidtel.equals(""))
					{
						Intent i = new Intent(getApplicationContext(), PS_PNumber.class);
						startActivity(i);
					}
					else
					{
				Intent i = new Intent(getApplicationContext(), PS_WriteView.class);
				startActivity(i);
					}
			}

		});
		backbutton=(Button)findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		homebutton=(Button)findViewById(R.id.homebutton);
		homebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When Xidstory_main.studentgubun is 1 the button opens settings directly. Any
				// other value opens a popup with a settings entry and a phone-number entry.
				if(Xidstory_main.studentgubun==1)
				{

					Intent i = new Intent(getApplicationContext(), PS_SettingView.class);
					i.putExtra("pname", "");
					i.putExtra("sname", "");
					startActivityForResult(i, 0);

				}else{
					PopupMenu popup = new PopupMenu(getApplicationContext(),v);
					//Inflating the Popup using xml file
					PS_MainView.this.getMenuInflater().inflate(R.menu.main, popup.getMenu());

					//registering popup with OnMenuItemClickListener
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {

							if(item.getItemId()==R.id.action_settings1){
								Intent i = new Intent(getApplicationContext(), PS_SettingView.class);
								i.putExtra("pname", "");
								i.putExtra("sname", "");
								startActivityForResult(i, 0);
							}
							else  if(item.getItemId()==R.id.action_settings3){
								String xidtel="";
								SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
								db.execSQL("create table if not exists xid_tel(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_tel TEXT);");
								Cursor cursor=db.rawQuery("select xid_tel from xid_tel", null);
								cursor.moveToFirst();

								for(int i =0;i<cursor.getCount();i++)
									if(cursor.getCount()>0)
									{
										xidtel=cursor.getString(0);

									}
								cursor.close();
								db.close();

									// This entry always opens the phone-number screen, whether or
									// not a number is already stored.
									Intent i = new Intent(getApplicationContext(), PS_PNumber.class);
									startActivity(i);

							}

							// Returning false reports the menu click as not handled.
							return false;
						}
					});



					popup.show();//showing popup menu
				}

			}
		});

		// Makes sure the roll_book_gnotic table exists on this database.
		SQLiteDatabase db=openOrCreateDatabase("xid_menu",Context.MODE_PRIVATE ,null);
		db.execSQL("create table if not exists roll_book_gnotic(sun INTEGER PRIMARY KEY AUTOINCREMENT,notice_num TEXT,notice_kind TEXT,sender_id TEXT,sender_name TEXT,receiver_id TEXT,notice_message TEXT,notice_etc_1 TEXT,notice_etc_2 TEXT);");
		db.close();

	}


	/**
	 * Paired with the register call in onResume, so the receiver only listens while the screen is
	 * in the foreground. Unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(XidCallReceiver);

	}



	@Override
	public void onResume() {
		super.onResume();
		// Registered here rather than in onCreate so that each pause and resume cycle keeps
		// registration and unregistration balanced.
		IntentFilter filter = new IntentFilter("com.weltero.silla_abookn.PS_MainView.stucall");
		registerReceiver(XidCallReceiver, filter);

		try {
			SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
			db.execSQL(
					"CREATE TABLE if not exists hnoticedbs1 (sun INTEGER PRIMARY KEY AUTOINCREMENT,subject TEXT,g_num TEXT,gl_num TEXT,gl_name TEXT,deadline TEXT,notice_num TEXT,notice_contents TEXT,read_state TEXT,userid TEXT,wuid TEXT,wutel TEXT)");
			// bsetting keeps a single row of font size and colour. If its fsize text is not an
			// integer, parseInt throws and the outer catch logs it, skipping the rest of this
			// block.
			db.execSQL("CREATE TABLE if not exists bsetting(sun INTEGER PRIMARY KEY AUTOINCREMENT,fsize TEXT,bcolor TEXT)");

			Cursor mCursor = db.rawQuery("select fsize,bcolor from bsetting" , null);
			mCursor.moveToFirst();
			if(mCursor.getCount()>0) {
				fsize = Integer.parseInt(mCursor.getString(0));
				bcolor = mCursor.getString(1);


			}
			else
			{
				// Seeds bsetting with the current static defaults (13 and "#6884B3") so that later
				// reads find a row.
				db.execSQL("insert into bsetting(fsize,bcolor) values(  \"" + Integer.toString(fsize) + "\" ,  \"" + bcolor + "\");");


			}
			mCursor.close();
			db.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT,xid_sgubun TEXT,jwaseok TEXT);");
			Cursor cursor = db.rawQuery("select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
			cursor.moveToFirst();

			// The cursor is not advanced, so every pass reads the first row. ps_xidid takes column
			// 0 of the select, which is xid_id.
			for (int i = 0; i < cursor.getCount(); i++)
				if(cursor.getCount()>0) {
					ps_xidid = cursor.getString(0);
					ps_xidpass = cursor.getString(1);
					ps_xidname = cursor.getString(2);
					ps_did = cursor.getString(3);
					try {
						studentgubun=Integer.parseInt(cursor.getString(5));
					}catch (Exception ee)
					{}
				}
			cursor.close();
			if(Integer.parseInt(pssu)==0)
			{
			}
			db.close();

		} catch (Exception e) {
			Log.e("erroronresume", e.getMessage());
		}

		// Organisation details come from the static fields of Xidstory_main and are copied on
		// every resume, so changes made there show up here.
		ps_organization_name = Xidstory_main.organization_name; //기관명
		ps_organization_code = Xidstory_main.organization_code; //기관코드
		ps_org_gubun = Xidstory_main.org_gubun;
		ps_org_status = Xidstory_main.org_status;
		ps_org_grade = Xidstory_main.org_grade;
		ps_org_class = Xidstory_main.org_class;

		// A second read of xid_log2 runs outside the try block. If the first block failed before
		// the table was created, this query throws instead of being logged.
		SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery("select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun from xid_log2", null);
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++)
			if(cursor.getCount()>0) {
				ps_xidid = cursor.getString(0);
				ps_xidpass = cursor.getString(1);
				ps_xidname = cursor.getString(2);
				ps_did = cursor.getString(3);

			}

		cursor.close();
		db.close();

		// listshow draws the cached rows immediately. getpscount and getpsdata then run
		// asynchronously, and getpsdata calls listshow again once new rows are stored. When the
		// session is stale, each of the two requests starts its own login.
		listshow();
		getpscount();
		getpsdata();
	}

	// logs in again, then re-runs the request named by backh
	public void login(final String backh,String backvalue) {

		// Credentials are taken from columns 1 and 2 of select *, which are xid_id and xid_pass.
		// The cursor is never advanced, so the first row is used.
		SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
		db.execSQL(
				"create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,ss_role TEXT,e_mail TEXT,u_phone TEXT,u_info TEXT,ss_code TEXT,ss_name TEXT,ss_tag TEXT);");
		Cursor cursor = db.rawQuery("select * from xid_log2", null);
		cursor.moveToFirst();
		String id = "";
		String pass = "";
		for(int i =0;i<cursor.getCount();i++) {
			id = cursor.getString(1);
			pass = cursor.getString(2);
		}
		cursor.close();
		db.close();
		final 	String encryptUrl = getResources().getString(R.string.psurl) + "en_login";
		// The login body is the JSON object {"strValue": id, "strValue2": pass}. It is turned into
		// text by shinc.sencrypt and posted as the en_key parameter.
		JSONObject obj=new JSONObject();
		try {
			obj.put("strValue", id);
			obj.put("strValue2", pass);



		} catch (JSONException e) {

		}
		String  postData="";
		try {
			postData=shinc.sencrypt(obj.toString());
		} catch (UnsupportedEncodingException e1) {

		}
		RequestParams params = new RequestParams();
		params.put("en_key", postData);
		AsyncHttpClient httpclient = new AsyncHttpClient();
		try {
			// A new PersistentCookieStore replaces Xidstory_main.pscookiestore, and getpscount,
			// getpsdata and recvnotice attach that same store. The session cookie set by this
			// login is therefore sent by those later requests.
			Xidstory_main.pscookiestore = new PersistentCookieStore(getApplicationContext());
			httpclient.setCookieStore(Xidstory_main.pscookiestore);
		} catch (Exception e) {
			Log.e("shin4",e.getMessage());
		}

		httpclient.post(encryptUrl, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String response = "";
						if (responseBody != null) {
							try {
								response = shinc.sdecrypt(new String(
										responseBody));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}


						// An empty or undecodable reply shows the error toast. new JSONObject("")
						// then throws, so the catch below ends the callback without a retry.
						if (response.equals("")) {
							toastshow(getText(R.string.all_message1).toString());
						}
						try {
							JSONObject jObject = new JSONObject(response);
							JSONObject baseObject = jObject
									.getJSONObject("base");
							String xmsg = baseObject.getString("xmsg");
							// Only "Ok" refreshes maintime and re-runs the pending request, so a
							// failed login cannot loop back into login. A backh value other than
							// the three names does nothing.
							if (xmsg.equals("Ok")) {
								maintime=System.currentTimeMillis();
								if(backh.equals("getpsdata"))
									getpsdata();
								else if(backh.equals("getpscount"))
									getpscount();
								else if(backh.equals("recvnotice"))
									recvnotice();
							}
						} catch (JSONException e1) {

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						toastshow(getText(R.string.all_message1).toString());
					}

				});

	}
	/**
	 * Fetches the user's send quotas. It shares the same freshness test as getpsdata and
	 * recvnotice: 1,500,000 ms is 25 minutes since maintime.
	 */
	public void getpscount() {
		// For example, with maintime 30 minutes in the past the difference exceeds 1,500,000, so
		// login runs first and calls this method again on success.
		if(maintime==0  || System.currentTimeMillis()-maintime > 1500000) {
			login("getpscount",  "");
		}
		else      {

			final 	String encryptUrl = getResources().getString(R.string.psurl) + "en_m_my_mbs_user_max";
			AsyncHttpClient httpclient = new AsyncHttpClient();
			httpclient.setCookieStore(Xidstory_main.pscookiestore);
			httpclient.post(encryptUrl, null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							String response = "";
							if (responseBody != null) {
								try {
									response = shinc.sdecrypt(new String(
											responseBody));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							if (response.equals("")) {
								toastshow(getText(R.string.all_message1).toString());
							}
							Log.e("getpscount", response);
							// 로그인 form 이동


							try {
								JSONObject jObject = new JSONObject(response);
								JSONObject baseObject = jObject
										.getJSONObject("base");
								String xmsg = baseObject.getString("xmsg");
								// "NoLogin" means the server rejected the session cookie, so the
								// login screen opens in "prelogin" mode. Nothing else in this
								// reply is used.
								if (xmsg.equals("NoLogin")) {
									Log.e("mainview", "onresume2");
									Intent i = new Intent(
											getApplicationContext(),
											loginActivity.class);
									i.putExtra("mode", "prelogin");
									startActivity(i);
								}
								if (xmsg.equals("Ok")) {

									JSONObject resultObject = jObject.getJSONObject("result");
									JSONObject jobj= resultObject.getJSONObject("mbs_user_max");

									String max_push = jobj.getString("max_push");
									String snd_push = jobj.getString("snd_push");
									String max_sms = jobj.getString("max_sms");
									String snd_sms = jobj.getString("snd_sms");
									String max_lms = jobj.getString("max_lms");
									String snd_lms = jobj.getString("snd_lms");
									String max_mms = jobj.getString("max_mms");
									String snd_mms = jobj.getString("snd_mms");
									// Remaining quota is the maximum minus the amount already
									// sent. The lms and mms values are read, but only push and SMS
									// counts are kept.
									push_count = Integer.parseInt(max_push)-Integer.parseInt(snd_push);
									sms_count = Integer.parseInt(max_sms)-Integer.parseInt(snd_sms);
								}

							} catch (JSONException e1) {
								Log.e("shin", e1.getMessage());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							// A network failure shows the error toast and also closes this screen.
							toastshow(getText(R.string.all_message1).toString());
							finish();

						}

						@Override
						public void onFinish() {
							// Completed the request (either success or failure)
							Log.e("shin", "FINISH");

						}

					});
		}



	}
	/**
	 * Downloads received messages and merges them into the chatps, chatpsfile and hnoticedbs1
	 * tables. It only adds rows that are missing, except that existing hnoticedbs1 rows are
	 * updated. It then redraws the list.
	 */
	public void getpsdata() {
		if(maintime==0  || System.currentTimeMillis()-maintime > 1500000){
			login("getpsdata",  "");
		}else {
			// Clears PS_ChatView.wcfnum before each fetch of received messages.
			PS_ChatView.wcfnum = "";
			final String encryptUrl = getResources().getString(R.string.psurl) + "en_m_my_push_info";
			AsyncHttpClient httpclient = new AsyncHttpClient();
			httpclient.setCookieStore(Xidstory_main.pscookiestore);
			httpclient.post(encryptUrl, null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							String response = "";
							if (responseBody != null) {
								try {
									response = shinc.sdecrypt(new String(
											responseBody));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							if (response.equals("")) {
								toastshow(getText(R.string.all_message1).toString());
							}

							Log.e("ps3", response);
							// 로그인 form 이동


							try {
								JSONObject jObject = new JSONObject(response);
								JSONObject baseObject = jObject
										.getJSONObject("base");
								String xmsg = baseObject.getString("xmsg");
								if (xmsg.equals("NoLogin")) {
									Log.e("mainview", "onresume2");
									Intent i = new Intent(
											getApplicationContext(),
											loginActivity.class);
									i.putExtra("mode", "prelogin");
									startActivity(i);
								}
								if (xmsg.equals("Ok")) {

									JSONObject resultObject = jObject.getJSONObject("result");
									JSONArray grouplist = resultObject.getJSONArray("push_Info_List");

									int subcnt = grouplist.length();
									// pssu records how many messages the server returned in this
									// reply, not how many were new.
									pssu = Integer.toString(subcnt);
									Xidstory_main.pssu = Integer.toString(subcnt);
									SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
									db.execSQL("CREATE TABLE if not exists hnoticedbs1 (sun INTEGER PRIMARY KEY AUTOINCREMENT,subject TEXT,g_num TEXT,gl_num TEXT,gl_name TEXT,deadline TEXT,notice_num TEXT,notice_contents TEXT,read_state TEXT,userid TEXT,wuid TEXT,wutel TEXT)");
									db.execSQL("CREATE TABLE if not exists chatps(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT,notice_num TEXT,totcnt TEXT,reply TEXT,psid TEXT,psname TEXT,smsid TEXT,smsname TEXT,srgubun TEXT)");
									db.execSQL("CREATE TABLE if not exists chatpsfile(sun INTEGER PRIMARY KEY AUTOINCREMENT,push_info_num TEXT,push_file_num TEXT,foreign_str TEXT,file_type TEXT,file_name TEXT,file_status TEXT)");
									for (int i = 0; i < subcnt; i++) {


										// A received message is inserted only when no "recv" row
										// with the same push_info_num exists. Repeated fetches
										// therefore do not duplicate rows, and a "send" row with
										// the same number does not block it.
										Cursor mCursor = db.rawQuery("select * from chatps where notice_num=? and srgubun=\"recv\"", new String[]{grouplist.getJSONObject(i).getString("push_info_num")});

										mCursor.moveToFirst();
										if (mCursor.getCount() == 0) {

											SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											String dtimestr = grouplist.getJSONObject(i).getString("i_stamp");

											// Every ".0" in the stamp is removed, which strips a
											// trailing fraction such as "12:00:00.0" to
											// "12:00:00".
											dtimestr = dtimestr.replaceAll("[.]0", "");


											Date dt = null;

											try {
												// The stamp is parsed as month name, day, year,
												// 12-hour time and AM/PM in the US locale. It is
												// rewritten as yyyy-MM-dd HH:mm:ss, because listshow
												// sorts by dtime as text and only this zero-padded
												// 24-hour form sorts in time order. If parsing
												// fails, the stripped raw stamp is stored.
												DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy, h:mm:ss a", Locale.US);
												dt = formatter.parse(grouplist.getJSONObject(i).getString("i_stamp").replaceAll("[.]0", ""));
											} catch (ParseException e) {
												e.printStackTrace();
											}

											if (dt != null)
												dtimestr = dtFormat.format(dt);

											String chatsql = "insert into chatps(roomno,suserid,susername,msg,dtime,readcnt,notice_num,totcnt,reply,psid,psname,smsid,smsname,srgubun) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
											Object[] chatargs;
											try {
												// roomno, suserid and psid all take the student id,
												// so each student's messages form one conversation.
												// The name and contents are URL-encoded as UTF-8 (a
												// space becomes "+"), and FeedAdapter decodes them
												// for display.
												chatargs = new Object[]{
														grouplist.getJSONObject(i).getString("sugang_student_id"),
														grouplist.getJSONObject(i).getString("sugang_student_id"),
														URLEncoder.encode(grouplist.getJSONObject(i).getString("sugang_student_name"), "UTF-8"),
														URLEncoder.encode(grouplist.getJSONObject(i).getString("push_contents"), "UTF-8"),
														dtimestr,
														"0",
														grouplist.getJSONObject(i).getString("push_info_num"),
														"0",
														grouplist.getJSONObject(i).getString("reply"),

														grouplist.getJSONObject(i).getString("sugang_student_id"),
														URLEncoder.encode(grouplist.getJSONObject(i).getString("sugang_student_name"), "UTF-8"), "", "", "recv"};

											}catch (UnsupportedEncodingException e1)
											{
												e1.printStackTrace();
												chatargs = new Object[0];
											}
											Log.e("chatpssang2", chatsql);
											db.execSQL(chatsql, chatargs);

											// Only items whose kind is "22" carry a fileList. Each
											// file entry becomes one chatpsfile row, keyed by
											// push_info_num.
											if (grouplist.getJSONObject(i).getString("kind").equals("22") ) {
												JSONArray grouplist2 = grouplist.getJSONObject(i).getJSONArray("fileList");
												for (int k = 0; k < grouplist2.length(); k++) {
													String filesql = "insert into chatpsfile(push_info_num,push_file_num,foreign_str,file_type,file_name,file_status) values(?,?,?,?,?,?);";

													db.execSQL(filesql, new Object[]{
															grouplist2.getJSONObject(k).getString("push_info_num"),
															grouplist2.getJSONObject(k).getString("push_file_num"),
															grouplist2.getJSONObject(k).getString("foreign_str"),
															grouplist2.getJSONObject(k).getString("file_type"),
															grouplist2.getJSONObject(k).getString("file_name"),
															grouplist2.getJSONObject(k).getString("file_status")});
												}

											}
										}
										String sqlstr = "";
										mCursor.close();
										// hnoticedbs1 keeps one row per push_info_num. It stores
										// the encoded name in subject, the raw i_stamp in
										// deadline, and reply in g_num.
										mCursor = db.rawQuery("select * from hnoticedbs1 where notice_num=?", new String[]{grouplist.getJSONObject(i).getString("push_info_num")});
										mCursor.moveToFirst();
										if (mCursor.getCount() == 0) {
											sqlstr = "insert into hnoticedbs1(notice_num,subject,deadline,notice_contents,read_state,userid,wuid,wutel,g_num) values(?,?,?,?,?,?,?,?,?);";
											Object[] sqlargs;
											try {


												sqlargs = new Object[]{
														grouplist.getJSONObject(i).getString("push_info_num"),
														URLEncoder.encode(grouplist.getJSONObject(i).getString("sugang_student_name"), "UTF-8"),
														grouplist.getJSONObject(i).getString("i_stamp"),
														URLEncoder.encode(grouplist.getJSONObject(i).getString("push_contents"), "UTF-8"),
														"0",
														ps_xidid,
														grouplist.getJSONObject(i).getString("sugang_student_id"),
														grouplist.getJSONObject(i).getString("send_phone_num"),
														grouplist.getJSONObject(i).getString("reply")};

											}catch (UnsupportedEncodingException e1)
											{
												e1.printStackTrace();
												sqlargs = new Object[0];
											}
											Log.e("sqlstr", sqlstr);
											db.execSQL(sqlstr, sqlargs);
										}
										else
										{
											// For an existing row, only the sender id and the
											// reply value are refreshed. Read state and contents
											// stay as stored.
											sqlstr="update hnoticedbs1 set wuid=?,g_num=? where notice_num=?  ;";
											Log.e("upsqlstr", sqlstr);
											db.execSQL(sqlstr, new Object[]{
													grouplist.getJSONObject(i).getString("sugang_student_id"),
													grouplist.getJSONObject(i).getString("reply"),
													grouplist.getJSONObject(i).getString("push_info_num")});
										}
										mCursor.close();
									}

									db.close();
									// listshow rebuilds the adapter from the database, so new rows
									// appear even when nothing was inserted.
									listshow();
								}

							} catch (JSONException e1) {
								Log.e("shin", e1.getMessage());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							toastshow(getText(R.string.all_message1).toString());
							finish();

						}

						@Override
						public void onFinish() {
							// Completed the request (either success or failure)
							Log.e("shin", "FINISH");
						}

					});
		}
}
	/**
	 * Downloads the messages this user has sent and adds them to chatps as "send" rows, using the
	 * same login and freshness rules as getpsdata.
	 */
	public void recvnotice() {
	if(maintime==0  || System.currentTimeMillis()-maintime > 1500000) {
		login("recvnotice",  "");
	}
	else      {

		// Each insert below depends on ps_xidid, which onResume fills from xid_log2, for the
		// suserid column.
		final 	String encryptUrl = getResources().getString(R.string.psurl) + "en_m_my_sended_push_info";
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.setCookieStore(Xidstory_main.pscookiestore);
		httpclient.post(encryptUrl, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String response = "";
						if (responseBody != null) {
							try {
								response = shinc.sdecrypt(new String(
										responseBody));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						if (response.equals("")) {
							toastshow(getText(R.string.all_message1).toString());
						}

						Log.e("ps3", response);
						// 로그인 form 이동


						try {
							JSONObject jObject = new JSONObject(response);
							JSONObject baseObject = jObject
									.getJSONObject("base");
							String xmsg = baseObject.getString("xmsg");
							if (xmsg.equals("NoLogin")) {
								Log.e("mainview", "onresume3");
								Intent i = new Intent(
										getApplicationContext(),
										loginActivity.class);
								i.putExtra("mode", "prelogin");
								startActivity(i);
							}
							if (xmsg.equals("Ok")) {


								JSONObject resultObject = jObject.getJSONObject("result");
								JSONArray grouplist = resultObject.getJSONArray("push_Info_List");

								int subcnt = grouplist.length();

								// Clearing here is followed by listshow, which clears and refills
								// the list again from the database.
								if (m_orders !=null)
									m_orders.clear();

								// With an empty reply, the tables are left untouched and only the
								// list is redrawn.
								if(subcnt!=0)
								{

									SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
									// noticeuser is dropped and recreated empty on every non-empty
									// reply, so it never keeps rows from an earlier fetch.
									db.execSQL("drop table if exists noticeuser");
									db.execSQL("create table if not exists noticeuser(sun INTEGER PRIMARY KEY AUTOINCREMENT,NOTICE_NUM TEXT,NOTICE_ID TEXT,NOTICE_NM TEXT,NOTICE_DATE TEXT,NOTICE_NET TEXT,NOTICE_RTIME TEXT,NOTICE_RESULT TEXT,NOTICE_GUBUN TEXT,NOTICE_PSGUBUN TEXT);");


									for (int i = 0; i < grouplist.length(); i++) {

										String sqlstr;
										SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										String dtimestr = grouplist.getJSONObject(i).getString("i_stamp");

										dtimestr = dtimestr.replaceAll("[.]0", "");


										Date dt = null;

										try {
											DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy, h:mm:ss a", Locale.US);
											dt = formatter.parse(grouplist.getJSONObject(i).getString("i_stamp").replaceAll("[.]0", ""));
										} catch (ParseException e) {
											e.printStackTrace();
										}

										if (dt != null)
											dtimestr = dtFormat.format(dt);

										// Unlike the received case, any existing row with this
										// notice_num, sent or received, stops the insert.
										Cursor mCursor=db.rawQuery("select * from chatps where notice_num=?", new String[]{grouplist.getJSONObject(i).getString("push_info_num")});

										mCursor.moveToFirst();
										if (mCursor.getCount() == 0) {
											sqlstr="insert into chatps(roomno,suserid,susername,msg,dtime,readcnt,notice_num,totcnt,reply,psid,psname,smsid,smsname,srgubun) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
											Object[] sqlargs;
											try {
												// roomno is the student id, as for received
												// messages, so sent and received messages for one
												// student share a conversation. suserid is set to
												// the current user instead of the student.
												sqlargs = new Object[]{
														grouplist.getJSONObject(i).getString("sugang_student_id"),
														ps_xidid,
														URLEncoder.encode(grouplist.getJSONObject(i).getString("sugang_student_name"), "UTF-8"),
														URLEncoder.encode(grouplist.getJSONObject(i).getString("push_contents"), "UTF-8"),
														dtimestr,
														"0",
														grouplist.getJSONObject(i).getString("push_info_num"),
														"0",
														grouplist.getJSONObject(i).getString("reply"),

														grouplist.getJSONObject(i).getString("sugang_student_id"),
														URLEncoder.encode(grouplist.getJSONObject(i).getString("sugang_student_name"), "UTF-8"), "", "", "send"};
												Log.e("sql2", sqlstr);
											}catch (UnsupportedEncodingException e1)
											{
												e1.printStackTrace();
												sqlargs = new Object[0];
											}
											db.execSQL(sqlstr, sqlargs);
										}
									}
									db.close();


								}
								// Runs for every "Ok" reply, including an empty list.
								listshow();

							}
						} catch (JSONException e1) {
							Log.e("shin", e1.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						toastshow(getText(R.string.all_message1).toString());
						finish();

					}

					@Override
					public void onFinish() {
						// Completed the request (either success or failure)
						Log.e("shin", "FINISH");
					}

				});
	}
	}


	/**
	 * Rebuilds m_orders with one Feed per conversation, newest first. It shows the list, or the
	 * empty-state image when chatps has no rows.
	 */
	public void listshow()
	{
		SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

		if (m_orders !=null)
			m_orders.clear();


		db.execSQL("CREATE TABLE if not exists chatps(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT,notice_num TEXT,totcnt TEXT,reply TEXT,psid TEXT,psname TEXT,smsid TEXT,smsname TEXT,srgubun TEXT)");


			// Groups by roomno and orders by each room's latest dtime. Because dtime is stored as
			// yyyy-MM-dd HH:mm:ss, the text order matches time order.
			Cursor cursor = db.rawQuery("select roomno,max(dtime) as dtime from chatps  group by roomno order by dtime desc", null);

		cursor.moveToFirst();
		for (int m=0;m<cursor.getCount();m++) {

			// unread received messages of this room
			Cursor cursorb = db.rawQuery("select * from chatps where roomno=?  and readcnt ='0'  and srgubun='recv'", new String[]{String.valueOf(cursor.getString(0))});
			cursorb.moveToFirst();

			int count = cursorb.getCount();
			Log.e("Bcount",Integer.toString(count));
			cursorb.close();

			// The first row of this query is the room's newest message. Column indexes follow the
			// chatps layout: 0 sun, 1 roomno, 2 suserid, 3 susername, 4 msg, 5 dtime, 6 readcnt, 9
			// reply.
			cursorb = db.rawQuery("select * from chatps where roomno=? order by dtime desc", new String[]{String.valueOf(cursor.getString(0))});
			cursorb.moveToFirst();
			try {

				String roomno = cursorb.getString(1);
				String suserid = cursorb.getString(2);
				String susername = cursorb.getString(3);
				String msg = cursorb.getString(4);
				String dtime = cursorb.getString(5);
				String readcnt = cursorb.getString(6);
				String unreadcnt = Integer.toString(count);
				String reply = cursorb.getString(9);
				// The name and the message stay URL-encoded, as stored. A row that throws is skipped.
				Feed o = new Feed(roomno,suserid,susername,msg,dtime,readcnt,unreadcnt,reply);
				m_orders.add(o);
			} catch (Exception er) {
			}



			cursorb.close();
		cursor.moveToNext();
		}

		// With no rooms the adapter is not replaced, but the list is hidden and the image is shown
		// instead.
		if(cursor.getCount()==0)
		{
			mylistview.setVisibility(View.GONE);

			no_image.setVisibility(View.VISIBLE);
		}
		else {
			mylistview.setVisibility(View.VISIBLE);

			no_image.setVisibility(View.GONE);
			// A new adapter is created on every call over the same m_orders list, so the list view
			// always shows what this call just read.
			m_adapter = new FeedAdapter(getApplicationContext(), R.layout.ps_mainview_cell, m_orders);
			mylistview.setDividerHeight(0);
			mylistview.setAdapter(m_adapter);

			m_adapter.notifyDataSetChanged();
		}

		cursor.close();
		db.close();
	}
	/**
	 * Opens the chat screen for the tapped conversation. The name is passed still URL-encoded, and
	 * imgcnt is passed as text so the chat can use the same background index.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View v,
								int position, long id) {
			if(m_adapter==null)
				return;
			int visit= mylistview.getFirstVisiblePosition();
			Feed fc=m_adapter.getItem(position);
			Intent i = new Intent(getApplicationContext(), PS_ChatView.class);

			i.putExtra("roomno", fc.getroomno());

			i.putExtra("msname", fc.getsusername());
			i.putExtra("reply", fc.getreply());
			i.putExtra("imgcnt", Integer.toString(fc.getImgcnt()));

			startActivity(i);



		}
	};
	/**
	 * Asks for confirmation, then deletes every chatps row of that room, sent and received, and
	 * redraws the list.
	 */
	private AdapterView.OnItemLongClickListener LitemClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View v,
									   final int position, long id) {
			if(m_adapter==null)
				return true;
			Feed fc=m_adapter.getItem(position);
			final String rno=fc.getroomno();

			new AlertDialog.Builder(PS_MainView.this)

					.setTitle(getText(R.string.news_string1).toString())
					.setMessage(getText(R.string.all_message28).toString())
					.setIcon(R.drawable.icon)
					.setPositiveButton(getText(R.string.news_string2).toString(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
							 String sqlstr="delete from chatps where roomno=?";
							Log.e("sin", sqlstr);
							db.execSQL(sqlstr, new Object[]{String.valueOf(rno)});
							db.close();
							listshow();
						}
					})
					.setNegativeButton(getText(R.string.news_string3).toString(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
						}
					})
					.show();

			// Returning true consumes the long press, so the normal item click does not also fire.
			return true;
		}
	};

	/**
	 * Row model for one conversation, filled by listshow.
	 */
	class Feed {
		private String roomno;
		private String suserid;
		private String susername;
		private String msg;
		private String dtime;
		private String readcnt;
		private String unreadcnt;
		private String reply;
		/**
		 * Index into imglist for the profile background, with 0 meaning not chosen yet.
		 * FeedAdapter fills it on first display.
		 */
		private int imgcnt;

		public Feed(String roomno,String suserid, String susername, String msg, String dtime, String readcnt, String unreadcnt,String reply) {
			this.roomno = roomno;
			this.suserid = suserid;
			this.susername = susername;
			this.msg = msg;
			this.dtime = dtime;
			this.readcnt = readcnt;
			this.unreadcnt = unreadcnt;
			this.reply =reply;
			this.imgcnt=0;


		}
		public String getroomno() {
			return roomno;
		}
		public String getsuserid() {
			return suserid;
		}
		public String getsusername() {
			return susername;
		}
		public String getmsg() {
			return msg;
		}
		public String getdtime() {

			return dtime;
		}
		public String getreadcnt() {
			return readcnt;
		}

		public String getunreadcnt() {

			return unreadcnt;
		}
		public String getreply() {
			return reply;
		}
		public int getImgcnt() {
			return imgcnt;
		}
		public void setroomno(String roomno) {
			this.roomno = roomno;
		}
		public void setsuserid(String suserid) {
			this.suserid = suserid;
		}
		public void setsusername(String susername) {
			this.susername = susername;
		}
		public void setmsg(String msg) {
			this.msg = msg;
		}
		public void setdtime(String dtime) {
			this.dtime = dtime;
		}

		public void setreadcnt(String readcnt) {
			this.readcnt = readcnt;
		}

		public void setunreadcnt(String unreadcnt) {
			this.unreadcnt = unreadcnt;
		}
		public void setreply(String reply) {
			this.reply = reply;
		}
		public void setImgcnt(int imgcnt) {
			this.imgcnt = imgcnt;
		}

	}
	/**
	 * Builds each conversation row, showing the decoded name, a short date, the decoded latest
	 * message, an initial on a background, and an unread badge.
	 */
	private class FeedAdapter extends ArrayAdapter<Feed> {
		private ArrayList<Feed> items;

		public FeedAdapter(Context context, int textViewResourceId, ArrayList<Feed> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int count=0;
			// Recycled row views are reused as they are, so every visible field is set again below
			// for the current item.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


				v = vi.inflate(R.layout.ps_mainview_cell, null);
			}
			Feed o = items.get(position);

			if (o != null) {
				TextView gititle = (TextView) v.findViewById(R.id.nametext);
				TextView gicont = (TextView) v.findViewById(R.id.datetext);

				TextView gicomm = (TextView) v.findViewById(R.id.contentmtext);
				TextView gibadge = (TextView) v.findViewById(R.id.badgetext);

				TextView profqdname = (TextView) v.findViewById(R.id.dnametext);

				if (gititle != null) {
					String decgt = "";
					try {
						// susername is URL-encoded. If decoding fails, the title is not set.
						decgt = URLDecoder.decode(o.getsusername(), "UTF-8");
						gititle.setText(decgt);
					} catch (Exception ex
							) {
					}

				}
				if (gicont != null) {

					// The stored yyyy-MM-dd HH:mm:ss dtime is shown as month, day, hour and
					// minute. If parsing fails, the date text is left as it was.
					SimpleDateFormat dtFormat = new SimpleDateFormat("MM월 dd일 HH:mm");
					String dtimestr = o.getdtime();

					Date dt = null;
					try {
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						dt = formatter.parse(dtimestr);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if(dt!=null)
						gicont.setText(dtFormat.format(dt));
				}
				if (gicomm != null) {


					// msg is the URL-encoded latest message.
					gicomm.setText(URLDecoder.decode(o.getmsg()));
				}
				if (profqdname != null) {
					Log.e("fff", Integer.toString((int) (Math.random() * 100)));

					// pick a profile background once per item and keep it
					if(o.getImgcnt()==0) {
						// The background is chosen by position modulo imglist's length of 62. For
						// example, position 63 gives index 1. Positions that give 0 (0, 62, 124)
						// recompute 0 each time, since 0 means unset.
						count = position%imglist.length;
						o.setImgcnt(count);
					}
					else
						count = o.getImgcnt();

					profqdname.setBackgroundResource(imglist[count]);
					String tempchat = gititle.getText().toString();
					// The round label shows the first character of the decoded name, or nothing
					// when the title is empty.
					profqdname.setText(tempchat.length()>0 ? tempchat.substring(0, 1) : "");


				}



				// unreadcnt is the unread count as text. "0" hides the badge.
				if(o.getunreadcnt().equals("0"))
				{

					gibadge.setVisibility(View.GONE);
				}
				else
				{
					gibadge.setVisibility(View.VISIBLE);
				gibadge.setText(" " + o.getunreadcnt() + " ");
				}
			}

			return v;
		}
	}
	/**
	 * Inflates ps_nofeeditem for every position and sets no data on it.
	 */
	private class NoFeedAdapter extends ArrayAdapter<Feed> {
		private ArrayList<Feed> items;

		public NoFeedAdapter(Context context, int textViewResourceId, ArrayList<Feed> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


				v = vi.inflate(R.layout.ps_nofeeditem, null);
			}


			return v;
		}
	}

	/**
	 * Returns true when there is no connection, after showing a toast. It returns false when
	 * connected, or if anything throws.
	 */
	public boolean no_internet() {


		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(
					CONNECTIVITY_SERVICE);

			// On a device that reports mobile network info with a state, it counts as offline only
			// when neither mobile nor Wi-Fi is connected.
			if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null) {

				if(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED  && connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED) {
					toastshow(getText(R.string.chmsg_str4).toString());
					return true;
				}

			}
			else
			{
				// Without mobile network info, only Wi-Fi is checked. If the Wi-Fi info is null,
				// the exception path returns false.
				if(!(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
					toastshow(getText(R.string.chmsg_str4).toString());
					return true;
				}


			}

		} catch (Exception ex) {
	return false;
		}
		return false;

}
	//진행다이얼로그
	protected Dialog onCreateDialog(int id) {
		// Id 1 (DEFAULT_PROGRESS_BAR) builds a cancelable spinner with the loading text. Any other
		// id is passed to the framework.
		switch (id) {
			case DEFAULT_PROGRESS_BAR:

				dlgProgress = new ProgressDialog(this);
				dlgProgress.setMessage(getText(R.string.all_message3).toString());
				dlgProgress.setIndeterminate(true);
				dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlgProgress.setCancelable(true);
				return dlgProgress;
			default:
				return super.onCreateDialog(id);
		}
	}
	/**
	 * Always returns false, so the touch is never consumed and the view's own handling continues.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
