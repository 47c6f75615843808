/*
 * Lets the user write a notice and send it as push messages, SMS or both to recipients picked in
 * PS_MemberView, or as a push reply to one stored notice. onResume opens the picker once per
 * instance, and onActivityResult splits the returned recipients into push and SMS arrays that
 * sendnotice later reads. sendnotice checks the text, recipients, network, session age and sender
 * number. It then chooses an endpoint, posts the encrypted JSON and, on success, logs the message
 * in the local chatps table and closes the screen. When the session is older than the limit, login
 * signs in again and calls sendnotice once more.
 */
package com.weltero.silla_abookn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares its recipient arrays and the sender number across callbacks as instance fields, and its
 * joined id and name strings as static fields.
 */
public class PS_WriteView extends Activity {
	/**
	 * Reuses one static Toast, so a new message replaces the one on screen rather than queueing
	 * behind it.
	 */
	public void toastshow(String msg){
		if (t == null) {
			t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			t.setText(msg);
		}
		t.show();

	}
	Button backbutton;
	Button sendbtn;
	Button telbtn;
	EditText netext;
	Button memberbtn;
	TextView memtext;
	Button homebutton;
	LinearLayout pspanel;
	TextView pushtext,smstext;
	CheckBox pushchk,smschk;
	kisa shinc;
	
	/**
	 * Full recipient set as returned by the picker or set by noticejung; sendnotice refuses to
	 * send while it is null or empty.
	 */
	String [] rsuserids=null;
	/**
	 * Comma-joined recipient lists rebuilt on each send: p* hold push ids and names, s* hold SMS
	 * phone numbers and names, and ps* hold the combination stored as the chatps row's roomno and
	 * psname.
	 */
	static  String pidarray="",pnamearray="";
	static  String sidarray="",snamearray="";
	static String psidarray="",psnamearray="";
	/**
	 * Push recipients (ids and names) and SMS recipients (names and phone numbers), with matching
	 * indexes inside each pair.
	 */
	String [] rsuseridspush=null;
	String [] rsuseridspushname=null;
	String [] rsuseridssmsname=null;
	String [] rsuseridssmstel=null;
	String [] rsusernames=null;
	String [] rstelnos=null;
	String [] rsgbnnos=null;
	
	/**
	 * Course values copied from the picker's result extras.
	 */
	String msugang_year = "";
	String msugang_semester = "";
	String msugang_sub_code = "";
	String msugang_class = "";
	String msugang_sub_code2 = "";
	/**
	 * Sender number shown on telbtn, loaded from the xid_tel table in onResume and replaced
	 * through the telbtn dialog.
	 */
	String ntelno="";
	Calendar calDateTime = Calendar.getInstance();
	/**
	 * onCreate fills datestr with the current yyyyMMdd and timestr with the two-digit hour; the
	 * picker listeners overwrite them.
	 */
	static String datestr,timestr;
	static Toast t;
	/**
	 * Static flag that onCreate resets to 0; the first onResume sets it to 1 and opens the member
	 * picker, and later resumes load the stored data instead.
	 */
	static int startcnt;
	/**
	 * Id passed to onCreateDialog to build the spinner ProgressDialog.
	 */
	final int DEFAULT_PROGRESS_BAR = 1;
	ProgressDialog dlgProgress;
	/**
	 * Stores the picked date in calDateTime and builds datestr as yyyyMMdd with zero-padded month
	 * and day.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
		
		@Override  
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			calDateTime.set(Calendar.YEAR,year);
			calDateTime.set(Calendar.MONTH,monthOfYear);
			calDateTime.set(Calendar.DATE,dayOfMonth);
			datestr=Integer.toString(year);
			// DatePicker months start at 0, so index 2 becomes month 3 and is written "03"; a day
			// of 7 becomes "07".
			int month1=monthOfYear+1;
			if(month1<10)
			datestr=datestr+"0"+Integer.toString(month1);
			else
			datestr=datestr+Integer.toString(month1);				
			
			if(dayOfMonth<10)
			datestr=datestr+"0"+Integer.toString(dayOfMonth);
			else
			datestr=datestr+Integer.toString(dayOfMonth);
		}
	};
	/**
	 * Stores the picked hour and minute in calDateTime, but only the zero-padded hour goes into
	 * timestr; an hour of 9 gives "09".
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener =
	        new TimePickerDialog.OnTimeSetListener() {
		
		@Override  
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			calDateTime.set(Calendar.HOUR_OF_DAY,hourOfDay);
			calDateTime.set(Calendar.MINUTE,minute);
			if(hourOfDay<10)
			timestr="0"+Integer.toString(hourOfDay);
			else
			timestr=Integer.toString(hourOfDay);
		}	
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_writeview);
		backbutton=(Button)findViewById(R.id.backbutton);

		homebutton=(Button)findViewById(R.id.homebutton);
		memberbtn=(Button)findViewById(R.id.memberbtn);		
		sendbtn=(Button)findViewById(R.id.sendbtn);
		netext=(EditText)findViewById(R.id.exe1);
		memtext=(TextView)findViewById(R.id.memtext);
		pspanel=(LinearLayout)findViewById(R.id.pspanel);
		pushtext=(TextView)findViewById(R.id.pushtext);	
		smstext=(TextView)findViewById(R.id.smstext);
		pushchk=(CheckBox)findViewById(R.id.pushchk);
		smschk=(CheckBox)findViewById(R.id.smschk);	
		
		telbtn=(Button)findViewById(R.id.telbtn);

		// Resetting here makes each new instance open the picker on its first onResume, even
		// though the field is static.
		startcnt=0;
     	shinc = new kisa();
     	

		// Caps the typed notice at 200 characters.
		netext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		netext.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				if(s.length()> 1000){
					toastshow(getText(R.string.all_message24).toString()); 
					netext.setText(netext.getText().toString().substring(0,199));
					int endpos = netext.getText().toString().length();
					netext.setSelection(endpos);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});		
		telbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Asks for a new sender number and shows the current one as the hint.
				AlertDialog.Builder alert = new AlertDialog.Builder(PS_WriteView.this);

				alert.setTitle("발송번호변경");
				alert.setMessage("발송번호를 입력하세요");


				final EditText input = new EditText(PS_WriteView.this);
				input.setHint(ntelno);
				alert.setView(input);
				
				alert.setNeutralButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ntelno=input.getText().toString();
					telbtn.setText(ntelno);
					// The table is cleared first, so xid_tel keeps one row, the confirmed number,
					// which every reader takes as the first row.
					SQLiteDatabase db =
							openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);	
					db.execSQL("delete from xid_tel;");
					db.execSQL("insert into xid_tel(xid_tel) values(?);", new Object[]{ntelno});
					db.close();				
				}
				}).setNegativeButton("취소",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				}
				}).show();

				
				
			}
		});		

		backbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		
		memberbtn.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PS_MemberView.class);
				// Request code 0; the result comes back through onActivityResult.
				startActivityForResult(intent, 0); // 다른화면으로 이동
				
				
			}
		});	
		
		homebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends without disabling sendbtn first, unlike the send button.
				sendnotice();


			}
		});		
		
		sendbtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// The button stays disabled until a validation step fails or the server refuses or fails the request. On success
			// the activity finishes.
			sendbtn.setEnabled(false);
			sendnotice();

		}
	});	
		
		
		
		// The Korean locale and the "yyyyMMdd" and "HH" patterns set the initial datestr and
		// timestr.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd",Locale.KOREA);

		SimpleDateFormat sdfhour = new SimpleDateFormat("HH",Locale.KOREA);
		long now = System.currentTimeMillis();
		Date date = new java.sql.Date(now);
		datestr=sdfNow.format(date);
		timestr=sdfhour.format(date);	
		

    }
    /**
     * Android calls this before onResume, so in reply mode noticejung's single recipient later
     * replaces whatever the picker returned.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     	super.onActivityResult(requestCode, resultCode, data);
     	String [] suserids=null;
     	String [] susernames=null;		
     	String [] telnos=null;
     	String [] gbnnos=null;
		
     
     	if( resultCode == RESULT_OK ){// MemberView 가 비정상 종료된(ex.BACK KEY)경우 처리
     		if( (data != null)   ) {
     			suserids = data.getExtras().getStringArray("suser_id");
     			susernames  = data.getExtras().getStringArray("suser_name" );					
     			telnos  = data.getExtras().getStringArray("tel_no" );
     			gbnnos  = data.getExtras().getStringArray("gubun" );
     			
     			msugang_year=data.getExtras().getString( "sugang_year" );
     			msugang_semester=data.getExtras().getString( "sugang_semester" );
     			msugang_sub_code=data.getExtras().getString( "sugang_sub_code" );
     			msugang_class=data.getExtras().getString( "sugang_class" );
     			msugang_sub_code2=data.getExtras().getString( "sugang_sub_code2" );	
     			String susername;
     			// A summary label: one recipient shows that name, while three show the first name
     			// followed by "외 2" and the count suffix string.
     			if(suserids.length==1){
     				susername=susernames[0];
     			}else{
     				susername = susernames[0]+"외 "+Integer.toString(suserids.length-1)+getText(R.string.sub3_string14).toString();
     			}
     			
     			// The first pass counts SMS and non-SMS entries so the split arrays can be sized
     			// exactly. Any gubun value other than "SMS" counts as push.
     			int pushcnt=0;
     			int smscnt=0;
         		for(int i=0;i<gbnnos.length;i++){
         			
         			if(gbnnos[i].equals("SMS")){
         				smscnt++;
         			}else{
         				pushcnt++;
         			}
         		}
     			rsuseridspush=new String[pushcnt];
     			rsuseridspushname=new String[pushcnt];
     			
     			rsuseridssmsname=new String[smscnt];
     			rsuseridssmstel=new String[smscnt];
     			// The second pass copies each entry into its side in order. For gubun
     			// ["SMS","PUSH","SMS"], entries 0 and 2 become SMS rows 0 and 1, and entry 1
     			// becomes push row 0.
     			int i0=0;
     			int i1=0;
         		for(int i=0;i<gbnnos.length;i++){
         			
         			if(gbnnos[i].equals("SMS")){
         				rsuseridssmsname[i0]=susernames[i];
         				rsuseridssmstel[i0]=telnos[i];
         				i0++;
         			}else{
         				rsuseridspush[i1]=suserids[i];
         				rsuseridspushname[i1]=susernames[i];
         				i1++;
         			}
         		}
         		Log.e("push",Integer.toString(rsuseridspush.length));
         		Log.e("sms",Integer.toString(rsuseridssmsname.length));
         		Log.e("tel",Integer.toString(rsuseridssmstel.length));
         		
         		pushtext.setText("PUSH-"+Integer.toString(pushcnt)+getText(R.string.sub3_string14).toString());
	
         		smstext.setText("SMS-"+Integer.toString(smscnt)+getText(R.string.sub3_string14).toString());
         		memtext.setText("   "+getText(R.string.nwrite_string1).toString()+" : "+susername+" (PUSH:"+Integer.toString(pushcnt)+" SMS:"+Integer.toString(smscnt)+")");
     		}	
     		else {
     			toastshow(getText(R.string.all_message11).toString());
     		}
     	
     		// This runs even when data is null, so the full-set fields become null and sendnotice
     		// then refuses to send.
     		rsuserids=suserids;
     		rsusernames=susernames;
     		rstelnos=telnos;
     		rsgbnnos=gbnnos;

     	}
     }
	
	
	/**
	 * Signs in again with the stored credentials so that sendnotice can retry; backh names the
	 * step to run after an "Ok" reply.
	 */
	public void login(String backh,String date){
		SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);	
		db.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"xid_id TEXT,xid_pass TEXT,xid_name TEXT,"+		
				"ss_role TEXT,e_mail TEXT,u_phone TEXT,"+
				"u_info TEXT,ss_code TEXT,ss_name TEXT,ss_tag TEXT);");				
		Cursor c1 = db.rawQuery("select * from xid_log2",null);				
		c1.moveToFirst();
		String xid_pass="";
		String xid_id="";
		String en_key="";
		
		// The cursor is never moved, so both values come from the first row of xid_log2, or stay
		// "" when the table is empty.
		for(int i=0;i<c1.getCount();i++){
			xid_id=c1.getString(1);
			xid_pass=c1.getString(2);
		}						
		c1.close();
		db.close();			

		String server_url = getResources().getString(R.string.psurl) + "en_login";		

		JSONObject params_obj = new JSONObject();
		try {
		params_obj.put("strValue",xid_id);
		params_obj.put("strValue2",xid_pass);
		}catch(JSONException e) {
		}
		try {
			// The credentials JSON is encrypted and sent as the single en_key form field, the same
			// request format sendnotice uses.
			en_key=shinc.sencrypt(params_obj.toString());
		} catch (UnsupportedEncodingException e1) {
		}			
		RequestParams params = new RequestParams();	
		params.put("en_key", en_key);

		AsyncHttpClient client = new AsyncHttpClient();
		try {
			// A new PersistentCookieStore is kept in Xidstory_main.pscookiestore, and sendnotice
			// attaches that store to its own client, so the session cookie from this sign-in is
			// sent with the retried request.
			Xidstory_main.pscookiestore = new PersistentCookieStore(getApplicationContext());
			client.setCookieStore(Xidstory_main.pscookiestore);
		} catch (Exception e) {
			Log.e("shin4",e.getMessage());
		}  
		
	client.post(server_url, params, new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String s="";
			
			// Replies come back encrypted and are decrypted with the same shinc object before
			// being parsed as JSON.
			if (responseBody != null) {

				try {
					s = shinc.sdecrypt(new String(responseBody));
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}		
			// An empty reply shows the error toast. Parsing "" below then throws, and the catch
			// re-enables the send button.
			if(s.equals("")){
				toastshow(getText(R.string.all_message1).toString()); 
			}				
		 	try {
	    		String xmsg="";
		 		JSONObject jobt = new JSONObject(s); 
		 		
	    	    JSONObject jobttoken = jobt.getJSONObject("base");
	    	    xmsg=jobttoken.getString("xmsg");

	    	    // Refreshing maintime lets the retried sendnotice pass its session-age check
	    	    // rather than calling login again.
	    	    if(xmsg.equals("Ok")){	    	    	
	    	    	PS_MainView.maintime=System.currentTimeMillis();	    	    	
	    	    	
	    	    	if(backh.equals("sendnotice")){
		    	    	sendnotice();	
	    	    	}
	    	    }else{
	    	    	toastshow("전송이 실패 하였습니다.");
	    	    	sendbtn.setEnabled(true);
	    	    }

		
		 	} catch (JSONException e) {
		 		sendbtn.setEnabled(true);
		 	}


		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			toastshow(getText(R.string.all_message1).toString()); 
			sendbtn.setEnabled(true);
		}

	});	  				  		

	}
		
	
	/**
	 * The first resume only opens the picker. Later resumes load the stored credentials and sender
	 * number, and they switch to reply mode when the intent carries notice_num.
	 */
	public void onResume() {
		super.onResume();
		if(startcnt==0){
			startcnt=1;
			Intent intent = new Intent(getApplicationContext(), PS_MemberView.class);
			startActivityForResult(intent, 0); // 다른화면으로 이동			
		}else{

			// Copies the first stored account row into the static PS_MainView fields that
			// noticejung and the chatps insert read.
			SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
			Cursor c1 = db.rawQuery("select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun from xid_log2",null);				
			c1.moveToFirst();
			if(c1.getCount()>0){
				PS_MainView.ps_xidid=c1.getString(0);
				PS_MainView.ps_xidpass=c1.getString(1);
				PS_MainView.ps_xidname=c1.getString(2);
				PS_MainView.ps_did=c1.getString(3);
			}						
			c1.close();	
			
			// Created here so the select below works on first use; only the first row's number is
			// shown.
			db.execSQL("create table if not exists xid_tel(sun INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"xid_tel TEXT);");				
			Cursor c2 = db.rawQuery("select xid_tel from xid_tel",null);				
			c2.moveToFirst();
			if(c2.getCount()>0){
				ntelno=c2.getString(0);
				telbtn.setText(ntelno);
			}
			c2.close();
			
			db.close();	
					
			// A notice_num extra switches the screen to reply mode. It hides the push and SMS
			// controls and enables both send buttons before noticejung loads the recipient.
			Bundle extras = getIntent().getExtras(); 
			if(extras !=null)
			{
				String rstr = extras.getString("notice_num");
				
				if(rstr!=null){
					
					pushtext.setVisibility(View.GONE);
					smstext.setVisibility(View.GONE);
					pushchk.setVisibility(View.GONE);
					smschk.setVisibility(View.GONE);		

					pspanel.setVisibility(View.GONE);	
					sendbtn.setEnabled(true);		
					homebutton.setEnabled(true);
					
					try {
						noticejung(rstr);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}			
			}			
		}
		
			

	}

	
	/**
	 * Loads the notice stored for this user under notice_num and makes its sender the single push
	 * recipient. If no row matches, the recipients and the screen stay as they were.
	 */
	public void noticejung(String notice_num) throws UnsupportedEncodingException{

		SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

		// Only rows whose userid equals the signed-in PS_MainView.ps_xidid match, so a notice
		// stored under another account is not found.
		Cursor c1 = db.rawQuery("select * from hnoticedbs1 where "+"notice_num=?  and userid=?"  ,new String[]{notice_num, String.valueOf(PS_MainView.ps_xidid)});				
		c1.moveToFirst();
		Log.e("nnum",notice_num);
		if(c1.getCount()!=0){
			// Column 10 supplies the recipient id and column 11 the phone number, while column 1
			// holds a URL-encoded name that is decoded as UTF-8.
			String ruserid=c1.getString(10);
			String rusername=URLDecoder.decode(c1.getString(1),"UTF-8");
			String rtelno=c1.getString(11);
			Log.e("rid",ruserid);
			rsuserids=new String[1];
			rsusernames=new String[1];
			rstelnos=new String[1];
			rsgbnnos=new String[1];
			
			rsuserids[0]=ruserid;
			rsusernames[0]=rusername;
			rstelnos[0]=rtelno;
			// "return" is not "SMS": a reply always goes to the push side, filled here as
			// onActivityResult would split it.
			rsgbnnos[0]="return";
			rsuseridspush=new String[]{ruserid};
			rsuseridspushname=new String[]{rusername};
			rsuseridssmsname=new String[0];
			rsuseridssmstel=new String[0];

			// Hiding the picker button keeps a reply at this one recipient.
			memberbtn.setVisibility(View.GONE);
			
			memtext.setText("   "+getText(R.string.nwrite_string2).toString()+" : "+rsusernames[0]);
			
			pushtext.setVisibility(View.GONE);
			smstext.setVisibility(View.GONE);
			pushchk.setVisibility(View.GONE);
			smschk.setVisibility(View.GONE);		

			pspanel.setVisibility(View.GONE);	
			sendbtn.setEnabled(true);		
			homebutton.setEnabled(true);
			
			
			
			
		}		
		c1.close();
		db.close();				
		
		
		
	}
	
	/**
	 * Each failed check shows a toast, re-enables sendbtn and returns before any request is made.
	 * The checks run in this order: text length, recipients, network, session age, then the sender
	 * number, which is checked only when there are SMS recipients.
	 */
	public void sendnotice(){



		
		// An empty notice is refused before anything else is checked.
		if (netext.getText().length()<1){
			toastshow(getText(R.string.all_message25).toString());
			sendbtn.setEnabled(true);
			return;
		}
		if (netext.getText().length()>1000){
			toastshow(getText(R.string.all_message24).toString());
			sendbtn.setEnabled(true);
			return;
		}		
		if(rsuserids==null||rsuserids.length==0){
			toastshow(getText(R.string.all_message15).toString());
			sendbtn.setEnabled(true);
			return;
		}
		// no_internet shows its own toast first, and the shared Toast is then overwritten by
		// all_message2.
		if (no_internet()){
			toastshow(getText(R.string.all_message2).toString());
			sendbtn.setEnabled(true);
			return; 
		}
	
			// The limit is 1200000 + 300000 = 1500000 ms, or 25 minutes. A maintime of 0 or an
			// older one calls login, which calls this method again after an "Ok" reply.
			if(PS_MainView.maintime==0||System.currentTimeMillis()-PS_MainView.maintime > 1200000 + 300000){//만료 처리
				login("sendnotice","");
				return;
			}
			
		// Strips every non-digit, so "010-1234-5678" becomes "01012345678".
		String tel1p=ntelno.replaceAll("[^0-9]", "");

		if (rsuseridssmsname.length>0){
			
			// Eight or more digits are needed before the prefix checks, which also keeps the
			// substring calls within range.
			if (tel1p.length()>7){
				// The number must match one prefix rule. "02" needs 9 or 10 digits; the 03x to 06x
				// prefixes listed need 9 to 11; 010, 011, 016, 017 and 018 need 10 or 11. So
				// "021234567" (9 digits) and "01012345678" (11 digits) pass, while "0101234567890"
				// (13 digits) fails.
				if (!(tel1p.substring(0, 2).equals("02") && tel1p.length()>=9 && tel1p.length()<=10)
						&&!(tel1p.substring(0, 3).equals("031") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("032") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("033") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("041") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("042") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("043") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("044") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("051") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("052") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("053") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("054") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("055") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("061") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("062") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("063") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("064") && tel1p.length()>=9 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("010") && tel1p.length()>=10 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("011") && tel1p.length()>=10 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("016") && tel1p.length()>=10 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("017") && tel1p.length()>=10 && tel1p.length()<=11)
						&&!(tel1p.substring(0, 3).equals("018") && tel1p.length()>=10 && tel1p.length()<=11)
						){
					toastshow("발송번호가 올바르지 않습니다.");
					sendbtn.setEnabled(true);					
					return;
				}	

			}else{				
				toastshow("발송번호가 올바르지 않습니다.");
				sendbtn.setEnabled(true);				
				return; 	
			}


		}
		
		
		// A missing number gets a fixed fallback so send_phone_num is never empty; this is reached
		// only when there are no SMS recipients.
		if (ntelno.equals("")) {
			ntelno = "0100000000";
		}
		
					

				
						
		JSONArray idArray_pushname = new JSONArray();
		JSONArray idArray_push = new JSONArray();
		JSONArray idArray_smstel = new JSONArray();
		JSONArray idArray_smsname = new JSONArray();
		
		// Cleared so that names from an earlier send cannot leak into this one, since the fields
		// are static.
		pidarray="";
		pnamearray="";
		sidarray="";
		snamearray="";
		psidarray="";
		psnamearray="";
		// Each recipient goes both into a JSON array for the request and into the comma-joined
		// strings stored in chatps.
		if(rsuseridspush.length>0){
			for(int i=0;i<rsuseridspush.length;i++){
				idArray_push.put(rsuseridspush[i]);
				idArray_pushname.put(rsuseridspushname[i]);
				if(pidarray.length()==0){
					pidarray=rsuseridspush[i];
					pnamearray=rsuseridspushname[i];
				}else{
					pidarray=pidarray+","+rsuseridspush[i];
					pnamearray=pnamearray+","+rsuseridspushname[i];
				}
			}
		}if(rsuseridssmsname.length>0){
			for(int i=0;i<rsuseridssmsname.length;i++){
				idArray_smstel.put(rsuseridssmstel[i]);
				idArray_smsname.put(rsuseridssmsname[i]);
				if(sidarray.length()==0){
					sidarray=rsuseridssmstel[i];
					snamearray=rsuseridssmsname[i];
				}else{
					sidarray=sidarray+","+rsuseridssmstel[i];
					snamearray=snamearray+","+rsuseridssmsname[i];
				}
			}
		}

		
		 
		JSONObject params_obj = new JSONObject();
		String server_url = getResources().getString(R.string.psurl) + "en_m_mbs_send_message_and_sms_dy";		
		try {

			// The endpoint follows the mix of recipients: both kinds use message_and_sms, push
			// only uses with_schedule, and SMS only uses sms_param_for_dy. Each branch fills just
			// the lists that endpoint takes.
			if (idArray_push.length()>0 && idArray_smstel.length()>0) {
				server_url = getResources()
						.getString(R.string.psurl) + "en_m_mbs_send_message_and_sms_dy";
				params_obj.put("strList", idArray_smsname);
				params_obj.put("phoneList", idArray_smstel);
				params_obj.put("idList", idArray_push);
				// With both kinds present, roomno lists the push ids first and then the SMS phone
				// numbers, for example "id1,01012345678".
				psidarray=pidarray+","+sidarray;
				psnamearray=pnamearray+","+snamearray;
				
			} else if (idArray_push.length()> 0) {
				server_url = getResources()
						.getString(R.string.psurl) + "en_m_mbs_send_message_with_schedule";
				params_obj.put("idList", idArray_push);
				psidarray=pidarray;
				psnamearray=pnamearray;
			} else if (idArray_smstel.length() > 0) {
				server_url = getResources()
						.getString(R.string.psurl) + "en_m_mbs_send_sms_param_for_dy";
				params_obj.put("strList", idArray_smsname);
				params_obj.put("phoneList", idArray_smstel);
				psidarray=sidarray;
				psnamearray=snamearray;
			}




			// These fields are sent on every path; the push and SMS contents both carry the same
			// text.
			params_obj.put("send_id", Xidstory_main.USER_ID);
			params_obj.put("send_name", Xidstory_main.xidname);		
			params_obj.put("send_phone_num", ntelno);
			params_obj.put("kind", "2");
			params_obj.put("isMMS", "0");
			params_obj.put("reply", "1");

			params_obj.put("SUBJECT", "예시대학교");				
			params_obj.put("push_contents", netext.getText().toString());
			params_obj.put("sms_contents", netext.getText().toString());	
					

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("jso",params_obj.toString());
		String mkey = "";
		try {
			mkey = shinc.sencrypt(params_obj.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	

		// http client 생성
		RequestParams params = new RequestParams();
		params.put("en_key", mkey);
		AsyncHttpClient client = new AsyncHttpClient();

			// Reuses the cookie store set by login, so the request carries the current session.
			client.setCookieStore(Xidstory_main.pscookiestore);
			client.post(server_url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {

				String s = "";
				if (responseBody != null) {
					try {
						s = shinc.sdecrypt(new String(responseBody));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if(s.equals("")){
					toastshow(getText(R.string.all_message1).toString()); 
				}
				
				Log.e("ps3",s);	
				
					 
					try {
						String xmsg="";
						JSONObject obj = new JSONObject(s);
						JSONObject baseobj = obj.getJSONObject("base");
						
		    	    	xmsg=baseobj.getString("xmsg");
		    	    	// A NoLogin reply opens the login screen. It then falls through to the
		    	    	// final else, which shows the failure toast and re-enables the button.
		    	    	if(xmsg.equals("NoLogin")){
		    	    		Intent intent=new Intent(getApplicationContext(), loginActivity.class);
		    	    		intent.putExtra("mode", "prelogin");
							startActivity(intent);	
			 	
						}
		    	    	if(xmsg.equals("Ok")){	  

							PS_MainView.maintime=System.currentTimeMillis();
							// A successful reply must contain result.push_Info; if it does not,
							// the JSONException handler re-enables the button and the screen stays
							// open.
							JSONObject obj2 = obj.getJSONObject("result");
							JSONObject resobj = obj2.getJSONObject("push_Info");
							
							// i_stamp is parsed with the US "MMM dd, yyyy, h:mm:ss a" pattern
							// after every ".0" is removed, then rewritten as "yyyy-MM-dd
							// HH:mm:ss". When parsing fails, the stripped raw string is stored
							// instead.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String dis="";
							java.util.Date d=null;
							SimpleDateFormat transFormat;
							transFormat = new SimpleDateFormat("MMM dd, yyyy, h:mm:ss a",Locale.US);
							
							try {
								d = transFormat.parse(resobj.getString("i_stamp").replaceAll("[.]0", ""));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if(d!=null){
									dis = format.format(d);
								}
							else{
								dis =resobj.getString("i_stamp").replaceAll("[.]0", "");
							}									
							JSONArray jsonArray = new JSONArray(resobj.getString("receiver_list"));	
							
							String rlist="";
							
							// Receivers are joined with commas. An empty receiver_list makes
							// get(0) throw a JSONException. The outer catch then logs it and
							// re-enables the send button, so no row is stored and the screen stays open.
							if(jsonArray.length()==1){
								rlist=jsonArray.get(0).toString();
							}
							else{								
								rlist=jsonArray.get(0).toString();
								for(int n=1;n<jsonArray.length();n++){									
									rlist=rlist+","+jsonArray.get(n).toString();
								}						
							}						
							// The table is created here on first use, so the insert below always
							// has a target.
							SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

							String inserqry="";
							Object[] insertargs=new Object[0];
							db.execSQL("CREATE TABLE if not exists chatps(sun INTEGER PRIMARY KEY AUTOINCREMENT,"

									+ "roomno TEXT,suserid TEXT,susername TEXT,"
		 							+ "msg TEXT,dtime TEXT,"
		 							+ "readcnt TEXT,"
		 							+ "notice_num TEXT,"
		 							+ "totcnt TEXT,"
		 							+ "reply TEXT,psid TEXT,"+"psname TEXT,"
		 							+"smsid TEXT,"+"smsname TEXT,"+"srgubun TEXT"

									+ ")");			
	
							try {								
								// Stores the sent message as a "send" row with readcnt "0" and
								// reply "1". The combined name list and the text are URL-encoded,
								// while totcnt and notice_num come from push_Info.
								inserqry="insert into chatps(roomno,suserid,susername,msg,dtime,readcnt,notice_num,totcnt,reply,psid,psname,smsid,smsname,srgubun) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
								insertargs=new Object[]{psidarray,PS_MainView.ps_xidid,URLEncoder.encode(psnamearray,"UTF-8"),URLEncoder.encode(netext.getText().toString(),"UTF-8"),
								dis,"0",resobj.getString("push_info_num"),resobj.getString("push_count"),
								"1",pidarray,pnamearray,sidarray,snamearray,"send"};
								Log.e("sql2",inserqry);
							} catch (UnsupportedEncodingException e){
								e.printStackTrace();
							}

							db.execSQL(inserqry, insertargs);		
	
	
							db.close();	
	
						
							
							toastshow(getText(R.string.all_message26).toString());

							// The activity closes only after the row is stored, so sendbtn is
							// never re-enabled on success.
							finish();
							

		    	    	}else if(xmsg.equals("ParamError")){
		    	    		// For a ParamError, the alpha text picks the toast; unrecognised
		    	    		// values fall back to the general failure message.
		    	    		String alpha=baseobj.getString("alpha");
		    	    		
		    	    		
		    	    		if(alpha.equals("send_phone_num must be number")){
		    	    			toastshow("발송번호가 올바르지 않습니다.");
		    	    		}
		    	    		else if(alpha.equals("RequestBody is null")){
			    	    		toastshow("파라미터가 없습니다.");
			    	    	}
		    	    		else if(alpha.equals("check param fail")){
			    	    		toastshow("파라미터 검증이 실패 하였습니다.");
			    	    	}
		    	    		else if(alpha.equals("SCHEDULE check Error")){
			    	    		toastshow("정보 검증이 실패 하였습니다.");
			    	    	}
		    	    		else if(alpha.equals("check idList")){
			    	    		toastshow("수신자가 없습니다.");
			    	    	}
		    	    		else{
		    	    			toastshow("전송이 실패 하였습니다.");
		    	    		}
		    	    		
							
						}else{
		    	    		toastshow("전송이 실패 하였습니다.");
						}
						// a refused send re-enables the button, as a failed one does
						if(!xmsg.equals("Ok")) sendbtn.setEnabled(true);
						
					} catch (JSONException e) {
						Log.e("shin",e.getMessage());
						sendbtn.setEnabled(true);
					}				
	
			}
			
			@Override
			public void onFinish() {			
				Log.e("shin","FINISH");
				
				
			}				
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					Log.e("shin",new String(responseBody));
				}
				toastshow(getText(R.string.all_message1).toString()); 
				sendbtn.setEnabled(true);
			}
		});	
	
	
	}
	/**
	 * Returns true only when neither mobile nor Wi-Fi is connected, and shows chmsg_str4 in that
	 * case. Any exception counts as connected.
	 */
	public boolean no_internet()  {
		// 인터넷 차단 False 차단되지 않음  - True차단됨 
		
		try {
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			// When the device reports no mobile network, only the Wi-Fi state decides the result.
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null &&
					cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null) {
				if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED||
						cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
					//wifi 연결 이동통신 연결
					return false;
				}
				else {
					toastshow(getText(R.string.chmsg_str4).toString());
					return true;
				}   
			}
			else { 
				if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
					return false;   
				} else { 
					toastshow(getText(R.string.chmsg_str4).toString());
					return true;   
				}
			} 
		}catch(Exception e){
			return false;   
		}
	} 
	
	@Override
	protected Dialog onCreateDialog(int id)
    {
            // Only DEFAULT_PROGRESS_BAR builds a dialog here: an indeterminate spinner that can be
            // cancelled. Other ids go to the base class.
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

}
