/*
 * Shows a searchable list of phone numbers fetched from a server and lets the user pick one before
 * the screen closes. The server list is cached in the table pnumber of the local SQLite database
 * xid_menu. onCreate empties that table and calls getpnumber; when the session timestamp
 * PS_MainView.maintime is unset or stale, login posts the stored credentials first, stamps
 * maintime on success and calls getpnumber again. getpnumber stores the filtered rows and calls
 * listshow, which queries them by the search text and installs either FeedAdapter or
 * NoFeedAdapter. Both requests share the cookie store Xidstory_main.pscookiestore, so the session
 * cookie set by login is sent with the phone-list request.
 */
package com.weltero.silla_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PS_PNumber extends Activity implements View.OnTouchListener{

    String Lurl = "list";
    String glnum;

    /**
     * Static, so these values are shared by every instance of the screen; onCreate resets lastpos,
     * hpos and dpos to "0" each time the activity is created.
     */
    static String wnum = "";
    static String gubun = "";
    static String lastpos,hpos,dpos;
    Button backbutton;
    kisa shinc;
    EditText setext;
    Button serchbutton;
    TextView mtext;
    /**
     * One shared toast: toastshow updates its text in place, so a quick run of messages replaces
     * the visible one instead of queuing several toasts.
     */
    static Toast t;
    static String scode = "";
    ListView mylistview;
    ArrayList<PNFeed> m_orders,m_ordersno;
    FeedAdapter m_adapter;
    NoFeedAdapter m_adapterno;
    ProgressDialog dlgProgress;
    LinearLayout titlebar;

    static int scpos,spos;

    final int DEFAULT_PROGRESS_BAR = 1;


    public void toastshow(String str){
        if(t==null) {
            t = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        }
        else {
            t.setText(str);
        }
        t.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_phonenumber);
        lastpos = "0";
        hpos = "0";
        dpos = "0";
        mtext = (TextView)findViewById(R.id.maintext);
        mylistview = (ListView)findViewById(R.id.mlist);
        mylistview.setOnItemClickListener(itemClickListener);
        m_orders = new ArrayList<PS_PNumber.PNFeed>(1);
        titlebar = (LinearLayout)findViewById(R.id.titlebar);
        backbutton = (Button)findViewById(R.id.backbutton);
        serchbutton = (Button)findViewById(R.id.serchbutton);
        setext = (EditText)findViewById(R.id.seedit);
        // Every keystroke reruns listshow, so the list filters as the user types; each run reopens
        // the database and builds a new adapter.
        setext.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                listshow();
            }
        });
        serchbutton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                listshow();
            }
        } );
        shinc = new kisa();
        backbutton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        } );
        scpos = 0;
        SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        // Dropping and recreating the table empties the cache, so each visit shows only what the
        // server returns now; rows are keyed only by the autoincrement sun, so without the drop
        // every visit would add duplicates.
        mydb.execSQL("drop table if exists pnumber");
        mydb.execSQL("create table if not exists pnumber(sun INTEGER PRIMARY KEY AUTOINCREMENT,callback TEXT,gubun TEXT,whois TEXT,memo TEXT);");
        mydb.close();
        // The list stays empty until the server response arrives and getpnumber calls listshow.
        getpnumber();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }


    /**
     * Reads the login id and password from columns 1 and 2 of xid_log2, puts them in JSON as
     * strValue and strValue2, passes that through shinc.sencrypt and posts the result as en_key to
     * psurl plus "en_login".
     */
    public void login(String whoi,String callnum) {

        String str_key ="";
        SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        // Creating the table if it is absent lets the select run on a fresh install; an empty
        // table leaves both credentials as empty strings because the loop below does not run.
        mydb.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,ss_role TEXT,e_mail TEXT,u_phone TEXT,u_info TEXT,ss_code TEXT,ss_name TEXT,ss_tag TEXT);");
        Cursor mc1 = mydb.rawQuery("select * from xid_log2",null);
        mc1.moveToFirst();
        String str_id="";
        String str_pass = "";
        for(int i=0;i<mc1.getCount();i++) {
            str_id = mc1.getString(1);
            str_pass = mc1.getString(2);
        }
        mc1.close();
        mydb.close();
        String turl = getResources().getString(R.string.psurl)+"en_login";
        JSONObject obj = new JSONObject();
        try{
            obj.put("strValue",str_id);
            obj.put("strValue2",str_pass);
        } catch (JSONException e) {}
        try {
            str_key = shinc.sencrypt(obj.toString());
        } catch (UnsupportedEncodingException e) {}
        RequestParams params = new RequestParams();
        params.put("en_key",str_key);
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            // A new PersistentCookieStore is put into the shared static field, so the cookie this
            // login receives is the one getpnumber's later request sends.
            Xidstory_main.pscookiestore = new PersistentCookieStore(getApplicationContext());
            client.setCookieStore(Xidstory_main.pscookiestore);
        } catch (Exception e) {
            Log.e("shin4",e.getMessage());
        }
        client.post(turl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {
                // Any transport failure shows the generic message and closes the screen, since
                // nothing can be listed without a session.
                toastshow(getText(R.string.all_message1).toString());
                finish();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str_rst="";
                if(bytes!=null) {
                    try {
                        // Responses arrive encrypted and are decrypted by shinc.sdecrypt before
                        // parsing; a null body leaves str_rst empty.
                        str_rst = shinc.sdecrypt(new String(bytes));
                    }catch (UnsupportedEncodingException e) {e.printStackTrace();}
                }
                if(str_rst.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }
                try {
                    JSONObject rstobj = new JSONObject(str_rst);
                    JSONObject baseobj = rstobj.getJSONObject("base");
                    String xmsg = baseobj.getString("xmsg");
                    // Stamping maintime before calling getpnumber is what stops a loop: with
                    // maintime set to now, the age check in getpnumber sees about 0 ms, well under
                    // 1500000, and goes on to fetch instead of calling login again.
                    if(xmsg.equals("Ok")) {
                        PS_MainView.maintime = System.currentTimeMillis();
                        getpnumber();
                    }
                    else {
                        toastshow(getText(R.string.all_message1).toString());
                        finish();
                    }
                } catch (JSONException e) {return;}
            }
        });

    }

    /**
     * Fetches the phone list from psurl plus "en_p_mbs_get_phone", keeps the wanted entries in
     * pnumber and then refreshes the list.
     */
    public void getpnumber() {

        // No session yet, or it is older than 25 minutes: log in first
        if(PS_MainView.maintime==0 || ((System.currentTimeMillis()-PS_MainView.maintime) > 1500000) ) {
            login("getpnumber","");
            return;
        }
        String turl = getResources().getString(R.string.psurl)+"en_p_mbs_get_phone";

        AsyncHttpClient client = new AsyncHttpClient();
        // Uses the cookie store that login filled, so the request carries the session.
        client.setCookieStore(Xidstory_main.pscookiestore);
        client.post(turl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {
                toastshow(getText(R.string.all_message1).toString());
                finish();
            }
            @Override
            public void onFinish() {
                Log.e("shin","FINISH");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str_rst="";
                if(bytes!=null) {
                    try {
                        str_rst = shinc.sdecrypt(new String(bytes));
                    }catch (UnsupportedEncodingException e) {e.printStackTrace();}
                }
                if(str_rst.equals("")) {
                    toastshow(getText(R.string.all_message1).toString());
                }
                Log.e("getpscount",str_rst);
                try {
                    JSONObject rstobj = new JSONObject(str_rst);
                    JSONObject baseobj = rstobj.getJSONObject("base");
                    String xmsg = baseobj.getString("xmsg");
                    // result is read before xmsg is checked, so a reply without a result object
                    // throws JSONException and only gets logged, even when xmsg is not "Ok".
                    JSONObject rstobj2 = rstobj.getJSONObject("result");
                    if(xmsg.equals("Ok")) {
                        JSONArray strlist = rstobj2.getJSONArray("phoneList");
                        int tcount = strlist.length();
                        String callback;
                        String gubun;
                        String whois;
                        String memo;
                        SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                        for(int ix=0;ix<tcount;ix++){
                            callback = strlist.getJSONObject(ix).getString("callback");
                            gubun = strlist.getJSONObject(ix).getString("gubun");
                            whois = strlist.getJSONObject(ix).getString("whois");
                            memo = strlist.getJSONObject(ix).getString("memo");
                            // Keeps every COMMON entry and, of the rest, only those whose callback
                            // equals Xidstory_main.xidtelno.
                            if(gubun.equals("COMMON") || callback.equals(Xidstory_main.xidtelno)) {
                                // Bound parameters keep quotes or other SQL characters in server
                                // values from breaking the statement; sun is filled in by
                                // AUTOINCREMENT.
                                mydb.execSQL("insert into pnumber(callback,gubun,whois,memo) values(?,?,?,?);", new Object[]{callback,gubun,whois,memo});
                            }
                        }
                        mydb.close();
                        // The database is closed first because listshow opens its own handle.
                        listshow();
                    }else{
                        toastshow(getText(R.string.all_message1).toString());
                        finish();
                    }
                } catch (JSONException e) {
                    Log.e("shin",e.getMessage());
                }
            }
        });
    }


    /**
     * Rebuilds the visible list from pnumber, filtered by the search box.
     */
    public void listshow() {

        if(m_orders!=null) m_orders.clear();
        SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        Cursor mc1;
        // The search text is wrapped in wildcards, so typing "123" gives "%123%" and matches it
        // anywhere in callback or memo; an empty box gives "%%", which matches every non-null
        // value, so all rows show.
        String pattern = "%"+setext.getText().toString()+"%";
        mc1 = mydb.rawQuery("select * from pnumber where callback like ? or memo like ?",new String[]{pattern,pattern});
        PNFeed o1;
        mc1.moveToFirst();
        if(mc1.getCount()>0) {
            for(int i=0;i<mc1.getCount();i++) {
                // Column 0 is sun, so columns 1 to 4 map to callback, gubun, whois and memo in the
                // order the table was created.
                o1 = new PNFeed(mc1.getString(1),mc1.getString(2),mc1.getString(3),mc1.getString(4));
                m_orders.add(o1);
                mc1.moveToNext();
            }
            // A new adapter is built over m_orders on every call rather than the old one being
            // refreshed.
            m_adapter = new FeedAdapter(getApplicationContext(),R.layout.ps_pnumber_cell,m_orders);
            mylistview.setDividerHeight(0);
            mylistview.setAdapter(m_adapter);
            m_adapter.notifyDataSetChanged();
        }
        else {
            // With no matches, a single placeholder feed is added so the list shows one nofeeditem
            // row; its "1" values are never displayed, since NoFeedAdapter ignores the item.
            m_ordersno = new ArrayList<PS_PNumber.PNFeed>(1);
            if(m_ordersno!=null) m_ordersno.clear();
            PNFeed o2 = new PNFeed("1","1","1","1");
            m_ordersno.add(o2);
            m_adapterno = new NoFeedAdapter(getApplicationContext(), R.layout.nofeeditem,m_ordersno );
            mylistview.setDividerHeight(0);
            mylistview.setAdapter(m_adapterno);
            m_adapterno.notifyDataSetChanged();
        }
        mc1.close();
        mydb.close();

    }


    /**
     * Holds one pnumber row in memory for the adapters.
     */
    class PNFeed{
        private String callback;
        private String gubun;
        private String whois;
        private String memo;

        public PNFeed(String mcallback,String mgubun,String mwhois,String mmemo){
            callback = mcallback;
            gubun = mgubun;
            whois = mwhois;
            memo = mmemo;
        }
        public String getcallback(){return callback;}
        public String getgubun(){return gubun;}
        public String getwhois(){return whois;}
        public String getmemo(){return memo;}

        public void setcallback(String icallback){callback = icallback;}
        public void setgubun(String igubun){gubun = igubun;}
        public void setwhois(String iwhois){whois = iwhois;}
        public void setmemo(String imemo){memo = imemo;}
    }

    /**
     * For id DEFAULT_PROGRESS_BAR (1) this builds a cancelable spinner with no fixed progress; any
     * other id goes to the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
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
     * Clicking a row does nothing; a number is chosen through the button inside each cell instead.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rid) {
            if (m_adapter == null) { return; }
        }
    };

    /**
     * Inflates the empty-list layout when there is no view to reuse, whatever the position.
     */
    private class NoFeedAdapter extends ArrayAdapter<PNFeed> {
        private ArrayList<PNFeed> items;

        public NoFeedAdapter(Context context,int textViewResourceId,ArrayList<PNFeed> items){
            super(context,textViewResourceId,items);
            this.items = items;
        }

        @Override
        public View getView(int position, View view,ViewGroup parent){
            View v = view;
            if(v==null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.nofeeditem,null);
            }
            return v;
        }
    }

    /**
     * Binds each PNFeed to a ps_pnumber_cell row and wires its button to pick that number.
     */
    private class FeedAdapter extends ArrayAdapter<PNFeed> {
        private ArrayList<PNFeed> items;

        public FeedAdapter(Context context,int textViewResourceId,ArrayList<PNFeed> items) {
            super(context,textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            View v = convertView;
            final PNFeed o = items.get(position);
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.ps_pnumber_cell,null);
            }
            if (o != null) {

                Button cdbutton = (Button)v.findViewById(R.id.cbutton);
                TextView txt23 = (TextView) v.findViewById(R.id.sname);
                if(txt23!=null) {
                    // A memo holding the text "null" is shown as blank; the change is written back
                    // into the PNFeed, so later binds of the same item already see "".
                    if(o.getmemo().equals("null")) o.setmemo("");
                    // The label is chosen by gubun: "COMMON" gives the first label and any other
                    // value the second, so a COMMON entry with callback 0212345678 and memo "desk"
                    // shows the first label, then 0212345678, then "desk".
                    txt23.setText((o.getgubun().equals("COMMON") ? "공용":"개인")+"  " + o.getcallback() + "   " + o.getmemo());
                }
                // The listener is set again on every bind, replacing the one left on a reused
                // view, so the click always refers to the item at this position.
                cdbutton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                        // Deleting before the insert keeps xid_tel at one row holding just the
                        // chosen callback; finish then returns to the previous screen.
                        mydb.execSQL("delete from xid_tel;");
                        mydb.execSQL("insert into xid_tel(xid_tel) values(?);", new Object[]{o.getcallback()});
                        mydb.close();
                        finish();
                    }
                } );
            }
            return v;
        }
    }

    /**
     * Returns true and shows a message when neither mobile nor Wi-Fi is connected, and false when
     * either one is; any exception during the check also returns false.
     */
    public boolean no_internet()
    {
        try
        {
            ConnectivityManager mcm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the mobile network info is checked for null, because a device without mobile
            // data may return null for it; the else branch then decides on Wi-Fi alone.
            if (mcm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && mcm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null)
            {
                if (mcm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || mcm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
                {
                    return false;
                }
                else
                {
                    toastshow(getText(R.string.chmsg_str4).toString());
                    return true;
                }
            }
            else
            {
                if (mcm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
                {
                    return false;
                }
                else
                {
                    toastshow(getText(R.string.chmsg_str4).toString());
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
