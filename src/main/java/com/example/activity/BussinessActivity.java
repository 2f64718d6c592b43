/*
 * Lets the user pick a business district from a list fetched over HTTP and hands it back to the
 * calling screen. onCreate reads the id extra and calls getlist, which downloads and parses a JSON
 * array on a background thread and posts the rows to handler. handler runs on the main thread,
 * installs Adapter over the rows and, on a row tap, returns that row's city_name and id with
 * result code 9 before finishing.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.whobang.R;

import java.io.IOException;
import java.io.Serializable;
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
 * 商圈页面
 * 
 */
public class BussinessActivity extends Activity implements OnClickListener {
	private RelativeLayout rl;
	private ImageView iv;
	private TextView tv_title;
	private ListView lv;

	private String level;

	/**
	 * onClick returns this list under key list with result code 1, but only when it holds at least
	 * one row.
	 */
	private List<Map<String, String>> l_check;
	private Adapter adapter;
	/**
	 * Rows shown by Adapter, each a map with keys id and city_name. It stays null until handler
	 * receives its first message.
	 */
	private List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bussiness_layou);

		String id = getIntent().getStringExtra("id");
		// An id of "1" is requested as "a", so the URL becomes Address_index_a.html. Any other id,
		// for example "7", gives Address_index_7.html.
		if (id.equals("1")) {
			id = "a";
		}
		Log.i("BussinessActivity", id);

		rl = (RelativeLayout) findViewById(R.id.buess_include);// 标题栏
		tv_title = (TextView) rl.findViewById(R.id.top_tv_title);
		iv = (ImageView) rl.findViewById(R.id.top_iv_back);
		tv_title.setText("选择商圈");

		l_check = new ArrayList<Map<String, String>>();
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.buessiness_lv);
		// 联网，获取数据
		getlist(id, 0);

	}

	/**
	 * 在后台线程获取商圈列表，结果通过handler交给页面
	 * 
	 * @param id
	 *            用于获取商圈的的原id
	 * @param num
	 *            消息的what值
	 * @return 始终为null
	 */
	public List<Map<String, String>> getlist(final String id, final int num) {
		// Filled only on the worker thread and handed to handler as the message object, so the
		// main thread reads it only after the send.
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpGet get = new HttpGet("http://shop.example/Address_index_" + id
						+ ".html");
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse res = client.execute(get);
					// A message is sent only for a 200 response whose body parses as a JSON array.
					// Other statuses, and the caught exceptions, only print a trace, so no adapter
					// is ever set.
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String code = EntityUtils.toString(res.getEntity());
						JSONArray array = new JSONArray(code);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", object.getString("id"));
							map.put("city_name", object.getString("city_name"));
							list.add(map);
						}
						Message message = new Message();
						// handleMessage does not branch on what, so num only tags the message.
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
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. That is why handleMessage can touch views for a message sent from the
	 * worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message replaces list and builds a fresh Adapter and item listener over it.
			list = (List<Map<String, String>>) msg.obj;
			adapter = new Adapter();
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String quan = list.get(position).get("city_name");
					String id2 = list.get(position).get("id");
					Intent intent = new Intent();
					intent.putExtra("quan", quan);
					intent.putExtra("id", id2);
					// The tapped row's city_name and id go back under the extras quan and id, with
					// result code 9.
					BussinessActivity.this.setResult(9, intent);
					finish();

				}
			});
		};
	};

	public class Adapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			// A row is inflated only when no recycled view is passed. A recycled view already
			// carries its ViewHolder as its tag, which skips the findViewById lookup.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.buessiness_item_layout, null);
				vh = new ViewHolder();
				vh.tv = (TextView) convertView.findViewById(R.id.buess_item_tv);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			// Appending "" turns a missing city_name into the text "null" instead of passing null
			// to setText.
			vh.tv.setText(map.get("city_name") + "");

			return convertView;
		}

		class ViewHolder {
			TextView tv;
			CheckBox cb;
			int check;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_iv_back:
			// With an empty l_check this branch neither sets a result nor finishes.
			if (l_check.size() != 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The cast lets the bundle carry the list; the ArrayList created in onCreate
				// implements Serializable.
				bundle.putSerializable("list", (Serializable) l_check);
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
