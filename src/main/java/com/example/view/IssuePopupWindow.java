/*
 * Popup showing a name, address and phone passed in as text, with two buttons wired to a
 * caller-supplied listener that tells them apart by view id. Unlike the full-width popups here, it
 * wraps both width and height. It takes focus and closes on an ACTION_DOWN on its content with y
 * less than the content height.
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
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.whobang.R;

public class IssuePopupWindow extends PopupWindow{
	private View view;
	private TextView tv_name;
	private TextView tv_address;
	private TextView tv_phone;
	private Button bt_confirm;
	private Button bt_deatil;
	private Context context;
	public IssuePopupWindow(Context con,String name,String address,String phone,OnClickListener listener) {
		super(con);
		context = con;
		view = LayoutInflater.from(context).inflate(R.layout.popup, null);
		tv_name = (TextView) view.findViewById(R.id.popup_tv_name);
		tv_address = (TextView) view.findViewById(R.id.popup_tv_address);
		tv_phone = (TextView) view.findViewById(R.id.popup_tv_phone);
		bt_confirm = (Button) view.findViewById(R.id.popup_bt_confirm);
		bt_deatil = (Button) view.findViewById(R.id.popup_bt_deatil);
		// The strings are only set on the text views, and no field keeps them.
		tv_name.setText(name);
		tv_address.setText(address);
		tv_phone.setText(phone);
		// Neither button closes the popup by itself; the listener must call dismiss if it should
		// close.
		bt_confirm.setOnClickListener(listener);
		bt_deatil.setOnClickListener(listener);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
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
