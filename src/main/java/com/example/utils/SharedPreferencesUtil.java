/*
 * Wraps one named SharedPreferences file for string reads, batch writes and single-key removals,
 * and commits each write synchronously.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesUtil {

	private SharedPreferences sp;

	public SharedPreferencesUtil(Context con, String name, int mode) {
		sp = con.getSharedPreferences(name, mode);
	}

	// 取值，没有时返回"-1"
	public String get(String key) {
		// Because the default is "-1", callers cannot tell a stored "-1" from a missing key.
		return sp.getString(key, "-1");
	}

	// 保存集合中的每一项
	public void add(Map<String, String> map) {
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// The whole map goes in one commit, which writes on the calling thread before returning.
		editor.commit();
	}

	// 删除
	public void delete(String key) {
		sp.edit().remove(key).commit();
	}
}
