/*
 * Shows a bottom payment popup where the user sets a parcel count, with a price of 5 per parcel,
 * collects scanned codes and posts an order. The constructor registers the scan receiver before
 * building the view, and that receiver is unregistered when the popup closes through a tap above
 * the content or a successful submit. The count buttons, the text watcher and submit() all share
 * num. The receiver grows shape_code and mod, and submit() sends shape_code as the mail number
 * list.
 */
package com.example.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.SharedPreferencesUtil;
import com.example.whobang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sitech.oncon.barcode.core.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePopupWindow extends PopupWindow implements View.OnClickListener {

	private Button bt_confirm;
	private ImageView iv_remove, iv_add, iv_scan;
	private EditText et_num;
	private TextView tv_money, tv_num;
	/**
	 * Parcel count. The minus button keeps it at 1 or more, and it is kept in step with et_num
	 * through the text watcher.
	 */
	private int num = 1;
	private View view;
	private Context context;
	private LinearLayout ll;
	private SharedPreferencesUtil utils;
	private HttpUtils hUtils;
	private String id, company;
	/**
	 * Number shown before the next scanned code. It starts at 1 and goes up by one per scan.
	 */
	private int mod = 1;
	/**
	 * Scanned codes joined by commas, for example "A,B" after two scans.
	 */
	private StringBuffer shape_code;

	public OfflinePopupWindow(Context context, String id, String company) {
		super(context);
		this.id = id;
		this.company = company;
		shape_code = new StringBuffer();
		view = LayoutInflater.from(context).inflate(R.layout.offonline_pay,
				null);
		this.context = context;

		// This must run before any scan result arrives, because the receiver fills shape_code and
		// tv_num.
		regist();

		utils = new SharedPreferencesUtil(context, "WhoBang",
				Context.MODE_PRIVATE);
		ll = (LinearLayout) view.findViewById(R.id.offline_ll);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Makes the inflated layout's background mostly transparent so the dark popup backdrop
		// shows through.
		view.getBackground().setAlpha(50);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		bt_confirm = (Button) view.findViewById(R.id.offline__bt_confirm);
		iv_remove = (ImageView) view.findViewById(R.id.offline_iv_remove);
		iv_add = (ImageView) view.findViewById(R.id.offline_iv_add);
		et_num = (EditText) view.findViewById(R.id.offline_et_num);
		tv_money = (TextView) view.findViewById(R.id.offline__tv_money);
		iv_scan = (ImageView) view.findViewById(R.id.offonline_iv_scan);
		tv_num = (TextView) view.findViewById(R.id.offonline_tv_num);

		tv_money.setText("￥5");
		iv_remove.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		et_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Each edit, including the setText calls from the plus and minus buttons,
					// recomputes num and the price. For example, "3" gives ￥15.
					num = Integer.parseInt(s.toString());
					tv_money.setText("￥" + num * 5);
				} catch (NumberFormatException e) {
					// Empty or non-numeric text resets the field to "1". That setText fires this
					// watcher again, which then parses 1 and shows ￥5.
					tv_money.setText("￥5");
					et_num.setText("1");
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// a tap above the content area closes the popup
				int y = (int) event.getY();
				// Touch y is relative to the root view, so anything above the top of the
				// offline_ll block counts as outside the content.
				int height = ll.getTop();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < height) {
						// Unregistering first keeps the receiver from staying attached to the
						// context after the popup is gone.
						context.unregisterReceiver(br);
						dismiss();
					}
				}
				// Returning false leaves the event unconsumed, so other handlers still receive it.
				return false;
			}
		});
	}

	/**
	 * Listens for "num" broadcasts, which carry scan results back into this popup.
	 */
	private void regist() {
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("num");
		context.registerReceiver(br, ifilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offline_iv_remove:
			// The count is never allowed below 1.
			if (num != 1) {
				num--;
				et_num.setText(Integer.toString(num));
			}
			break;
		case R.id.offline_iv_add:
			num++;
			et_num.setText(Integer.toString(num));
			break;
		case R.id.offline__bt_confirm:
			submit();
			break;
		case R.id.offonline_iv_scan:
			Intent intent = new Intent(context, CaptureActivity.class);
			// NEW_TASK is required when the context used to start the activity may not be an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * Posts the order with the current count, a price of num × 5 (3 parcels give "15"), the
	 * courier company and the comma-joined scanned codes.
	 */
	private void submit() {
		hUtils = new HttpUtils();
		RequestParams rq = new RequestParams();
		rq.addBodyParameter("id", id);
		rq.addBodyParameter("user_id", utils.get("id"));
		rq.addBodyParameter("num", num + "");
		rq.addBodyParameter("price", num * 5 + "");
		rq.addBodyParameter("type", "2");
		rq.addBodyParameter("kdj", "0");
		rq.addBodyParameter("expree", company);
		rq.addBodyParameter("mailno", shape_code.toString());
		hUtils.send(HttpRequest.HttpMethod.POST,
				"http://shop.example/Order_pay.html", rq,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "服务器繁忙，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("OffLine", responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// A "state" of "1" means success. The popup then broadcasts "pay.ok", drops
					// its receiver and closes. Any other state only shows a toast and leaves the
					// popup open.
					if (obj.getString("state").equals("1")) {
						Intent intent = new Intent();
						intent.setAction("pay.ok");
						context.sendBroadcast(intent);
						context.unregisterReceiver(br);
						dismiss();
					} else {
						Toast.makeText(context, "服务器繁忙，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// collects scanned codes and lists them numbered
			Bundle bundle = intent.getBundleExtra("bundle");
			String code = bundle.getString("result");
			// Empty tv_num marks the first scan, so no comma goes before it. After scanning A then
			// B, tv_num reads "1 : A" and "2 : B" on two lines.
			if (tv_num.getText().length() > 0) {
				shape_code.append("," + code);
				Log.i("OfflinePopupWindow",shape_code.toString()+"id:"+id);
				String temp = tv_num.getText().toString();
				tv_num.setTextSize(17);
				tv_num.setText(temp + "\n" + mod + " : " + code);
				mod++;
			} else {
				shape_code.append(code);
				tv_num.setTextSize(17);
				tv_num.setText(mod + " : " + code);
				mod++;
			}
		}
	};
}
