/*
 * Static helpers that show or hide the soft keyboard for an EditText, format Unix timestamps given
 * in seconds as Chinese-style date strings, and read the app's version code and version name from
 * PackageManager.
 */
package com.example.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class Utils {

	// 显示软输入键盘
	public static void showKeyboard(Context con, EditText view) {

		InputMethodManager imm = (InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for an ordinary, non-forced show.
		imm.showSoftInput(view, 0);
	}

	// 隐藏软输入键盘
	public static void hideKeyboard(Context con, EditText view) {

		InputMethodManager imm = (InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static String getTime(String m) {

		// m is seconds as a decimal string; non-numeric or null input throws
		// NumberFormatException. Example: in a UTC+8 zone, "0" becomes 1970年01月01日   08:00.
		Long s = Long.parseLong(m);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm");
		Date date = new Date(s * 1000);
		return sdf.format(date);
	}
	
	public static String getDate(String m) {

		// Same seconds-to-milliseconds conversion, date only, in the device's default time zone.
		Long s = Long.parseLong(m);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 ");
		Date date = new Date(s * 1000);
		return sdf.format(date);
	}
	//获取版本信息
	public static int getVersionCode(Context con) {

		// Stays 0 if the package lookup fails.
		int version = 0;
		try {
			PackageInfo info = con.getPackageManager().getPackageInfo(
					con.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	
	public static String getVersion(Context context)  
		    {  
		        try {  
		            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
		            return  pi.versionName;  
		           
		        } catch (PackageManager.NameNotFoundException e) {  
		            e.printStackTrace();  
		            // "-1" stands in for the version name when the lookup fails.
		            return "-1";
		        }  
		    }  
}
