/*
 * Lets the user edit an existing address record, passed in as the "map" extra, and posts the
 * edited form to the server. Province and district lists come from the server into two wheels. The
 * business circle and the residential area are picked in child activities that return through
 * onActivityResult. Network calls run on background threads and report back to the handler by
 * message code: 0 for provinces, 1 for districts, 4 for the save reply. The ids shi_id, qu_id,
 * sq_id and xq_id are shared state that the pickers fill and save() sends, so choices go area,
 * then circle, then residential area. The session comes from the "WhoBang" preferences.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.SharedPreferencesUtil;
import com.example.utils.Utils;
import com.example.view.SerializableMap;
import com.example.whobang.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmendActivity extends Activity implements View.OnClickListener,
		OnWheelChangedListener {

	private ImageView iv_left, iv_back;
	private TextView tv_title, tv_save, tv_area, tv_xq, tv_sq;
	private RelativeLayout rl_incLude, rl_diqu, rl_xq, rl_sq, rl_name,rl_phone;
	private EditText et_address, et_name, et_phone;
	/**
	 * phone is the logged-in phone from preferences, id the user id and pid the address record id;
	 * type holds the address kind "0", "1" or "2" that save() posts as "state".
	 */
	private String phone, type, address, name, tel, pid, id;
	private LinearLayout rl_linkage;
	private WheelView province, city;
	// 省份选择
	private List<Map<String, String>> list;
	/**
	 * District entries for the chosen province, each map holding "id" and "city_name", filled only
	 * by handler message 1.
	 */
	private List<Map<String, String>> listcity;
	/**
	 * Current wheel positions; onChanged sets them and the handler reads cityIndex when naming the
	 * district.
	 */
	private int provinceIndex, cityIndex;
	/**
	 * Ids posted by save(); a null sq_id or shi_id/qu_id blocks the later picker, and sq_id and
	 * xq_id are reset to null whenever the district changes.
	 */
	private String qu_id, shi_id, sq_id, xq_id;
	private String d_name, xq_name, sq_name, c_name;
	/**
	 * Province name used as the prefix of the area text until a province is picked on the wheel.
	 */
	private String p_name = "北京";
	/**
	 * True only while the phone field holds exactly 11 characters; the save button refuses to post
	 * otherwise.
	 */
	private boolean isPhone;
	private SharedPreferencesUtil utils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_address_layout);
		initView();
	}

	private void initView() {
		utils = new SharedPreferencesUtil(getApplicationContext(), "WhoBang",
				Context.MODE_PRIVATE);
		id = utils.get("id");
		phone = utils.get("phone");
		// A stored phone of "-1" is taken as logged out, so the user is sent to LoginActivity and
		// this screen is finished.
		if(phone.equals("-1")){
			Toast.makeText(getApplicationContext(), "请重新登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		// Starts empty so the first tap on the area row knows to fetch the province list.
		list = new ArrayList<Map<String,String>>();
		rl_name = (RelativeLayout) findViewById(R.id.addAddress_rl_name);
		rl_name.setOnClickListener(this);
		rl_phone = (RelativeLayout) findViewById(R.id.addAddress_rl_phone);
		rl_phone.setOnClickListener(this);
		rl_incLude = (RelativeLayout) findViewById(R.id.addAddress_include);
		iv_left = (ImageView) rl_incLude.findViewById(R.id.top_iv);
		tv_save = (TextView) rl_incLude.findViewById(R.id.top_right);
		iv_left.setOnClickListener(this);
		tv_save.setText("保存");
		iv_back = (ImageView) rl_incLude.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_incLude.findViewById(R.id.top_tv_title);
		rl_diqu = (RelativeLayout) findViewById(R.id.addAddress_rl_area);
		rl_xq = (RelativeLayout) findViewById(R.id.addAddress_rl_xq);
		rl_diqu.setOnClickListener(this);
		rl_xq.setOnClickListener(this);
		rl_sq = (RelativeLayout) findViewById(R.id.addAddress_rl_sq);
		tv_sq = (TextView) findViewById(R.id.addAddress_tv_sq);
		rl_sq.setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.addAddress_et_address);
		tv_area = (TextView) findViewById(R.id.addAddress_tv_area);
		et_name = (EditText) findViewById(R.id.addAddress_et_name);
		et_phone = (EditText) findViewById(R.id.addAddress_et_phone);
		tv_xq = (TextView) findViewById(R.id.addAddress_tv_xq);
		tv_save.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_linkage = (LinearLayout) findViewById(R.id.addAddress_address);
		province = (WheelView) findViewById(R.id.address_province);
		city = (WheelView) findViewById(R.id.address_city);
		et_phone.setOnClickListener(this);
		et_name.setOnClickListener(this);
		et_address.setOnClickListener(this);
		province.addChangingListener(this);
		city.addChangingListener(this);
	
		// The caller must supply a SerializableMap under "map" with keys such as addressee, tel,
		// state, addree, id, shi, qu, sq, xq and the matching *_id keys.
		SerializableMap sm = (SerializableMap) getIntent().getExtras().get(
				"map");
		map = sm.getMap();
		Log.i("mapx", map.toString());
		name = map.get("addressee");
		tel = map.get("tel");
		type = map.get("state");
		address = map.get("addree");
		et_name.setText(name);
		et_phone.setText(tel);
		// Seeds isPhone from the prefilled number, since the TextWatcher below only fires on later
		// edits.
		if(et_phone.length()==11){
			isPhone = true;
		}
		
		et_address.setText(address);
		pid = map.get("id");
		// The area text joins the city and district names, e.g. "北京" + "朝阳" shows "北京朝阳".
		tv_area.setText(map.get("shi") + map.get("qu"));
		tv_sq.setText(map.get("sq"));
		tv_xq.setText(map.get("xq"));
		shi_id = map.get("shi_id");
		qu_id = map.get("qu_id");
		sq_id = map.get("sq_id");
		xq_id = map.get("xq_id");
		// "2" shows the office icon and "1" the home icon; any other state is normalized to "0" so
		// save() posts a known value.
		if (type.equals("2")) {
			iv_left.setBackgroundResource(R.drawable.office);
			tv_title.setText("公司地址");
		} else if (type.equals("1")) {
			iv_left.setBackgroundResource(R.drawable.home);
			tv_title.setText("家庭地址");
		} else {
			tv_title.setText("常用地址");
			type = "0";
		}
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length is checked, e.g. a 10-character entry sets false and an
				// 11-character one sets true.
				if(s.length()==11){
					isPhone = true;
				}else{
					isPhone = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 is the business circle picker and 7 the residential area picker; data is
		// null when the picker is left with back, so nothing changes.
		switch (requestCode) {
		case 10:
			if (data != null) {
				sq_id = data.getStringExtra("id");
				sq_name = data.getStringExtra("quan");
				tv_sq.setText(sq_name);
				// A new circle clears the shown residential area, and since save requires tv_xq
				// text the user must pick it again.
				tv_xq.setText("");
			}
			break;
		case 7:
			if (data != null) {

				xq_id = data.getStringExtra("id");
				xq_name = data.getStringExtra("quan");
				tv_xq.setText(xq_name);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addAddress_rl_phone:
			// Tapping a field's row makes it editable and closes the wheel panel so the keyboard
			// and wheels are not shown together.
			et_phone.setFocusable(true);
			et_phone.setFocusableInTouchMode(true);
			if (rl_linkage.getVisibility() == View.VISIBLE) {
				rl_linkage.setVisibility(View.GONE);
			}
			break;
		case R.id.addAddress_rl_name:
			et_name.setFocusable(true);
			et_name.setFocusableInTouchMode(true);
			if (rl_linkage.getVisibility() == View.VISIBLE) {
				rl_linkage.setVisibility(View.GONE);
			}
			
			break;
		case R.id.addAddress_et_name:
			if (!et_name.isFocusable()) {
				et_name.setFocusable(true);
				et_name.setFocusableInTouchMode(true);
			}
			if (rl_linkage.getVisibility() == View.VISIBLE) {
				rl_linkage.setVisibility(View.GONE);
			}
			break;

		case R.id.addAddress_et_phone:
			if (!et_phone.isFocusable()) {
				et_phone.setFocusable(true);
				et_phone.setFocusableInTouchMode(true);
			}
			if (rl_linkage.getVisibility() == View.VISIBLE) {
				rl_linkage.setVisibility(View.GONE);
			}
			break;
		case R.id.addAddress_rl_area:
			Utils.hideKeyboard(getApplicationContext(), et_address);
			Utils.hideKeyboard(getApplicationContext(), et_name);
			Utils.hideKeyboard(getApplicationContext(), et_phone);
			// The area row toggles the wheel panel: opening fetches provinces once (message 0 then
			// chains to districts), and closing writes p_name plus c_name into the area text.
			if (rl_linkage.getVisibility() == View.GONE) {
				rl_linkage.setVisibility(View.VISIBLE);
				if (list.size() == 0) {
					getlist("0", 0);
				}

			} else {
				tv_area.setText(p_name + c_name);
				rl_linkage.setVisibility(View.GONE);
			}
			break;
		case R.id.addAddress_et_address:
			if (!et_address.isFocusable()) {
				et_address.setFocusable(true);
				et_address.setFocusableInTouchMode(true);
			}
			if (rl_linkage.getVisibility() == View.VISIBLE) {
				rl_linkage.setVisibility(View.GONE);
			}

			break;

		case R.id.addAddress_rl_sq:
			// A circle can only be listed for a chosen district, so qu_id is passed as the parent
			// id.
			if (shi_id == null || qu_id == null) {
				Toast.makeText(getApplicationContext(), "请选择所在区域", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(this, BussinessActivity.class);
				intent2.putExtra("id", qu_id);
				startActivityForResult(intent2, 10);
			}
			break;
		case R.id.addAddress_rl_xq:
			Utils.hideKeyboard(getApplicationContext(), et_address);
			Utils.hideKeyboard(getApplicationContext(), et_name);
			Utils.hideKeyboard(getApplicationContext(), et_phone);
			rl_linkage.setVisibility(View.GONE);
			// The residential list is keyed by the chosen circle, so a circle must come first.
			if (sq_id == null) {
				Toast.makeText(getApplicationContext(), "请先选择商圈", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(this, AreaActivity.class);
				intent2.putExtra("id", sq_id);
				if (sq_id != null) {
					intent2.putExtra("ids", sq_id);
				}
				startActivityForResult(intent2, 7);
			}
			break;
		case R.id.top_right:
			// Completeness is judged from the visible texts, not from the stored ids.
			if (et_address.getText().length() == 0
					|| tv_area.getText().length() == 0
					|| et_name.getText().length() == 0
					|| et_phone.getText().length() == 0
					|| tv_xq.getText().length() == 0) {
				Toast.makeText(getApplicationContext(), "请填写完整信息", Toast.LENGTH_SHORT).show();
			} else {
				if(isPhone){
					Toast.makeText(getApplicationContext(), "正在保存", Toast.LENGTH_SHORT).show();
					save();
					
				}else{
					Toast.makeText(getApplicationContext(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
					
				}
				
			}

			break;
		case R.id.top_iv_back:
			finish();
			break;
		}

	}

	/**
	 * Posts the form on a new thread; only an HTTP 200 reply sends its body to the handler as
	 * message 4, while other statuses and exceptions are just logged, so the user sees nothing
	 * after "正在保存".
	 */
	private void save() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(
						"http://shop.example/Puser_edit_address.html");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("id", pid));
				pairs.add(new BasicNameValuePair("user_id", id));
				pairs.add(new BasicNameValuePair("addressee", et_name.getText()
						.toString()));
				pairs.add(new BasicNameValuePair("tel", et_phone.getText()
						.toString()));
				pairs.add(new BasicNameValuePair("shi", shi_id));
				pairs.add(new BasicNameValuePair("qu", qu_id));
				pairs.add(new BasicNameValuePair("sq", sq_id));
				pairs.add(new BasicNameValuePair("xq", xq_id));
				pairs.add(new BasicNameValuePair("state", type));
				pairs.add(new BasicNameValuePair("address", et_address.getText()
						.toString()));
				try {
					post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
					HttpResponse res = client.execute(post);
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String code = EntityUtils.toString(res.getEntity());
						Log.i("返回的结果", code);
						Message mes = new Message();
						mes.obj = code;
						mes.what = 4;
						handler.sendMessage(mes);

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Copies "city_name" from the first num entries into an array for the wheel adapter; num must
	 * not exceed the list size or get(i) throws.
	 */
	public String[] getArray(List<Map<String, String>> list, int num) {
		String[] array = new String[num];
		for (int i = 0; i < num; i++) {
			String name = list.get(i).get("city_name");
			array[i] = name;
		}
		return array;
	}

	/**
	 * Returns null at once; the parsed list of {"id","city_name"} maps arrives later as a handler
	 * message whose what is num, e.g. id "0" fetches Address_index_0.html and replies with code 0.
	 * A non-200 reply or bad JSON sends no message.
	 */
	public List<Map<String, String>> getlist(final String id, final int num) {
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpGet get = new HttpGet(
						"http://shop.example/Address_index_" + id + ".html");
				Log.i("list", id);
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse res = client.execute(get);
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String code = EntityUtils.toString(res.getEntity());
						JSONArray array = new JSONArray(code);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", obj.getString("id"));
							map.put("city_name", obj.getString("city_name"));
							list.add(map);
						}
						Message message = new Message();
						message.what = num;
						message.obj = list;
						handler.sendMessage(message);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return null;
	}

	/**
	 * Created with the activity on the main thread, so replies from the worker threads are applied
	 * to the views there.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Province reply: the wheel is built from the first entry only, shi_id takes that
			// entry's id, and the district list is then requested with the fixed id "1".
			if (msg.what == 0) {
				if (list != null) {
					list.clear();
				}
				list = (List<Map<String, String>>) msg.obj;
				province.setViewAdapter(new ArrayWheelAdapter<String>(
						getApplicationContext(), getArray(list, 1)));
				province.setCurrentItem(0);
				shi_id = list.get(0).get("id");
				getlist("1", 1);
			} else if (msg.what == 1) {
				// District reply: the wheel restarts at the first district, qu_id follows it, and
				// the circle and residential choices are wiped so they must be picked again under
				// the new district.
				if (listcity != null) {
					listcity.clear();
				}
				listcity = (List<Map<String, String>>) msg.obj;
				city.setViewAdapter(new ArrayWheelAdapter<String>(
						getApplicationContext(), getArray(listcity,
								listcity.size())));
				city.setCurrentItem(0);
				qu_id = listcity.get(0).get("id");
				c_name = listcity.get(cityIndex).get("city_name");
				tv_area.setText(p_name + c_name);
				tv_sq.setText("");
				tv_xq.setText("");
				sq_id = null;
				xq_id = null;

			} else if (msg.what == 4) {
				String code = (String) msg.obj;
				JSONObject obj;
				try {
					obj = new JSONObject(code);
					Log.i("json", obj.toString());
					// A "state" of "0" means the save failed; any other value broadcasts
					// "address_update" and "update" so listeners refresh, then closes the screen.
					// A missing key throws JSONException, which is only logged.
					if (obj.getString("state").equals("0")) {
						Toast.makeText(getApplicationContext(), "因为未知原因，保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setAction("address_update");
						sendBroadcast(intent);
						Intent intnet2 = new Intent();
						intnet2.setAction("update");
						sendBroadcast(intnet2);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Moving the province wheel loads that province's districts (reply code 1 rebuilds the
		// city wheel) and records its name and id.
		if (wheel == province) {
			provinceIndex = newValue;
			getlist(list.get(provinceIndex).get("id"), 1);
			p_name = list.get(provinceIndex).get("city_name");
			shi_id = list.get(provinceIndex).get("id");
			tv_area.setText(p_name);
		} else if (wheel == city) {
			// Moving the city wheel records the district id and clears the circle and residential
			// choices tied to the old district.
			cityIndex = newValue;
			getlist(listcity.get(cityIndex).get("id"), 2);
			qu_id = listcity.get(cityIndex).get("id");
			sq_id = null; xq_id = null;// 换了区域，商圈和小区重选
			tv_sq.setText(""); tv_xq.setText("");
			c_name = listcity.get(cityIndex).get("city_name");
			tv_area.setText(p_name + c_name);
		}

	}

	/**
	 * The address record from the intent extras, read once in initView.
	 */
	private Map<String, String> map;
}
