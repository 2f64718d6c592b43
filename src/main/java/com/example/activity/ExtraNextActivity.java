/*
 * Shows the withdrawal screen with a list view and an add row. The back icon closes it and the add
 * row opens ExtractActivity.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.whobang.R;

/**
 * 提现页面
 * 
 */
public class ExtraNextActivity extends Activity implements OnClickListener {
	private LinearLayout ll;// 底部加号布局
	private RelativeLayout rl_include;// 顶部include布局
	private ImageView iv_back;
	private TextView tv_title;
	private ListView lv;

	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request precedes setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_next_layout);
		initView();
	}

	private void initView() {
		rl_include = (RelativeLayout) findViewById(R.id.extraNext_include);
		lv = (ListView) findViewById(R.id.extra_next_lv);// listview
		ll = (LinearLayout) findViewById(R.id.extra_next_add);// 加号
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);// 返回按钮
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);// 标题
		// 设置标题内容
		tv_title.setText("提现"); 
		// 设置监听
		ll.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_iv_back:
			finish();// 结束此页面
			break;
		// ExtractActivity's confirm button opens this screen in turn. Add and confirm therefore
		// alternate between the two screens, and each start pushes a new activity.
		case R.id.extra_next_add:// 加号布局
			Intent intent = new Intent(); 
			intent.setClass(ExtraNextActivity.this, ExtractActivity.class);
			startActivity(intent);
			break;
		}
	}
}
