/*
 * Shows a portrait-only permission guide image and closes when the back image is tapped. The image
 * is per_m when Xidstory_main.studentgubun is 1, and per otherwise.
 */
package com.weltero.silla_abookn;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class PermissionGuide extends Activity{


    ImageView backbtn2;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The orientation is requested before super.onCreate. Catching IllegalStateException lets
        // the screen still open if the request is refused.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissionguide);
        backbtn2 = (ImageView)findViewById(R.id.backbutton2);


        backbtn2.setOnClickListener( new View.OnClickListener(){ // 백버튼 눌렀을 때.
            public void onClick(View v) {

                finish(); // 해당 액티비티 종료함.

            }
        } );


        ImageView profileimage = (ImageView)findViewById(R.id.profileimage);

        // Only the value 1 selects per_m, and any other value shows per.
        if(Xidstory_main.studentgubun ==1){
            profileimage.setImageResource(R.drawable.per_m);
        }else{

            profileimage.setImageResource(R.drawable.per);
        }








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

    }
}
