/*
 * Collects a withdrawal request. Tapping the bank row opens a BankSelector, the chosen bank's name
 * is written into et_bank, and the confirm button opens ExtraNextActivity. The activity is both
 * the screen's click listener and the listener handed to BankSelector, so a single onClick serves
 * the title bar, the confirm button and the bank rows.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.view.BankSelector;
import com.example.whobang.R;

/**
 * 提取现金页面
 * 
 */
public class ExtractActivity extends Activity implements OnClickListener {
	// 顶部include布局
	private RelativeLayout rl_include;
	private ImageView iv_back;
	private TextView tv_title;
    // 其他布局
	private Button bt_ensure;// 确定按钮
	private RelativeLayout rl_bank;// 选择银行布局
	private TextView et_bank;// 显示银行卡的类型
	/**
	 * Set only when the bank row is tapped. The bank cases dismiss it, which relies on the
	 * selector having been opened first.
	 */
	private BankSelector bs;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extract_layout);
		initView();
	}

    // 初始化View
	private void initView() {
		et_bank = (TextView) findViewById(R.id.extract_et_bank);// 显示选择银行的类型
		rl_include = (RelativeLayout) findViewById(R.id.extract_include);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);// 标题
		rl_bank = (RelativeLayout) findViewById(R.id.extract_rl_bank);
        // 设置标题内容 
		tv_title.setText("提取现金");
		bt_ensure = (Button) findViewById(R.id.extract_bt_ensure);

		// 设置监听
		iv_back.setOnClickListener(this);
		bt_ensure.setOnClickListener(this);
		rl_bank.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_iv_back:// 返回按钮
			finish();
			break;
		case R.id.extract_bt_ensure:// 确定按钮（跳转至提现页面）
			Intent intent = new Intent();
			intent.setClass(ExtractActivity.this, ExtraNextActivity.class);
			startActivity(intent);
			break;
		case R.id.extract_rl_bank:// 选择银行布局
			// A new selector is built on each tap and replaces bs, so the bank cases dismiss the
			// most recent one.
			bs = new BankSelector(ExtractActivity.this, this);
			bs.showAtLocation(rl_bank, Gravity.BOTTOM, 0, 0);
			break;
		// The bank row ids belong to the selector's views. Each case writes a fixed bank name and
		// then closes the popup.
		case R.id.bank_rl_gongshang:// 工商银行
			et_bank.setText("工商银行");
			bs.dismiss();
			break;
		case R.id.bank_rl_jianhang:// 建行
			et_bank.setText("建设银行");
			bs.dismiss();
			break;
		case R.id.bank_rl_zhaoshang:// 招商银行
			et_bank.setText("招商银行");
			bs.dismiss();
			break;
		case R.id.bank_rl_jiaotong:// 交通银行
			et_bank.setText("交通银行");
			bs.dismiss();
			break;
		case R.id.bank_rl_nonghang:// 农业银行
			et_bank.setText("农业银行");
			bs.dismiss();
			break;
		case R.id.bank_rl_zhongguo:// 中国银行
			et_bank.setText("中国银行");
			bs.dismiss();

			break;
		}
	}
}
