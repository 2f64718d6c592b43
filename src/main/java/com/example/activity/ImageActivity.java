/*
 * Decodes the image file named by the "path" extra, shows it in a single ImageView, and closes
 * when the image is tapped.
 */
package com.example.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.example.whobang.R;

/**
 * 查看价格表大图，点击关闭
 */
public class ImageActivity extends Activity implements OnClickListener {

	private ImageView iv;
	private String path;// 图片路径
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_layout);
		initView();
	}

	// 初始化View
	private void initView() {
		iv = (ImageView) findViewById(R.id.image_iv);
		path = getIntent().getStringExtra("path");
		// The file is decoded at its full size with no sampling or scaling before it is set on the
		// view.
		bitmap = BitmapFactory.decodeFile(path);
		iv.setImageBitmap(bitmap);
		iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_iv:
			finish();
			break;
		}
	}
}
