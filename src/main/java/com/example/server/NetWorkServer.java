/*
 * Shows a short toast whenever a broadcast arrives while NetWorkUtils reports no connection, and
 * does nothing when a connection is reported.
 */
package com.example.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.example.utils.NetWorkUtils;

/**
 * 网络变化时检查是否断网
 */
public class NetWorkServer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!new NetWorkUtils().isNetWorkConnected(context)) {
			Toast.makeText(context, "网络连接已断开，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
}
