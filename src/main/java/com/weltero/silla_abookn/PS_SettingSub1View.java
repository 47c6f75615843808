/*
 * Shows a grid of eighteen colour swatches and returns the colour the user taps to the screen that
 * started it. onCreate looks up each swatch layout, paints it with a fixed hex colour, and
 * attaches a click handler. Each handler puts that same hex string into the "bcolor" extra of the
 * launching intent, sets RESULT_OK and closes the screen. The back button closes the screen
 * without setting a result. The lifecycle overrides only delegate to the superclass.
 */
package com.weltero.silla_abookn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PS_SettingSub1View extends Activity {

    Button backbutton;

    /**
     * Eighteen swatch layouts, filled in onCreate. Each one's painted background and the string
     * its click handler returns are written out separately, so changing a colour means editing
     * both places.
     */
    LinearLayout lin11,lin12,lin13,lin21,lin22,lin23,lin31,lin32,lin33,lin41,lin42,lin43,lin51,lin52,lin53,lin61,lin62,lin63;


    /**
     * One Toast is kept per activity so that repeated messages replace the text of the toast on
     * screen instead of queueing new toasts.
     */
    Toast t =null;  //토스트메세지 set
    /**
     * The first call creates the toast, and later calls reuse it with new text. It must run on the
     * UI thread like any Toast call.
     */
    public void toastshow(String s){
        if(t==null)t=Toast.makeText(this, s, Toast.LENGTH_SHORT);
        else   t.setText(s);
        t.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_settingsub1view);



        // All lookups must succeed before the colouring and listener code below. An id missing
        // from ps_settingsub1view would leave a null field and throw at its setBackgroundColor
        // call.
        lin11 = (LinearLayout) findViewById(R.id.lin11);
        lin12 = (LinearLayout) findViewById(R.id.lin12);
        lin13 = (LinearLayout) findViewById(R.id.lin13);

        lin21 = (LinearLayout) findViewById(R.id.lin21);
        lin22 = (LinearLayout) findViewById(R.id.lin22);
        lin23 = (LinearLayout) findViewById(R.id.lin23);

        lin31 = (LinearLayout) findViewById(R.id.lin31);
        lin32 = (LinearLayout) findViewById(R.id.lin32);
        lin33 = (LinearLayout) findViewById(R.id.lin33);

        lin41 = (LinearLayout) findViewById(R.id.lin41);
        lin42 = (LinearLayout) findViewById(R.id.lin42);
        lin43 = (LinearLayout) findViewById(R.id.lin43);

        lin51 = (LinearLayout) findViewById(R.id.lin51);
        lin52 = (LinearLayout) findViewById(R.id.lin52);
        lin53 = (LinearLayout) findViewById(R.id.lin53);

        lin61 = (LinearLayout) findViewById(R.id.lin61);
        lin62 = (LinearLayout) findViewById(R.id.lin62);
        lin63 = (LinearLayout) findViewById(R.id.lin63);



        backbutton = (Button)findViewById(R.id.backbutton);

        // Finishing without setResult leaves the default RESULT_CANCELED, so PS_SettingView's
        // onActivityResult skips it and keeps the old colour.
        backbutton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
               finish();
            }
        } );


        // Each string is parsed with Color.parseColor in the "#RRGGBB" form. The same string is
        // later stored and parsed again by the caller, so every value must stay in a form
        // parseColor accepts.
        lin11.setBackgroundColor(Color.parseColor("#B2C7DA"));
        lin12.setBackgroundColor(Color.parseColor("#C6D4DF"));
        lin13.setBackgroundColor(Color.parseColor("#797979"));
        lin21.setBackgroundColor(Color.parseColor("#6884B3"));
        lin22.setBackgroundColor(Color.parseColor("#13B1A3"));
        lin23.setBackgroundColor(Color.parseColor("#A5CEC0"));
        lin31.setBackgroundColor(Color.parseColor("#9BBF5F"));
        lin32.setBackgroundColor(Color.parseColor("#FFCD52"));
        lin33.setBackgroundColor(Color.parseColor("#F7906D"));
        lin41.setBackgroundColor(Color.parseColor("#E47885"));
        lin42.setBackgroundColor(Color.parseColor("#EDAAB3"));
        lin43.setBackgroundColor(Color.parseColor("#7C6367"));
        lin51.setBackgroundColor(Color.parseColor("#CCCCCC"));
        lin52.setBackgroundColor(Color.parseColor("#9E9E9E"));
        lin53.setBackgroundColor(Color.parseColor("#3F438A"));
        lin61.setBackgroundColor(Color.parseColor("#002C41"));
        lin62.setBackgroundColor(Color.parseColor("#828B9C"));
        lin63.setBackgroundColor(Color.parseColor("#FFFFFF"));


        // Tapping lin11 returns "#B2C7DA". PS_SettingView then sets its lin21 background to that
        // colour, stores it in PS_MainView.bcolor and writes it to the bsetting table.
        lin11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getIntent() is the intent this screen was started with, so any extras the caller
                // put on it travel back alongside "bcolor".
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#B2C7DA");
                // The result must be set before finish() so that it is delivered to the caller's
                // onActivityResult.
                setResult(RESULT_OK, intent);
                finish();
            }
        });



        lin12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#C6D4DF");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#797979");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin21.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#6884B3");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin22.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#13B1A3");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin23.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#A5CEC0");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin31.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#9BBF5F");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin32.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#FFCD52");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin33.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#F7906D");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin41.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#E47885");
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        lin42.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#EDAAB3");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin43.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#7C6367");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin51.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#CCCCCC");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin52.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#9E9E9E");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin53.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#3F438A");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin61.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#002C41");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        lin62.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#828B9C");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The last swatch returns plain white. Like the others, it is both painted and returned
        // with the same literal.
        lin63.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("bcolor", "#FFFFFF");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    // ----------------------------------------
    @Override
    public void onPause() {

        // No state is saved on pause, because a colour is returned only at the moment it is
        // tapped.
        super.onPause();

    }

    @Override
    protected void onDestroy() {


        super.onDestroy();

    }
    /**
     * Every swatch handler and the back button end here, and the override adds nothing beyond the
     * superclass.
     */
    @Override
    public void finish() {

        super.finish();

    }
    @Override
    public void onResume() {


        // Nothing is refreshed on resume, because the swatch colours are fixed once in onCreate.
        super.onResume();
    }

}
