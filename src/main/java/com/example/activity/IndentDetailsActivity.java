/*
 * Shows one order, identified by the "id" intent extra. getData posts that id on a background
 * thread, copies the JSON reply into map, starts downloading the price image to a per-company
 * file, and signals the handler with message 0 to show the data or message 1 to report failure and
 * finish. Until the button row leaves GONE, the first window-focus callback shows a WaitInterface
 * overlay, which the handler dismisses. A "pay.ok" broadcast, registered in initView and
 * unregistered in onDestroy, returns to IndexActivity. The payment buttons open popups only when
 * onclick allows it.
 */
package com.example.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.example.utils.MyBitmapUtils;
import com.example.view.CancalPopupWindow;
import com.example.view.OfflinePopupWindow;
import com.example.view.OnlinePopupWindow;
import com.example.view.WaitInterface;
import com.example.whobang.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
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

public class IndentDetailsActivity extends Activity implements OnClickListener{
	
	private RelativeLayout rl_include,rl_carful,rl_company;
	private LinearLayout rl_price,rl_body,rl_bt;
	private Button bt_onLine,bt_offLine,bt_cancle;
	private TextView tv_title,tv_name;
	private ImageView iv_back,iv_table,iv_company;
	private OfflinePopupWindow offline_popup;
	private OnlinePopupWindow online_popup;
	private CancalPopupWindow cancel_popup;
	private WaitInterface wait;
	
	/**
	 * Order id from the starting intent; it is sent to the server and passed to every popup and to
	 * ImageActivity.
	 */
	private String id;
	private Bitmap company_price;
	/**
	 * Starts false and is set by handler message 0: false when state is "1", true for any other
	 * state; it gates both payment buttons.
	 */
	private boolean onclick;
	
	/**
	 * Filled on the worker thread in getData and read on the main thread after a handler message
	 * arrives.
	 */
	private Map<String, String> map;
	private BitmapUtils bu;
	private ScrollView scroll_body;
	private HttpUtils utils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indent_details_layout);
		
		initView();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The wait == null check makes the overlay appear at most once, and waiting for focus
		// means the window exists before the popup is shown at scroll_body.
		if(hasFocus&&rl_bt.getVisibility()==LinearLayout.GONE&& wait== null){
			wait = new WaitInterface(getApplicationContext());
			wait.showAtLocation(scroll_body, Gravity.CENTER, 0, 0);
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void initView() {
		// Registered before any view setup; the matching unregister is in onDestroy.
		registBroad();
		scroll_body = (ScrollView) findViewById(R.id.indent_body);
	    bu = new BitmapUtils(getApplicationContext());
	    map = new HashMap<String, String>();
	    utils = new HttpUtils();
	   
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		rl_carful = (RelativeLayout) findViewById(R.id.rl_carful);
		rl_price = (LinearLayout) findViewById(R.id.rl_price);
		rl_bt = (LinearLayout) findViewById(R.id.rl_button);
		rl_body = (LinearLayout) findViewById(R.id.indent_rl);
		rl_include = (RelativeLayout) findViewById(R.id.details_include);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		iv_back.setOnClickListener(this);
		tv_title.setText("订单详情");
		
		bt_onLine = (Button) findViewById(R.id.indent_online);
		bt_offLine = (Button) findViewById(R.id.indent_offline);
		bt_cancle = (Button) findViewById(R.id.indent_cancel);
		bt_onLine.setOnClickListener(this);
		bt_offLine.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.indent_tv__company);
		// Lets clicks reach the name span that setText later builds.
		tv_name.setMovementMethod(LinkMovementMethod.getInstance());
	
		
		iv_table = (ImageView) findViewById(R.id.indent_iv_table);
		iv_table.setOnClickListener(this);
		iv_company = (ImageView) findViewById(R.id.indent_iv);
		
		
		
		id = getIntent().getStringExtra("id");
		Log.i("IndentDetailsActivity", id);
		getData();
	}
	private void registBroad() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("pay.ok");
		registerReceiver(br, filter);
	}
	private BroadcastReceiver br =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(getApplicationContext(), "交易完成", Toast.LENGTH_SHORT).show();
			Intent intent2 = new Intent();
			// Removes any activities above an existing IndexActivity in the task before returning
			// to it.
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.setClass(IndentDetailsActivity.this, IndexActivity.class);
			startActivity(intent2);
			finish();
		}
	};
	
	private void getData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("http://shop.example/Order_uinfo.html");
				List<NameValuePair> list = new ArrayList<>();
				list.add(new BasicNameValuePair("id", id));
				try {
					// The body is a single form-encoded UTF-8 pair carrying the order id.
					post.setEntity(new UrlEncodedFormEntity(list,"utf-8"));
				
					HttpResponse res = client.execute(post);
					if(res.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						String code = EntityUtils.toString(res.getEntity());
						Log.i("IndentDetailsActivity", code);
						JSONObject obj = new JSONObject(code);
						
						// optString returns an empty string for a missing key, so every map value
						// is non-null; setData's length check on "name" relies on this.
						map.put("id", obj.optString("id"));
						map.put("state", obj.optString("state"));
						map.put("company", obj.optString("expree"));
						map.put("name", obj.optString("kname"));
						map.put("price", obj.optString("price"));
						map.put("k_id", obj.optString("courier_id"));
						
						map.put("path", "http://shop.example/Public/Uploads/"+obj.optString("price_pic"));
						map.put("company_pic", "http://shop.example/Public/Uploads/"+obj.optString("logo"));
						// A null path skips the download, but message 0 is still sent below, so
						// the details show without the price image.
						String picPath = companyPicPath(map.get("company"));
						if (picPath != null) {
						utils.download(map.get("path"), picPath, new RequestCallBack<File>() {
							
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								company_price = BitmapFactory.decodeFile(responseInfo.result.getAbsolutePath());
								Bitmap newBitmap= MyBitmapUtils.adaptive(company_price, iv_table.getWidth(), iv_table.getHeight());
								iv_table.setImageBitmap(newBitmap);
								bu.display(iv_company, map.get("company_pic"));
								
								// On a successful download, case 0 runs a second time after the
								// send further down, so the handler's case 0 must cope with
								// repeats.
								handler.sendEmptyMessage(0);
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
						});
						}
						handler.sendEmptyMessage(0);
					}else{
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
	
	/**
	 * Builds base/company.png and returns it only if its canonical path stays inside the base
	 * directory; company "SF" gives SF.png under base, while "../x" resolves outside it and
	 * returns null, as does an IOException.
	 */
	private String companyPicPath(String company) {
		File base = new File("/sdcard/WhoBang");
		File file = new File(base, company + ".png");
		try {
			if (file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				return file.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Created in a field initializer on the main thread, so messages from the worker thread are
	 * handled where views may be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (wait != null) wait.dismiss();
				iv_company.setVisibility(LinearLayout.VISIBLE);
				rl_body.setVisibility(LinearLayout.VISIBLE);
				rl_company.setVisibility(LinearLayout.VISIBLE);
				rl_bt.setVisibility(LinearLayout.VISIBLE);
				// setData sets the button row's final visibility, overriding the VISIBLE set just
				// above.
				setData();
				
				if(map.get("state").equals("1")){
					
					onclick =false;
					bt_offLine.setBackgroundResource(R.drawable.gray_shape);
					bt_onLine.setBackgroundResource(R.drawable.gray_shape);
					
				}else{
					onclick =true;
				
				}
				break;
			case 1:// 加载失败
				if (wait != null) wait.dismiss();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		// Balances the register in initView and dismisses the overlay if the page closes while
		// loading.
		unregisterReceiver(br);
		if (wait != null) wait.dismiss();
		super.onDestroy();
	}
	/**
	 * A non-empty name reveals the courier text, price, buttons and notice; state "3" then hides
	 * the button row and every other state shows it, so state "1" already gets VISIBLE from the
	 * else branch before the last check.
	 */
	private void setData() {
		if(map.get("name").length()!=0){
			rl_company.setVisibility(LinearLayout.VISIBLE);
			setText();
			rl_price.setVisibility(LinearLayout.VISIBLE);
			rl_bt.setVisibility(LinearLayout.VISIBLE);
			rl_carful.setVisibility(LinearLayout.VISIBLE);
			
		}
		if(map.get("state").equals("3")){
			rl_bt.setVisibility(LinearLayout.GONE);
		}else{
			rl_bt.setVisibility(LinearLayout.VISIBLE);
		}
		if(map.get("state").equals("1")){
			rl_bt.setVisibility(LinearLayout.VISIBLE);
			
		}
	
		
	}
	/**
	 * The second indexOf starts at 4 to skip text before the name. With company "AB" and name
	 * "Li", the marker before the name sits at index 4, so start is 5 and end is 7, colouring
	 * exactly "Li". The click listener is added only here, so the name opens courier details only
	 * after data has loaded.
	 */
	private void setText() {
		String str = map.get("company")+"快递员"+map.get("name") +"已经接到您的订单。请耐心等待快递员上门为您服务。";
		// highlight the courier's name between "员" and "已"
		int end = str.indexOf("已",4);
		int start = str.indexOf("员")+1;
		SpannableString spann = new SpannableString(str);
		spann.setSpan(new ForegroundColorSpan(Color.GREEN), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_name.setText(spann);
		tv_name.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_iv_back:
			finish();
			break;
		case R.id.indent_online:
			// Blocked while state is "1"; a toast explains instead.
			if(onclick){
				online_popup = new OnlinePopupWindow(getApplicationContext(), id,map.get("company"));
				online_popup.showAtLocation(rl_body, Gravity.BOTTOM, 0, 0);
			}else{
				Toast.makeText(getApplicationContext(), "当前订单暂无人接取，无法支付", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.indent_tv__company:
			Intent intent2 = new Intent();
			intent2.setClass(IndentDetailsActivity.this, CourierDeatilsActivity.class);
			// k_id holds the JSON "courier_id" value.
			intent2.putExtra("id", map.get("k_id"));
			startActivity(intent2);
			break;
		case R.id.indent_offline:
			if(onclick){
				offline_popup = new OfflinePopupWindow(getApplicationContext(),id,map.get("company"));
				offline_popup.showAtLocation(rl_body, Gravity.BOTTOM, 0, 0);
			}else{
				Toast.makeText(getApplicationContext(), "当前订单暂无人接取，无法支付", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.indent_cancel:
			cancel_popup = new CancalPopupWindow(getApplicationContext(), id);
			cancel_popup.showAtLocation(rl_body, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.indent_iv_table:
			Intent intent = new Intent();
			intent.setClass(IndentDetailsActivity.this, ImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			// Recomputes the same download path as getData, which is null when the company name
			// resolves outside the base directory.
			bundle.putString("path", companyPicPath(map.get("company")));
			intent.putExtras(bundle);
			startActivity(intent);
			
		// The image case has no break and falls through to default, which only breaks.
		default:
			break;
		}
		
	}
	
}
