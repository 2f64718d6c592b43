/*
 * A small loading popup with wait_layout at its own content size and a transparent window
 * background, so only the layout is drawn.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.example.whobang.R;

/**
 * 加载中的等待框，数据加载完成后dismiss
 */
public class WaitInterface extends PopupWindow {
	private View view;

	public WaitInterface(Context con) {
		super(con);
		view = LayoutInflater.from(con).inflate(R.layout.wait_layout, null);
		setContentView(view);
		// Wrapping the content keeps the popup to the size of its layout instead of covering the
		// screen.
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// 不获取焦点，界面的焦点变化不会再弹出新的等待框
		setFocusable(false);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
