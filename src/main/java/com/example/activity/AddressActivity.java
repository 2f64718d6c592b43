/*
 * Shows the user's saved addresses. It fetches them with a POST that carries the user id stored in
 * shared preferences, then sorts each entry by its "state" field into a home slot, a company slot,
 * or a swipeable list of other addresses. Tapping a slot or a row opens an edit screen with that
 * entry, or an add screen when the slot is still empty. A swipe dismiss sends a delete on a
 * background thread, and its reply comes back through a Handler to trigger a reload. An
 * "address_update" broadcast also triggers a reload.
 */
package com.example.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.SwipeAdapter;
import com.example.utils.SharedPreferencesUtil;
import com.example.view.SerializableMap;
import com.example.whobang.R;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity implements View.OnClickListener {
	private SwipeListView slv;
	private SwipeAdapter sw_adapter;
	private ImageView iv_add, iv_back;
	private RelativeLayout rl_home, rl_company, rl_include, rl_usually;
	private HttpUtils hutils;
	private TextView tv_add, tv_title, tv_home, tv_company;
	private SharedPreferencesUtil utils;
	/**
	 * list holds every entry parsed from the last successful response. slv_list holds only the
	 * state "0" entries and backs the adapter, so positions from the swipe listener index into it.
	 */
	private List<Map<String, String>> list,slv_list;
	
	/**
	 * Both start as empty maps, so get("state") is null until setData assigns a matching entry.
	 * onClick reads that null as no address saved for the slot.
	 */
	private Map<String, String> home,company;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this call stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_layout);
		// Registered before the first fetch and paired with unregisterReceiver in onDestroy.
		regist();
		initView();

	}

	private void regist() {
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("address_update");
		registerReceiver(br, ifilter);
	}

	private void initView() {
		utils = new SharedPreferencesUtil(getApplicationContext(), "WhoBang",
				Context.MODE_PRIVATE);
		slv = (SwipeListView) findViewById(R.id.address_slv);
		home=new HashMap<String, String>();
		slv_list=new ArrayList<Map<String, String>>();
		company=new HashMap<String, String>();
		iv_add = (ImageView) findViewById(R.id.address_iv_1);
		rl_home = (RelativeLayout) findViewById(R.id.address_rl_home);
		rl_company = (RelativeLayout) findViewById(R.id.address_rl_company);
		rl_include = (RelativeLayout) findViewById(R.id.address_include);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		rl_usually=(RelativeLayout) findViewById(R.id.address_rl_usually);
		rl_usually.setOnClickListener(this);
		tv_title.setText("地址");
		tv_add = (TextView) findViewById(R.id.address_tv_add);
		tv_home=(TextView) findViewById(R.id.address_tv_home);
		tv_company=(TextView) findViewById(R.id.address_tv_company);
		tv_add.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_company.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		rl_home.setOnClickListener(this);
		list = new ArrayList<Map<String, String>>();
		// Runs last because the request reads utils and the callback fills list, both set above.
		getData();

	}

	/**
	 * 请求网络数据
	 */
	private void getData() {
		hutils = new HttpUtils();
		RequestParams rp = new RequestParams();

		rp.addBodyParameter("user_id", utils.get("id"));
		hutils.send(HttpRequest.HttpMethod.POST,
				"http://shop.example/Puser_address_list.html", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.i("AddressActivity", responseInfo.result);
							// Clearing first makes a reload replace entries rather than append. If
							// parsing throws midway, list keeps the entries read so far, but
							// setData is skipped, so the screen keeps its previous contents.
							list.clear();
							JSONArray array = new JSONArray(responseInfo.result);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);

								Map<String, String> map = new HashMap<String, String>();
								// getString throws JSONException when a key is absent, so one
								// incomplete entry aborts the whole reload.
								map.put("addressee", obj.getString("addressee"));
								map.put("tel", obj.getString("tel"));
								map.put("shi", obj.getString("shi"));
								map.put("qu", obj.getString("qu"));
								map.put("sq", obj.getString("sq"));
								map.put("xq", obj.getString("xq"));
								map.put("addree", obj.getString("addree"));
								map.put("state", obj.getString("state"));
								map.put("set_time", obj.getString("set_time"));
								map.put("shi_id", obj.getString("shi_id"));
								map.put("qu_id", obj.getString("qu_id"));
								map.put("sq_id", obj.getString("sq_id"));
								map.put("xq_id", obj.getString("xq_id"));
								map.put("id", obj.getString("id"));
								list.add(map);
							}
							Log.i("AddressActivity", list.toString());
							// setData builds and attaches the adapter, and setSlv then configures
							// swipe behaviour on the list.
							setData();
							setSlv();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// A new adapter is built over the cleared slv_list on every reload, and the loop below
		// refills that list.
		slv_list.clear();
		sw_adapter=new SwipeAdapter(this, R.layout.slv_item_layout, slv_list, slv);
		slv.setAdapter(sw_adapter);
		slv.setSwipeListViewListener(new Listener());
		
		for(int i=0;i<list.size();i++){
			Map<String, String> map=list.get(i);
			// "2" marks the company address, "1" home and "0" a common address; entries with any
			// other state are ignored. If several entries share state "1" or "2", the last one
			// overwrites the slot and its text.
			if (map.get("state").equals("2")) {
				company=list.get(i);
				// The shown text joins shi, qu, sq, xq and addree with no separators.
				tv_company.setText(company.get("shi")+company.get("qu")+company.get("sq")+company.get("xq")+company.get("addree"));
			} else if(map.get("state").equals("1")){
				home=list.get(i);
				tv_home.setText(home.get("shi")+home.get("qu")+home.get("sq")+home.get("xq")+home.get("addree"));
			}	else if(map.get("state").equals("0")){
				slv_list.add(list.get(i));
				sw_adapter.notifyDataSetChanged();		
			}
			// This runs after every entry, so the final visibility reflects the count after the
			// last one. With exactly three common addresses the add row is hidden; with two or
			// four it is shown. An empty response skips the loop and leaves visibility unchanged.
			if(slv_list.size()==3){
				rl_usually.setVisibility(View.GONE);
			}else{
				rl_usually.setVisibility(View.VISIBLE);
			}
			
		}
		sw_adapter.notifyDataSetChanged();	
	}

	/**
	 * 滑动设置
	 */
	private void setSlv() {
		slv.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		slv.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		// getDeviceWidth returns int pixels, divided as a double: a 1080 px wide screen gives
		// 1080/1.3 ≈ 830.77.
		slv.setOffsetLeft((float) (getDeviceWidth()/1.3));
		slv.setAnimationTime(0);
		slv.setSwipeOpenOnLongPress(true);
	}

	/**
	 * 水平滑动
	 *
	 */
	class Listener extends BaseSwipeListViewListener{

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Rows are not removed from slv_list here. Each position sends a delete for that row's
			// id, and the list only changes after the handler receives a success reply and
			// reloads. Removing one row leaves fewer than three, so the add row is shown.
			for (int itemPosition : reverseSortedPositions) {
	        	Map<String, String> map=slv_list.get(itemPosition);
	        	remove(map.get("id"));
	        	if(rl_usually.getVisibility()==View.GONE){
	        		rl_usually.setVisibility(View.VISIBLE);
	        	}	       
	        }
			sw_adapter.notifyDataSetChanged();
			super.onDismiss(reverseSortedPositions);
		}

		@Override
		public void onClickFrontView(int position) {
			// Wraps the tapped row's map in a SerializableMap under key "map", the same extra that
			// the home and company branches of onClick send to AmendActivity.
			Map<String, String> map=slv_list.get(position);
			Intent intent=new Intent();
	        intent.setClass(AddressActivity.this, AmendActivity.class);
	        Bundle bundle=new Bundle();
	        SerializableMap sm=new SerializableMap();
	        sm.setMap(map);
	        bundle.putSerializable("map", sm);
	        intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			super.onClickFrontView(position);
		}
		
	}
	private int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}



	@Override
	protected void onResume() {

		super.onResume();
	}



	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		SerializableMap sm=new SerializableMap();
		// The three add views all open AddAddressActivity with the same title. Home and company
		// open AmendActivity when a loaded entry exists, otherwise AddAddressActivity titled for
		// that slot.
		switch (v.getId()) {
		case R.id.top_iv_back:
			finish();
			break;
		case R.id.address_iv_1:
			intent.putExtra("title","哈");
			intent.setClass(AddressActivity.this,
					AddAddressActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.address_tv_add:
			intent.putExtra("title","哈");
			intent.setClass(AddressActivity.this,
					AddAddressActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.address_rl_usually:
			intent.putExtra("title","哈");
			intent.setClass(AddressActivity.this,
					AddAddressActivity.class);
			startActivityForResult(intent, 0);
			break;		
		case R.id.address_rl_company:
			// A non-null state means setData assigned a state "2" entry to company on a past
			// reload.
			if(company.get("state")!=null){
				intent.setClass(this, AmendActivity.class);
				sm.setMap(company);
				bundle.putSerializable("map", sm);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}else{
				intent.setClass(this, AddAddressActivity.class);
				intent.putExtra("title", "公司");
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.address_rl_home:
			if(home.get("state")!=null){
				intent.setClass(this, AmendActivity.class);
				sm.setMap(home);
				bundle.putSerializable("map", sm);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}else{
				intent.setClass(this, AddAddressActivity.class);
				intent.putExtra("title", "家");
				startActivityForResult(intent, 0);
			}			
			break;
		default:
			break;
		}
	}

	/**
	 * The field initializer runs on the UI thread, so this Handler processes messages there, which
	 * lets it show toasts and call getData. Message code 10 carries the delete reply from remove.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 10:
				String code = (String) msg.obj;
				Log.i("AddressActivity", code);
				try {
					JSONObject obj=new JSONObject(code);
					// A reply state of "0" means the delete failed. Any other value counts as
					// success, and the reload rebuilds slv_list without the deleted entry.
					if(obj.getString("state").equals("0")){
						Toast.makeText(getApplicationContext(), "服务器繁，操作失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						getData();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * The request runs on its own thread because Android forbids network calls on the main thread.
	 * Only a 200 response posts a message. Other statuses and exceptions are just printed, so
	 * nothing reloads and the list stays as it was.
	 */
	public void remove(final String id) {
		Log.i("AddressActivity", id);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(
						"http://shop.example/Puser_del.html");
				List<NameValuePair> pair = new ArrayList<NameValuePair>();
				pair.add(new BasicNameValuePair("id", id));
				try {
					// Sends a form-encoded UTF-8 body whose only field is the address id.
					post.setEntity(new UrlEncodedFormEntity(pair, "utf-8"));
					HttpResponse res = client.execute(post);
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String code = EntityUtils.toString(res.getEntity());
						Message mes = new Message();
						mes.obj = code;
						mes.what = 10;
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
		});
		t.start();
	}
	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call made in regist during onCreate.
		unregisterReceiver(br);
		super.onDestroy();
	}
	/**
	 * Fires for the "address_update" action registered in regist and refetches the whole list.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	};
}
