/*
 * Lists the user's express coupons. onCreate calls initView first, which creates the HTTP helper
 * and the row list and reads the stored user id; getData then needs all three and posts the id to
 * the coupon endpoint. A result of "1" fills list with k_num rows and attaches Apadter, which
 * shows each row's money and formatted out_time. Any other result shows a toast instead.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.SharedPreferencesUtil;
import com.example.utils.Utils;
import com.example.whobang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递卷界面数据添加
 */

public class CouponActivity extends Activity implements OnClickListener {

	// 顶部include布局
	private RelativeLayout rl_include;
	private ImageView iv_back;
	private TextView tv_title;

	private ListView lv;// listview
	private Apadter adapter;// 适配器
	private HttpUtils hUtils;
	/**
	 * Preferences helper bound to the WhoBang file. initView reads the user id from it under key
	 * id.
	 */
	private SharedPreferencesUtil sUtils;
	/**
	 * Created once in initView; getData only appends to it.
	 */
	private List<Map<String, String>> list;// 存放数据的集合

	private String id;// 用户ID
	private String out_time;// 过期时间
	private String money;// 快递卷金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_layout);
		initView();
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		// id must already be set by initView, which is why onCreate calls initView before getData.
		params.addBodyParameter("user_id", id);
		hUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/Puser_ticket.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// When result is "1", k_num gives the row count and is parsed again on
							// each pass. Every row copies the same top-level user_id, set_time,
							// out_time and money, so a k_num of "3" yields three rows with the
							// same values.
							if(obj.getString("result").equals("1")){
							   //通过"k_num"获取有多少条快递券
							   for (int i = 0; i < Integer.parseInt(obj.getString("k_num")); i++) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("user_id", obj.getString("user_id"));
								map.put("set_time", obj.getString("set_time"));
								map.put("out_time", obj.getString("out_time"));
								map.put("money", obj.getString("money"));
								list.add(map);
							}
							// 设置适配器
							adapter = new Apadter();
							lv.setAdapter(adapter);
							
						} else {// 当result不为1时
							//提示当前没有快递券信息
							Toast.makeText(getApplicationContext(), "您当前没有快递卷", Toast.LENGTH_SHORT).show();
						}
							
						} catch (JSONException e) {
							// A malformed body or a missing key lands here and leaves the list
							// view without an adapter.
							e.printStackTrace();
						}

					}

					// A failed request is ignored: there is no toast and no adapter, so the list
					// view stays blank.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	// 初始化View
	private void initView() {
		rl_include = (RelativeLayout) findViewById(R.id.coupon_include);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		lv = (ListView) findViewById(R.id.coupon_lv);// listview
		// 设置监听
		iv_back.setOnClickListener(this);
		tv_title.setText("快递劵");

		hUtils = new HttpUtils();
		sUtils = new SharedPreferencesUtil(getApplicationContext(), "WhoBang",
				Context.MODE_PRIVATE);
		id = sUtils.get("id");
		list = new ArrayList<Map<String, String>>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_iv_back:
			finish();
			break;
		}
	}

	// 适配器
	public class Apadter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler vh = null;
			// A fresh row is inflated only when no recycled view is passed. Recycled views carry
			// their ViewHoler as their tag.
			if (convertView == null) {
				vh = new ViewHoler();
				convertView = getLayoutInflater().inflate(
						R.layout.coupon_lv_item, null);
				vh.tv_money = (TextView) convertView
						.findViewById(R.id.coupon_price);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.coupon_time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHoler) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			// The amount is prefixed with the yuan sign, so a money value of "5" shows as ￥5.
			vh.tv_money.setText("￥"+map.get("money"));
			// The raw out_time value is turned into display text by Utils.getDate before it is
			// shown.
			String time = Utils.getDate(map.get("out_time"));
			vh.tv_time.setText(time);
			return convertView;
		}

		class ViewHoler {
			TextView tv_money;
			TextView tv_time;
		}

	}
}
