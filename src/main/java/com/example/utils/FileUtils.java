/*
 * File helpers built on a fixed external-storage folder. Bitmaps are saved as JPEG under a
 * per-phone subfolder and found again by phone and key. setFileName sets the path that getFileSize
 * and deleteBItmap act on, so it must be called before them. The constructor stores the app cache
 * directory in a static field shared by all instances.
 */
package com.example.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Ends in a slash. setFileName still adds File.separator, and File collapses the doubled
	 * separator.
	 */
	private static String SDCardPath = "/sdcard/WhoBang/";
	// lru 缓存地址
	private static String LruPath = null;

	public String FileName = null;

	public FileUtils(Context context) {

		LruPath = context.getCacheDir().getPath();

	}

	// 判断SD卡是否存在
	public Boolean isAvailable() {
		// True only for MEDIA_MOUNTED; read-only or removed storage gives false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 设置文件名字
	public void setFileName(String filename) {
		FileName = SDCardPath + File.separator + filename;
		Log.i("filename", FileName);
	}

	// 读取图片
	public Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	// 获取文件大小
	public long getFileSize() {
		File file = new File(FileName);
		return file.length();
	}

	// 获取本地图片
	public String getBitmapPath(String phone, String key) {

		// Example: phone "138" and key "a.jpg" resolve to /sdcard/WhoBang/138/a.jpg.
		File file = new File(SDCardPath + phone + "/" + key);
		if (file.exists()) {

			return file.getAbsolutePath();
		} else {
			return null;
		}

	}

	// 保存IMAGE
	public Boolean saveBitmap(String phone, String key, Bitmap bitmap) {
		// 判断图片
		if (bitmap == null || key == null) {
			// A null phone is not checked here and becomes the text "null" in the folder name.
			return false;
		}
		// 获取文件夹
		File rootfile = new File(SDCardPath + phone);
		if (!rootfile.exists()) {
			rootfile.mkdirs();
		}
		try {
			File file = new File(rootfile.getAbsolutePath() + "/" + key);
			// An existing file is not an error: the stream below truncates and overwrites it.
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 保存100%
			out.flush();
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	// 删除文件
	public Boolean deleteBItmap() {

		File file = new File(FileName);

		if (file.exists()) {
			// Only direct children are removed. A nested non-empty folder makes its delete fail,
			// and then the folder itself stays.
			String[] children = file.list();
			// list() 对普通文件返回 null
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					File dfile = new File(file, children[i]);
					dfile.delete();
				}
			}
			file.delete();
			return true;
		}

		// A missing path also counts as success.
		return true;
	}
}
