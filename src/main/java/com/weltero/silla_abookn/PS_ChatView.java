/*
 * Shows one chat room of sent and received push and SMS messages, kept in the local SQLite
 * database xid_menu and synced with a server over asynchronous HTTP. listshow renders the chatps
 * rows of the current roomno through subitemAdapter and puts a date header row between days.
 * getpsdata pulls new incoming items into chatps, sendnotice posts the typed text and records it
 * as a send row, and messageread and messagereadchk exchange read states. Each request method
 * except login first checks that the shared session stamp PS_MainView.maintime is under 25 minutes
 * old; if not, it calls login, which runs the named method again on success. Recipient id and name
 * lists live in static comma-separated strings that listshow fills from stored rows and sendnotice
 * reads.
 */
package com.weltero.silla_abookn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PS_ChatView extends Activity{
	/**
	 * One Toast kept for the life of the activity and reused by toastshow.
	 */
	Toast t=null;

	/**
	 * Creates the Toast on first use and afterwards only swaps its text, so quick calls update one
	 * toast on screen instead of queueing several behind each other.
	 */
	public void toastshow(String str)
	{
		if(t==null)
		{
			t=Toast.makeText(this, str, Toast.LENGTH_SHORT);
		}
		else
		{
			t.setText(str);
		}
		t.show();
	}
	
	ListView mylistview1;
	/**
	 * Every request body passes through shinc.sencrypt before it is sent as the en_key parameter,
	 * and every response body passes through shinc.sdecrypt before it is parsed as JSON.
	 */
	kisa shinc;
	
	Button backbutton;
	Button homebutton;
	Button writeim;
	
	TextView mtext;
	Handler handler1;
	EditText redit;
	
	/**
	 * Rows behind the list, in display order: listshow rebuilds them from the database, showchat
	 * appends one, and messagereadchk changes unread badges on them in place.
	 */
	subitemAdapter m_adapter1;
	ArrayList<Sitem> m_orders1;
	ArrayList<Jitem> j_orders;	
	public LinearLayout mainline;
	String ref;
	/**
	 * Room key taken from the launching intent; every chatps query on this screen filters on it.
	 */
	String mroomno;
	String msname;
	String lastchat;
	String gubun="";
	int welcomechk=0;
	String reply="";
	
	/**
	 * Index into imglist supplied by the caller; it must lie in 0..61 because imglist holds 62
	 * drawables, or getView throws when it picks the badge background.
	 */
	int imgcnt=0;
	/**
	 * Sender phone number loaded from table xid_tel in onResume; while it is empty, sendnotice
	 * asks for it instead of sending.
	 */
	String ntelno="";
	
	static ArrayList<fileitem> f_orders;
	/**
	 * When set to "1", the next onResume clears it and refetches from the server once.
	 */
	static String wcfnum="";
	/**
	 * Comma-separated push recipient ids and names (pid/pname), SMS numbers and names (sid/sname),
	 * and their combination (psid/psname). They are static, so they are shared by every instance
	 * of this screen. listshow fills them from stored rows and sendnotice both reads and writes
	 * them.
	 */
	static String pidarray="";
	static String pnamearray="";
	static String sidarray="";
	static String snamearray="";
	static String psidarray="";
	static String psnamearray="";
	/**
	 * Recipient counts derived from the comma lists, checked in sendnotice against the quotas
	 * PS_MainView.sms_count and push_count.
	 */
	static int scnt=0;
	static int pcnt=0;
	
	int[] imglist={R.drawable.ps_s1, R.drawable.ps_s2, R.drawable.ps_s3, R.drawable.ps_s4, R.drawable.ps_s5,
			R.drawable.ps_s6, R.drawable.ps_s7, R.drawable.ps_s8, R.drawable.ps_s9, R.drawable.ps_s10,
			R.drawable.ps_s11, R.drawable.ps_s12, R.drawable.ps_s13, R.drawable.ps_s14, R.drawable.ps_s15,
			R.drawable.ps_s16, R.drawable.ps_s17, R.drawable.ps_s18, R.drawable.ps_s19, R.drawable.ps_s20,
			R.drawable.ps_s21, R.drawable.ps_s22, R.drawable.ps_s23, R.drawable.ps_s24, R.drawable.ps_s25,
			R.drawable.ps_s26, R.drawable.ps_s27, R.drawable.ps_s28, R.drawable.ps_s29, R.drawable.ps_s30,
			R.drawable.ps_s31, R.drawable.ps_s32, R.drawable.ps_s33, R.drawable.ps_s34, R.drawable.ps_s35,
			R.drawable.ps_s36, R.drawable.ps_s37, R.drawable.ps_s38, R.drawable.ps_s39, R.drawable.ps_s40,
			R.drawable.ps_s41, R.drawable.ps_s42, R.drawable.ps_s43, R.drawable.ps_s44, R.drawable.ps_s45,
			R.drawable.ps_s46, R.drawable.ps_s47, R.drawable.ps_s48, R.drawable.ps_s49, R.drawable.ps_s50,
			R.drawable.ps_s51, R.drawable.ps_s52, R.drawable.ps_s53, R.drawable.ps_s54, R.drawable.ps_s55,
			R.drawable.ps_s56, R.drawable.ps_s57, R.drawable.ps_s58, R.drawable.ps_s59, R.drawable.ps_s60,
			R.drawable.ps_s61, R.drawable.ps_s62};
    
	
    /**
     * One downloader shared by all rows and instances; getView sets its mode before each download.
     */
    private static final ImageDownloader imageDownloader=new ImageDownloader();
	
    
    /**
     * Binds the views, makes sure table chatps exists, and wires the poll handler and buttons.
     * Room data comes later: onResume reads the intent extras and calls listshow.
     */
    public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.ps_chatview);
		mylistview1=(ListView)this.findViewById(R.id.mlist);
		mainline=(LinearLayout)findViewById(R.id.mainline);
		
		backbutton=(Button)findViewById(R.id.backbutton);
		homebutton=(Button)findViewById(R.id.homebutton);
		writeim=(Button)findViewById(R.id.rokbutton);
		
		mtext=(TextView)findViewById(R.id.maintext);		
		ref="0";
		welcomechk=0; 
		
		redit=(EditText)findViewById(R.id.replyedit);
		
		m_orders1=new ArrayList<Sitem>();
		j_orders=new ArrayList<Jitem>();
		lastchat="0";
		
		SQLiteDatabase db_xid_menu = openOrCreateDatabase("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
		db_xid_menu.execSQL("CREATE TABLE if not exists chatps(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT,notice_num TEXT,totcnt TEXT,reply TEXT,psid TEXT,psname TEXT,smsid TEXT,smsname TEXT,srgubun TEXT)");
		db_xid_menu.close();
		
		// Each time message 0 fires on the main thread, it looks for sent rows in this room whose
		// readcnt still differs from totcnt and, if any exist, asks the server through
		// messagereadchk. It then posts itself again 30 seconds later, so polling goes on until
		// onPause or onDestroy removes message 0.
		handler1 =new Handler(Looper.getMainLooper()) { 			
			public void handleMessage(Message msg2) { 
				SQLiteDatabase db_xid_menu = openOrCreateDatabase("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
				Cursor cursor=db_xid_menu.rawQuery("select * from chatps where roomno = '"+mroomno+"'   and srgubun='send' and readcnt <> totcnt ", null);
	            boolean hasunread = false;
	    		cursor.moveToFirst();
	    		if(cursor.getCount() > 0) hasunread = true;	            	
	            cursor.close();
	            db_xid_menu.close();
	            if(hasunread) messagereadchk();
	            PS_ChatView.this.handler1.sendEmptyMessageDelayed(0, 30000);
	         }};
	      
	              
		backbutton.setOnClickListener( new View.OnClickListener()
		{
 			public void onClick(View v)
			{
 				finish();
			}
 		});

		homebutton.setOnClickListener( new View.OnClickListener()
		{
 			public void onClick(View v){
				    // Opens the settings screen and passes it the static push and SMS name lists
				    // as they were last loaded.
				    Intent intent = new Intent(getApplicationContext(), PS_SettingView.class);
				    intent.putExtra("pname", pnamearray);
				    intent.putExtra("sname", snamearray);
					startActivityForResult(intent, 0);
			}
 		});
		
		writeim.setOnClickListener( new View.OnClickListener()
		{
 			public void onClick(View v){
 				// Rejects empty text, text over 1000 characters and a missing connection before
 				// sending; sendnotice has its own 2000-character limit, so text from this button
 				// never reaches that branch.
 				if(redit.getText().length()<1){
 					toastshow("내용을 입력해주세요");
 				}else if(redit.getText().length()>1000){
 					toastshow("내용은 1000자이상 입력할수 없습니다.");
 				}else if(no_internet()){
 					toastshow(getText(R.string.chmsg_str4).toString());
 				}else{
 					sendnotice();
 				}
			}
 		});
		
		
		mtext.setOnClickListener( new View.OnClickListener()
		{
 			public void onClick(View v)
			{
				
 				try{
 					// Shows the combined recipient names: psnamearray is URL-decoded and its
 					// commas become line breaks, one name per line. Any exception, such as a null
 					// psnamearray, is swallowed and no dialog appears.
 					String rname=psnamearray;
		        	rname=URLDecoder.decode(rname,"UTF-8");
					rname=rname.replaceAll(",","\n");
			            	    
				 new AlertDialog.Builder(PS_ChatView.this)
			                .setTitle("수신자")
			                .setMessage(rname)
			                .setIcon(R.drawable.icon)
			                .setPositiveButton(getText(R.string.main_string6).toString(), new DialogInterface.OnClickListener() {

			                        public void onClick(DialogInterface dialog, int whichButton) {

                                         
			                        }
			                })
	 	                .show();
			            }
		 	    catch(Exception e){
				}
	        	
			}
 		});
		
		shinc=new kisa();
		// Replaces the list created above with a new empty one; nothing was added to it in
		// between.
		m_orders1=new ArrayList<Sitem>();
		
	}
   
    /**
     * Undoes what onResume set up, the broadcast receiver and the pending poll message. These
     * calls must stay paired with onResume, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    @Override
	public void onPause()
	{
    	super.onPause();
    	Log.e("pause", "pause");
        unregisterReceiver(XidCallReceiver);
        handler1.removeMessages(0);
	}
    
    /**
     * Logs in again with the stored id and password and, when the server answers "Ok", calls the
     * method named by backh so the request that found the session stale is retried. The notice
     * argument is not read here.
     */
    public void login(String backh,String notice)
    {
    	 
    	String loginid="";
   		String passwd="";
   		   		
   		SQLiteDatabase db_xid_menu = openOrCreateDatabase("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
   		db_xid_menu.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,ss_role TEXT,e_mail TEXT,u_phone TEXT,u_info TEXT,ss_code TEXT,ss_name TEXT,ss_tag TEXT);");
   		Cursor cursor1=db_xid_menu.rawQuery("select * from xid_log2", null);
   		cursor1.moveToFirst();
   		// The loop never moves the cursor, so the values always come from the first row of
   		// xid_log2; with no rows the loop does not run and both strings stay empty.
   		for(int j=0;j<cursor1.getCount();j++)
   		{	    					
   			loginid=cursor1.getString(1);
   			passwd=cursor1.getString(2);
   		}
   		cursor1.close();
   		db_xid_menu.close();
   		   		   		
   		// The id and password travel as JSON fields strValue and strValue2, transformed into a
   		// single en_key parameter.
   		String surl=getResources().getString(R.string.psurl)+"en_login";   		
   		JSONObject jso=new JSONObject();
   		String enstr1="";
   		try{
		   		jso.put("strValue",loginid);
		   		jso.put("strValue2",passwd);
			  }catch(JSONException e){}
			  try {
				  enstr1=shinc.sencrypt(jso.toString());
	   			}catch(UnsupportedEncodingException e){}
	   	RequestParams params = new RequestParams();
	   	params.put("en_key", enstr1);

	   	AsyncHttpClient client = new AsyncHttpClient();		
		   		
		// A new persistent cookie store goes into the static Xidstory_main.pscookiestore, and
		// every later request in this class reuses it, so the session cookie set by this login is
		// what those requests send.
		try{
			Xidstory_main.pscookiestore = new PersistentCookieStore(getApplicationContext());
			client.setCookieStore(Xidstory_main.pscookiestore);
			}
	   	    catch(Exception e) {
	   		Log.e("shin4",e.getMessage());
	   		}
	   	client.post(surl, params, new AsyncHttpResponseHandler(){
	   		@Override 
	   		public void onSuccess(int statusCode, Header[] headers, byte[] resdata){
	   			 String enstr1="";
	   			 if (resdata != null){
					 try {
						 enstr1=shinc.sdecrypt(new String(resdata));
	                    }catch (UnsupportedEncodingException e){ e.printStackTrace();}  
	   			 }
	   			 				 	
	   			// An empty result only raises a toast; parsing still goes on, throws JSONException
	   			// on the empty string, and that exception is swallowed, so nothing is retried.
	   			if(enstr1.equals("")){
	   				toastshow(getText(R.string.all_message1).toString());
	   			}
	   			
	   			try{
		   			JSONObject jsor=new JSONObject(enstr1);
		   			JSONObject base=jsor.getJSONObject("base");
		   			String xmsg=base.getString("xmsg");
		   			
		   			// Refreshes the session stamp, then dispatches on backh; a backh matching none
		   			// of the four names does nothing more.
		   			if(xmsg.equals("Ok")){
		   				PS_MainView.maintime=System.currentTimeMillis();
		   				if(backh.equals("getpsdata")){
		   					getpsdata();
		   				}else if(backh.equals("sendnotice")){
		   					sendnotice();
		   				}else if(backh.equals("messagereadchk")){
		   					messagereadchk();
		   				}else if(backh.equals("messageread")){
		   					messageread();
		   				}
		   			}else{
		   				toastshow(getText(R.string.all_message1).toString());
		   			}
		   		   }catch(JSONException e){ };	   		 
	   			}
	   		@Override
	   		public void onFailure(int statusCode, Header[] headers, byte[] resdata,Throwable error){
	   			toastshow(getText(R.string.all_message1).toString());
	   		}
	     });
    }
    
/*********************************************************************************************************************/
    public void getpsdata()
    {
   		// The stamp counts as stale after 1,500,000 ms, which is 25 minutes. For example, a stamp
   		// set 30 minutes ago gives 1,800,000 ms, which is over the limit, so login runs first and
   		// calls getpsdata again afterwards.
   		if(PS_MainView.maintime==0 || (System.currentTimeMillis()-PS_MainView.maintime)>1500000){
			login("getpsdata","");
		 }else{
		   		  
			   	   String surl=getResources().getString(R.string.psurl)+"en_m_my_push_info";			   	   			
				   AsyncHttpClient client = new AsyncHttpClient();
					client.setCookieStore(Xidstory_main.pscookiestore);					
					// Posts with no parameters; the server relies on the session cookie from the
					// shared store.
					client.post(surl, null, new AsyncHttpResponseHandler(){
		   		    @Override 
		   			public void onSuccess(int statusCode, Header[] headers, byte[] resdata) {
		   		     String enstr1="";
		   			 if (resdata != null)
		   			 {
						try {
							enstr1 = shinc.sdecrypt(new String(resdata));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
		   			 }
					if(enstr1.equals(""))
					{
						toastshow(getText(R.string.all_message1).toString());
					}
					
				Log.e("ps3",enstr1);	
		   		 try {
					 JSONObject jsor = new JSONObject(enstr1);
					 JSONObject base = jsor.getJSONObject("base");
					 String xmsg = base.getString("xmsg");
					 
					 // "NoLogin" opens the login screen in prelogin mode; because the next check
					 // needs "Ok", nothing else happens for that reply.
					 if (xmsg.equals("NoLogin")) {	    	
						 Intent ca = new Intent(getApplicationContext(), loginActivity.class);
						 ca.putExtra("mode", "prelogin");
						 startActivity(ca);
						}
					   
					 if (xmsg.equals("Ok")) {
	                   	PS_MainView.maintime=System.currentTimeMillis();	                    
	                    JSONObject result = jsor.getJSONObject("result");
	                    JSONArray push_Info_List = result.getJSONArray("push_Info_List");	                   
	                    // The number of returned items is published as the pending count to both
	                    // PS_MainView and Xidstory_main.
	                    int pssucount = push_Info_List.length();	                    	                   
	                    PS_MainView.pssu = Integer.toString(pssucount);
	                    Xidstory_main.pssu = Integer.toString(pssucount);
	                    
	                    SQLiteDatabase db_xid_menu = openOrCreateDatabase("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
		   				db_xid_menu.execSQL("CREATE TABLE if not exists hnoticedbs1 (sun INTEGER PRIMARY KEY AUTOINCREMENT,subject TEXT,g_num TEXT,gl_num TEXT,gl_name TEXT,deadline TEXT,notice_num TEXT,notice_contents TEXT,read_state TEXT,userid TEXT,wuid TEXT,wutel TEXT)");
		   				db_xid_menu.execSQL("CREATE TABLE if not exists chatps(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT,notice_num TEXT,totcnt TEXT,reply TEXT,psid TEXT,psname TEXT,smsid TEXT,smsname TEXT,srgubun TEXT)");
		   				db_xid_menu.execSQL("CREATE TABLE if not exists chatpsfile(sun INTEGER PRIMARY KEY AUTOINCREMENT,push_info_num TEXT,push_file_num TEXT,foreign_str TEXT,file_type TEXT,file_name TEXT,file_status TEXT)");
	                    
	                    // For each item it inserts a received chatps row once, stores its
	                    // attachments, and inserts or updates the matching hnoticedbs1 row.
	                    for (int i = 0; i < pssucount; i++) { 
	                    	// An item is new only if no received row has the same notice_num, so
	                    	// fetching the same list again does not duplicate rows.
	                    	Cursor cursorc = db_xid_menu.rawQuery("select * from chatps where notice_num="+"\""+push_Info_List.getJSONObject(i).getString("push_info_num")+"\""+" and srgubun="+"\"recv\"", null);
	                        cursorc.moveToFirst();
				        	
	                        if(cursorc.getCount()==0){
					        	 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					        	 // i_stamp is first stripped of every ".0" substring. If what
					        	 // remains parses with the US pattern "MMM dd, yyyy, h:mm:ss a",
					        	 // it is rewritten as "yyyy-MM-dd HH:mm:ss"; otherwise the
					        	 // stripped text is stored unchanged.
					        	 String instamp=push_Info_List.getJSONObject(i).getString("i_stamp").replaceAll("[.]0", "");
				                 SimpleDateFormat currentDateFormat = new SimpleDateFormat("MMM dd, yyyy, h:mm:ss a",Locale.US);
				     			 Date tmpdate=null;
								 try {
									 tmpdate = currentDateFormat.parse(push_Info_List.getJSONObject(i).getString("i_stamp").replaceAll("[.]0", ""));
	 							 } catch (ParseException e) {
									 e.printStackTrace();
								 }
				     	         if(tmpdate!=null){
				     	        	 instamp=dateFormat.format(tmpdate);
				     	         }
	                        	 
				     	         String sqlstr="";
				     	         try {
					        	  // The sender id fills roomno, suserid and psid, so each sender
					        	  // gets its own room. Names and content are URL-encoded and
					        	  // decoded again in listshow. readcnt starts at "0", which
					        	  // messageread treats as unread, and totcnt is left unset, which
					        	  // listshow reads as 0.
					        	  sqlstr="insert into chatps(roomno,suserid,susername,msg,dtime,readcnt,notice_num,reply,psid,psname,smsid,smsname,srgubun) values("+"\""+push_Info_List.getJSONObject(i).getString("sugang_student_id")+"\",\""+push_Info_List.getJSONObject(i).getString("sugang_student_id")+"\",\""+URLEncoder.encode(push_Info_List.getJSONObject(i).getString("sugang_student_name"),"UTF-8")+"\",\""+URLEncoder.encode(push_Info_List.getJSONObject(i).getString("push_contents"),"UTF-8")+"\",\""+instamp+"\",\"0\",\""+push_Info_List.getJSONObject(i).getString("push_info_num")+"\",\""+push_Info_List.getJSONObject(i).getString("reply")+"\",\""+push_Info_List.getJSONObject(i).getString("sugang_student_id")+"\",\""+URLEncoder.encode(push_Info_List.getJSONObject(i).getString("sugang_student_name"),"UTF-8")+"\",\"\",\"\","+"\"recv\");";
	                        	 } catch (UnsupportedEncodingException e) {
								 	e.printStackTrace();
								 }
							     Log.e("chatpssang2", sqlstr);
							   
				                db_xid_menu.execSQL(sqlstr);
				                
				                
				                // Only items of kind "22" carry a fileList; each entry becomes a
				                // chatpsfile row linked by push_info_num, which listshow later
				                // joins back to the message.
				                if(push_Info_List.getJSONObject(i).getString("kind").equals("22")){
				                	JSONArray fileList=push_Info_List.getJSONObject(i).getJSONArray("fileList");
				                	for(int j=0;j<fileList.length();j++){
				                		db_xid_menu.execSQL("insert into chatpsfile(push_info_num,push_file_num,foreign_str,file_type,file_name,file_status) values(\""+fileList.getJSONObject(j).getString("push_info_num")+"\",\""+fileList.getJSONObject(j).getString("push_file_num")+"\",\""+fileList.getJSONObject(j).getString("foreign_str")+"\",\""+fileList.getJSONObject(j).getString("file_type")+"\",\""+fileList.getJSONObject(j).getString("file_name")+"\",\""+fileList.getJSONObject(j).getString("file_status")+"\");");
				                	}
				                }
				                
				                
	                            
						     }cursorc.close();
						     
						     // hnoticedbs1 gets one row per notice_num: a new item is inserted
						     // with read_state "0" for the current user, and an existing one only
						     // has its sender id and reply flag refreshed.
						     Cursor cursortel = db_xid_menu.rawQuery("select * from hnoticedbs1 where notice_num="+"\""+push_Info_List.getJSONObject(i).getString("push_info_num")+"\"", null);
						     cursortel.moveToFirst();                    
				          	 if(cursortel.getCount()==0){
				          		 String sqlstr="";
				          		  try {
									 sqlstr="insert into hnoticedbs1(notice_num,subject,deadline,notice_contents,read_state,userid,wuid,wutel,g_num) values("+"\""+push_Info_List.getJSONObject(i).getString("push_info_num")+"\",\""+URLEncoder.encode(push_Info_List.getJSONObject(i).getString("sugang_student_name"),"UTF-8")+"\",\""+push_Info_List.getJSONObject(i).getString("i_stamp")+"\",\""+URLEncoder.encode(push_Info_List.getJSONObject(i).getString("push_contents"),"UTF-8")+"\",\"0\",\""+PS_MainView.ps_xidid+"\",\""+push_Info_List.getJSONObject(i).getString("sugang_student_id")+"\",\""+push_Info_List.getJSONObject(i).getString("send_phone_num")+"\",\""+push_Info_List.getJSONObject(i).getString("reply")+"\");";
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
				        		 Log.e("sqlstr",sqlstr);	 
				        		 db_xid_menu.execSQL(sqlstr); 
				          	 }else{
				          		 String sqlstr="update hnoticedbs1 set wuid='"+push_Info_List.getJSONObject(i).getString("sugang_student_id")+"',g_num='"+push_Info_List.getJSONObject(i).getString("reply")+"' where notice_num='"+push_Info_List.getJSONObject(i).getString("push_info_num")+"'  ;";	
				          		 Log.e("upsqlstr",sqlstr);
				          		 db_xid_menu.execSQL(sqlstr);
				          	 }cursortel.close();
				        }
	                    db_xid_menu.close();
	                    // Rebuilds the visible list from the database so the newly inserted rows
	                    // appear.
	                    listshow();
	   		    }
	   		    } catch (JSONException e) {
	     			Log.e("shin", e.getMessage());
	     		 }
	   		   }
		   		@Override
		   			public void onFailure(int statusCode, Header[] headers,byte[] resdata, Throwable error) {
		   				 // A failed fetch closes the screen after the toast.
		   				 toastshow(getText(R.string.all_message1).toString());
		   				 PS_ChatView.this.finish();
		     		 }
		   		@Override
		   			public void onFinish() {
		   				 Log.e("shin", "FINISH");
		     		 }
	      		 });
	      			}	
    	}
    
    /**
     * Sends the typed text to the recipients in the static id lists and, on success, stores it as
     * a send row and shows it at once. The first press with no sender number only asks for the
     * number.
     */
    public void sendnotice()
    {
    	Log.e("pidarray", pidarray);
    	
    	// Guards again because login can call this method back later, after the text may have
    	// changed.
    	if(redit.getText().length()<1){return;}
    	if(redit.getText().length()>2000){
    		toastshow("메시지는 2000자까지 입력 할 수 있습니다.(현재 "+Integer.toString(redit.getText().length())+"자)");
    		return;
    	}
        // Same 25-minute session rule as getpsdata; login calls this method again once it
        // succeeds.
        if(PS_MainView.maintime==0 || (System.currentTimeMillis()-PS_MainView.maintime)>1500000){
			Log.e("asdfl","재로그인");
        	login("sendnotice","");
		 }else{
			 
			// The dialog only saves the number; the message is not sent, so the user has to press
			// send again.
			if(ntelno.equals("")){
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
		        alert.setTitle("발송번호변경");
		        alert.setMessage("발송번호를 입력하세요");
	
		        final EditText input = new EditText(this);
		        input.setHint(ntelno);
		        alert.setView(input);
	
		        alert.setNeutralButton("확인", new DialogInterface.OnClickListener()
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int buttonid)
		            {
		            	String telno=input.getText().toString();
		            	SQLiteDatabase db_xid_menu = openOrCreateDatabase("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
		            	// xid_tel is emptied first so it holds exactly one number, which onResume
		            	// reads back.
		            	db_xid_menu.execSQL("delete from xid_tel;");
		            	db_xid_menu.execSQL("insert into xid_tel(xid_tel) values(?);", new Object[]{telno});
		   				db_xid_menu.close();
		   				ntelno=telno;
		            }
		        });
		        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
		        	  public void onClick(DialogInterface dialog, int whichButton) {
		        		    }
		        		   });
		        alert.show();
	
			}else{
			 
			 JSONArray pidarray1=new JSONArray();
			 JSONArray pnamearray1=new JSONArray();
			 JSONArray sidarray1=new JSONArray();
			 JSONArray snamearray1=new JSONArray();
			
			 // Splitting an empty string gives one empty element, so the length checks below keep
			 // an empty list from adding a blank recipient.
			 String[] pid1=pidarray.split(",");
			 String[] pname1=pnamearray.split(",");
			 String[] sid1=sidarray.split(",");
			 String[] sname1=snamearray.split(",");
			 pcnt=0; scnt=0;
			 if(pidarray.length()>0){
				 // The id and name strings must hold the same number of comma-separated entries,
				 // because names are read at the id index; a shorter name list throws
				 // ArrayIndexOutOfBoundsException.
				 for(int i=0;i<pid1.length;i++){
					 pidarray1.put(pid1[i]);
					 pnamearray1.put(pname1[i]);
					 pcnt++;
				 }
			 }
			 
			 if(sidarray.length()>0){
				 for(int i=0;i<sname1.length;i++){
					 sidarray1.put(sid1[i]);
					 snamearray1.put(sname1[i]);
					 scnt++;
				 }
			 }
			 
			 // Sends only if both counts fit the remaining quotas; otherwise one of the branches
			 // at the end reports by how much each quota is exceeded.
			 if(scnt<=PS_MainView.sms_count && pcnt<=PS_MainView.push_count){
				 //전송가능
			  
       	      String surl=getResources().getString(R.string.psurl)+"en_m_mbs_send_message_and_sms_dy";
         	  JSONObject jso=new JSONObject();
         	  try {         		
         		  // The endpoint depends on which lists are present: both, push only, or SMS only.
         		  // With both empty no list is put in the body, and the first endpoint is used.
         		  if(pidarray1.length()>0 && sidarray1.length()>0){
         			  //pushsms
         			 surl=getResources().getString(R.string.psurl)+"en_m_mbs_send_message_and_sms_dy";
           			 jso.put("strList",snamearray1);
           			 jso.put("phoneList",sidarray1);
           			 jso.put("idList",pidarray1);
           			 // The combined lists set here are what the stored send row uses as its room
           			 // key and names.
           			 psidarray=pidarray+","+sidarray;
           			 psnamearray=pnamearray+","+snamearray;
         		  }else if(pidarray1.length()>0){
         			  //pushonly
         			  surl=getResources().getString(R.string.psurl)+"en_m_mbs_send_message_with_schedule";
           			  jso.put("idList",pidarray1);
           			  psidarray=pidarray;
          			  psnamearray=pnamearray;
         		  }else if(sidarray1.length()>0){
         			  //smsonly
         			  surl=getResources().getString(R.string.psurl)+"en_m_mbs_send_sms_param_for_dy";
           			  jso.put("strList",snamearray1);
           			  jso.put("phoneList",sidarray1);
           			  psidarray=sidarray;
          			  psnamearray=snamearray;
         		  }
         		          			  
     			 // Fields common to every variant; the same text goes out as both the push and the
     			 // SMS content.
     			 jso.put("send_id", Xidstory_main.USER_ID);
            	 jso.put("send_name",Xidstory_main.xidname);
            	 jso.put("send_phone_num",ntelno);
            	 jso.put("kind","2");
            	 jso.put("isMMS","0");
            	 jso.put("reply","1");
            	 jso.put("SUBJECT","예시기관");
            	 jso.put("push_contents",redit.getText().toString());
            	 jso.put("sms_contents",redit.getText().toString());
         	  } catch (JSONException e1) {
			   e1.printStackTrace();
			  }
         	  Log.e("jso", jso.toString());
         	 
         	  String enstr1="";
     	  	  try {
		  			enstr1=shinc.sencrypt(jso.toString());
		  	   }catch(UnsupportedEncodingException e1){
		  				e1.printStackTrace();
		  	   }

     	  	  RequestParams params = new RequestParams();
     	  	  params.put("en_key", enstr1);
     	  	   			         
			 AsyncHttpClient client = new AsyncHttpClient();
			  
				client.setCookieStore(Xidstory_main.pscookiestore);
				client.post(surl, params, new AsyncHttpResponseHandler(){
	   		    @Override 
	   			  public void onSuccess(int statusCode, Header[] headers, byte[] resdata) {
	   			    String enstr1="";
	   			  if (resdata != null){
						try {
							enstr1 = shinc.sdecrypt(new String(resdata));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
	   				 }
							
					  if(enstr1.equals("")){
						  toastshow(getText(R.string.all_message1).toString());
					   }
					
					Log.e("ps3",enstr1);	
	   		 try {
					JSONObject jsor = new JSONObject(enstr1);
					JSONObject base = jsor.getJSONObject("base");
					String xmsg = base.getString("xmsg");
					
		   	        if (xmsg.equals("NoLogin")) {	    	
						Intent ca = new Intent(getApplicationContext(),loginActivity.class);
						ca.putExtra("mode", "prelogin");
						startActivity(ca);
						}
		   	        
					// On "Ok" the server's push_Info supplies the time stamp, the notice number
					// and the push_count recorded with the message.
					if (xmsg.equals("Ok")) {
	                  	PS_MainView.maintime=System.currentTimeMillis();
	                  	
	                  	JSONObject result = jsor.getJSONObject("result");
	                  	JSONObject push_Info = result.getJSONObject("push_Info");                   
	                  	                 
				        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				        // Same time conversion as in getpsdata: every ".0" is removed, and the US
				        // pattern is reformatted to "yyyy-MM-dd HH:mm:ss" when it parses.
				        String instamp=push_Info.getString("i_stamp").replaceAll("[.]0", "");
				                 SimpleDateFormat currentDateFormat = new SimpleDateFormat("MMM dd, yyyy, h:mm:ss a",Locale.US);
				     			 Date tmpdate=null;
								 try {
									 tmpdate = currentDateFormat.parse(push_Info.getString("i_stamp").replaceAll("[.]0", ""));
	 							 } catch (ParseException e) {
									 e.printStackTrace();
								 }
				     	         if(tmpdate!=null){
				     	        	 instamp=dateFormat.format(tmpdate);
				     	         }
				     	         
				     	    // receiver_list arrives as a JSON array written inside a string field,
				     	    // so it is parsed a second time.
				     	    JSONArray receiver_list=new JSONArray(push_Info.getString("receiver_list"));
					     	   String psuname="";
					     	   if(receiver_list.length()==1){
					     		  psuname = receiver_list.get(0).toString();
					     	   }else{
					     		   String psuname2 = receiver_list.get(0).toString();
					     		   for(int i=1;i<receiver_list.length();i++){
					     			   psuname2=psuname2+","+receiver_list.get(i).toString();
					     		   }
					     		  psuname=psuname2;
					     	   }
				     			 
	                	        SQLiteDatabase db_xid_menu = openOrCreateDatabase("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
	                	        db_xid_menu.execSQL("CREATE TABLE if not exists chatps(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT,notice_num TEXT,totcnt TEXT,reply TEXT,psid TEXT,psname TEXT,smsid TEXT,smsname TEXT,srgubun TEXT)");
	                	        String sqlstr="";
				        	  try {
					        	  // The combined recipient ids become the room key and the current
					        	  // user is the sender. totcnt takes push_count, readcnt starts at
					        	  // "0" and reply is "1", and the separate push and SMS lists are
					        	  // kept so that listshow can restore them.
					        	  sqlstr="insert into chatps(roomno,suserid,susername,msg,dtime,readcnt,notice_num,totcnt,reply,psid,psname,smsid,smsname,srgubun) values("+"\""+psidarray+"\",\""+PS_MainView.ps_xidid+"\",\""+psnamearray+"\",\""+URLEncoder.encode(redit.getText().toString(),"UTF-8")+"\",\""+instamp+"\",\"0\",\""+push_Info.getString("push_info_num")+"\",\""+push_Info.getString("push_count")+"\",\"1\",\""+pidarray+"\",\""+pnamearray+"\",\""+sidarray+"\",\""+snamearray+"\",\"send\");";
				        	  } catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							  }
				        	  Log.e("chatpssang", sqlstr);
							   
				              db_xid_menu.execSQL(sqlstr);
				              db_xid_menu.close();
				              
				              // Quotas are reduced locally by the counts just sent. For example, 3
				              // SMS recipients with sms_count 10 leave 7.
				              PS_MainView.sms_count-=scnt;
				      		  PS_MainView.push_count-=pcnt;
	                	        
					     // Adds the message to the list without reloading. push_count is passed as
					     // both readcnt and badge, so every recipient shows as unread until
					     // messagereadchk reports otherwise.
					     showchat(push_Info.getString("push_info_num"),PS_MainView.ps_xidid,"",redit.getText().toString(),instamp,push_Info.getString("push_count"),null,"send");
	                	        
				     	 // Cleared only on success, so after a failure the text stays in the box
				     	 // for another try.
				     	 redit.setText("");
					   
					     }else if (xmsg.equals("ParamError")) {
					    	 // On "ParamError" the server's alpha text picks the toast; any alpha
					    	 // not listed falls back to a generic failure message.
					    	 String alpha = base.getString("alpha");
					    	 if(alpha.equals("send_phone_num must be number")){
					    		 toastshow("발송번호가 올바르지 않습니다.");
					    	 }else if(alpha.equals("RequestBody is null")){
					    		 toastshow("파라미터가 없습니다.");
					    	 }else if(alpha.equals("check param fail")){
					    		 toastshow("파라미터 검증이 실패 하였습니다.");
					    	 }else if(alpha.equals("SCHEDULE check Error")){
					    		 toastshow("정보 검증이 실패 하였습니다.");
					    	 }else if(alpha.equals("check idList")){
					    		 toastshow("수신자가 없습니다.");
					    	 }else{
		 		     			toastshow("전송이 실패 하였습니다.");
		 					}
					     } else {
					    	 toastshow("전송이 실패 하였습니다.");
					     }
	   		    }catch (JSONException e) {
	     			Log.e("shin", e.getMessage());
	     		 }
	   		   }
		   		@Override
		   			public void onFailure(int statusCode, Header[] headers,byte[] resdata, Throwable error) {
		   				 // A transport failure is only logged; the user gets no toast.
		   				 if(resdata!=null){
		   					 Log.e("shin", new String(resdata));
		   				 }
		     		 }
		   		@Override
		   			public void onFinish() {
		   				 Log.e("shin", "FINISH");
		     		 }
	      		 });
	      			}else if(scnt>PS_MainView.sms_count && pcnt<=PS_MainView.push_count){
					toastshow("발송가능건을 SMS:"+Integer.toString((scnt-PS_MainView.sms_count))+"건 초과하였습니다.");
				}else if(scnt<=PS_MainView.sms_count && pcnt>PS_MainView.push_count){
					toastshow("발송가능건을 PUSH:"+Integer.toString((pcnt-PS_MainView.push_count))+"건 초과하였습니다.");
				}else{
					toastshow("발송가능건을 SMS:"+Integer.toString((scnt-PS_MainView.sms_count))+"건 PUSH:"+Integer.toString((pcnt-PS_MainView.push_count))+"건 초과하였습니다.");
				}
   		 }
    	}        
    
    }
    
    /**
     * Removes the poll message again in case the activity is destroyed without the removal in
     * onPause.
     */
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	    	
    	handler1.removeMessages(0);
   }
    
    
    @Override
    public void finish() {
        super.finish();
    }
    
    /**
     * Reloads state on each return: background color, receiver, sender number, and the room from
     * the intent extras. It then starts polling after 5 seconds.
     */
    @Override
	public void onResume()
	{
      super.onResume();
      
      Log.e("color", PS_MainView.bcolor);
      
      // PS_MainView.bcolor must be a string Color.parseColor accepts, such as "#FFFFFF", or this
      // throws IllegalArgumentException.
      mylistview1.setBackgroundColor(Color.parseColor(PS_MainView.bcolor));
      // Any broadcast with this action makes the receiver call getpsdata while the screen is
      // resumed.
      IntentFilter f = new IntentFilter("com.weltero.silla_abookn.PS_ChatView.stucall");
      registerReceiver(XidCallReceiver, f);
      
   	  SQLiteDatabase db_xid_menu = openOrCreateDatabase ("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
   	  // The table is created here because the sender-number dialog in sendnotice deletes from it
   	  // and inserts into it.
   	  db_xid_menu.execSQL("create table if not exists xid_tel(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_tel TEXT);");
   	  Cursor cursor=db_xid_menu.rawQuery("select xid_tel from xid_tel", null);
   	  cursor.moveToFirst();
   	  if(cursor.getCount()>0){
   		 ntelno=cursor.getString(0);
   	  }cursor.close();
   	  db_xid_menu.close();
      
      // Without extras, mroomno stays null and the list is not loaded.
      Bundle extras = getIntent().getExtras();
      if(extras!=null){
    	  gubun="1";
    	  mroomno=extras.getString("roomno");
    	  msname=extras.getString("msname");
    	  reply=extras.getString("reply");
    	  // imgcnt must be given as a numeric string; a missing or non-numeric value makes
    	  // Integer.parseInt throw.
    	  imgcnt=Integer.parseInt(extras.getString("imgcnt"));
    	  // Only reply "0" turns input off; any other value turns it on, and a missing reply extra
    	  // makes equals throw on null.
    	  if(reply.equals("0")){
    		  redit.setEnabled(false);
    		  writeim.setEnabled(false);
    		  redit.setHint("답장불가 메시지 입니다.");
    	  }else{
    		  redit.setEnabled(true);
    		  writeim.setEnabled(true);
    		  redit.setHint("메시지를 입력해 주세요");
    	  }
    	  
    	  mtext.setText(URLDecoder.decode(msname));
    	  Log.e("mroomno", mroomno);
    	  listshow();
      }
      
      // One-time refetch request from elsewhere; clearing it first keeps later resumes from
      // fetching again.
      if(wcfnum.equals("1")){
    	  wcfnum="";
    	  getpsdata();
      }
      
      // The first check runs after 5 seconds; the handler then repeats it every 30 seconds.
      handler1.sendEmptyMessageDelayed(0, 5000);
	}
    
    
/********************************************************************************************************/
    public void listshow()
    {
    	// The static lists are reset, so rows without recipient columns cannot keep values from
    	// another room.
    	pidarray="";pnamearray="";sidarray="";snamearray="";
         SQLiteDatabase db_xid_menu = openOrCreateDatabase ("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
    	 if(m_orders1!=null){m_orders1.clear();}
    	   		
		 // Ordering by the text dtime gives time order because "yyyy-MM-dd HH:mm:ss" strings sort
		 // lexically; stamps left in another format sort out of place.
		 Cursor cursor=db_xid_menu.rawQuery("select * from chatps where roomno = "+"'"+mroomno+"' order by dtime", null);
		 cursor.moveToFirst();
		 String ref1="";
		 for(int i=0;i<cursor.getCount();i++) {   		 
			 
			 	int tcnt=0;
			 	int rcnt=0;
			   	 
	   		 	// Column 8 is totcnt and column 6 is readcnt; null or empty values count as 0.
	   		 	if(cursor.getString(8)!=null){if(!cursor.getString(8).equals("")){tcnt=Integer.parseInt(cursor.getString(8));}}
	   		 	if(cursor.getString(6)!=null){if(!cursor.getString(6).equals("")){rcnt=Integer.parseInt(cursor.getString(6));}}
	   		 	
	   		 	// rcnt becomes the number of recipients who have not read yet. For example, totcnt
	   		 	// 5 with readcnt 2 gives a badge of 3, and a received row with totcnt unset and
	   		 	// readcnt 0 gives 0, so no badge.
	   		 	rcnt=tcnt-rcnt;
	   		 		   		 	
	   		 	Log.e("datetime", cursor.getString(5).substring(0, 10));
	   		 	
	   		 	// A date header is added only for a full 19-character stamp whose first 10
	   		 	// characters, the day, differ from the previous header's.
	   		 	if(cursor.getString(5).length()==19){
	   		 	  if(!ref1.equals(cursor.getString(5).substring(0, 10))){
					   Date dt=null;
					   try {
								dt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).parse(cursor.getString(5));
							} catch (ParseException e) {
								e.printStackTrace();
							}					  
					
				   	    // The header text uses the default locale's weekday name.
				   	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 E요일");
				   	    String sm=sdf.format(dt);
	   		 			
	   		 			f_orders = new ArrayList<fileitem>();
	   		 			// A header row is marked by suserid "datetime", which getView checks to
	   		 			// center it; the roomno takes the notice number slot and the formatted day
	   		 			// is the message.
	   		 			Sitem o=new Sitem(cursor.getString(1),"datetime",cursor.getString(3),URLDecoder.decode(sm),cursor.getString(5),cursor.getString(6),rcnt,cursor.getString(14),f_orders);
	   		 			m_orders1.add(o);
	   		 			ref1=cursor.getString(5).substring(0, 10);
	   		 	  }
	   		 	}

	   		 	// Each non-null column overwrites the lists, so after the loop they hold the
	   		 	// values of the last row that had them set.
	   		 	if(cursor.getString(10)!=null){
	   		 		pidarray=cursor.getString(10);
	   		 	}
	   		 	if(cursor.getString(11)!=null){
	   		 		pnamearray=cursor.getString(11);
	   		 	}
	   		 	if(cursor.getString(12)!=null){
	   		 		sidarray=cursor.getString(12);
	   		 	}
	   		 	if(cursor.getString(13)!=null){
	   		 		snamearray=cursor.getString(13);
	   		 	}
	   		 	
	   		 	scnt=0;
	   		 	pcnt=0;
	   		 	// Counts come from the lists just read: with both present, the combined lists are
	   		 	// id-then-phone. If both lists are empty, the last branch runs and scnt is 1,
	   		 	// because an empty string splits into one element.
	   		 	if(!pidarray.equals("") && !sidarray.equals("")){
	   		 		psidarray=pidarray+","+sidarray;
		   		 	psnamearray=pnamearray+","+snamearray;
		   		 	
		   		 	String[] s1=sidarray.split(",");
		   		 	scnt=s1.length;
		   		 	String[] s2=pidarray.split(",");
		   		 	pcnt=s2.length;
	   		 	}else if(!pidarray.equals("")){
	   		 		psidarray=pidarray;
		   		 	psnamearray=pnamearray;
		   		 	String[] s2=pidarray.split(",");
		   		 	pcnt=s2.length;
	   		 	}else{
	   		 		psidarray=sidarray;
		   		 	psnamearray=snamearray;
		   		 	String[] s1=sidarray.split(",");
		   		 	scnt=s1.length;
	   		 	}
	   		 	
		        // Attachments are looked up by the row's notice_num (column 7) in chatpsfile; rows
		        // without any still get an empty, non-null list.
		        f_orders = new ArrayList<fileitem>();
	  	        Cursor cursor1=db_xid_menu.rawQuery("select * from chatpsfile where push_info_num = '"+cursor.getString(7)+"'", null);
	  	        cursor1.moveToFirst();
	  	        if (!(cursor1.getCount()==0)) {
	  	        	for(int j=0;j<cursor1.getCount();j++){
	  	        		fileitem ritem=new fileitem(cursor1.getString(1),cursor1.getString(2),cursor1.getString(3),cursor1.getString(4),cursor1.getString(5),cursor1.getString(6));
	  					f_orders.add(ritem);
	  					cursor1.moveToNext();
	  	        	}
	  	        }cursor1.close();
		   		 
	   		 	// Names and text are URL-decoded for display; rcnt is the unread badge and tcnt
	   		 	// the total that messagereadchk uses to work out new badges.
	   		 	Sitem o = new Sitem(cursor.getString(7), cursor.getString(2), URLDecoder.decode(cursor.getString(3)), URLDecoder.decode(cursor.getString(4)),cursor.getString(5), cursor.getString(6),rcnt,cursor.getString(14),f_orders);
	   		 	o.settotcount(tcnt);
	   		 	m_orders1.add(o);
	   		 	cursor.moveToNext();
			 }
			 cursor.close();
			 db_xid_menu.close();
		     // A new adapter is set each time, so the list shows the rebuilt rows even though
		     // m_orders1 kept its identity.
		     m_adapter1 = new subitemAdapter(getApplicationContext(),R.layout.ps_chatview_cell, m_orders1);	
		     mylistview1.setAdapter(m_adapter1);
		     m_adapter1.notifyDataSetChanged();
		     
		     // Scrolls to the newest row at the bottom.
		     if(m_adapter1.getCount()!=0){
			     	mylistview1.setSelection(m_adapter1.getCount()-1);
		     }
		     
		     // Opening or refreshing the room reports its unread received messages as read.
		     messageread();
    }   
    
/**
 * Asks the server how many recipients have read the newest sent message that is not yet fully
 * read, and updates readcnt and the on-screen badges to match.
 */
public void messagereadchk()
{
     if(PS_MainView.maintime==0 || (System.currentTimeMillis()-PS_MainView.maintime)>1500000){
			login("messagereadchk","");
	 }else{
		   SQLiteDatabase db_xid_menu = openOrCreateDatabase("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
		   
		   // An aggregate query always returns one row; with no matching message the value is
		   // null, which the first branch below skips.
		   Cursor cursor=db_xid_menu.rawQuery("select max(cast(notice_num as integer)) from chatps where roomno = '"+mroomno+"'  and srgubun='send' and readcnt <> totcnt ", null);
		   cursor.moveToFirst();
		   final String mnum=cursor.getCount()>0 ? cursor.getString(0) : "0"; /*안읽은 글이 있다면 가장 뒤에 있는 쪽지내용의 고유값을 가져온다.*/
		   cursor.close();
		   db_xid_menu.close();
		   
		   if(mnum==null){}
		   else if(mnum.equals("0")){}
		   else{
			   
			   String surl=getResources().getString(R.string.psurl)+"en_m_my_sended_push_info_detail_count";
		   	   JSONObject jso=new JSONObject();		   	   	
		       try { 
				   // The server receives the notice number as longValue even though it is sent
				   // here as a string.
				   jso.put("longValue",mnum);
		       } catch (JSONException e1) {
				   e1.printStackTrace();
			   }
   
	   			String enstr1="";
	   			try {
				    	enstr1=shinc.sencrypt(jso.toString());
	   			}catch(UnsupportedEncodingException e1){
	   				e1.printStackTrace();
	   			}
	   			 	   			 	
	   			Log.e("surl", surl);
	   	        Log.e("보낸값", jso.toString());
	   	        
	   	        RequestParams params = new RequestParams();
	   	        params.put("en_key", enstr1);
	   	        
				AsyncHttpClient client = new AsyncHttpClient();	
					client.setCookieStore(Xidstory_main.pscookiestore);
							
					client.post(surl, params, new AsyncHttpResponseHandler(){
		   		    @Override 
		   			public void onSuccess(int statusCode, Header[] headers, byte[] resdata) {
		   					String enstr1 = "";
			   				if (resdata != null) {
									try {
										enstr1 = shinc.sdecrypt(new String(resdata)); 
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
							}
						    // An empty or failed decode ends the callback silently, since this
						    // runs from the 30-second poll.
						    if (enstr1.equals("")) {
							      return;
						    }
		   			
						Log.e("ps3",enstr1);	
	   		   
						try {
							JSONObject jsor = new JSONObject(enstr1);
							JSONObject base = jsor.getJSONObject("base");
							String xmsg = base.getString("xmsg");
							String alpha = base.getString("alpha");
							
					        if (xmsg.equals("NoLogin")) {	    	
								Intent ca = new Intent(getApplicationContext(),loginActivity.class);
								ca.putExtra("mode", "prelogin");
								startActivity(ca);
							}
	   		   
							if (xmsg.equals("Ok")) {
		                  		PS_MainView.maintime=System.currentTimeMillis();
		                  		
		                  		Log.e("1", "1");
		                  		JSONObject result = jsor.getJSONObject("result");
		                  		String count = result.getString("count");
		                  		
		                  		SQLiteDatabase db_xid_menu = openOrCreateDatabase("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
		         			 	// Only the first sent row's totcnt is used to decide between the
		         			 	// single-recipient and multi-recipient paths.
		         			 	Cursor cursor=db_xid_menu.rawQuery("select totcnt from chatps where roomno = '"+mroomno+"'  and srgubun='send' ", null);
		        				cursor.moveToFirst();
				        	
		        				Log.e("2", Integer.toString(cursor.getCount()));
				        	
		        				String totalcount="0";
		        				if(cursor.getCount()>0) totalcount=cursor.getString(0); //총전송자
		        				cursor.close();
			        	
		        				int chk2=0;
								int chk1=0;
								// A count of "0" means nobody has read yet, so nothing changes and
								// the adapter is not notified.
								if (!count.equals("0")) { //총전송자가 하나라도 읽음
									// With one recipient any read completes the message, so every
									// sent row in the room is set to readcnt "1" and every badge
									// in memory to 0, header rows included.
									if (totalcount.equals("1")) {
										db_xid_menu.execSQL("update chatps set readcnt='1' where roomno = '"+mroomno+"'  and srgubun='send'  ;");
										chk2=1;
										for(int i=0; i<m_orders1.size() ; i++) {
											Sitem order = m_orders1.get(i);
				        				   if(order.getscnt()!=0){   
				        					   chk1++;
				        				   }
				        				   order.setscnt(0);
				        			    }
									} else {												
				        				// With several recipients only the row for mnum is
				        				// updated. Its badge becomes total minus count; for
				        				// example, 5 sent and 3 read leaves 2.
				        				db_xid_menu.execSQL("update chatps set readcnt='" + count+ "' where roomno = '"+mroomno+"'   and srgubun='send'  and notice_num='"+ mnum+ "';");
				        			    for(int i=0; i<m_orders1.size() ; i++) {
				        				   Sitem order = m_orders1.get(i);
				        				   if(order.getnotice_num().equals(mnum)) {
									       if(order.getscnt()!=(order.gettotcount() - Integer.parseInt(count))) {
				        					 chk1++;
				        				   }
				        				   order.setscnt(order.gettotcount() - Integer.parseInt(count));
									   }
				           			}
				        			    chk2=2;
			        			}
							}
							db_xid_menu.close();
							Log.e("3", Integer.toString(chk2));
							Log.e("4", Integer.toString(chk1));
				        	
							// The list is redrawn only when a badge actually changed.
							if (chk2 != 0 && chk1!=0) {
							    m_adapter1.notifyDataSetChanged();
							}
						} 
						} catch (JSONException e) {
							Log.e("shin", e.getMessage());
		     		    }
		   		     }
						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] resdata, Throwable error) {
							// Failures here show a toast but, unlike getpsdata and messageread,
							// keep the screen open.
							toastshow(getText(R.string.all_message1).toString());
		     		 }
	      		   });
		   }

	 }
}

    /**
     * Collects received rows in this room still marked readcnt "0", reports them to the server as
     * read, and on success marks them read locally and recomputes the global pending count.
     */
    public void messageread()
    {
    	 if(PS_MainView.maintime==0 || (System.currentTimeMillis()-PS_MainView.maintime)>1500000){
 			login("messageread","");
 	     }else{
    	 
    	 JSONArray jr5=new JSONArray();

    	 SQLiteDatabase db_xid_menu = openOrCreateDatabase("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
    	 Cursor cursor=db_xid_menu.rawQuery("select * from chatps where roomno = '"+mroomno+"'  order by dtime", null);
		 cursor.moveToFirst();
		 int chk1=0;
		 String notice_num1=null;
		 for(int i=0;i<cursor.getCount();i++) {   		 
			    int tcnt=0;
			 	int rcnt=0;
			   
	   		 	if(cursor.getString(8)!=null){
	   		 		if(!cursor.getString(8).equals("")){
	   		 			tcnt=Integer.parseInt(cursor.getString(8));
	   		 		}
	   		 	}
	   		 	if(cursor.getString(6)!=null){
	   		 		if(!cursor.getString(6).equals("")){
	   		 			rcnt=Integer.parseInt(cursor.getString(6));
	   		 		}
	   		 	}
	   		 	rcnt=tcnt-rcnt;
	   		 	
	   		 	// Only received rows with readcnt exactly "0" are reported; sent rows and rows
	   		 	// already marked are skipped.
	   		 	if(cursor.getString(6).equals("0") && cursor.getString(14).equals("recv")){
		   		 	if(chk1==0){
		   		 		// Builds a quoted list for the SQL IN clause alongside the JSON array; for
		   		 		// notice numbers 12 and 15 it becomes '12','15'.
		   		 		notice_num1="'"+cursor.getString(7)+"'";
		   		 	}else{
		   		 		notice_num1+=",'"+cursor.getString(7)+"'";
		   		 	}
	   		 		jr5.put(cursor.getString(7));
	   		 		chk1++;
	   		 	}
	   		 	cursor.moveToNext();
		 }
		 cursor.close();
		 db_xid_menu.close();
		 
		 String surl=getResources().getString(R.string.psurl)+"en_m_read_push_info_multi";
		 // One notice uses the single-item endpoint with longValue; two or more use the multi
		 // endpoint with bigintList. With none, no request is made.
		 if(chk1==1){
			surl=getResources().getString(R.string.psurl)+"en_m_read_push_info";
		 }
			
	   	 if(chk1==0){}else{ 
	   		JSONObject jso=new JSONObject();
	        try {
	        	if(chk1==1){
	        		jso.put("longValue",jr5.get(0));
	        	}else{
	        		jso.put("bigintList",jr5);
	        	}			
	        	jso.put("strValue ","0000000000");
	        	jso.put("strValue2 ","Android");
			   }catch(JSONException e1){ 
				e1.printStackTrace();
			   }
	        
	        	String enstr1="";
	   			try {
				    		enstr1=shinc.sencrypt(jso.toString());
	   			}catch(UnsupportedEncodingException e1){
						e1.printStackTrace();
	   			}
	   			 		   			 	
	   			RequestParams params = new RequestParams();
	   			params.put("en_key", enstr1);
				   		    			         
				AsyncHttpClient client = new AsyncHttpClient();
					client.setCookieStore(Xidstory_main.pscookiestore);
					
					// Copied to a final variable so the callback can use the list collected above.
					final String notice_num=notice_num1;
					client.post(surl, params, new AsyncHttpResponseHandler(){
		   				@Override 
			   			public void onSuccess(int statusCode, Header[] headers, byte[] resdata) {
			   		     String enstr1="";
			   			 if (resdata != null)
			   			 {
							try {
								enstr1 = shinc.sdecrypt(new String(resdata));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
			   			 }
						if(enstr1.equals(""))
						{
							toastshow(getText(R.string.all_message1).toString());
						}
						
						Log.e("ps3",enstr1);
						
		   		 try {
						JSONObject jsor = new JSONObject(enstr1);
						JSONObject base = jsor.getJSONObject("base");
						String xmsg = base.getString("xmsg");
						String alpha = base.getString("alpha");
						 
						 if (xmsg.equals("NoLogin")) {	    	
							 Intent ca = new Intent(getApplicationContext(), loginActivity.class);
							 ca.putExtra("mode", "prelogin");
							 startActivity(ca);
							}
						 // An "AlreadyExists" alpha is treated like success, so notices the server
						 // already has as read are still marked read locally.
						 if (xmsg.equals("Ok") || alpha.equals("AlreadyExists")) {
		                  	PS_MainView.maintime=System.currentTimeMillis();
		                  					        	
		                  	SQLiteDatabase db_xid_menu = openOrCreateDatabase ("xid_menu",SQLiteDatabase.OPEN_READWRITE, null);
		                  	db_xid_menu.execSQL("update hnoticedbs1 set read_state='1' where notice_num in("+notice_num+")  and userid='"+PS_MainView.ps_xidid+"' ;");
			        
					    	db_xid_menu.execSQL("update chatps set readcnt='1' where notice_num in ("+notice_num+")   ;");	
					    	
					    	// The new pending count covers every room, not just this one, because
					    	// the query has no roomno filter.
					    	String sqlstr="select count(*) from chatps where readcnt='0' ";
					    	Cursor cur_sver=db_xid_menu.rawQuery(sqlstr, null);
    						cur_sver.moveToFirst();
    						if(cur_sver.getCount()>0){
    							PS_MainView.pssu=cur_sver.getString(0);
    							Xidstory_main.pssu=cur_sver.getString(0);
    						}cur_sver.close();
    						
		                	db_xid_menu.close();		   
							
						 }
		   		    }catch (JSONException e) {
		     			Log.e("shin", e.getMessage());
		     		 }
		   		   }
			   		@Override
			   			public void onFailure(int statusCode, Header[] headers,byte[] resdata, Throwable error) {
			   				 toastshow(getText(R.string.all_message1).toString());
			   				 // A failed read report closes the screen after the toast.
			   				 PS_ChatView.this.finish();
			     		 }
			   		@Override
			   			public void onFinish() {
			   				 Log.e("shin", "FINISH");
			     		 }
		      		 });
	   			}
 	     }
    }
    
    /**
     * Appends one row without touching the database. tcnt must be a numeric string, and it becomes
     * the total, the readcnt text and the unread badge, so the row starts fully unread.
     */
    public void showchat(String std,String ename,String exp1,String txtv,String exp2,String tcnt,ArrayList<fileitem> flist,String rgubun)
    {
   		Sitem o1 = new Sitem(std,ename,exp1,txtv,exp2,tcnt,Integer.parseInt(tcnt),rgubun,flist);
   		o1.settotcount(Integer.parseInt(tcnt));
   		m_orders1.add(o1);
   		m_adapter1 = new subitemAdapter(getApplicationContext(),R.layout.ps_chatview_cell, m_orders1);	
   		mylistview1.setAdapter(m_adapter1);
   		m_adapter1.notifyDataSetChanged();
   		
   		if(m_adapter1.getCount()!=0){ mylistview1.setSelection(m_adapter1.getCount()-1); }
    }
    
    /**
     * Returns true, with a toast, when neither the mobile nor the Wi-Fi network is connected.
     */
    public boolean no_internet()
    {
    	//인터넷 연결이 없으면 true
     	try{
    		ConnectivityManager manager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    		// When mobile network info exists, the result is offline only if both mobile and Wi-Fi
    		// are not connected.
    		if(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()!=null){
    			if(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()!=NetworkInfo.State.CONNECTED && manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()!=NetworkInfo.State.CONNECTED){
    				toastshow(getText(R.string.chmsg_str4).toString());
    				return true;
    			}
    			return false;
    		}
    		// Without mobile network info, only a connected Wi-Fi network counts as online.
    		if(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED){
    			return false;
    		}
    		toastshow(getText(R.string.chmsg_str4).toString());
    		return true;
    	}
     	catch(Exception e){
    		return false;
     	}
    }


  
/*************************************************************************************************************/

  private BroadcastReceiver XidCallReceiver = new BroadcastReceiver() {
     // Logs the broadcast's gubun extra and refetches items from the server; the intent must carry
     // extras, or getExtras returns null and the log call throws.
     public void onReceive(Context context, Intent intent) {
    	
     	Log.e("stucall",intent.getExtras().getString("gubun"));
     	Log.e("stucal2",mroomno);
     	Log.e("stucall","stucall222");
     	
     	getpsdata();
     }
  };
  
  /**
   * Holder for four strings: id, type, label and value, set once in the constructor.
   */
  class Btnitem{
	  private String id="",
	  			 type="",
	  			 label="",
	  			 value="";
	  public Btnitem(String id,String type,String label,String value)
	  {
		  this.id=id;
		  this.type=type;
		  this.label=label;
		  this.value=value;
	  }
	  
	  public String getid(){return id;}
	  public String gettype(){return type;}
	  public String getlabel(){return label;}
	  public String getvalue(){return value;}
  }
  
  /**
   * One attachment, with fields in the same order as the chatpsfile columns after sun; getView
   * checks file_type for "image/" and builds the download path from push_file_num.
   */
  class fileitem{
      private String push_info_num="",
			 push_file_num="",
			 foreign_str="",
			 file_type="",
			 file_name="",
			 file_status="";
		
		public fileitem(String push_info_num,String push_file_num,String foreign_str,String file_type,String file_name,String file_status){
			this.push_info_num=push_info_num;
			this.push_file_num=push_file_num;
			this.foreign_str=foreign_str;
			this.file_type=file_type;
			this.file_name=file_name;
			this.file_status=file_status;
		}
		
		public String getpush_info_num(){return push_info_num;}
		public String getpush_file_num(){return push_file_num;}
		public String getforeign_str(){return foreign_str;}
		public String getfile_type(){return file_type;}
		public String getfile_name(){return file_name;}
		public String getfile_status(){return file_status;}
  }
  
  /**
   * One list row, either a message or a date header (suserid "datetime"). scnt is the unread badge
   * shown in getView, and totcount, set after construction, is the recipient total that
   * messagereadchk subtracts the read count from.
   */
  class Sitem{
	  private String notice_num="",
		 suserid="",
		 susername="",
		 msg="",
		 dtime="",
		 readcnt="";
	  private int totcount=0;
	  private int scnt=0;
	  private String srgubun="";
	  private ArrayList<fileitem> flist;
	
	  public Sitem(String notice_num,String suserid,String susername,String msg,String dtime,String readcnt,int scnt,String srgubun,ArrayList<fileitem> flist){
		this.notice_num=notice_num;
		this.suserid=suserid;
		this.susername=susername;
		this.msg=msg;
		this.dtime=dtime;
		this.readcnt=readcnt;
		// totcount always starts at 0 here; callers set it with settotcount afterwards.
		this.totcount=0;
		this.scnt=scnt;
		this.srgubun=srgubun;
		this.flist=flist;
	  }
	
	public String getnotice_num() {return notice_num;}
	public String getsuserid() { return suserid;}
	public String getsusername() { return susername; }
	public String getmsg() { return msg;}
	public String getdtime() { return dtime;}
	public String getreadcnt() { return readcnt; }
	public ArrayList<fileitem> getflist(){return flist;}
	public int gettotcount(){return totcount;}
	public int getscnt(){return scnt;}
	public String getsrgubun(){return srgubun;}
	
	public void settotcount(int totcount){this.totcount=totcount;}
	public void setscnt(int scnt){this.scnt=scnt;}
  }
  /**
   * Holder for three strings, C_GB, C_ID and C_NM, set once in the constructor.
   */
  class Jitem{
		private String C_GB="";
		private String C_ID="";
		private String C_NM="";

		public Jitem(String C_GB,String C_ID,String C_NM)
		{
			this.C_GB=C_GB;
			this.C_ID=C_ID;
			this.C_NM=C_NM;
		}
		
		public String getC_GB(){return C_GB;}
		public String getC_ID(){return C_ID;}
		public String getC_NM(){return C_NM;}
 }
  
  /**
   * Renders m_orders1 rows, with header rows centered, sent rows on the right and received rows on
   * the left, and adds attachment previews and unread badges.
   */
  private class subitemAdapter extends ArrayAdapter<Sitem> {
      private ArrayList<Sitem> items;
      
      public subitemAdapter(Context context, int textViewResourceId,ArrayList<Sitem> items) { 
          super(context, textViewResourceId, items);
          this.items = items;
      }
      
		/**
		 * Recycled views keep earlier visibility and listeners, so each branch below sets the
		 * visibility of all three columns and the attachment lines again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			final Sitem o = items.get(position);
			if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.ps_chatview_cell, null);
			}
			if (o != null) {
				LinearLayout lin_left = (LinearLayout)v.findViewById(R.id.lin_left);
				LinearLayout lin_right = (LinearLayout)v.findViewById(R.id.lin_right);
				LinearLayout lin_center = (LinearLayout)v.findViewById(R.id.lin_center);
				LinearLayout ltalkbox = (LinearLayout)v.findViewById(R.id.ltalkbox);
				LinearLayout lattline = (LinearLayout)v.findViewById(R.id.lattline);
				LinearLayout rattline = (LinearLayout)v.findViewById(R.id.rattline);
				final ImageView lattimage = (ImageView)v.findViewById(R.id.lattimage);
				final ImageView rattimage = (ImageView)v.findViewById(R.id.rattimage);
				lattline.setVisibility(View.GONE); // shown below only for a message with a picture
				rattline.setVisibility(View.GONE);
				
				ltalkbox.setBackgroundResource(R.drawable.ps_left_box);
				
				// The header marker is checked first, so a header row never shows the left or
				// right bubble.
				if(o.getsuserid().equals("datetime")){
					lin_center.setVisibility(View.VISIBLE);
					lin_left.setVisibility(View.GONE);
					lin_right.setVisibility(View.GONE);
				}else if(o.getsrgubun().equals("send")){
					lin_left.setVisibility(View.GONE);
					lin_right.setVisibility(View.VISIBLE);
					lin_center.setVisibility(View.GONE);
				
					//////////파일있을경우
					  if(o.getflist()!=null){
						  Log.e("file", "file");
						  // Every attachment sets the visibility again, so the last file in the
						  // list decides whether the image line shows, and each image downloads
						  // into the same view, so the last image stays.
						  for(int i=0;i<o.getflist().size();i++){
							  if(o.getflist().get(i).getfile_type().indexOf("image/")==-1){
								  rattline.setVisibility(View.GONE);
							  }else{
								  rattline.setVisibility(View.VISIBLE);

									try{ 
								    // The download path is the server base plus the file number;
								    // the same path is passed to the full-screen viewer on tap.
								    final String surl1=getResources().getString(R.string.psurl)+"en_m_message_file_download/"+o.getflist().get(i).getpush_file_num();
								    imageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);
									imageDownloader.download(surl1, rattimage); 

									rattimage.setOnClickListener( new View.OnClickListener()
									{
								 			public void onClick(View p1)
											{
										    Intent intent = new Intent(getApplicationContext(), Timage.class);
										    intent.putExtra("url", surl1);
										    startActivity(intent);
											}
									 });
								}catch(Exception rr){}
							  }
						  }
					  }
					//////////파일있을경우	
				}else{
					lin_right.setVisibility(View.GONE);
					lin_left.setVisibility(View.VISIBLE);
					lin_center.setVisibility(View.GONE);
					
					//////////파일있을경우
					  if(o.getflist()!=null){
						  Log.e("file1", "file1");
						  Log.e("file11",Integer.toString(o.getflist().size()));
						  for(int i=0;i<o.getflist().size();i++){
							  Log.e("type", o.getflist().get(i).getfile_type());
							  if(o.getflist().get(i).getfile_type().indexOf("image/")==-1){
								  lattline.setVisibility(View.GONE);
							  }else{
								  lattline.setVisibility(View.VISIBLE);
	    		  
	  
								  try{ 
								    final String surl1=getResources().getString(R.string.psurl)+"en_m_message_file_download/"+o.getflist().get(i).getpush_file_num();
								    imageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);
									imageDownloader.download(surl1, lattimage); 
	  
									lattimage.setOnClickListener( new View.OnClickListener()
									{
								 			public void onClick(View p1)
											{
										    Intent intent = new Intent(getApplicationContext(), Timage.class);
										    intent.putExtra("url", surl1);
										    startActivity(intent);
											}
									 });
								}catch(Exception rr){
									Log.e("er","imagedownerror");
								}
							  }
						  }
					  }
					//////////파일있을경우	
					
				}
				
			    TextView tt1 = (TextView) v.findViewById(R.id.talktext);
			    TextView tt2 = (TextView) v.findViewById(R.id.rtalktext);
			    TextView tt3 = (TextView) v.findViewById(R.id.exptext1);
			    TextView tt4 = (TextView) v.findViewById(R.id.exptext2);
			    TextView tt5 = (TextView) v.findViewById(R.id.rcnttext);
			    TextView tt6 = (TextView) v.findViewById(R.id.dnametext);
			    TextView tt7 = (TextView) v.findViewById(R.id.nametext);
			    TextView tt8 = (TextView) v.findViewById(R.id.centertext);
			    
			    
			    // Only an exact "#FFFFFF" background gets black time and header text; any other
			    // value, including lowercase "#ffffff", gets white.
			    if(PS_MainView.bcolor.equals("#FFFFFF")){
			    	tt3.setTextColor(Color.parseColor("#000000"));
			    	tt4.setTextColor(Color.parseColor("#000000"));
			    	tt8.setTextColor(Color.parseColor("#000000"));
			    }else{
			    	tt3.setTextColor(Color.parseColor("#ffffff"));
			    	tt4.setTextColor(Color.parseColor("#ffffff"));
			    	tt8.setTextColor(Color.parseColor("#ffffff"));
			    }
			    
			    
			    tt1.setTextSize(PS_MainView.fsize);
			    tt2.setTextSize(PS_MainView.fsize);
			    
			    tt7.setText(o.getsusername());
			    // Every row uses the same avatar background picked by imgcnt and the first
			    // character of the room title.
			    tt6.setBackgroundResource(imglist[imgcnt]);
				tt6.setText(mtext.getText().length()>0 ? mtext.getText().toString().substring(0, 1) : "");
				
				// Times show as an AM/PM marker plus 12-hour hh:mm in the default locale; a stamp
				// that does not parse is shown as stored.
				SimpleDateFormat sdf = new SimpleDateFormat("aa hh:mm");
				
				Date dt=null;
				try {
						dt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).parse(o.getdtime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				
				if(dt!=null){
					tt3.setText("   "+sdf.format(dt));
					tt4.setText(sdf.format(dt));
				}else{
					tt3.setText("   "+o.getdtime());
					tt4.setText(o.getdtime());
				}
			    
			    
				// The badge shows only a positive unread count; 0 or negative hides it.
				if(o.getscnt()<=0){
					tt5.setVisibility(View.GONE);
				}else{
					tt5.setVisibility(View.VISIBLE);
				    tt5.setText(Integer.toString(o.getscnt()));  
				}
	          
	      
				if (tt1 != null) {
					  
						 String msg2=o.getmsg();
						 // Line breaks become <br> so Html.fromHtml keeps them; the header text
						 // view gets this string as plain text, tags included.
						 msg2=msg2.replaceAll("\n", "<br>");
						    
						 tt8.setText(msg2);
						
						 tt1.setText(Html.fromHtml(msg2));
						 Linkify.addLinks(tt1, Linkify.ALL);
						 tt1.setMovementMethod(LinkMovementMethod.getInstance());
						 
						 tt2.setText(Html.fromHtml(msg2));
						 Linkify.addLinks(tt2, Linkify.ALL);
						 tt2.setMovementMethod(LinkMovementMethod.getInstance());
						
						 // The copied text is the rendered text, without HTML tags.
						 final String mmsgtext=tt1.getText().toString();
						 final String rmmsgtext=tt2.getText().toString();
		                
						 tt1.setLongClickable(true);
				         tt1.setOnLongClickListener(new android.view.View.OnLongClickListener(){
				        
				 			public boolean onLongClick(View v1)
							{
				 				ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
								clipboard.setText(mmsgtext);
								toastshow("복사되었습니다.");
								// Returning false leaves the long click unconsumed, so other
								// handling of the press, such as the link movement method, can
								// still run.
								return false;
							}
				          });
				         
				         tt2.setLongClickable(true);
				         tt2.setOnLongClickListener(new android.view.View.OnLongClickListener(){
					        
				 			public boolean onLongClick(View v1)
							{
				 				ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
								clipboard.setText(rmmsgtext);
								toastshow("복사되었습니다.");
								return false;
							}
				          });
				}
			}
			return v;
		}
	
    }
  
}
