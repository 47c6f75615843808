/*
 * Lets the user pick message recipients from an expandable list of groups and hands the picks back
 * to the activity that started it. onResume chooses a loader by PS_MainView.studentgubun. Values 0
 * and 2 start the chain deptgetps22 → deptgetps33 (only when address ids exist) → deptgetps2 →
 * deptgetps3, which for 2 goes on to deptgetps; any other value runs deptgetstudent. Every loader
 * first checks that PS_MainView.maintime is recent, and otherwise calls login with its own name so
 * the same step resumes after a good login. Loaders fill the static arrays group, child, chkcode,
 * workgitel and workgigbn, which the adapter and the confirm button read directly, and they reset
 * checkpv so no row starts checked. The confirm button counts picks per channel against
 * PS_MainView.sms_count and push_count before returning them with RESULT_OK.
 */
package com.weltero.silla_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most screen state lives in static fields, so group titles, child rows and check flags outlive a
 * single instance for as long as the process runs. onCreate and the loaders reassign them rather
 * than relying on fresh defaults.
 */
public class PS_MemberView extends Activity {


    // 그룹 타이틀
    public static String[] group = { "book", "apple", "card" };
    // 상세 리스트
    public static String[][] child = new String[][] {
            { "a", "b", "c" },
            { "a2", "b2", "c2" },
            { "a3", "b3", "c3" } };

    SQLiteDatabase db;

    /**
     * Built in onCreateDialog when showDialog(DEFAULT_PROGRESS_BAR) runs, and dismissed by the
     * success handler in deptget.
     */
    ProgressDialog dlgProgress;
    /**
     * Dialog id shared by showDialog, removeDialog and the switch in onCreateDialog; all three
     * must use the same value.
     */
    final int DEFAULT_PROGRESS_BAR = 1;

    static String wgubun, wcfnum, wglnum;
    /**
     * Scratch columns for one group's children. They are reallocated for each group before being
     * stored into the matching workgi* row, so no two rows share an array. Slot 0 always holds the
     * "전체" row, with "0" in the other columns.
     */
    static String[] workname, workcode, worktel, workgbn;
    /**
     * Group titles (name plus member count) and group codes, filled index for index by the
     * loaders.
     */
    static String[] workgitname, workgitcode;
    /**
     * Per-group child columns: display name, id, the value sent as tel_no, and the channel tag.
     * They are allocated with an inner length of 1, but each filled row is then replaced by a
     * work* array sized to the member count plus one.
     */
    static String[][] workginame, workgicode, workgitel,workgigbn;

    /**
     * Header line showing the PUSH and SMS allowance, set in onResume.
     */
    TextView maintext;

    ExpandableListView mylistview1;
    /**
     * Expand state per group, 1 when open and 0 when closed. The listeners from setListEvent write
     * it and getGroupView reads it to pick the arrow image. Each load recreates it at
     * group.length, so every group starts collapsed.
     */
    private int[] groupStatus;
    private Context mContext;
    Intent intent;
    Bundle extra;
    /**
     * Runs sencrypt on request payloads and sdecrypt on response bodies for every server call in
     * this class.
     */
    kisa shinc;
    subitemAdapter m_adapter2;
    subitemAdapter m_adapter3;
    static  ArrayList<Sitem> m_orders2;
    /**
     * Indexed like group. deptgetps and deptgetps3 add one entry per group, using placeholder
     * entries of single spaces for groups that are not courses. This lets the confirm button read
     * the course fields of group g from entry g.
     */
    static  ArrayList<My_SuGang_List> m_orders3;
    MyExpandableListAdapter m_adapter1;
    Button backbutton, okbutton;

    static int adchk;
    /**
     * Check flags indexed [group][child position]. Each row has 1000 slots, and slot 0 holds the
     * "전체" checkbox. Recreated, all false, whenever a list is published to the view.
     */
    static boolean[][] checkpv;
    /**
     * One shared Toast, so a new message replaces the text on screen instead of queuing behind it.
     */
    static Toast t = null;
    /**
     * Points at workgicode after a load and gives the id of each child. The confirm button sends
     * these ids as suser_id.
     */
    static String[][] chkcode;
    static String u11;

    /**
     * The Toast is created once with the application context and reused afterwards. Because t is
     * static, later instances of this activity reuse it too.
     */
    public void toastshow(String msg){
        if(t==null){
            t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }else{
            // setText changes what the existing toast displays, and show brings it back if it has
            // already disappeared.
            t.setText(msg);
        }
        t.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must provide mlist, backbutton, homebutton and maintext. homebutton acts as
        // the confirm button.
        setContentView(R.layout.ps_memberview);

        mylistview1 = (ExpandableListView) findViewById(R.id.mlist);
        backbutton = (Button) findViewById(R.id.backbutton);
        okbutton = (Button) findViewById(R.id.homebutton);
        maintext = (TextView) findViewById(R.id.maintext);

        shinc = new kisa();
        u11 = "1";
        // Leaving through this button calls finish without setResult, so the caller receives
        // RESULT_CANCELED and no picks.
        backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The attached listener has an empty body. Member selection happens through each row's
        // checkbox listener in getChildView.
        mylistview1.setOnItemClickListener(mItemClickListener);

        extra = new Bundle();
        intent = new Intent();
        m_orders2 = new ArrayList<Sitem>(1);
        // Empty lists, so the size check on m_orders3 in the confirm handler works before any
        // loader has run. With size 0, the course fields stay empty strings.
        m_orders3 = new ArrayList<My_SuGang_List>(1);

        // Confirm handler. It walks checkpv over every group and member position and builds four
        // parallel lists from the checked members. It then either returns them or reports which
        // send limit is exceeded.
        okbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ArrayList<String> m_arr1;
                ArrayList<String> m_arr10;
                ArrayList<String> m_arr16;
                ArrayList<String> m_arr17;

                String sugang_year = "";
                String sugang_semester = "";
                String sugang_sub_code = "";
                String sugang_sub_code2 = "";
                String sugang_class = "";

                m_arr1 = new ArrayList<String>();
                m_arr10 = new ArrayList<String>();
                m_arr16 = new ArrayList<String>();
                m_arr17 = new ArrayList<String>();

                // pp counts checked members and equals the size of each of the four lists, which
                // the toArray calls below rely on.
                int pp = 0;
                for (int g = 0; g < group.length; g++) {
                    // ch starts at 1, so the "전체" row itself is never sent; checking it only
                    // matters through the member flags it sets. Example: a group of three members
                    // with 전체 checked yields three picks, not four.
                    for (int ch = 1; ch < child[g].length; ch++) {
                        if (checkpv[g][ch]) {
                            pp = pp + 1;
                            m_arr1.add(child[g][ch]);
                            m_arr10.add(chkcode[g][ch]);
                            // workgitel and workgigbn are read directly here, not through child or
                            // chkcode, so every loader must fill them for the same rows as the
                            // other columns.
                            m_arr16.add(workgitel[g][ch]);
                            m_arr17.add(workgigbn[g][ch]);

                            // The guard skips the lookup when m_orders3 has fewer entries than
                            // there are groups, as after deptgetstudent or deptget, which add
                            // none. When several groups hold picks, each checked member overwrites
                            // the five values, so the last group with a pick wins. Example: picks
                            // in groups 0 and 2 return the course fields of entry 2.
                            if(m_orders3.size() >= group.length){
                                sugang_year = m_orders3.get(g).get_sugang_year();
                                sugang_semester = m_orders3.get(g).get_sugang_semester();
                                sugang_sub_code = m_orders3.get(g).get_sugang_sub_code();
                                sugang_sub_code2 = m_orders3.get(g).get_sugang_sub_code2();
                                sugang_class = m_orders3.get(g).get_sugang_class();
                            }

                        }

                    }
                }

                // Any tag other than exactly "SMS" counts as push, including the empty tag that
                // deptgetstudent and deptget store. Example: tags "SMS", "SMS" and "" give
                // smscount 2 and pushcount 1.
                int smscount = 0;
                int pushcount = 0;
                for (int z = 0; z < m_arr17.size(); z++) {
                    if (m_arr17.get(z).equals("SMS")) {
                        smscount = smscount + 1;
                    } else {
                        pushcount = pushcount + 1;
                    }
                }
                // Both counts must fit their allowance from PS_MainView. With nothing picked both
                // counts are 0, so this check passes while the allowances are not negative, and
                // the empty case is reported inside.
                if(smscount <= PS_MainView.sms_count && pushcount <= PS_MainView.push_count) {
                    if (pp == 0) {
                        toastshow(getText(R.string.all_message11).toString());
                    } else {
                        // The launching intent is reused as the result, so any extras the caller
                        // put in come back alongside the picks.
                        Intent intent2 = getIntent();
                        // All four arrays share one index: position i describes the same member in
                        // each.
                        String[] suser_id = m_arr10.toArray(new String[pp]);
                        String[] suser_name = m_arr1.toArray(new String[pp]);
                        String[] tel_no = m_arr16.toArray(new String[pp]);
                        String[] gubun = m_arr17.toArray(new String[pp]);

                        intent2.putExtra("suser_id", suser_id);
                        intent2.putExtra("suser_name", suser_name);
                        intent2.putExtra("tel_no", tel_no);
                        intent2.putExtra("gubun",gubun);
                        // Course fields are empty strings unless the m_orders3 lookup above ran;
                        // placeholder entries give a single space.
                        intent2.putExtra("sugang_year", sugang_year);
                        intent2.putExtra("sugang_semester", sugang_semester);
                        intent2.putExtra("sugang_sub_code", sugang_sub_code);
                        intent2.putExtra("sugang_sub_code2", sugang_sub_code2);
                        intent2.putExtra("sugang_class", sugang_class);

                        setResult(RESULT_OK, intent2);
                        finish();
                    }
                } else {
                    // When the outer check fails, exactly one of these three branches matches, and
                    // each reports how far over the allowance the picks are. Example: sms_count 5
                    // with 7 SMS picks and push within its limit reports SMS:2건.
                    if(smscount > PS_MainView.sms_count && pushcount <= PS_MainView.push_count) {
                        toastshow("발송가능건을 SMS:"+Integer.toString(smscount - PS_MainView.sms_count) + "건 초과하였습니다.");
                    }
                    if(smscount <= PS_MainView.sms_count && pushcount > PS_MainView.push_count) {
                        toastshow("발송가능건을 PUSH:"+Integer.toString(pushcount - PS_MainView.push_count) + "건 초과하였습니다.");
                    }
                    if(smscount > PS_MainView.sms_count && pushcount > PS_MainView.push_count){
                        toastshow("발송가능건을 SMS:"+Integer.toString(smscount - PS_MainView.sms_count) + "건 PUSH:"+Integer.toString(pushcount - PS_MainView.push_count) + "건 초과하였습니다.");
                    }
                }

            }
        });

        adchk = 0;
        checkpv = new boolean[group.length][1000]; // nothing is picked until a list loads
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the first row of xid_log2 into the PS_MainView credential fields. When the table
        // has no rows, those fields keep their previous values.
        SQLiteDatabase xiddb2 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        String mylog = "select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun from xid_log2";
        Cursor xidmenucursur = xiddb2.rawQuery(mylog, null);
        // The count check keeps the getString calls from reading an empty cursor.
        xidmenucursur.moveToFirst();
        if(xidmenucursur.getCount() > 0){
            PS_MainView.ps_xidid = xidmenucursur.getString(0);
            PS_MainView.ps_xidpass = xidmenucursur.getString(1);
            PS_MainView.ps_xidname = xidmenucursur.getString(2);
            PS_MainView.ps_did = xidmenucursur.getString(3);

        }
        xidmenucursur.close();
        xiddb2.close();

        // A new adapter is made on each resume. It is attached only when a loader publishes a
        // list, so until then the view keeps its earlier adapter, or none on first start.
        m_adapter1 = new MyExpandableListAdapter(this);
        // The header shows both allowances that the confirm button enforces.
        maintext.setText(getText(R.string.nwrite_string8).toString()+ "(PUSH:"+Integer.toString(PS_MainView.push_count)+ " SMS:"+Integer.toString(PS_MainView.sms_count)+")");
        // Values 0 and 2 both start the address-book chain at deptgetps22; deptgetps3 later checks
        // for 2 to add the course lists. Any other value shows the local roll_book_subject groups.
        // Because this runs on every resume, returning to the screen reloads the list, and
        // publishing it clears all checks.
        if (PS_MainView.studentgubun == 0) {
            deptgetps22();
        }else if(PS_MainView.studentgubun==2){
            deptgetps22();
        }else {
            deptgetstudent();
        }
    }

    /**
     * Signs in again with the stored id and password, then resumes the loader named by backh.
     * backh2 is passed to deptgetps33 and deptgetps3, which need the payload they were first
     * called with.
     */
    public void login(String backh,String backh2) {
        String s = "";
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        // Creates xid_log2 if it does not exist, so the select below finds a table. Columns 1 and
        // 2 are xid_id and xid_pass.
        db.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,ss_role TEXT,e_mail TEXT,u_phone TEXT,u_info TEXT,ss_code TEXT,ss_name TEXT,ss_tag TEXT);");
        Cursor csur = db.rawQuery("select * from xid_log2", null);
        csur.moveToFirst();

        String user_id = "";
        String ps_passwd = "";
        // The loop never moves the cursor, so however many rows there are, the values come from
        // the first row. With no rows, both values stay empty.
        for (int a = 0; a < csur.getCount(); a++) {

            user_id = csur.getString(1);
            ps_passwd = csur.getString(2);

        }
        csur.close();
        db.close();
        // The endpoint name is appended to the base URL from the psurl string resource, as in
        // every request here.
        String surl = getResources().getString(R.string.psurl) + "en_login";
        // Credentials travel as strValue and strValue2 in a JSON object. Its text goes through
        // shinc.sencrypt and is sent as the en_key form field. If either step throws, the
        // exception is dropped and en_key carries whatever s holds, possibly an empty string.
        JSONObject jso = new JSONObject();
        try {
            jso.put("strValue", user_id);
            jso.put("strValue2", ps_passwd);
        } catch (JSONException e) {

        }

        try {
            s = shinc.sencrypt(jso.toString());

        } catch (UnsupportedEncodingException e) {

        }
        RequestParams params = new RequestParams();

        params.put("en_key", s);
        AsyncHttpClient client = new AsyncHttpClient();

        try {
            // Replaces the shared cookie store in Xidstory_main. Every loader sets this same store
            // on its client, so the session cookie from this login reaches their requests.
            Xidstory_main.pscookiestore = new PersistentCookieStore(
                    getApplicationContext());
            client.setCookieStore(Xidstory_main.pscookiestore);
        } catch (Exception e) {
            Log.e("shin4", e.getMessage());
        }
        // The loopj handler callbacks run after the reply arrives. By default they are delivered
        // on the thread that created the handler, here the main thread, so they may touch views
        // and start activities.
        client.post(surl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                JSONObject jo = null;
                String s1 = "";

                // A null body or a failed sdecrypt leaves s1 empty. The toast then fires, and the
                // JSONObject constructor below throws on the empty text, so the catch shows the
                // same message again.
                if (responseBody != null) {
                    try {
                        s1 = shinc.sdecrypt(new String(responseBody));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (s1.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }


                try {
                    jo = new JSONObject(s1);
                    JSONObject jo2 = jo.getJSONObject("base");
                    String xmsg = jo2.getString("xmsg");

                    // maintime must be refreshed before dispatch because the resumed loader checks
                    // it first; without the new timestamp it would call login again in a loop.
                    // Tags not listed here, and any xmsg other than "Ok", end the flow silently.
                    if (xmsg.equals("Ok")) {
                        PS_MainView.maintime = System.currentTimeMillis();
                        if (backh.equals("deptgetstudent")) {
                            deptgetstudent();
                        } else if (backh.equals("deptget")) {
                            deptget();
                        } else if (backh.equals("deptgetps")) {
                            deptgetps();
                        } else if (backh.equals("deptgetps22")) {
                            deptgetps22();
                        }else if (backh.equals("deptgetps33")) {
                            deptgetps33(backh2);
                        }else if (backh.equals("deptgetps2")) {
                            deptgetps2();
                        }else if (backh.equals("deptgetps3")) {
                            deptgetps3(backh2);
                        }
                    }
                } catch (JSONException e) {
                    toastshow(getText(R.string.all_message1).toString());

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A network or HTTP failure only shows a toast; nothing is retried.
                toastshow(getText(R.string.all_message1).toString());
            }
        });

    }

    /**
     * Builds groups from the local roll_book_subject table, one per distinct sname, each holding
     * the "전체" row and exactly one member.
     */
    public int deptgetstudent() {

        // Session freshness test shared by every loader: maintime must be set and at most
        // 1,500,000 ms (25 minutes) old. Example: 1,400,000 ms after the last good reply, the
        // current session is used; at 1,600,000 ms, login runs first and then calls back here.
        if ((PS_MainView.maintime != 0)
                && (System.currentTimeMillis() - PS_MainView.maintime <= 1500000)) {

            SQLiteDatabase xiddb2 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

            // Grouping by sname returns one row per subject name, taking scode, spid and spname
            // from one of its rows, which is why each group gets a single member.
            Cursor schoolcursur = xiddb2
                    .rawQuery(
                            "select scode,sname,spid,spname from roll_book_subject  group by sname ",
                            null);
            schoolcursur.moveToFirst();

            workgitname = new String[schoolcursur.getCount()];
            workgitcode = new String[schoolcursur.getCount()];

            workginame = new String[schoolcursur.getCount()][1];
            workgicode = new String[schoolcursur.getCount()][1];
            // The inner length of 1 is replaced row by row below.
            workgitel = new String[schoolcursur.getCount()][1];
            workgigbn = new String[schoolcursur.getCount()][1];

            if (schoolcursur.getCount() > 0) {
                int j2 = 0;
                for (int j = 0; j < schoolcursur.getCount(); j++) {
                    // The title always ends with " (1명)" because each group holds exactly one
                    // member.
                    workgitname[j2] = schoolcursur.getString(1) + " (1명)";
                    workgitcode[j2] = schoolcursur.getString(0);

                    workname = new String[2];
                    workcode = new String[2];
                    worktel = new String[2];
                    workgbn =  new String[2];
                    workname[0] = "전체";
                    workcode[0] = "0";
                    worktel[0] = "0";
                    workgbn[0] = "0";

                    // spid serves as both the id and the tel_no value, and the empty channel tag
                    // makes the confirm button count this member as push.
                    workname[1] = schoolcursur.getString(3);
                    workcode[1] = schoolcursur.getString(2);
                    worktel[1] = schoolcursur.getString(2);
                    workgbn[1] = "";
                    workginame[j2] = workname;

                    workgicode[j2] = workcode;

                    workgitel[j2] = worktel;

                    workgigbn[j2] = workgbn;

                    j2++;
                    schoolcursur.moveToNext();
                }
            }
            // Publishing step shared with the other loaders: swap the static arrays, attach the
            // adapter that reads them, then reset expand state and checks. The adapter reads these
            // statics when it draws, so they are assigned before setAdapter.
            group = workgitname;

            child = workginame;
            chkcode = workgicode;

            mylistview1.setAdapter(m_adapter1);
            groupStatus = new int[group.length];

            setListEvent();
            checkpv = new boolean[group.length][1000];
            for (int p1 = 0; p1 < group.length; p1++) {
                for (int p2 = 0; p2 < 1000; p2++) {
                    checkpv[p1][p2] = false;
                }
            }

            schoolcursur.close();
            xiddb2.close();

            // Returns 1 on both paths; deptget uses 0 to signal that there is no network.
            return 1;
        } else {

            // With a stale or absent session, login runs and, on success, calls deptgetstudent
            // again.
            login("deptgetstudent","");
            return 1;
        }
    }

    /**
     * Builds groups from the messagetargetlist reply, one group per course holding its enrolled
     * students.
     */
    public int deptget() {
        // no_internet has already shown a toast, so nothing is requested.
        if (no_internet()) {

            return 0;
        }
        if ((PS_MainView.maintime != 0)
                && (System.currentTimeMillis() - PS_MainView.maintime <= 1500000)) {
            String url = getResources().getString(R.string.psurl)
                    + "messagetargetlist";
            RequestParams params = new RequestParams();
            // Spinner from onCreateDialog. The success handler dismisses it and removes the
            // dialog, so the next showDialog builds a fresh one.
            showDialog(DEFAULT_PROGRESS_BAR);
            AsyncHttpClient client = new AsyncHttpClient();

            client.setCookieStore(Xidstory_main.pscookiestore);
            client.get(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                    JSONObject jo = null;
                    String s1 = "";

                    // Same decoding and empty-reply handling as in login.
                    if (responseBody != null) {
                        try {
                            s1 = shinc.sdecrypt(new String(responseBody));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (s1.equals("")) {
                        toastshow(getText(R.string.all_message1).toString());
                    }

                    try {
                        jo = new JSONObject(s1);
                        // This reply keeps its status under the xidedu key, unlike the base key
                        // read by the other handlers.
                        JSONObject jo2 = jo.getJSONObject("xidedu");
                        String xmsg = jo2.getString("xmsg");

                        // Opens the login screen in prelogin mode at most once per 10,000 ms
                        // across all handlers, using the shared PS_MainView.logouttime. Example:
                        // if another handler opened it 4 seconds ago, this reply does nothing
                        // more.
                        if (xmsg.equals("NoLogin")) {
                            if ((System.currentTimeMillis() - PS_MainView.logouttime) > 10000) {
                                PS_MainView.logouttime = System.currentTimeMillis();
                                Intent intent22 = new Intent(getApplicationContext(),loginActivity.class);
                                intent22.putExtra("mode", "prelogin");
                                startActivity(intent22);
                            }


                        }
                        if (xmsg.equals("Ok")) {
                            PS_MainView.maintime = System.currentTimeMillis();
                            // Each rollbookuser element carries sugangInfo (name and code for the
                            // group title) and sugangStudentInfoList (its members).
                            JSONArray ja = jo.getJSONArray("rollbookuser");

                            int countp2 = ja.length();
                            Log.e("shin", Integer.toString(countp2));
                            workginame = new String[countp2][1];
                            workgicode = new String[countp2][1];
                            workgitel = new String[countp2][1];
                            workgigbn = new String[countp2][1];

                            workgitname = new String[countp2];
                            workgitcode = new String[countp2];

                            for(int mm=0; mm <ja.length(); mm++ ) {
                                JSONObject sugangInfo = ja.getJSONObject(mm).getJSONObject("sugangInfo");
                                JSONArray suglist = ja.getJSONObject(mm).getJSONArray("sugangStudentInfoList");
                                int suglistsize = suglist.length();
                                Log.e("shin1", Integer.toString(suglistsize));

                                // Title format is the course name followed by the count in
                                // parentheses. Example: a course with 12 students becomes "<name>
                                // (12명)".
                                workgitname[mm] = sugangInfo.getString("sugang_name")+" ("+Integer.toString(suglistsize)+"명)";
                                workgitcode[mm] = sugangInfo.getString("sugang_code");


                                workname = new String[suglistsize+1];
                                workcode = new String[suglistsize+1];
                                worktel = new String[suglistsize+1];
                                workgbn =  new String[suglistsize+1];

                                workname[0] = "전체";
                                workcode[0] = "0";
                                worktel[0] = "0";
                                workgbn[0] = "0";

                                for(int d=0; d<suglistsize; d++){
                                    workname[d+1] = suglist.getJSONObject(d).getString("sugang_student_name");
                                    workcode[d+1] = suglist.getJSONObject(d).getString("sugang_student_id");
                                    // The student id doubles as tel_no, and the empty tag counts
                                    // as push on confirm.
                                    worktel[d+1] = suglist.getJSONObject(d).getString("sugang_student_id");
                                    workgbn[d+1] = "";
                                }

                                workginame[mm] = workname;

                                workgicode[mm] = workcode;

                                workgitel[mm] = worktel;

                                workgigbn[mm] = workgbn;

                            }

                            // Same publishing step as in deptgetstudent.
                            group = workgitname;
                            child = workginame;
                            chkcode = workgicode;

                            mylistview1.setAdapter(m_adapter1);
                            groupStatus = new int[group.length];

                            setListEvent();
                            checkpv = new boolean[group.length][1000];
                            for (int p1 = 0; p1 < group.length; p1++) {
                                for (int p2 = 0; p2 < 1000; p2++) {
                                    checkpv[p1][p2] = false;
                                }
                            }

                        }
                    } catch (JSONException e) {

                         // On a JSON error the current list stays as it was.
                         e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {

                }
            });

            return 1;
        } else {

            login("deptget","");
            return 1;
        }
    }

    /**
     * Combines two sources into one list: first every local pslist group, then each course from
     * en_m_my_sugang_info with its students. deptgetps3 calls it after saving the organization
     * members into pslist.
     */
    public  void deptgetps(){
        if ((PS_MainView.maintime != 0)
                && (System.currentTimeMillis() - PS_MainView.maintime <= 1500000)) {

            String urll = getResources().getString(R.string.psurl) + "en_m_my_sugang_info";
            AsyncHttpClient client = new AsyncHttpClient();

            client.setCookieStore(Xidstory_main.pscookiestore);
            // The POST has no form fields; the cookie store from login carries the session.
            client.post(urll, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String s = "";

                    if (responseBody != null) {
                        try {
                            s = shinc.sdecrypt(new String(responseBody));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (s.equals("")) {
                        toastshow(getText(R.string.all_message1).toString());
                    }

                    // Logs the decoded reply text.
                    Log.e("ps3", s);
                    try {
                        JSONObject jo = new JSONObject(s);
                        JSONObject jo1 = jo.getJSONObject("base");
                        String xmsg = jo1.getString("xmsg");
                        if (xmsg.equals("NoLogin")) {
                            if ((System.currentTimeMillis() - PS_MainView.logouttime) > 10000) {

                                PS_MainView.logouttime = System.currentTimeMillis();
                                Intent intent22 = new Intent(
                                        getApplicationContext(),
                                        loginActivity.class);
                                intent22.putExtra("mode", "prelogin");

                                startActivity(intent22);

                            }

                        }

                        if (xmsg.equals("Ok")) {
                            PS_MainView.maintime = System.currentTimeMillis();
                            // tt is the number of courses, which are placed after the local
                            // groups.
                            JSONArray jr = jo.getJSONObject("result").getJSONArray("my_SuGang_Stu_List");
                            int tt = jr.length();

                            // m_orders3 is rebuilt in group order: one placeholder per local
                            // group, then one real entry per course, so index g matches group g.
                            m_orders3 = new ArrayList<My_SuGang_List>(1);
                            if(m_orders3 != null){
                                m_orders3.clear();
                            }

                            // This first pass only counts the distinct group names in pslist, so
                            // the arrays can be sized tt + countf. The database is opened again
                            // for the second pass.
                            SQLiteDatabase db1 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE,
                                    null);

                            Cursor lcursor = db1
                                    .rawQuery(
                                            "select group_name,count(*) from pslist group by group_name",
                                            null);
                            lcursor.moveToFirst();

                            int countf = lcursor.getCount();
                            lcursor.close();

                            db1.close();

                            workginame = new String[tt+countf][1];
                            workgicode = new String[tt+countf][1];
                            workgitel = new String[tt+countf][1];
                            workgigbn = new String[tt+countf][1];

                            workgitname = new String[tt+countf];
                            workgitcode = new String[tt+countf];

                            SQLiteDatabase db2 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE,
                                    null);

                            Cursor lcursor2 = db2
                                    .rawQuery(
                                            "select group_name,count(*) from pslist group by group_name",
                                            null);
                            lcursor2.moveToFirst();


                            // Local groups fill indices 0 to countf-1. Their titles use "name -
                            // N명" and their code is the group name.
                            for (int qq = 0; qq < lcursor2.getCount(); qq++) {
                                My_SuGang_List m_orderq = new My_SuGang_List(" "," "," "," "," "," "," "," "," "," "," ");
                                m_orders3.add(m_orderq);

                                Cursor pscursor2 = db2
                                        .rawQuery(
                                                "select * from pslist  where group_name=?",
                                                new String[] { lcursor2.getString(0) });
                                pscursor2.moveToFirst();

                                int countp3 = pscursor2.getCount();


                                workgitname[qq] = lcursor2.getString(0)+" - "+Integer.toString(countp3)+"명";
                                workgitcode[qq] = lcursor2.getString(0);


                                workname = new String[countp3+1];
                                workcode = new String[countp3+1];
                                worktel = new String[countp3+1];
                                workgbn = new String[countp3+1];

                                workname[0] = "전체";
                                workcode[0] = "0";
                                worktel[0] = "0";
                                workgbn[0] = "0";

                                for (int js = 0; js < countp3; js++) {
                                    // pslist columns are sun, group_name, psid, psgubun, psname,
                                    // pstelno. A row with an empty psid is an SMS-only contact, so
                                    // tel_no takes its stored phone; a row with an id sends the id
                                    // itself as tel_no.
                                    if(pscursor2.getString(2).equals("")){
                                        workname[js + 1] = pscursor2.getString(4);
                                        workcode[js + 1] = pscursor2.getString(2);
                                        worktel[js + 1] = pscursor2.getString(5);
                                        workgbn[js + 1] = pscursor2.getString(3);
                                    }else{
                                        workname[js + 1] = pscursor2.getString(4);
                                        workcode[js + 1] = pscursor2.getString(2);
                                        worktel[js + 1] = pscursor2.getString(2);
                                        workgbn[js + 1] = pscursor2.getString(3);
                                    }
                                    pscursor2.moveToNext();
                                }

                                // Each group's cursor is closed before the next group is queried.
                                pscursor2.close();

                                workginame[qq] = workname;

                                workgicode[qq] = workcode;

                                workgitel[qq] = worktel;

                                workgigbn[qq] = workgbn;

                                lcursor2.moveToNext();
                            }
                            lcursor2.close();

                            db2.close();


                            // Courses fill indices countf to countf+tt-1, each with a real
                            // My_SuGang_List entry.
                            for (int j = 0; j < tt; j++) {

                                    String sugang_year = jr.getJSONObject(j).getString("sugang_year");
                                    String sugang_semester = jr.getJSONObject(j).getString("sugang_semester");
                                    String sugang_sub_code = jr.getJSONObject(j).getString("sugang_sub_code");
                                    String sugang_sub_name = jr.getJSONObject(j).getString("sugang_sub_name");
                                    String sugang_class = jr.getJSONObject(j).getString("sugang_class");
                                    String sugang_user_id = jr.getJSONObject(j).getString("sugang_user_id");
                                    String sugang_user_name = jr.getJSONObject(j).getString("sugang_user_name");
                                    String sugang_sub_code2 = jr.getJSONObject(j).getString("sugang_sub_code2");
                                    String row_count = jr.getJSONObject(j).getString("row_count");
                                    String gubun = jr.getJSONObject(j).getString("gubun");
                                    String row_number_1 = jr.getJSONObject(j).getString("row_number_1");


                                    My_SuGang_List m_order3 = new My_SuGang_List(sugang_year,sugang_semester,sugang_sub_code,sugang_sub_name,sugang_class,sugang_user_id,sugang_user_name,sugang_sub_code2,row_count,gubun,row_number_1);
                                    m_orders3.add(m_order3);

                                    String c1 = " ";
                                    // The class is shown in the title only when it is not "NONE";
                                    // otherwise only a blank separates the name from the count.
                                    if(!jr.getJSONObject(j).getString("sugang_class").equals("NONE")) c1 = " ( "+jr.getJSONObject(j).getString("sugang_class")+" ) ";

                                    JSONArray jf = jr.getJSONObject(j).getJSONArray("studentList");
                                    int j2 = jf.length();

                                    // Example: sub_name "Math", class "02" and 3 students give
                                    // "Math ( 02 ) -3명". The group code is sugang_sub_code.
                                    workgitname[j+countf] = jr.getJSONObject(j).getString("sugang_sub_name")+ c1 + " -"+Integer.toString(j2)+"명";
                                    workgitcode[j+countf] = jr.getJSONObject(j).getString("sugang_sub_code");


                                    workname = new String[j2+1];
                                    workcode = new String[j2+1];
                                    worktel = new String[j2+1];
                                    workgbn = new String[j2+1];

                                    workname[0] = "전체";
                                    workcode[0] = "0";
                                    worktel[0] = "0";
                                    workgbn[0] = "0";

                                    for(int k=0; k<j2; k++){
                                        workname[k+1] = jf.getJSONObject(k)
                                                .getString("sugang_user_name");
                                        workcode[k+1] = jf.getJSONObject(k).getString("sugang_user_id");
                                        worktel[k+1] = jf.getJSONObject(k).getString("sugang_user_id");

                                        // Android's org.json returns the text "null" for a JSON
                                        // null. Such a member is stored with the "SMS" tag, and
                                        // any other device_gubun value is kept as the channel tag.
                                        if(jf.getJSONObject(k)
                                                .getString("device_gubun") == null || jf.getJSONObject(k)
                                                .getString("device_gubun").equals("null")){
                                            workgbn[k+1] = "SMS";
                                        }else{
                                            workgbn[k+1] = jf.getJSONObject(k)
                                                    .getString("device_gubun");
                                        }
                                    }

                                    workginame[j+countf] = workname;

                                    workgicode[j+countf] = workcode;

                                    workgitel[j+countf] = worktel;

                                    workgigbn[j+countf] = workgbn;

                            }

                            group = workgitname;
                            child = workginame;
                            chkcode = workgicode;

                            mylistview1.setAdapter(m_adapter1);

                            groupStatus = new int[group.length];

                            setListEvent();

                            checkpv = new boolean[group.length][1000];
                            for (int p1 = 0; p1 < group.length; p1++) {
                                for (int p2 = 0; p2 < 1000; p2++) {
                                    checkpv[p1][p2] = false;
                                }
                            }



                        }
                    } catch (JSONException e1) {
                        // JSON errors leave the list already on screen in place.
                        Log.e("shin", e1.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    toastshow(getText(R.string.all_message1).toString());

                }

                @Override
                public void onFinish() {
                    Log.e("shin", "FINISH");
                }

            });

        } else {
            login("deptgetps","");
        }
    }

    /**
     * First step of the address-book chain. It rebuilds pslist from the server's address groups,
     * then hands off to deptgetps33 or deptgetps2. It shows nothing itself; the list appears when
     * a later step publishes.
     */
    public  void deptgetps22(){
        if ((PS_MainView.maintime != 0)
                && (System.currentTimeMillis() - PS_MainView.maintime <= 1500000)) {

            SQLiteDatabase dbbb = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
            // pslist is dropped and recreated before the request is sent, so earlier local groups
            // are gone even if the request then fails.
            dbbb.execSQL("drop table if exists pslist");
            dbbb.execSQL("create table if not exists pslist(sun INTEGER PRIMARY KEY AUTOINCREMENT,group_name TEXT,psid TEXT,psgubun TEXT,psname TEXT,pstelno TEXT);");
            dbbb.close();


            String urll = getResources().getString(R.string.psurl) + "en_m_my_address_with_sms_all_list";
            AsyncHttpClient client = new AsyncHttpClient();

            // Uses the cookie store set by login.
            client.setCookieStore(Xidstory_main.pscookiestore);
            client.post(urll, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String s = "";

                    if (responseBody != null) {
                        try {
                            s = shinc.sdecrypt(new String(responseBody));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (s.equals("")) {
                        toastshow(getText(R.string.all_message1).toString());
                    }

                    Log.e("ps3", s);
                    try {
                        JSONObject jo = new JSONObject(s);
                        JSONObject jo1 = jo.getJSONObject("base");
                        String xmsg = jo1.getString("xmsg");
                        if (xmsg.equals("NoLogin")) {
                            if ((System.currentTimeMillis() - PS_MainView.logouttime) > 10000) {

                                PS_MainView.logouttime = System.currentTimeMillis();
                                Intent intent22 = new Intent(
                                        getApplicationContext(),
                                        loginActivity.class);
                                intent22.putExtra("mode", "prelogin");

                                startActivity(intent22);

                            }

                        }

                        // Refreshes the session time on each good reply, extending the 25-minute
                        // window for the next step of the chain.
                        if (xmsg.equals("Ok")) {
                            PS_MainView.maintime = System.currentTimeMillis();
                            JSONObject jr = jo.getJSONObject("result");
                            // Each entry has group_name and addr_detail, which holds id_list
                            // (plain id strings) and sms_list (objects with name and phone).
                            JSONArray jra = jr.getJSONArray("ps_user_addr_smsList");
                            JSONArray idlist;
                            JSONArray smslist;

                            JSONArray idlistc = new JSONArray();

                            if (jra.length() > 0){
                                // One database handle serves all inserts from this reply and is
                                // closed after the loop.
                                SQLiteDatabase dba = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                                for (int q=0; q<jra.length(); q++){
                                    String group_name = jra.getJSONObject(q).getString("group_name");
                                    JSONObject addr_detail = jra.getJSONObject(q).getJSONObject("addr_detail");
                                    idlist = addr_detail.getJSONArray("id_list");
                                    smslist = addr_detail.getJSONArray("sms_list");

                                    // Id members are stored with empty name, channel and phone;
                                    // deptgetps33 fills these later. Each id is also gathered into
                                    // idlistc across all groups, duplicates included.
                                    for (int qq=0; qq< idlist.length(); qq++){
                                        String psid = idlist.getString(qq);

                                        dba
                                                .execSQL("insert into pslist(group_name,psid,psname,psgubun,pstelno) values(?,?,'','','')",
                                                        new Object[] { group_name, psid });
                                        idlistc.put(psid);
                                    }

                                    // SMS contacts get an empty psid, the "SMS" tag and their
                                    // phone number, so the later list builders use that phone as
                                    // their tel_no.
                                    for (int qqq=0; qqq<smslist.length(); qqq++){
                                        dba
                                                .execSQL("insert into pslist(group_name,psid,psname,psgubun,pstelno) values(?,'',?,'SMS',?)",
                                                        new Object[] {
                                                                group_name,
                                                                smslist.getJSONObject(qqq).getString("name"),
                                                                smslist.getJSONObject(qqq).getString("phone") });
                                    }
                                }
                                dba.close();
                                // When ids are present, their details are requested first;
                                // otherwise the chain goes straight to the organization step. The
                                // payload is {"intValue":"0","strList":[ids]} passed through
                                // sencrypt.
                                if (idlistc.length() > 0) {

                                    JSONObject g1 = new JSONObject();
                                    try {
                                        g1.put("intValue", "0");
                                        g1.put("strList", idlistc);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    String g2 = "";
                                    try {
                                        g2 = shinc.sencrypt(g1.toString());
                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();
                                    }
                                    deptgetps33(g2);
                                } else {

                                    deptgetps2();
                                }
                            } else {
                                deptgetps2();
                            }


                        }
                    } catch (JSONException e1) {
                        Log.e("shin", e1.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    toastshow(getText(R.string.all_message1).toString());

                }

                @Override
                public void onFinish() {
                    Log.e("shin", "FINISH");
                }

            });

        } else {
            login("deptgetps22","");
        }
    }

    /**
     * Looks up the members whose ids deptgetps22 stored and writes their name, channel and phone
     * into pslist, then continues to deptgetps2. pr is the payload prepared by the caller and is
     * passed to login for the retry.
     */
    public void deptgetps33(String pr) {
        if ((PS_MainView.maintime != 0)
                && (System.currentTimeMillis() - PS_MainView.maintime <= 1500000)) {

            String urll = getResources().getString(R.string.psurl) + "en_m_organization_detail_list";
            AsyncHttpClient client = new AsyncHttpClient();

            client.setCookieStore(Xidstory_main.pscookiestore);

            RequestParams params = new RequestParams();
            params.put("en_key", pr);

            client.post(urll, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String s = "";

                    if (responseBody != null) {
                        try {
                            s = shinc.sdecrypt(new String(responseBody));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (s.equals("")) {
                        toastshow(getText(R.string.all_message1).toString());
                    }
                    Log.e("en_m_organization", s);
                    try {
                        JSONObject jo = new JSONObject(s);
                        JSONObject jo1 = jo.getJSONObject("base");
                        String xmsg = jo1.getString("xmsg");

                        if (xmsg.equals("NoLogin")) {
                            if ((System.currentTimeMillis() - PS_MainView.logouttime) > 10000) {

                                PS_MainView.logouttime = System.currentTimeMillis();
                                Intent intent22 = new Intent(
                                        getApplicationContext(),
                                        loginActivity.class);
                                intent22.putExtra("mode", "prelogin");

                                startActivity(intent22);

                            }
                        }

                        if (xmsg.equals("Ok")) {
                            PS_MainView.maintime = System.currentTimeMillis();
                            JSONObject jr = jo.getJSONObject("result");
                            JSONArray ja1 = jr.getJSONArray("push_Target_User_IdAndNameList");
                            String psid;
                            String psname;
                            String pstelno;
                            String psgubun;
                            int countp2 = ja1.length();

                            // The body of this loop runs once.
                            for(int mm=0; mm <1; mm++ ) {

                                SQLiteDatabase db12 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                                for (int q=0; q<countp2; q++){
                                    psid = ja1.getJSONObject(q).getString("sugang_student_id");
                                    psname = ja1.getJSONObject(q).getString("sugang_student_name");
                                    pstelno = ja1.getJSONObject(q).getString("phone_num");
                                    // A device_Info that reads as "null" means no device and is
                                    // stored as "SMS"; otherwise the tag comes from
                                    // device_Info.device_gubun.
                                    if(ja1.getJSONObject(q).getString("device_Info") == null || ja1.getJSONObject(q).getString("device_Info").equals("null")){
                                        psgubun = "SMS";
                                    }else{
                                        psgubun = ja1.getJSONObject(q).getJSONObject("device_Info").getString("device_gubun");
                                    }

                                    // Matching is by psid alone, so when one id appears in several
                                    // groups every copy gets the same details. Ids missing from
                                    // the reply keep their empty fields.
                                    db12.execSQL("update  pslist set psname=?,psgubun=?,pstelno=? where psid=?",
                                            new Object[] { psname, psgubun, pstelno, psid });

                                }
                                db12.close();
                            }
                            // Runs after all updates, so pslist is complete before deptgetps3
                            // reads it.
                            deptgetps2();

                        }
                    } catch (JSONException e1) {
                        Log.e("shin", e1.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    toastshow(getText(R.string.all_message1).toString());

                }

                @Override
                public void onFinish() {
                    Log.e("shin", "FINISH");
                }

            });

        } else {
            login("deptgetps33", pr);
        }
    }

    /**
     * Asks en_m_organization_map_list for the members of the user's organization, identified by
     * five PS_MainView fields, and forwards their ids to deptgetps3.
     */
    public void deptgetps2() {
        if ((PS_MainView.maintime != 0)
                && (System.currentTimeMillis() - PS_MainView.maintime <= 1500000)) {

            String urll = getResources().getString(R.string.psurl) + "en_m_organization_map_list";

            String hh = "";

            JSONObject jo2 = new JSONObject();

            JSONArray ja1 = new JSONArray();

            JSONObject jc1 = new JSONObject();

            JSONObject jo = new JSONObject();

            try {
                // The request body is {"kind":"1","push_OrganizationList":[{organization_code,
                // org_gubun, org_status, org_grade, org_class}]}, passed through sencrypt into
                // en_key.
                jo.put("organization_code", PS_MainView.ps_organization_code);
                jo.put("org_gubun", PS_MainView.ps_org_gubun);
                jo.put("org_status", PS_MainView.ps_org_status);
                jo.put("org_grade", PS_MainView.ps_org_grade);
                jo.put("org_class", PS_MainView.ps_org_class);
                ja1.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jc1.put("kind", "1");
                jc1.put("push_OrganizationList", ja1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // If sencrypt throws, hh stays empty and the request still goes out with that
                // value.
                hh = shinc.sencrypt(jc1.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            RequestParams params = new RequestParams();
            params.put("en_key", hh);

            AsyncHttpClient client = new AsyncHttpClient();

            client.setCookieStore(Xidstory_main.pscookiestore);
            client.post(urll, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String s = "";

                    if (responseBody != null) {
                        try {
                            s = shinc.sdecrypt(new String(responseBody));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (s.equals("")) {
                       toastshow(getText(R.string.all_message1).toString());
                    }

                    Log.e("ps3", s);
                    try {
                        JSONObject jo = new JSONObject(s);
                        JSONObject jo1 = jo.getJSONObject("base");
                        String xmsg = jo1.getString("xmsg");
                        if (xmsg.equals("NoLogin")) {
                            if ((System.currentTimeMillis() - PS_MainView.logouttime) > 10000) {

                                PS_MainView.logouttime = System.currentTimeMillis();
                                Intent intent22 = new Intent(
                                        getApplicationContext(),
                                        loginActivity.class);
                                intent22.putExtra("mode", "prelogin");

                                startActivity(intent22);

                            }

                        }

                        if (xmsg.equals("Ok")) {
                            PS_MainView.maintime = System.currentTimeMillis();

                            JSONObject jr = jo.getJSONObject("result");
                            JSONObject jr1 = jr.getJSONObject("user_Push_Organization_Wrap");
                            JSONArray ja1 = jr1.getJSONArray("push_OrganizationList");

                            JSONArray ja2 = new JSONArray();

                            // Only the first organization in the reply is used. With an empty list
                            // the chain stops here and no list is published.
                            if (ja1.length() > 0) {
                                JSONArray ja2C = ja1.getJSONObject(0).getJSONArray("push_Target_User_IdAndNameList");

                                for (int k = 0; k < ja2C.length(); k++) {
                                    // Only ps_id is taken from each member; names and channels
                                    // come from the detail request in deptgetps3.
                                    ja2.put(ja2C.getJSONObject(k).getString("ps_id"));
                                }

                                // Same payload shape as the one deptgetps22 builds for
                                // deptgetps33.
                                JSONObject gg1 = new JSONObject();
                                try {
                                    gg1.put("intValue", "0");
                                    gg1.put("strList", ja2);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                String gg2 = "";
                                try {
                                    gg2 = shinc.sencrypt(gg1.toString());
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                                deptgetps3(gg2);
                            }
                        }

                    } catch (JSONException e1) {
                        Log.e("shin", e1.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    toastshow(getText(R.string.all_message1).toString());

                }

                @Override
                public void onFinish() {
                    Log.e("shin", "FINISH");
                }

            });

        } else {
            login("deptgetps2","");
        }
    }

    /**
     * Last step of the address-book chain. It turns the organization members into group 0. For
     * studentgubun 2 it then saves them into pslist and calls deptgetps; otherwise it appends the
     * local pslist groups after them and publishes.
     */
    public void deptgetps3(String pr) {
        if ((PS_MainView.maintime != 0)
                && (System.currentTimeMillis() - PS_MainView.maintime <= 1500000)) {

            // Same endpoint as deptgetps33, but here the reply builds display rows directly.
            String urll = getResources().getString(R.string.psurl) + "en_m_organization_detail_list";
            AsyncHttpClient client = new AsyncHttpClient();

            client.setCookieStore(Xidstory_main.pscookiestore);

            RequestParams params = new RequestParams();
            params.put("en_key", pr);

            client.post(urll, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String s = "";

                    if (responseBody != null) {
                        try {
                            s = shinc.sdecrypt(new String(responseBody));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (s.equals("")) {
                        toastshow(getText(R.string.all_message1).toString());
                    }
                    Log.e("psod", s);
                    try {
                        JSONObject jo = new JSONObject(s);
                        JSONObject jo1 = jo.getJSONObject("base");
                        String xmsg = jo1.getString("xmsg");

                        if (xmsg.equals("NoLogin")) {
                            if ((System.currentTimeMillis() - PS_MainView.logouttime) > 10000) {

                                PS_MainView.logouttime = System.currentTimeMillis();
                                Intent intent22 = new Intent(
                                        getApplicationContext(),
                                        loginActivity.class);
                                intent22.putExtra("mode", "prelogin");

                                startActivity(intent22);

                            }
                        }

                        if (xmsg.equals("Ok")) {
                            PS_MainView.maintime = System.currentTimeMillis();
                            JSONObject jr = jo.getJSONObject("result");
                            JSONArray ja1 = jr.getJSONArray("push_Target_User_IdAndNameList");

                            int countp2 = ja1.length();
                            String psid;
                            String psname;
                            String pstelno;
                            String psgubun;
                            // Reset so that entry 0 pairs with the organization group.
                            m_orders3 = new ArrayList<My_SuGang_List>(1);
                            if(m_orders3 != null){
                                m_orders3.clear();
                            }

                            SQLiteDatabase db11 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                            Cursor lcursor = db11.rawQuery("select group_name,count(*) from pslist group by group_name", null);
                            lcursor.moveToFirst();

                            int countf = lcursor.getCount();
                            lcursor.close();

                            db11.close();

                            // Sized for the organization group plus each local group.
                            workginame = new String[countf+1][1];
                            workgicode = new String[countf+1][1];
                            workgitel = new String[countf+1][1];
                            workgigbn = new String[countf+1][1];

                            workgitname = new String[countf+1];
                            workgitcode = new String[countf+1];

                            for(int mm=0; mm <1; mm++ ) {
                                My_SuGang_List m_order3a = new My_SuGang_List(" "," "," "," "," "," "," "," "," "," "," ");
                                m_orders3.add(m_order3a);

                                // The title is the organization name with its member count, and
                                // the code is the organization code.
                                workgitname[mm] = PS_MainView.ps_organization_name+ " - "+Integer.toString(countp2)+"명";
                                workgitcode[mm] = PS_MainView.ps_organization_code;

                                workname = new String[countp2+1];
                                workcode = new String[countp2+1];
                                worktel = new String[countp2+1];
                                workgbn = new String[countp2+1];

                                workname[0] = "전체";
                                workcode[0] = "0";
                                worktel[0] = "0";
                                workgbn[0] = "0";

                                for(int q=0; q<countp2; q++){
                                    workname[q+1] = ja1.getJSONObject(q).getString("sugang_student_name");
                                    workcode[q+1] = ja1.getJSONObject(q).getString("sugang_student_id");
                                    // Unlike the id-based loaders, tel_no here is the phone_num
                                    // from the reply.
                                    worktel[q+1] = ja1.getJSONObject(q).getString("phone_num");
                                    if(ja1.getJSONObject(q).getString("device_Info") == null || ja1.getJSONObject(q).getString("device_Info").equals("null")){
                                        workgbn[q+1] = "SMS";
                                    }else{
                                        workgbn[q+1] = ja1.getJSONObject(q).getJSONObject("device_Info").getString("device_gubun");
                                    }
                                }

                                workginame[mm] = workname;

                                workgicode[mm] = workcode;

                                workgitel[mm] = worktel;

                                workgigbn[mm] = workgbn;

                                // In this mode the arrays just built are not published. deptgetps
                                // rebuilds the whole list from pslist, which by then contains the
                                // organization as one more local group.
                                if(PS_MainView.studentgubun == 2) {
                                    // store the organization members as a local group, then load the course lists
                                    SQLiteDatabase db1 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                                    for (int q = 0; q < countp2 ; q++) {
                                        String groupName = PS_MainView.ps_organization_name; // the listing of local groups adds the count
                                        psname = ja1.getJSONObject(q).getString("sugang_student_name");
                                        psid = ja1.getJSONObject(q).getString("sugang_student_id");
                                        pstelno = ja1.getJSONObject(q).getString("phone_num");
                                        if (ja1.getJSONObject(q).getString("device_Info") == null || ja1.getJSONObject(q).getString("device_Info").equals("null")) {
                                            psgubun = "SMS";
                                        } else {
                                            psgubun = ja1.getJSONObject(q).getJSONObject("device_Info").getString("device_gubun");
                                        }

                                        // Both kinds keep their id in psid, so deptgetps sends the
                                        // id as tel_no. SMS rows also store the phone; device rows
                                        // store their channel tag and an empty phone.
                                        if (psgubun.equals("SMS")) {
                                            db1.execSQL("insert into pslist(group_name,psid,psname,psgubun,pstelno) values(?,?,?,'SMS',?)",
                                                    new Object[] { groupName, psid, psname, pstelno });
                                        } else {
                                            db1.execSQL("insert into pslist(group_name,psid,psname,psgubun,pstelno) values(?,?,?,?,'')",
                                                    new Object[] { groupName, psid, psname, psgubun });
                                        }

                                    }
                                    db1.close();
                                    // Called only after the inserts finish and the handle is
                                    // closed, so the reads in deptgetps include the organization
                                    // rows.
                                    deptgetps();

                                }else {
                                    // Local groups follow the organization group at indices 1 to
                                    // countp, using the same pslist column rules as deptgetps.
                                    SQLiteDatabase db1 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                                    Cursor lcursor1 = db1.rawQuery("select group_name,count(*) from pslist group by group_name", null);
                                    lcursor1.moveToFirst();

                                    int countp = lcursor1.getCount();
                                    // countp comes from the same grouping query as countf above,
                                    // which sized the arrays for countf+1 groups.
                                    for (int q = 0; q < countp; q++) {
                                        My_SuGang_List m_order3b = new My_SuGang_List(" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ");
                                        m_orders3.add(m_order3b);

                                        Cursor pscursor = db1.rawQuery(
                                                "select * from pslist  where group_name=?",
                                                new String[] { lcursor1.getString(0) });
                                        pscursor.moveToFirst();

                                        int countp3 = pscursor.getCount();


                                        workgitname[q + 1] = lcursor1.getString(0) + " - " + Integer.toString(countp3) + "명";
                                        workgitcode[q + 1] = lcursor1.getString(0);


                                        workname = new String[countp3 + 1];
                                        workcode = new String[countp3 + 1];
                                        worktel = new String[countp3 + 1];
                                        workgbn = new String[countp3 + 1];

                                        workname[0] = "전체";
                                        workcode[0] = "0";
                                        worktel[0] = "0";
                                        workgbn[0] = "0";

                                        for (int js = 0; js < countp3; js++) {
                                            if (pscursor.getString(2).equals("")) {
                                                workname[js + 1] = pscursor.getString(4);
                                                workcode[js + 1] = pscursor.getString(2);
                                                worktel[js + 1] = pscursor.getString(5);
                                                workgbn[js + 1] = pscursor.getString(3);
                                            } else {
                                                workname[js + 1] = pscursor.getString(4);
                                                workcode[js + 1] = pscursor.getString(2);
                                                worktel[js + 1] = pscursor.getString(2);
                                                workgbn[js + 1] = pscursor.getString(3);
                                            }
                                            pscursor.moveToNext();
                                        }

                                        pscursor.close();

                                        workginame[q + 1] = workname;

                                        workgicode[q + 1] = workcode;

                                        workgitel[q + 1] = worktel;

                                        workgigbn[q + 1] = workgbn;

                                        lcursor1.moveToNext();
                                    }
                                    lcursor1.close();
                                    db1.close();

                                    // Same publishing step as the other loaders, with the
                                    // organization group first.
                                    group = workgitname;

                                    child = workginame;
                                    chkcode = workgicode;

                                    mylistview1.setAdapter(m_adapter1);
                                    groupStatus = new int[group.length];

                                    setListEvent();
                                    checkpv = new boolean[group.length][1000];
                                    for (int p1 = 0; p1 < group.length; p1++) {
                                        for (int p2 = 0; p2 < 1000; p2++) {
                                            checkpv[p1][p2] = false;
                                        }
                                    }
                                }
                            }

                        }
                    } catch (JSONException e1) {
                        Log.e("shin", e1.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    toastshow(getText(R.string.all_message1).toString());

                }

                @Override
                public void onFinish() {
                    Log.e("shin", "FINISH");
                }

            });

        } else {
            login("deptgetps3",pr);
        }
    }

    /**
     * Replaces the expand and collapse listeners each time a list is published. Both write into
     * the current groupStatus, which getGroupView reads for the arrow image.
     */
    private void setListEvent() {
        /** 그룹이 확장될때 이벤트 */
        mylistview1
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupStatus != null)
                            groupStatus[groupPosition] = 1;
                    }
                });

        /** 그룹이 닫혀질때 이벤트 */
        mylistview1
                .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        if (groupStatus != null)
                            groupStatus[groupPosition] = 0;
                    }
                });
    }

    /**
     * Returns true, after a toast, when neither mobile nor Wi-Fi reports CONNECTED; false means
     * connected. Any exception thrown while checking is treated as connected.
     */
    public boolean  no_internet() {

        try {
            ConnectivityManager mng = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // When mobile info is present, the device counts as connected if either mobile or
            // Wi-Fi is. Without mobile info, only Wi-Fi decides.
            if (mng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                    && mng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null) {

                if (mng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                        || mng.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                    return false;
                } else {
                    toastshow(getText(R.string.chmsg_str4).toString());

                    return true;
                }

            } else if (mng.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                return false;

            } else {
                toastshow(getText(R.string.chmsg_str4).toString());
                return true;
            }

        } catch (Exception e) {
            return false;
        }

    }

    class GroupHolder {
        TextView title;
        ImageView img;
    }

    class ChildHolder {
        TextView title;
    }

    /**
     * One course as returned by en_m_my_sugang_info. Groups that are not courses get an instance
     * filled with single spaces, which keeps m_orders3 aligned with group. The confirm button
     * reads only year, semester, sub_code, sub_code2 and class.
     */
    class My_SuGang_List {

        private String sugang_year;
        private String sugang_semester;
        private String sugang_sub_code;
        private String sugang_sub_name;
        private String sugang_class;
        private String sugang_user_id;
        private String sugang_user_name;
        private String sugang_sub_code2;
        private String row_count;
        private String gubun;
        private String row_number_1;


        public My_SuGang_List(String sugang_year,
                              String sugang_semester,
                              String sugang_sub_code,
                              String sugang_sub_name,
                              String sugang_class,
                              String sugang_user_id,
                              String sugang_user_name,
                              String sugang_sub_code2,
                              String row_count,
                              String gubun,
                              String row_number_1) {
            super();

            this.sugang_year = sugang_year;
            this.sugang_semester = sugang_semester;
            this.sugang_sub_code = sugang_sub_code;

            this.sugang_sub_name = sugang_sub_name;
            this.sugang_class = sugang_class;
            this.sugang_user_id = sugang_user_id;

            this.sugang_user_name = sugang_user_name;
            this.sugang_sub_code2 = sugang_sub_code2;
            this.row_count = row_count;

            this.gubun = gubun;
            this.row_number_1 = row_number_1;




        }

        public String get_sugang_year() {
            return sugang_year;
        }
        public String get_sugang_semester(){
            return sugang_semester;
        }
        public String get_sugang_sub_code(){
            return sugang_sub_code;
        }
        public String get_sugang_sub_name(){
            return sugang_sub_name;
        }
        public String get_sugang_class(){
            return sugang_class;
        }
        public String get_sugang_user_id(){
            return sugang_user_id;
        }
        public String get_sugang_user_name(){
            return sugang_user_name;
        }
        public String get_sugang_sub_code2(){
            return sugang_sub_code2;
        }
        public String get_row_count(){
            return row_count;
        }
        public String get_gubun(){
            return gubun;
        }
        public String get_row_number_1(){
            return row_number_1;
        }
    }

    /**
     * Row item for subitemAdapter, holding an id, a name, csosok and a tag behind getters.
     */
    class Sitem {

        private String cid;
        private String cname;
        private String csosok;
        private String gubun;


        public Sitem(String cid, String cname, String csosok, String gubun) {
            super();

            this.cid = cid;
            this.cname = cname;
            this.csosok = csosok;
            this.gubun = gubun;
        }

        public String get_cid() {

            return cid;
        }

        public String get_cname() {
            return cname;
        }
        public String get_csosok() {
            return csosok;
        }

        public String get_gubun() {

            return gubun;
        }




    }

    /**
     * Reads the static group and child arrays on every call instead of holding copies. Loaders
     * change what it shows by reassigning those arrays and setting the adapter on the view again.
     */
    class MyExpandableListAdapter extends BaseExpandableListAdapter {
        Context ctx;
        public MyExpandableListAdapter(Context context) {
            ctx = context;
        }

        //그룹같은 경우는 0번 아이템, 차일드 같은 경우는 0번째 그룹에 0번째 아이템
        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // Child 0 of each group is the "전체" row.
            return child[groupPosition][childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within the group.
            return childPosition;
        }

        //Child 의 갯수 구해오기(getGroup은 제목)
        @Override
        public int getChildrenCount(int groupPosition) {
            // The count includes the "전체" row, so a group of n members reports n+1.
            return child[groupPosition].length;
        }

        //그룹(제목의 테스트)
        @Override
        public Object getGroup(int groupPosition) {
            return group[groupPosition];
        }

        //그룹의 사이즈
        @Override
        public int getGroupCount() {
            return group.length;
        }

        //그룹의 아이디(0,1,2,3)
        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are positions as well.
            return groupPosition;
        }

        // 재사용할 뷰가 없으면 주어진 레이아웃을 inflate
        public View getConvertView(View convertView, int layout) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layout, null);
            }

            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            // Inflates ps_memberview_cell2 only when no recycled view is offered.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.ps_memberview_cell2,
                        null);
            }
            TextView title = (TextView) convertView
                    .findViewById(R.id.groupname);
            ImageView img = (ImageView) convertView
                    .findViewById(R.id.pv);
            // The arrow points up when groupStatus marks the group expanded, and down otherwise.
            if (groupStatus[groupPosition] == 1) {
                img.setImageResource(R.drawable.ps_peo_ar_up);
            } else {
                img.setImageResource(R.drawable.ps_peo_ar_down);

            }
            // The title includes the member count added by the loader.
            title.setText(group[groupPosition]);
            return convertView;
        }

        //child뷰(차일드 전용 뷰)
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Reuses recycled views. The icon, colours, check state, text and click listener are
            // all set again below, so state from another row does not carry over.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.ps_memberview_cell3,null);
            }
            LinearLayout mainline = (LinearLayout) convertView.findViewById(R.id.mainline);
            TextView title = (TextView) convertView.findViewById(R.id.sname);
            final CheckBox pv = (CheckBox) convertView.findViewById(R.id.secheck);
            final ImageView pv11 = (ImageView) convertView.findViewById(R.id.pv);

            // Three icons: ps_manp for device members, ps_mans for SMS members, and ps_peo_allicon
            // for the "전체" row.
            Bitmap main = BitmapFactory.decodeResource(getResources(), R.drawable.ps_manp);
            Bitmap main1 = BitmapFactory.decodeResource(getResources(), R.drawable.ps_mans);
            Bitmap main2 = BitmapFactory.decodeResource(getResources(), R.drawable.ps_peo_allicon);
            // Logs the bound child's name, channel tag and id, and the current user id.
            Log.e("name", workginame[groupPosition][childPosition]);
            Log.e("gubun", workgigbn[groupPosition][childPosition]);

            Log.e("id1", chkcode[groupPosition][childPosition]);
            Log.e("id2", Xidstory_main.USER_ID);

            // Because && binds tighter than ||, a tag equal to "SMS" (when not null) or to the
            // text "null" selects the SMS icon; any other tag gets the device icon. The checkbox
            // is visible either way.
            if (workgigbn[groupPosition][childPosition] != null && workgigbn[groupPosition][childPosition].equals("SMS") || workgigbn[groupPosition][childPosition].equals("null")) {
                pv11.setImageBitmap(main1);
                pv.setVisibility(View.VISIBLE);
            } else {
                pv11.setImageBitmap(main);
                pv.setVisibility(View.VISIBLE);
            }
            // The "전체" row overrides the channel icon.
            if(childPosition == 0){
                pv11.setImageBitmap(main2);
            }

            // A click listener is used rather than a checked-change listener, so setChecked during
            // binding below does not write back into checkpv. The final captured positions tie a
            // recycled view to the row it currently shows.
            pv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (pv.isChecked()) {
                        checkpv[groupPosition][childPosition] = true;

                        // Checking a member clears the 전체 flag, and the redraw unticks that box.
                        if(childPosition > 0){
                            checkpv[groupPosition][0] = false;
                            m_adapter1.notifyDataSetChanged();
                        }
                        // Checking 전체 sets every member slot; its own slot 0 was set just above.
                        // Example: a group of 3 members sets slots 0 to 3, and the redraw ticks
                        // all four boxes.
                        if(childPosition == 0){
                            // Bounded by the row length, which equals the child count because each
                            // group's four columns are built together.
                            for(int y=1; y<workgigbn[groupPosition].length; y++){
                                checkpv[groupPosition][y] = true;
                            }
                            m_adapter1.notifyDataSetChanged();
                        }

                    } else {
                        checkpv[groupPosition][childPosition] = false;
                        // Unchecking one member also clears 전체. Example: after a full pick of 3
                        // members, unchecking member 2 clears slots 2 and 0 and leaves members 1
                        // and 3 picked.
                        if(childPosition > 0){
                            checkpv[groupPosition][0] = false;
                            m_adapter1.notifyDataSetChanged();
                        }
                        if(childPosition == 0){
                            // Unchecking 전체 clears the whole 1000-slot row, so no member of the
                            // group stays picked.
                            for(int y=0; y<1000; y++){
                                checkpv[groupPosition][y] = false;
                            }
                            m_adapter1.notifyDataSetChanged();
                        }

                    }
                }
            });

            // Row 0 is shown with a grey background and blue text to set it apart from the
            // members.
            if(childPosition == 0) {
                mainline.setBackgroundColor(Color.parseColor("#E7E7E7"));
                title.setTextColor(Color.BLUE);
            }else{
                mainline.setBackgroundColor(Color.parseColor("#FFFFFF"));
                title.setTextColor(Color.BLACK);

            }

            // Check state always comes from checkpv, not from whatever the recycled view showed.
            pv.setChecked(checkpv[groupPosition][childPosition]);

            // Shows the name from child; the confirm button sends this same text as suser_name.
            title.setText(child[groupPosition][childPosition]);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child, including 전체, can be selected.
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * Empty handler; selection happens through the checkboxes.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {


        }
    };

    /**
     * List adapter over Sitem rows with its own checked flag per position, sized to the item count
     * at construction. Toggling, bulk setting and the getChecked* readers all work from these
     * flags.
     */
    private class subitemAdapter extends ArrayAdapter<Sitem> {

        private ArrayList<Sitem> items;
        private boolean[] isCheckedConfrim;

        public subitemAdapter(Context context, int textViewResourceId,
                              ArrayList<Sitem> items) {

            super(context, textViewResourceId, items);
            this.items = items;
            isCheckedConfrim = new boolean[items.size()];
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View mView = v;
            if (mView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = vi.inflate(R.layout.ps_memberview_cell1, null);

            }

            Sitem p = items.get(position);
            if (p != null) {
                TextView tt = (TextView) mView.findViewById(R.id.sname);
                CheckBox chbox = (CheckBox) mView.findViewById(R.id.secheck);
                // The checkbox can't take clicks or focus, so taps go to the row and the flag
                // changes through setChecked. The checkbox only displays isCheckedConfrim.
                chbox.setClickable(false);
                chbox.setFocusable(false);
                chbox.setChecked(isCheckedConfrim[position]);

                if (tt != null) {

                    // Names containing 전체, or equal to 전국 or 지역무관, are shown flush left; other
                    // names get five leading spaces, so they appear nested under them.
                    if (p.get_cname().matches(".*전체.*") || p.get_cname().equals("전국") ||  p.get_cname().equals("지역무관")) {
                        tt.setText(p.get_cname());
                    } else {
                        tt.setText("     " + p.get_cname());
                    }
                }
            }
            return mView;
        }

        public boolean getCheck(int position) {

            // Returns the flag for position, which must be below the item count given at
            // construction.
            return isCheckedConfrim[position];
        }

        public void setAllChecked(boolean isChecked) {
            int p = isCheckedConfrim.length;
            // Sets every flag to the same value; callers redraw the list themselves.
            for (int iii = 0; iii < p; iii++) {
                isCheckedConfrim[iii] = isChecked;
            }

        }

        /**
         * Returns the ids of checked rows in position order. getCheckedn returns names and
         * getCheckedpos returns positions as strings in the same way.
         */
        public ArrayList<String> getChecked() {
            int p = isCheckedConfrim.length;
            ArrayList<String> hor = new ArrayList<String>();
            for (int iii = 0; iii < p; iii++) {
                if (isCheckedConfrim[iii]) {
                    hor.add(items.get(iii).get_cid());
                }
            }
            return hor;
        }

        public ArrayList<String> getCheckedn() {
            int p = isCheckedConfrim.length;
            ArrayList<String> hor = new ArrayList<String>();
            for (int iii = 0; iii < p; iii++) {
                if (isCheckedConfrim[iii]) {
                    hor.add(items.get(iii).get_cname());
                }
            }
            return hor;
        }

        public ArrayList<String> getCheckedpos() {
            int p = isCheckedConfrim.length;
            ArrayList<String> hor = new ArrayList<String>();
            for (int iii = 0; iii < p; iii++) {
                if (isCheckedConfrim[iii]) {
                    hor.add(Integer.toString(iii));
                }
            }
            return hor;
        }

        public void setChecked(int position) {

            // Flips the flag at position.
            isCheckedConfrim[position] = isCheckedConfrim[position] ? false
                    : true;
        }

        /**
         * These position lookups read items directly, so a position outside the list throws.
         */
        public String getCheckId(int position) {
            return items.get(position).get_cid();
        }

        public String getCheckName(int position) {
            return items.get(position).get_cname();
        }

        public String getCheckSosok(int position) {
            return items.get(position).get_csosok();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the spinner for DEFAULT_PROGRESS_BAR and keeps it in dlgProgress so the handler
        // in deptget can dismiss it. Other ids fall back to the default behaviour.
        switch (id) {
            case DEFAULT_PROGRESS_BAR:
                dlgProgress = new ProgressDialog(this);
                dlgProgress.setMessage(getText(R.string.all_message3)
                        .toString());
                dlgProgress.setIndeterminate(true);
                dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Cancelable, so the user can close it before the reply arrives.
                dlgProgress.setCancelable(true);

                return dlgProgress;
            default:
                return super.onCreateDialog(id);
        }
    }

}
