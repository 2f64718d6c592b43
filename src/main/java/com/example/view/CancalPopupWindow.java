/*
 * Popup asking the user to confirm cancelling an order whose id is given at construction. Confirm
 * posts the id as a form field with xUtils HttpUtils. On status "2" the callback shows a success
 * toast, dismisses, stops PromptService and opens IndexActivity; on any other status it shows a
 * failure toast. The cancel button stops PromptService and dismisses without any request. An
 * ACTION_DOWN above the button layout also closes the popup.
 */
package com.example.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.activity.IndexActivity;
import com.example.service.PromptService;
import com.example.whobang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CancalPopupWindow extends PopupWindow implements OnClickListener{
	private Button bt_confirm;
	private Button bt_cancel;
	private View view;
	private LinearLayout ll;
	private String id;
	private HttpUtils hUtils;
	private Context context;
	public CancalPopupWindow(Context con, String orderId) {
		super(con);
		context = con;
		id= orderId;
		// One HttpUtils serves every confirm tap for this popup.
		hUtils = new HttpUtils();
		view = LayoutInflater.from(con).inflate(R.layout.cancel_indent_layout, null);
		setContentView(view);
		ll = (LinearLayout) view.findViewById(R.id.cancel_ll);
		bt_cancel = (Button) view.findViewById(R.id.cancel_bt_cancael);
		bt_confirm = (Button) view.findViewById(R.id.cancel_bt_confirm);
		bt_cancel.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);//获得焦点
		// Alpha is on a 0–255 scale, so 50 makes the layout's own background mostly see-through.
		view.getBackground().setAlpha(50);//设置背景透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				// Only presses above the top of cancel_ll count as outside, so taps on the two
				// buttons still reach onClick.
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
		case R.id.cancel_bt_confirm:
			RequestParams rp = new RequestParams();
			// The order id is the only body parameter sent.
			rp.addBodyParameter("id", id);
			hUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/Order_cancel.html", rp, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						Log.i("Cancel_ARG0",responseInfo.result);
						JSONObject object = new JSONObject(responseInfo.result);
						// If status is missing, getString throws JSONException, which is only
						// logged, so no toast appears and the popup stays open.
						String status = object.getString("status");
						// Only the exact string "2" counts as success. A reply {"status":"2"}
						// takes this branch, while {"status":"1"} shows the failure toast and
						// keeps the popup open.
						if (status.equals("2")) {
							Toast.makeText(context, "订单取消成功", Toast.LENGTH_SHORT).show();
							dismiss();
							// PromptService is stopped with an explicit intent. stopService on a
							// service that is not running simply returns false.
							Intent intent = new Intent();
							intent.setClass(context, PromptService.class);
							context.stopService(intent);
							Intent intent2 = new Intent();
							// NEW_TASK lets startActivity work when context is not an Activity.
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent2.setClass(context, IndexActivity.class);
							context.startActivity(intent2);
						}else{
							Toast.makeText(context, "订单取消失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure shows the same failure toast and leaves the popup open for
					// another try.
					Toast.makeText(context, "订单取消失败", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.cancel_bt_cancael:
			// Backing out also stops PromptService, but sends nothing to the server.
			Intent intent = new Intent();
			intent.setClass(context, PromptService.class);
			context.stopService(intent);
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
