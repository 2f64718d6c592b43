/*
 * Shows an online payment popup that collects a parcel count, scanned codes and voucher and
 * balance toggles, then hands them off to OnlineStyleActivity rather than posting an order itself.
 * The constructor registers the scan receiver and starts the voucher request before the view is
 * wired. The voucher response fills list and k_num, and the two MyControlButton switches only show
 * or hide the voucher and balance texts. Confirm packs money, id, k_num, company and the codes
 * into a bundle, unregisters the receiver and dismisses. A tap above the content also unregisters
 * and dismisses.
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.activity.OnlineStyleActivity;
import com.example.utils.SharedPreferencesUtil;
import com.example.whobang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sitech.oncon.barcode.core.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePopupWindow extends PopupWindow implements View.OnClickListener,
		MyControlButton.CheckChangeListener {
	private Context context;
	private View view;
	private Button bt_confirm;
	private ImageView iv_remove, iv_add, iv_scan;
	private EditText et_num;
	private TextView tv_money, tv_balance, tv_jian, tv_num;
	private int num = 1;
	private MyControlButton bt_banance, bt_juan;
	private HttpUtils hUtils;
	private String user_id;
	private SharedPreferencesUtil sUtils;
	/**
	 * One map per voucher, built from the voucher response. It is appended to and never cleared.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Voucher count sent on confirm. It equals list.size() after a result of "1" and is 0
	 * otherwise.
	 */
	private int k_num = 0;
	private String id, company;
	private int mod = 1;
	/**
	 * Scanned codes joined by commas, sent on confirm as order_number.
	 */
	private StringBuffer shape_code;

	public OnlinePopupWindow(Context context, String id, String company) {
		super(context);
		this.id = id;
		this.company = company;
		shape_code = new StringBuffer();
		view = LayoutInflater.from(context).inflate(R.layout.online_pay, null);
		this.context = context;

		regist();

		sUtils = new SharedPreferencesUtil(context.getApplicationContext(),
				"WhoBang", Context.MODE_PRIVATE);
		user_id = sUtils.get("id");
		// The request is asynchronous, and its callback writes to tv_jian, which is looked up
		// further down in this constructor.
		getTicket();
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		bt_confirm = (Button) view.findViewById(R.id.online_bt_confirm);
		bt_banance = (MyControlButton) view.findViewById(R.id.online_balance);// 余额
		bt_juan = (MyControlButton) view.findViewById(R.id.online_bt);// 快递券
		et_num = (EditText) view.findViewById(R.id.online_et_num);
		iv_remove = (ImageView) view.findViewById(R.id.online_iv_remove);
		iv_add = (ImageView) view.findViewById(R.id.online_iv_add);
		tv_balance = (TextView) view.findViewById(R.id.online_tv_balance);
		tv_jian = (TextView) view.findViewById(R.id.online_tv_favorable);
		tv_money = (TextView) view.findViewById(R.id.online_tv_money);
		iv_scan = (ImageView) view.findViewById(R.id.online_iv_scan);
		tv_num = (TextView) view.findViewById(R.id.online_tv_num);

		iv_scan.setOnClickListener(this);
		iv_remove.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		bt_banance.setCheckChangeListener(this);
		bt_juan.setCheckChangeListener(this);
		bt_confirm.setOnClickListener(this);
		et_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Recomputes num and the price on every edit. For example, "4" gives ￥20.
					// Non-numeric or empty text falls back to "1" and ￥5, and that setText fires
					// this watcher once more.
					num = Integer.parseInt(s.toString());
					tv_money.setText("￥" + num * 5);
				} catch (NumberFormatException e) {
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
				// a tap above the content view closes the popup
				int y = (int) event.getY();
				// Compares the touch y with the top of the inflated content view.
				int height = view.getTop();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < height) {
						context.unregisterReceiver(br);
						dismiss();
					}
				}
				// The touch is not consumed, so it still reaches other handlers.
				return false;
			}
		});
	}

	private void regist() {
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("num");
		context.registerReceiver(br, ifilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_iv_remove:
			// At a count of 1 the minus button only shows a toast, so the count never reaches 0.
			if (num == 1) {
				Toast.makeText(context, "快件数不能为0", Toast.LENGTH_SHORT).show();
			} else {
				num--;
				et_num.setText(Integer.toString(num));
			}
			break;
		case R.id.online_iv_add:
			num++;
			et_num.setText(Integer.toString(num));
			break;
		case R.id.online_bt_confirm:
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			// The money is recomputed from the field text. "4" gives "20". The text watcher keeps
			// the field numeric.
			bundle.putString("money", Integer.parseInt(et_num.getText()
					.toString()) * 5 + "");
			bundle.putString("id", id);
			bundle.putString("k_num", k_num + "");
			bundle.putString("company", company);
			// The codes go as one comma-joined string, for example "A,B".
			bundle.putString("order_number", shape_code.toString());
			intent.putExtra("bundle", bundle);
			intent.setClass(context, OnlineStyleActivity.class);
			context.startActivity(intent);
			// The receiver is dropped before dismissing, because once the next activity takes over
			// no more scans are expected here.
			context.unregisterReceiver(br);
			dismiss();
			break;
		case R.id.online_iv_scan:
			Intent intent2 = new Intent(context, CaptureActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
			break;
		}

	}

	@Override
	public void doCheckChange(View view, boolean isOpen) {
		switch (view.getId()) {
		case R.id.online_bt:
			if (isOpen) {
				tv_jian.setVisibility(View.VISIBLE);
			} else {
				tv_jian.setVisibility(View.GONE);
			}
			break;
		case R.id.online_balance:
			if (isOpen) {
				tv_balance.setVisibility(View.VISIBLE);
			} else {
				tv_balance.setVisibility(View.GONE);
			}
			break;
		}
	}

	public void getTicket() {
		hUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		Log.i("OnlinePopupWindow", user_id);
		hUtils.send(HttpRequest.HttpMethod.POST,
				"http://shop.example/Puser_ticket.html", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i("OnlinePopupWindow", responseInfo.result);
					JSONObject obj = new JSONObject(responseInfo.result);
					// When "result" is "1", k_num copies of the same top-level user_id, set_time,
					// out_time and money fields are added. A k_num of "3" adds three identical
					// maps and shows a count of 3.
					if (obj.getString("result").equals("1")) {
						for (int i = 0; i < Integer.parseInt(obj.getString("k_num")); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("user_id", obj.getString("user_id"));
							map.put("set_time", obj.getString("set_time"));
							map.put("out_time", obj.getString("out_time"));
							map.put("money", obj.getString("money"));
							list.add(map);
						}
						// Since list is never cleared, repeated calls add to the earlier entries,
						// and k_num follows the total.
						k_num = list.size();
						tv_jian.setText("您当前有" + list.size() + "张快递劵");
					} else {
						// Any other result means no vouchers.
						k_num = 0;
						tv_jian.setText("您当前没有快递劵！");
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
			// Empty tv_num marks the first scan. Later codes are appended after a comma and listed
			// on new numbered lines.
			if (tv_num.getText().length() > 0) {
				shape_code.append("," + code);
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
