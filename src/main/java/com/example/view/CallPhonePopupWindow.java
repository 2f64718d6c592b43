/*
 * Popup offering to call a phone number given at construction, or to cancel. The call action logs
 * the number and starts an ACTION_CALL intent, which places the call directly and needs the
 * CALL_PHONE permission. The cancel action dismisses. An ACTION_DOWN above the top edge of the
 * inner LinearLayout also dismisses.
 */
package com.example.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.whobang.R;

public class CallPhonePopupWindow extends PopupWindow implements OnClickListener{
	private View view;
	private TextView tv_cancel;
	private TextView tv_call;
	private Context context;
	private String phone;
	private LinearLayout ll;
	public CallPhonePopupWindow(Context con,String phoneNumber){
		super(con);
		context = con;
		phone =phoneNumber;
		view = LayoutInflater.from(con).inflate(R.layout.call_layout, null);
		tv_call = (TextView) view.findViewById(R.id.call_tv_take);
		tv_cancel = (TextView) view.findViewById(R.id.call_tv_dismisss);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		tv_call.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);//获得焦点
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				// Uses the top edge of ll, so only presses in the area above the button block
				// close the popup. Presses on the buttons go on to their click listeners.
				int height = ll.getTop();
				// 当点击控件以外的部分时，窗口消失
				if (event.getAction() == MotionEvent.ACTION_DOWN && y < height) {
					dismiss();
				}
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_tv_take:
			Log.i("CallPhonePopupWindow",phone);
			// The number is appended as-is, so "12345" becomes the URI tel:12345.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));// 这里是要拨打的电话号码
			// NEW_TASK lets startActivity work when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// The popup stays open after the call is started.
			break;
		case R.id.call_tv_dismisss:
			dismiss();
			break;
		}
	}
}
