/*
 * Shows a static terms-of-service screen under the shared top bar, whose back button closes the
 * activity.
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

/**
 * 服务条款界面
 */
public class ClauseActivity extends Activity implements OnClickListener {
	// 顶部include布局
	private RelativeLayout rl_include;
	private ImageView iv_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content, or the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clause_layout);
		initView();
	}

	// 初始化View
	private void initView() {
		rl_include = (RelativeLayout) findViewById(R.id.include);
		// The back button and title are looked up inside the included top bar, not the whole
		// window, so the same ids can exist in other included layouts.
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		tv_title.setText("服务条款");
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_iv_back:
			finish();
			break;
		}
	}
}
