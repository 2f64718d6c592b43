/*
 * Lists the current user's orders from the server, reloading on every onResume, and opens a
 * details screen for the tapped order. getData posts the user id from the "WhoBang" preferences to
 * the address returned by url(), rebuilds the shared list from the JSON array reply, and refreshes
 * the inner Adapter. url() and details() are protected hooks, so a subclass can reuse the fetch,
 * list and click handling with another endpoint and another screen. Each row shows the formatted
 * set_time, the address and a status line derived from "state".
 */
package com.example.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.IndentDetailsActivity;
import com.example.utils.Address;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未完成的订单
 */
public class IndentFragment extends Fragment implements OnItemClickListener {
	private View view;
	private ListView lv;
	private Adapter adapter;
	private List<Map<String, String>> list;
	private HttpUtils hUtils;
	/**
	 * When no "id" is stored, get returns "-1", and that value is what gets sent as user_id.
	 */
	private SharedPreferencesUtil utils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.indent_fragment_layout, container, false);
		initView();
		return view;
	}

	private void initView() {
		hUtils = new HttpUtils();
		utils = new SharedPreferencesUtil(getActivity().getApplicationContext(), "WhoBang",
				Context.MODE_PRIVATE);
		list = new ArrayList<Map<String, String>>();
		lv = (ListView) view.findViewById(R.id.fragment_lv);
		adapter = new Adapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here instead of in onCreateView means the list is reloaded when the user
		// returns from a details screen.
		getData();
	}

	/**
	 * 获取未完成的订单
	 */
	private void getData() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("user_id", utils.get("id"));
		hUtils.send(HttpRequest.HttpMethod.POST, url(), rp, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i(getClass().getSimpleName(), responseInfo.result);
					// The list is cleared before parsing, so a reply that fails partway leaves
					// only the orders parsed before the error.
					list.clear();
					JSONArray array = new JSONArray(responseInfo.result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// id, state and set_time use getString and throw when absent, which ends
						// the loop; the other fields use optString and fall back to an empty
						// string.
						map.put("id", obj.getString("id"));
						map.put("state", obj.getString("state"));
						map.put("set_time", obj.getString("set_time"));
						map.put("address", obj.optString("address"));
						// The server keys "expree" and "kname" are stored as "company" and "name",
						// which are the keys the adapter reads.
						map.put("company", obj.optString("expree"));
						map.put("name", obj.optString("kname"));
						map.put("price", obj.optString("price"));
						list.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the catch, so the view always matches whatever the list holds,
				// even after a parse error.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 订单列表的地址
	 */
	protected String url() {
		return Address.ORDERDOING;
	}

	/**
	 * 点击订单打开的页面
	 */
	protected Class<?> details() {
		return IndentDetailsActivity.class;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The tapped row's order id goes as the "id" extra to whichever class details() returns.
		Intent intent = new Intent(getActivity(), details());
		intent.putExtra("id", list.get(position).get("id"));
		startActivity(intent);
	}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.indent_lv_adapter, null);
				vh.tv = (TextView) convertView.findViewById(R.id.indent_lv_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			String state = "";
			// State "1" shows the waiting text, "2" adds the carrier and name, and "3" adds the
			// carrier and price; any other value leaves the status line empty.
			if (map.get("state").equals("1")) {
				state = "等待接单";
			} else if (map.get("state").equals("2")) {
				state = "已接单  " + map.get("company") + "  " + map.get("name");
			} else if (map.get("state").equals("3")) {
				state = "已完成  " + map.get("company") + "  ￥" + map.get("price");
			}
			vh.tv.setText(Utils.getTime(map.get("set_time")) + "\n" + map.get("address") + "\n" + state);
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}
}
