/*
 * A popup where the user types a tracking number, or receives one from a scan, and picks a carrier
 * from a list loaded from the server. The constructor inflates the layout, gives the scan icon to
 * the caller's click listener, makes the window full-width and focusable, and requests the
 * carriers at once. Picking a carrier posts it with the trimmed number and the stored user id. A
 * reply state of "1" opens the tracking details screen and closes the popup, while any other state
 * shows a not-found toast.
 */
package com.example.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.activity.LogisticsDetailsActivity;
import com.example.utils.Address;
import com.example.utils.SharedPreferencesUtil;
import com.example.whobang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入或扫描运单号，选择快递公司后跟踪物流
 */
public class ScanPopupWindow extends PopupWindow implements OnItemClickListener {
	private View view;
	private Context context;
	private EditText et_num;
	private ImageView iv_scan;
	private ListView lv;
	private List<String> list;
	private ArrayAdapter<String> adapter;
	private HttpUtils hUtils;
	private SharedPreferencesUtil utils;

	public ScanPopupWindow(Context con, OnClickListener onClick) {
		super(con);
		context = con;
		hUtils = new HttpUtils();
		utils = new SharedPreferencesUtil(con, "WhoBang", Context.MODE_PRIVATE);
		view = LayoutInflater.from(con).inflate(R.layout.dialog_layout, null);
		et_num = (EditText) view.findViewById(R.id.dialog_et);
		iv_scan = (ImageView) view.findViewById(R.id.dialog_scan);
		lv = (ListView) view.findViewById(R.id.dialog_lv);
		// The caller handles the scan icon and sends its result back through setText.
		iv_scan.setOnClickListener(onClick);
		list = new ArrayList<String>();
		// The adapter wraps this same list object, so getCompany's clear and add show up after
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focus lets the EditText inside the popup receive keyboard input.
		setFocusable(true);//获得焦点
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// The carriers are requested once per popup instance, and the list stays empty until the
		// reply arrives.
		getCompany();
	}

	// 扫描得到的单号
	public void setText(String str) {
		et_num.setText(str);
	}

	/**
	 * 获取快递公司
	 */
	private void getCompany() {
		hUtils.send(HttpRequest.HttpMethod.GET, Address.COMPANY, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i("ScanPopupWindow", responseInfo.result);
					// notifyDataSetChanged is inside the try, so it runs only when the whole array
					// parses.
					list.clear();
					JSONArray array = new JSONArray(responseInfo.result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						list.add(obj.getString("name"));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		final String company = list.get(position);
		// The number is read and trimmed at tap time, and an empty number stops before any request
		// is sent.
		final String num = et_num.getText().toString().trim();
		if (num.equals("")) {
			Toast.makeText(context, "请输入单号", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("user_id", utils.get("id"));
		rp.addBodyParameter("expree", company);
		rp.addBodyParameter("expree_num", num);
		hUtils.send(HttpRequest.HttpMethod.POST, Address.ADD_LOGISTICS, rp, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i("ScanPopupWindow", responseInfo.result);
					JSONObject obj = new JSONObject(responseInfo.result);
					if (obj.getString("state").equals("1")) {
						Intent intent = new Intent(context, LogisticsDetailsActivity.class);
						// The flag is needed when context is not an Activity, because starting an
						// activity from any other context requires a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putString("num", num);
						bundle.putString("company", company);
						intent.putExtra("bundle", bundle);
						context.startActivity(intent);
						// The popup closes only on success, so after a failure the user can fix
						// the number or pick another carrier.
						dismiss();
					} else {
						Toast.makeText(context, "未查到该单号", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
