/*
 * Scales a bitmap to fit inside a given width and height while keeping its aspect ratio.
 */
package com.example.utils;

import android.graphics.Bitmap;

public class MyBitmapUtils {

	// 按控件大小等比缩放图片
	public static Bitmap adaptive(Bitmap bitmap, int width, int height) {
		// A non-positive target size returns the input bitmap unchanged.
		if (width <= 0 || height <= 0) {
			return bitmap;
		}
		// For example, 400x200 into 100x100 gives scale min(0.25, 0.5) = 0.25 and a 100x50 result;
		// each side is at least 1 px.
		float scale = Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
