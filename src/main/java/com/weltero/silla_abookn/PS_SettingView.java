/*
 * Lets the user pick a text size and a background colour, and lists names passed in by the caller.
 * The five size buttons call fsizeset, which highlights the chosen button, sets PS_MainView.fsize
 * and writes the size to the bsetting table of the "xid_menu" database. Tapping lin12 starts
 * PS_SettingSub1View for a result. onActivityResult takes the returned "bcolor", applies it to
 * lin21, stores it in PS_MainView.bcolor and writes it to the same table. onResume reapplies both
 * static settings, then builds a list from the comma-separated "pname" and "sname" extras for
 * FeedAdapter to draw.
 */
package com.weltero.silla_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.ArrayList;

public class PS_SettingView extends Activity {

    /**
     * ts1 to ts5 select sizes 7, 10, 13, 16 and 19. These values must match the cases in fsizeset
     * for the highlight to work.
     */
    Button backbutton,ts1,ts2,ts3,ts4,ts5;

    LinearLayout lin11,lin12,lin21;
    FeedAdapter m_adapter;
    /**
     * The list is static, so it is shared by every instance of this activity and replaced each
     * time onResume finds extras.
     */
    static ArrayList<Feed> m_orders;
    ListView mylistview;

    /**
     * Visible only when the list built in onResume has at least one entry.
     */
    TextView text13;

    Toast t =null;  //토스트메세지 set
    public void toastshow(String s){
        if(t==null)t=Toast.makeText(this, s, Toast.LENGTH_SHORT);
        else   t.setText(s);
        t.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_settingview);



        lin11 = (LinearLayout) findViewById(R.id.lin1);
        lin12 = (LinearLayout) findViewById(R.id.lin2);
        backbutton = (Button)findViewById(R.id.backbutton);
        text13 = (TextView)findViewById(R.id.text13);

        ts1 = (Button)findViewById(R.id.ts1);
        ts2 = (Button)findViewById(R.id.ts2);
        ts3 = (Button)findViewById(R.id.ts3);
        ts4 = (Button)findViewById(R.id.ts4);
        ts5 = (Button)findViewById(R.id.ts5);
        mylistview = (ListView) findViewById(R.id.mlist);

        lin21 = (LinearLayout) findViewById(R.id.lin21);

        backbutton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
finish();
            }
        } );

        // Each size button passes its size to fsizeset, which highlights the button and saves the
        // size at once.
        ts1.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                fsizeset(7);
            }
        });

        ts2.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                fsizeset(10);
            }
        });

        ts3.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                fsizeset(13);
            }
        });

        ts4.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                fsizeset(16);

            }
        });

        ts5.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                fsizeset(19);

            }
        });








        // Request code 0 is sent, but onActivityResult does not check it.
        lin12.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PS_SettingSub1View.class);
                startActivityForResult(intent,0);

            }
        });




    }


    /**
     * Highlights the button for size, sets PS_MainView.fsize and writes the size to the database.
     * onResume also calls this, so the stored size is rewritten on every resume.
     */
    public void fsizeset(int size){
        // All five buttons are reset to blue first, so only the matching case below turns one
        // black.
        ts1.setTextColor(Color.parseColor("#1EACDB"));
        ts2.setTextColor(Color.parseColor("#1EACDB"));
        ts3.setTextColor(Color.parseColor("#1EACDB"));
        ts4.setTextColor(Color.parseColor("#1EACDB"));
        ts5.setTextColor(Color.parseColor("#1EACDB"));



        // A size outside the five cases, such as 12, leaves every button blue but is still saved
        // below.
        switch(size)
        {
            case 7:
                ts1.setTextColor(Color.parseColor("#000000"));
                break;
            case 10:
                ts2.setTextColor(Color.parseColor("#000000"));
                break;
            case 13:
                ts3.setTextColor(Color.parseColor("#000000"));
                break;
            case 16:
                ts4.setTextColor(Color.parseColor("#000000"));
                break;
            case 19:
                ts5.setTextColor(Color.parseColor("#000000"));
                break;


        }



        PS_MainView.fsize = size;


        //DB에 저장하기

        SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        /* DB내에 테이블 생성*/
        db.execSQL("CREATE TABLE if not exists " +"bsetting"+ "(sun INTEGER PRIMARY KEY AUTOINCREMENT,fsize TEXT,bcolor TEXT)");
        // The UPDATE has no WHERE clause, so it sets fsize on every row. If the table has no rows,
        // nothing is stored. The size is written as text.
        db.execSQL("update bsetting set fsize='"+Integer.toString(PS_MainView.fsize)+"';");
        db.close();
    }



    /**
     * Also runs before onResume when the picker closes, so onResume reapplies the colour set here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){

        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker or a null intent leaves the colour unchanged.
        if(resultCode==RESULT_OK&&intent!=null){
            PS_MainView.bcolor = intent.getExtras().getString("bcolor");
            lin21.setBackgroundColor(Color.parseColor(PS_MainView.bcolor));

            //DB에 저장하기
            SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
            /* DB내에 테이블 생성*/
            db.execSQL("CREATE TABLE if not exists " +"bsetting"+ "(sun INTEGER PRIMARY KEY AUTOINCREMENT,fsize TEXT,bcolor TEXT)");
            // Like the size, the colour is written to every row of bsetting, and nothing is
            // written if the table is empty.
            db.execSQL("update bsetting set bcolor='"+PS_MainView.bcolor+"';");
            db.close();

        }


    }



    // ----------------------------------------
    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    protected void onDestroy() {






        super.onDestroy();

    }
    @Override
    public void finish() {

        super.finish();

    }
    @Override
    public void onResume() {


        super.onResume();

        // Logs the current size under the tag "sald".
        Log.e("sald",Integer.toString(PS_MainView.fsize));

        //글자크기 지정

        fsizeset(PS_MainView.fsize);

        //배경색 지정하기
        lin21.setBackgroundColor(Color.parseColor(PS_MainView.bcolor));


        // Without extras the list keeps whatever adapter it had before.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            try{

            // Any exception in this block, such as a missing extra reaching URLDecoder.decode,
            // silently skips the rest, leaving the list and text13 unchanged.
            String pname = extras.getString("pname");

            pname = URLDecoder.decode(pname,"UTF-8");
            // For example, "a,b" splits into "a" and "b", which become two "push" entries.
            String[] wpname = pname.split(",");


            String sname = extras.getString("sname");
            sname = URLDecoder.decode(sname,"UTF-8");

            String[] wsname = sname.split(",");






            m_orders = new ArrayList<Feed>(1);
            if (m_orders!= null)
            {
                m_orders.clear();
                //배열초기화
            }
            // "".split(",") yields one empty element, so this check keeps an empty extra from
            // adding a blank row.
            if(!pname.equals("")) {
                for (int i = 0; i < wpname.length; i++) {
                    Feed of = new Feed(wpname[i], "push");
                    m_orders.add(of);

                }
            }


            if(!sname.equals("")) {
                for (int i = 0; i < wsname.length; i++) {
                    Feed of = new Feed(wsname[i], "sms");
                    m_orders.add(of);

                }
            }


            // text13 is shown only when at least one push or sms entry exists.
            if(m_orders.size()>0)text13.setVisibility(View.VISIBLE);
            else text13.setVisibility(View.GONE);



            // A new adapter is set each time, so the list always reflects the latest extras.
            m_adapter = new FeedAdapter(getApplicationContext(), R.layout.ps_memberview_cell3, m_orders);
            mylistview.setDividerHeight(1);
            mylistview.setAdapter(m_adapter);
            m_adapter.notifyDataSetChanged();

            }catch (Exception e)
            {


            }

        }

    }


    /**
     * Draws each Feed with the ps_memberview_cell3 layout, hiding its checkbox and choosing an
     * icon by kind.
     */
    private class FeedAdapter extends ArrayAdapter<Feed> {

        private ArrayList<Feed> items;
        // 생성자
        public FeedAdapter(Context context, int textViewResourceId, ArrayList<Feed> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        // getView 메소드 오버라이딩
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is given.
            View v = convertView;
            // 해당 위치의 피드를 가져옴.
            Feed p = items.get(position);

            // 비트맵을 가져옴.
            Bitmap manp = BitmapFactory.decodeResource(getResources(), R.drawable.ps_manp);
            Bitmap mans = BitmapFactory.decodeResource(getResources(), R.drawable.ps_mans);

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.ps_memberview_cell3, null);
            }

            TextView tv1 = (TextView) v.findViewById(R.id.sname);
            CheckBox ch = (CheckBox) v.findViewById(R.id.secheck);
            // 항목 이미지뷰 가져오기.
            ImageView pv = (ImageView) v.findViewById(R.id.pv);
            ch.setVisibility(View.GONE);

            // Entries tagged "sms" get ps_mans, and every other tag, including "push", gets
            // ps_manp.
            if(p.getsgubun().equals("sms")){
                pv.setImageBitmap(mans);
            }else{
                pv.setImageBitmap(manp);
            }


            tv1.setText(p.getsname());

            // 뷰 반환
            return v;
        }
    }


    /**
     * One list entry: the display name and its kind tag, which onResume sets to "push" or "sms".
     */
    class Feed {
        private String sname,sgubun;

        public Feed(String sname,String sgubun) {
            this.sname = sname;
            this.sgubun = sgubun;

        }
        // 게터
        public String getsname() { return sname; }
        public String getsgubun() { return sgubun; }

    }

}
