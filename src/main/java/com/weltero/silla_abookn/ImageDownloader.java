package com.weltero.silla_abookn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture off the main thread and sets it on an ImageView. The view is tagged with its
 * url, so a recycled row only ever shows the picture last asked for it.
 */
public class ImageDownloader {
	public enum Mode { NO_DOWNLOADED_DRAWABLE }

	private Mode mode;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void download(final String url, final ImageView imageView) {
		imageView.setTag(url);
		// shows nothing while loading instead of the picture the view had
		if (mode == Mode.NO_DOWNLOADED_DRAWABLE)
			imageView.setImageDrawable(null);
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				imageView.post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			in.close();
			conn.disconnect();
			byte[] data = out.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Log.e("ImageDownloader", url + " " + e);
			return null;
		}
	}
}
