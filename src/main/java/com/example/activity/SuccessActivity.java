/*
 * Shows the details of a completed order whose id comes from the launching Intent. initView binds
 * the views and click listeners, registers a receiver for the "pay.ok" broadcast, and calls
 * getData. getData posts the id on a worker thread, copies the JSON reply into the shared map, and
 * signals the main-thread handler with 0 on success or 1 on failure. The handler dismisses any
 * waiting popup, then either closes the page or fills in the price, status and logo, and through
 * setData and setText the courier line and time.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.Utils;
import com.example.view.WaitInterface;
import com.example.whobang.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SuccessActivity extends Activity implements OnClickListener{
	private TextView tv_name, tv_time, tv_careful, tv_title;
	private LinearLayout ll_body, ll_price, rl_bt;
	private RelativeLayout rl_careful, rl_company, rl_pay, rl_include;
	private Button bt_onLine, bt_offLine, bt_cancle;
	private ImageView iv_company, iv_table,iv_back;
	private ScrollView scroll_body;
	/**
	 * Written by the worker thread in getData and read on the main thread only after the handler
	 * receives message 0.
	 */
	private Map<String, String> map;
	private HttpUtils utils;
	private String id;
	private TextView tv_price;
	private boolean flag = true;
	/**
	 * Created at most once because onWindowFocusChanged checks it for null; dismissed by the
	 * handler and again in onDestroy.
	 */
	private WaitInterface wait;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
			setContentView(R.layout.indent_details_layout);	
			initView();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The popup is anchored to scroll_body, so it is shown only once the window has focus, and
		// only while ll_body is GONE, before the handler makes it visible.
		if(hasFocus&&flag&&ll_body.getVisibility() == View.GONE&&wait == null){
			wait = new WaitInterface(getApplicationContext());
			wait.showAtLocation(scroll_body, Gravity.CENTER, 0, 0);
		}
		super.onWindowFocusChanged(hasFocus);
	}
	private void initView() {
		// Registered before the request starts and unregistered in onDestroy, so a pay.ok
		// broadcast can close the page even while loading.
		registBroad();
		map = new HashMap<String, String>();
		utils = new HttpUtils();
		ll_body = (LinearLayout) findViewById(R.id.indent_rl);
		tv_time = (TextView) findViewById(R.id.indent_tv_time);
		scroll_body = (ScrollView) findViewById(R.id.indent_body);
		rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		rl_careful = (RelativeLayout) findViewById(R.id.rl_carful);
		ll_price = (LinearLayout) findViewById(R.id.rl_price);
		rl_bt = (LinearLayout) findViewById(R.id.rl_button);
		rl_include = (RelativeLayout) findViewById(R.id.details_include);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		tv_price = (TextView) findViewById(R.id.details_tv_price);
		iv_back.setOnClickListener(this);
		tv_title.setText("订单详情");
		tv_careful = (TextView) findViewById(R.id.indent_tv_carful);
		bt_onLine = (Button) findViewById(R.id.indent_online);
		bt_offLine = (Button) findViewById(R.id.indent_offline);
		bt_cancle = (Button) findViewById(R.id.indent_cancel);
		bt_onLine.setOnClickListener(this);
		bt_offLine.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		iv_company = (ImageView) findViewById(R.id.indent_iv);
		tv_name = (TextView) findViewById(R.id.indent_tv__company);
		// 点击情况
		tv_name.setMovementMethod(LinkMovementMethod.getInstance());
		iv_table = (ImageView) findViewById(R.id.indent_iv_table);
		iv_table.setOnClickListener(this);
		iv_table.setVisibility(View.GONE);
		ll_price.setVisibility(View.GONE);
		tv_name.setOnClickListener(this);
		rl_pay.setVisibility(View.VISIBLE);
		// Sent as the only form field of the detail request.
		id = getIntent().getStringExtra("id");	
		getData();
	}
	/**
	 * Any broadcast with action pay.ok shows a completion toast and closes this screen.
	 */
	private BroadcastReceiver br =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(getApplicationContext(), "交易完成", Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	/**
	 * 注册广播
	 */
	private void registBroad() {	
		IntentFilter filter = new IntentFilter();
		filter.addAction("pay.ok");
		registerReceiver(br, filter);
	}
	private void getData()	{
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The network call runs off the main thread, and views are touched only from the
				// handler.
				HttpClient client = new DefaultHttpClient();
				HttpPost req = new HttpPost("http://shop.example/Order_info_ok.html");
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("id", id));
				try {
					req.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
					org.apache.http.HttpResponse res = client.execute(req);
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String formJson = EntityUtils.toString(res.getEntity());
							Log.i("SuccessActivity", formJson);
						JSONObject obj = new JSONObject(formJson);
						// optString turns missing keys into empty strings, so setData sees ""
						// rather than null for a missing kname.
						map.put("id", obj.optString("id"));
						map.put("company", obj.optString("expree"));
						map.put("name", obj.optString("kname"));
						map.put("state", obj.optString("state"));
						map.put("price",obj.optString("price"));
						map.put("k_id", obj.optString("courier_id"));
						// Image URLs are built by prefixing the uploads folder to the file names
						// the server returns.
						map.put("path", "http://shop.example/Public/Uploads/"
								+ obj.optString("price_pic"));
						map.put(
								"company_pic",
								"http://shop.example/Public/Uploads/"
										+ obj.optString("logo"));
						map.put("jy_time",obj.optString("jy_times"));
						// Message 0 means the map is filled; 1 covers non-200 replies and network
						// or JSON errors.
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				} catch (JSONException e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			} 
		}).start(); 

		}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg){	  
			// Dismissed first so the popup never outlives either outcome.
			if (wait != null) wait.dismiss();
			// On failure the page closes without showing any partial data.
			if (msg.what == 1) {// 加载失败
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			ll_body.setVisibility(View.VISIBLE);
			rl_bt.setVisibility(View.VISIBLE);
			iv_company.setVisibility(View.VISIBLE);
			// For example, a price of "12" gives the text 您支付了12元.
			tv_price.setText("您支付了"+map.get("price")+"元");
			tv_price.setTextSize(18);
			tv_careful.setText("订单已完成");
			tv_careful.setTextSize(21);
			BitmapUtils bu = new BitmapUtils(getApplicationContext());
			bu.display(iv_company, map.get("company_pic"));
			setData();
			};
 	};
	/**
	 * 判断是否显示快递公司和按钮
	 */
	private void setData() {
	 // The courier row, status row and buttons are shown only when the order has a courier name;
	 // state "3" then hides the buttons whatever the name check did.
	 if (map.get("name").length() != 0) {
				rl_company.setVisibility(View.VISIBLE);
				setText();
				rl_bt.setVisibility(View.VISIBLE);
				rl_careful.setVisibility(View.VISIBLE);
			} 
				 if(map.get("state").equals("3")){
			rl_bt.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置接单员被点击的文字
	 */
	private void setText() {
		// 设置文字
		String str = map.get("company") + "快递员" + map.get("name") + "已完成该订单。";
		// Worked example: company "ABC" and name "Li" give "ABC快递员Li已完成该订单。"; start is the index
		// of 员 plus one, 6, and end is the 已 found from index 4, 8, so only "Li" turns green.
		int end = str.indexOf("已", 4);
		int start = str.indexOf("员") + 1;
		SpannableString spann = new SpannableString(str);
		spann.setSpan(new ForegroundColorSpan(Color.GREEN), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The green text is clickable through the movement method and the click listener set in
		// initView.
		tv_name.setText(spann);
		String time = Utils.getTime(map.get("jy_time"));
		tv_time.setVisibility(View.VISIBLE);
		tv_time.setText(time);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the image screen with a path built from the company name under /sdcard/WhoBang,
		// then falls through to the back case.
		case R.id.indent_iv_table:
			Intent intent = new Intent();
			intent.setClass(this, ImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("path",
					"/sdcard/WhoBang/" + map.get("company") + ".png");
			intent.putExtras(bundle);
			startActivity(intent);
			// 继续执行,关闭当前页面
		case R.id.top_iv_back:
			finish();
			break;

		// Opens the courier's details using the courier_id from the reply.
		case R.id.indent_tv__company:
			Intent i = new Intent();
			i.setClass(this, CourierDeatilsActivity.class);
			i.putExtra("id", map.get("k_id"));
			startActivity(i);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with registBroad; the popup is also dismissed here in case the handler never ran.
		unregisterReceiver(br);
		if (wait != null) wait.dismiss();
		super.onDestroy();
	}
}
