/*
 * Lets the user pay for one order either with express vouchers or through one of three payment
 * channel codes. The amount, order id, voucher count, carrier and tracking number arrive in a
 * "bundle" extra and are read once in initView. Voucher payment posts these values to the server
 * asynchronously, while each channel option calls Billing.pay on the calling thread. Both paths
 * end in payOk, which sends a "pay.ok" broadcast and closes the screen.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import billing.Billing;

import com.example.utils.Address;
import com.example.utils.SharedPreferencesUtil;
import com.example.whobang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上支付方式选择界面
 */
public class OnlineStyleActivity extends Activity implements OnClickListener {
	// 顶部include布局
	private RelativeLayout rl_include;
	private ImageView iv_back;
	private TextView tv_title;

	private TextView tv_money;// 支付金额
	private RelativeLayout rl_kdj, rl_wx, rl_zfb, rl_yl;// 支付方式
	private HttpUtils hUtils;
	private SharedPreferencesUtil sUtils;

	/**
	 * money is kept as the string from the bundle; it is shown as-is and is parsed to an int only
	 * for voucher payment.
	 */
	private String money, id, company, order_number;
	private int k_num;// 用户的快递券数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_pay_layout);
		initView();
	}

	// 初始化View
	private void initView() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		money = bundle.getString("money");
		id = bundle.getString("id");
		// k_num arrives as a string; a missing or non-numeric value throws NumberFormatException
		// here, and onCreate fails.
		k_num = Integer.parseInt(bundle.getString("k_num"));
		company = bundle.getString("company");
		order_number = bundle.getString("order_number");

		hUtils = new HttpUtils();
		// This is the same "WhoBang" preference file the other screens use; only the stored "id"
		// is read from it here.
		sUtils = new SharedPreferencesUtil(getApplicationContext(), "WhoBang",
				Context.MODE_PRIVATE);

		rl_include = (RelativeLayout) findViewById(R.id.online_include);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		tv_title.setText("支付方式");
		tv_money = (TextView) findViewById(R.id.online_tv_money);
		tv_money.setText("￥" + money);
		rl_kdj = (RelativeLayout) findViewById(R.id.online_kdj);
		rl_wx = (RelativeLayout) findViewById(R.id.online_wx);
		rl_zfb = (RelativeLayout) findViewById(R.id.online_zfb);
		rl_yl = (RelativeLayout) findViewById(R.id.online_yl);

		// 设置监听
		iv_back.setOnClickListener(this);
		rl_kdj.setOnClickListener(this);
		rl_wx.setOnClickListener(this);
		rl_zfb.setOnClickListener(this);
		rl_yl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_iv_back:
			finish();
			break;
		case R.id.online_kdj:// 快递券支付，每5元一张
			// Integer division: an amount of "23" needs 23 / 5 = 4 vouchers, and an amount below 5
			// needs 0, so the check passes for any non-negative k_num.
			int need = Integer.parseInt(money) / 5;
			if (k_num >= need) {
				payByTicket(need);
			} else {
				Toast.makeText(getApplicationContext(), "快递券不足",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.online_wx:// 微信支付
			payByBilling("wx");
			break;
		case R.id.online_zfb:// 支付宝支付
			payByBilling("zfb");
			break;
		case R.id.online_yl:// 银联支付
			payByBilling("yl");
			break;
		}
	}

	/**
	 * The boolean from Billing.pay alone decides the outcome; on false a toast appears and the
	 * screen stays open so another option can be picked.
	 */
	private void payByBilling(String channel) {
		if (Billing.pay(channel, id, money)) {
			payOk();
		} else {
			Toast.makeText(getApplicationContext(), "支付失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void payByTicket(int need) {
		RequestParams rq = new RequestParams();
		rq.addBodyParameter("id", id);
		rq.addBodyParameter("user_id", sUtils.get("id"));
		// num and kdj both carry the voucher count, and the order id, carrier and tracking number
		// identify the order being paid.
		rq.addBodyParameter("num", need + "");
		rq.addBodyParameter("price", money);
		rq.addBodyParameter("type", "1");
		rq.addBodyParameter("kdj", need + "");
		rq.addBodyParameter("expree", company);
		rq.addBodyParameter("mailno", order_number);
		hUtils.send(HttpRequest.HttpMethod.POST, Address.OFFLINE_PAY, rq,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("OnlineStyleActivity", responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Only state "1" counts as success; any other value shows the failure toast,
					// and a body without a "state" string is only logged.
					if (obj.getString("state").equals("1")) {
						payOk();
					} else {
						Toast.makeText(getApplicationContext(), "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	// 支付成功，通知订单页面
	private void payOk() {
		// The broadcast carries no extras, so receivers learn only that a payment succeeded;
		// finish follows at once.
		Intent intent = new Intent();
		intent.setAction("pay.ok");
		sendBroadcast(intent);
		finish();
	}
}
