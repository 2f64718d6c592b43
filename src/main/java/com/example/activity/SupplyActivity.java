/*
 * Shows the payment-method screen, which has a fixed title and three option rows. The rows and the
 * back arrow all use this activity as their click listener. Only the back arrow has a case, and it
 * closes the page.
 */
package com.example.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.whobang.R;

public class SupplyActivity extends Activity implements OnClickListener{
	private TextView tv_title;
	private RelativeLayout rl_wx,rl_zfb,rl_yl,rl_include;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_layout);
		initView();
		
	}
	private void initView() {
		rl_wx = (RelativeLayout) findViewById(R.id.supply_wx);
		rl_zfb = (RelativeLayout) findViewById(R.id.supply_zfb);
		rl_yl = (RelativeLayout) findViewById(R.id.supply_yl);
		rl_include = (RelativeLayout) findViewById(R.id.supply_include);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		iv_back.setOnClickListener(this);
		rl_wx.setOnClickListener(this);
		rl_zfb.setOnClickListener(this);
		rl_yl.setOnClickListener(this);
		tv_title.setText("支付方式");
		
	}
	@Override
	public void onClick(View v) {
		// Clicks on the three payment rows reach this switch but match no case, so they do
		// nothing.
		switch(v.getId()){
		case R.id.top_iv_back:
			finish();
			break;
		}
	}
}
