// Stand-in for xUtils' BitmapUtils: loads a picture from a URL off the main thread and shows it on a view.
package com.lidroid.xutils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context;
	}

	/**
	 * ImageView设为图片，其他控件设为背景；加载失败时不改动
	 */
	public void display(final View view, final String url) {
		// Each call starts a new thread and downloads the picture again, with no memory or disk
		// cache and no scaling, unlike xUtils' BitmapUtils, which caches the bitmaps it loads.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse res = client.execute(new HttpGet(url));
					byte[] data = EntityUtils.toByteArray(res.getEntity());
					if (res.getStatusLine().getStatusCode() / 100 != 2) {
						return;
					}
					final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bmp == null) {
						return;
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (view instanceof ImageView) {
								((ImageView) view).setImageBitmap(bmp);
							} else {
								view.setBackground(new BitmapDrawable(context.getResources(), bmp));
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
