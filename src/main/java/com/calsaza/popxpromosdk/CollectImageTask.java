/*
 * Downloads one image off the UI thread and shows it in an ImageView. doInBackground hands the URL
 * to loadBitmap, which opens the URL stream and decodes it. onPostExecute then passes the result
 * to setBitmap on the UI thread. Any exception is logged and leaves the bitmap null, so the view
 * is cleared rather than left unchanged.
 */
package com.calsaza.popxpromosdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

class CollectImageTask extends AsyncTask<String, Void, Bitmap> {
	
	final XPromoCollectActivity activity;
	ImageView imageView;
	
	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		setBitmap(bitmap);
	}

	public CollectImageTask(final XPromoCollectActivity activity, ImageView imageView) {
		super();

		this.activity = activity;
		this.imageView = imageView;
	}

	/**
	 * Only args[0], the image URL, is read. Callers must pass at least one argument.
	 */
	protected Bitmap loadBitmap(String... args) {

		String source = args[0];

		Bitmap bitmap = null;

		// try-with-resources closes the stream whether decoding succeeds or throws.
		try (InputStream stream = new URL(source).openStream()) {
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}

		return bitmap;
	}

	protected void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

}
