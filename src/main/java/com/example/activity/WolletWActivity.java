/*
 * Shows the wallet menu with a fixed title. The balance row opens BalanceActivity, the coupon row
 * opens CouponActivity, and the back arrow closes the page, all through one shared click listener.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.whobang.R;

public class WolletWActivity extends Activity implements OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private RelativeLayout rl_balance, rl_include, rl_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wollet_layout);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		rl_balance = (RelativeLayout) findViewById(R.id.wallet_rl_balance);
		rl_include = (RelativeLayout) findViewById(R.id.wollet_include);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		rl_token = (RelativeLayout) findViewById(R.id.wallet_rl_token);
		tv_title.setText("我的钱包");
		rl_balance.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_token.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_rl_balance:
			// Explicit intents with no extras, so the opened screens receive no data from this
			// one.
			Intent intent = new Intent();
			intent.setClass(this, BalanceActivity.class);
			startActivity(intent);
			break;
		case R.id.top_iv_back:
			finish();
			break;
		// This is the last case, so leaving out break does not change what happens.
		case R.id.wallet_rl_token:
			Intent in = new Intent();
			in.setClass(this, CouponActivity.class);
			startActivity(in);
		}
	}
}
