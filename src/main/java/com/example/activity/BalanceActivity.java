/*
 * Shows the balance screen. It loads balance_layout and sets the shared title bar's text. Clicks
 * are routed so that the back icon closes the screen, the supply button opens SupplyActivity and
 * the extract button opens ExtractActivity.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.whobang.R;

/**
 *  余额页面
 *
 */
public class BalanceActivity extends Activity implements OnClickListener {

	// include控件
	private RelativeLayout rl_include;
	private ImageView iv_back;
	private TextView tv_title;

	private Button bt_supply;// 充值按钮
	private Button bt_extract;// 提现按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content view is set, so this call
		// stays ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_layout);
		initView();
	}

	private void initView() {
		rl_include = (RelativeLayout) findViewById(R.id.balance_include);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		bt_supply = (Button) findViewById(R.id.balance_bt_supply);// 充值按钮
		bt_extract = (Button) findViewById(R.id.balance_bt_extract);// 提现按钮

		/**
		 * 设置监听
		 */
		iv_back.setOnClickListener(this);// 返回按钮
		bt_extract.setOnClickListener(this);// 提现
		bt_supply.setOnClickListener(this);// 充值

		// 设置标题
		tv_title.setText("余额");
	}

	@Override
	public void onClick(View v) {
		// Where default sits among the cases has no effect, because each case ends with break. A
		// click on any other view does nothing.
		switch (v.getId()) {
		case R.id.top_iv_back:
			finish();
			break;

		default:
			break;
		case R.id.balance_bt_supply:// 充值按钮
			Intent intent = new Intent();
			intent.setClass(this, SupplyActivity.class);
			startActivity(intent);

			break;
		case R.id.balance_bt_extract:// 提现按钮
			Intent intent2 = new Intent();
			intent2.setClass(this, ExtractActivity.class);
			startActivity(intent2);

			break;
		}

	}

}
