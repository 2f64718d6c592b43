/*
 * Shows an express courier's profile. initView binds the views and reads the courier id from the
 * intent, and getData posts that id to the profile endpoint. On success the JSON fields go into
 * map, the content block is revealed, and setView fills the texts and downloads the portrait into
 * a file named after the courier. A waiting popup covers the screen until the response arrives;
 * any failure shows a toast and closes the screen. Tapping the phone row opens a call popup with
 * the displayed number.
 */
package com.example.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.view.CallPhonePopupWindow;
import com.example.view.CircleImageView;
import com.example.view.WaitInterface;
import com.example.whobang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递员资料页面
 * 
 */
public class CourierDeatilsActivity extends Activity implements
		OnClickListener {
	private RelativeLayout rl_include;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_name;// 名字
	private TextView tv_phone;// 联系电话
	private TextView tv_company;// 快递公司
	private TextView tv_gonghao;// 工号
	private CircleImageView civ_head;// 头像
	private HttpUtils huUtils;
	private String id;
	/**
	 * Holds the parsed profile under keys name, pic, gonghao, company and tel. setView reads it
	 * only after getData has filled it.
	 */
	private Map<String, String> map;
	private LinearLayout ll_phone;
	private CallPhonePopupWindow cpw;
	/**
	 * Stays true, so only the visibility and wait checks in onWindowFocusChanged decide whether
	 * the popup appears.
	 */
	private boolean flag = true;
	/**
	 * Waiting popup. It is null until the first focus, and every callback and onDestroy checks for
	 * null before dismissing it.
	 */
	private WaitInterface wait;
	/**
	 * Content block that anchors both popups; the waiting popup is shown only while it is GONE.
	 */
	private LinearLayout ll_call;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_data_layout);
		super.onCreate(savedInstanceState);
		initView();
		getData();
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The waiting popup can only be shown once the window has focus. It is shown once, while
        // the content block is still hidden.
        if(hasFocus&&flag&&ll_call.getVisibility()==View.GONE&&wait==null){
            wait= new WaitInterface(this);
            wait.showAtLocation(ll_call, Gravity.CENTER, 0, 0);
        }
        super.onWindowFocusChanged(hasFocus);
    }
    /**
	 * 获取数据
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("courier_id", id);
		Log.i("CourierDeatil", "id:" + id);
		huUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/Order_kinfo.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.i("CourierDeatil", responseInfo.result);
							JSONObject object = new JSONObject(
									responseInfo.result);
							// optString returns "" for absent keys, so map values are never null
							// and setView can call tel.length() directly.
							map.put("name",
									object.optString("name"));
							map.put(
									"pic",
									"http://shop.example/Public/Uploads/"
											+ object.optString("pic"));
                            				map.put("gonghao", object.optString("gonghao"));
                            				// The company text comes from the response key
                            				// expree_name.
                            				map.put("company",
                            				object.optString("expree_name"));
                            				map.put("tel", object.optString("tel"));
							if (wait != null) wait.dismiss();
							ll_call.setVisibility(View.VISIBLE);
							setView();
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error reuses onFailure with a null error, so it also
							// dismisses the popup, shows the toast and closes the screen.
							onFailure(null, e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (wait != null) wait.dismiss();
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	private void setView() {
		String tel = map.get("tel");
		SpannableString spann = new SpannableString(tel);
		// The colour span covers the whole number, from 0 to tel.length(); an empty tel gives a
		// zero-length span.
		spann.setSpan(new ForegroundColorSpan(Color.GREEN), 0, tel.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_phone.setText(spann);
		tv_name.setText(map.get("name"));
		tv_gonghao.setText(map.get("gonghao"));
		tv_company.setText(map.get("company"));
		String name = map.get("name");
		Log.i("CourierDeatil", "pic:" + map.get("pic"));
		File courierDir = new File("/sdcard/WhoBang/Courier");
		// The file name comes from the server's name field. For example, "abc" gives
		// /sdcard/WhoBang/Courier/abc.jpg.
		File target = new File(courierDir, name + ".jpg");
		// A name such as "../x" resolves outside the courier folder, so the portrait download is
		// skipped and only the texts are shown.
		if (!isInsideDir(courierDir, target)) {
			return;
		}
		huUtils.download(map.get("pic"), target.getPath(), new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Decodes the saved file and shows it. A failed download leaves the head image
				// unchanged.
				Bitmap bitmap = BitmapFactory.decodeFile(responseInfo.result
						.getAbsolutePath());
				civ_head.setImageBitmap(bitmap);
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});

	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// Canonical paths resolve .. and links first. Appending the separator stops a sibling
			// such as /sdcard/WhoBang/CourierX from passing the prefix test, and any IOException
			// counts as outside.
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	private void initView() {
		ll_call = (LinearLayout) findViewById(R.id.call_ll);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_phone.setOnClickListener(CourierDeatilsActivity.this);
		rl_include = (RelativeLayout) findViewById(R.id.friend_include);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("快递员资料");
		tv_name = (TextView) findViewById(R.id.friend_name);// 名字
		tv_phone = (TextView) findViewById(R.id.friend_tv_phone);// 电话
		tv_company = (TextView) findViewById(R.id.friend_tv_company);// 所属公司
		tv_gonghao = (TextView) findViewById(R.id.friend_tv_gonghao);// 工号
		civ_head = (CircleImageView) findViewById(R.id.friend_civ);// 头像

		huUtils = new HttpUtils();
		id = getIntent().getStringExtra("id");
        // 创建一个集合用于存放数据
		map = new HashMap<String, String>();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_phone:
			cpw = new CallPhonePopupWindow(CourierDeatilsActivity.this,
					tv_phone.getText().toString());
			cpw.showAtLocation(ll_call, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a waiting popup that is still showing, so it does not outlive the activity's
		// window.
		if (wait != null) wait.dismiss();
		super.onDestroy();
	}
}
