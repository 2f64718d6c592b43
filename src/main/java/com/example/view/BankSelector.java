/*
 * Popup listing six bank rows that share one click listener passed in by the caller, which tells
 * them apart by view id. It fills the screen width, wraps its height, takes focus, and closes on
 * an ACTION_DOWN on its content with y less than the content height.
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
import android.widget.RelativeLayout;

import com.example.whobang.R;

public class BankSelector extends PopupWindow{
	private View view;
	private RelativeLayout ZhaoShang;
	private RelativeLayout NongHang;
	private RelativeLayout JianHang;
	private RelativeLayout ZhongGuo;
	private RelativeLayout JiaoTong;
	private RelativeLayout GongShang;
	public BankSelector(Context con,OnClickListener onClick){
		super(con);
		view = LayoutInflater.from(con).inflate(R.layout.bank_selector, null);
		ZhaoShang = (RelativeLayout) view.findViewById(R.id.bank_rl_zhaoshang);
		NongHang  = (RelativeLayout) view.findViewById(R.id.bank_rl_nonghang);
		JianHang = (RelativeLayout) view.findViewById(R.id.bank_rl_jianhang);
		ZhongGuo = (RelativeLayout) view.findViewById(R.id.bank_rl_zhongguo);
		JiaoTong = (RelativeLayout) view.findViewById(R.id.bank_rl_jiaotong);
		GongShang = (RelativeLayout) view.findViewById(R.id.bank_rl_gongshang);
		// The same listener instance gets all six clicks. A row click does not close the popup, so
		// the caller must call dismiss if the popup should close.
		ZhaoShang.setOnClickListener(onClick);
		NongHang .setOnClickListener(onClick);
		JianHang.setOnClickListener(onClick);
		ZhongGuo.setOnClickListener(onClick);
		JiaoTong.setOnClickListener(onClick);
		GongShang.setOnClickListener(onClick);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);//获得焦点
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// Returning false after the check lets the touch still reach the row views and their click
		// listener.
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
