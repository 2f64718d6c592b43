/*
 * A full-screen popup for a new version: its button opens Address.UPDATE_APP in a viewing activity
 * through the context given to the constructor, and a press outside the inner ll layout closes it.
 * The constructor wires both behaviours, so the popup is ready to show as soon as it is built.
 */
package com.example.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.utils.Address;
import com.example.whobang.R;

/**
 * 发现新版本时的更新提示
 */
public class UpdatePopupWindow extends PopupWindow implements OnClickListener {
	private View view;
	private Context context;
	private Button bt_update;
	private LinearLayout ll;

	public UpdatePopupWindow(Context con) {
		super(con);
		context = con;
		view = LayoutInflater.from(con).inflate(R.layout.update_layout, null);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		bt_update = (Button) view.findViewById(R.id.update_bt);
		bt_update.setOnClickListener(this);
		setContentView(view);
		// The window fills its parent, so presses beside the dialog still land on view; that is
		// why the touch listener checks ll's bounds itself.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);//获得焦点
		// ARGB with alpha 0xb0: a translucent black backdrop behind the dialog.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Rect rect = new Rect(ll.getLeft(), ll.getTop(), ll.getRight(), ll.getBottom());
				// 当点击控件以外的部分时，窗口消失
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& !rect.contains((int) event.getX(), (int) event.getY())) {
					dismiss();
				}
				// Returning false leaves the event unconsumed, so a press inside ll still reaches
				// its children, such as the update button.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_bt:
			// 用浏览器下载新版本
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Address.UPDATE_APP));
			// Starting an activity from a context that is not an Activity requires a new task, and
			// the stored context is not checked to be one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			dismiss();
			break;
		}
	}
}
