/*
 * Lists the residential areas under the circle id given in the "id" extra, fetched from the server
 * on a background thread. Tapping an entry returns its "id" and its name as "quan" to the caller
 * with result code 1 and closes; the back button closes without a result. The handler installs a
 * new Adapter each time a reply arrives, and the item click reads from the same list field.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.whobang.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区列表界面
 */
public class AreaActivity extends Activity implements View.OnClickListener{
	private RelativeLayout rl_include;
	private ImageView iv_back;
	private ListView lv;
	private TextView tv_title;
	private Adapter adapter;
	private List<Map<String, String>> list;
	private List<Map<String, String>> l_check;
	private String ids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bussiness_layou);
		ids = getIntent().getStringExtra("ids");
		l_check = new ArrayList<Map<String,String>>();
		rl_include = (RelativeLayout) findViewById(R.id.buess_include);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		tv_title.setText("选择小区");
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		iv_back.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.buessiness_lv);
		
		String id = getIntent().getStringExtra("id");
		// The list field is only set when the handler gets the reply, so the ListView has no rows
		// to click until then.
		getlist(id, 0);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
				String quan = list.get(position).get("city_name");
				String id = list.get(position).get("id");
				Intent intent = new Intent();
				intent.putExtra("quan", quan);
				intent.putExtra("id", id);
				// Result code 1 is fixed; the caller tells pickers apart by its request code, not
				// by this value.
				setResult(1, intent);
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_iv_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 请求城市列表
	 */
	public List<Map<String, String>> getlist(final String id, final int num) {
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpGet get = new HttpGet(
						"http://shop.example/Address_index_" + id + ".html");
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
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

				// The message code is not checked, so any reply replaces the list and rebuilds the
				// adapter.
				list = (List<Map<String, String>>) msg.obj;
				adapter = new Adapter();
				lv.setAdapter(adapter);
		};
	};
	
	public class Adapter extends BaseAdapter{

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
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHoler vh = new ViewHoler() ;
			convertView = getLayoutInflater().inflate(R.layout.buessiness_item_layout, null);
			vh.tv = (TextView)convertView.findViewById(R.id.buess_item_tv);
			vh.cb =  (CheckBox)convertView.findViewById(R.id.buess_check);
			Map<String, String> map = list.get(position);
			vh.tv.setText(""+map.get("city_name"));
			return convertView;
		}
	}
	
	/**
	 * Holds a row's text and checkbox views while getView fills them.
	 */
	public class ViewHoler{
		TextView tv ;
		CheckBox cb;
		int check;
	}
	
}
