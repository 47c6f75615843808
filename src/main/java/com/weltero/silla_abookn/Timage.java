package com.weltero.silla_abookn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture at the url extra full screen.
 */
public class Timage extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timage);
		new ImageDownloader().download(getIntent().getStringExtra("url"), (ImageView) findViewById(R.id.timageview));
	}
}
