/*
 * Asks ConnectivityManager whether networking is possible and of which kind. Three checks report
 * isAvailable for the active, Wi-Fi and mobile network, each returning false when the manager has
 * no info. getConnected maps the active network to one of the NETTYPE constants, or 0 when no
 * usable network is found. These checks test availability rather than an established connection.
 */
package com.example.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	/**
	 * getConnected returns 0, matching none of these, for no network or an unlisted type.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	/**
	 * <p/>
	 * 判断网络连接已打开,必须true 的 *
	 */
	public boolean isNetWorkConnected(Context con) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * <p/>
	 * 判断WIFI网络是否可用
	 * 
	 * @param con
	 * @return
	 */
	public boolean isWifiConnected(Context con) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * <p/>
	 * 判断MOBILE网络是否可用 *
	 * 
	 * @param con
	 * @return
	 */
	public boolean isMobileConnected(Context con) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * <p/>
	 * 获取当前网络连接的类型信息 *
	 * 
	 * @param con
	 * @return
	 */
	public int getConnected(Context con) {
		int netType = 0;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = mNetworkInfo.getExtraInfo();
				// Mobile data counts as CMNET only when the extra info equals "cmnet" ignoring
				// case. Any other value, including null, gives CMWAP.
				if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			} else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = NETTYPE_WIFI;
			}
		}
		return netType;
	}

}
