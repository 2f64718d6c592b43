/*
 * Popup with three text actions whose clicks all go to the caller's listener, which tells them
 * apart by view id. The popup does not close on those clicks, so the listener must call dismiss,
 * even for the third item. It fills the width, wraps its height, takes focus, and closes on an
 * ACTION_DOWN on its content with y less than the content height.
 */
package com.example.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.whobang.R;

public class MyPopuoWindow extends PopupWindow{
	private View view;
	/**
	 * These fields are package-visible, so other classes in com.example.view can reach the three
	 * views directly.
	 */
	TextView take,found,dismiss;
	public MyPopuoWindow(Context con,OnClickListener click){
		super(con);
		view = LayoutInflater.from(con).inflate(R.layout.portrait_layout, null);
		take = (TextView) view.findViewById(R.id.portrait_tv_take);
		found = (TextView) view.findViewById(R.id.portrait_tv_found);
		dismiss = (TextView) view.findViewById(R.id.portrait_tv_dismisss);
		take.setOnClickListener(click);
		found.setOnClickListener(click);
		dismiss.setOnClickListener(click);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);//获得焦点
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				int height = view.getHeight();
				// 当点击控件以外的部分时，窗口消失
				if (event.getAction() == MotionEvent.ACTION_DOWN && y < height) {
					dismiss();
				}
				return false;
			}
		});
	}
}
