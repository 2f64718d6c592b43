/*
 * Lists the carrier and tracking-number pairs the server holds for the current user, and opens the
 * tracking details screen for the tapped pair. Each onResume calls getData, which posts the user
 * id from the "WhoBang" preferences to Address.FOUND_LOGISTICS. The JSON array reply is turned
 * into maps stored in the shared list, and the inner Adapter is refreshed. The click handler
 * passes the chosen pair in a Bundle under the "bundle" extra.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟踪的快递
 */
public class LogisticsFragment extends Fragment implements OnItemClickListener {
	private View view;
	private ListView lv;
	private Adapter adapter;
	private List<Map<String, String>> list;
	private HttpUtils hUtils;
	private SharedPreferencesUtil utils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This reuses the order-list layout, and only its fragment_lv list view is used.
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
		// Reloading on every resume means pairs added while this fragment was paused appear when
		// it comes back.
		getData();
	}

	/**
	 * 获取跟踪的快递
	 */
	private void getData() {
		RequestParams rp = new RequestParams();
		// When no "id" is stored, get returns "-1", and that value is what gets sent as user_id.
		rp.addBodyParameter("user_id", utils.get("id"));
		hUtils.send(HttpRequest.HttpMethod.POST, Address.FOUND_LOGISTICS, rp, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i("LogisticsFragment", responseInfo.result);
					// The list is cleared before parsing, so a failed parse leaves only the
					// entries read before the error.
					list.clear();
					JSONArray array = new JSONArray(responseInfo.result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Both fields use getString, so an entry missing expree or expree_num
						// throws and stops the loop, but earlier entries stay in the list.
						map.put("company", obj.getString("expree"));
						map.put("num", obj.getString("expree_num"));
						list.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This is outside the try, so the view is refreshed even after a parse error.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Map<String, String> map = list.get(position);
		Intent intent = new Intent(getActivity(), LogisticsDetailsActivity.class);
		Bundle bundle = new Bundle();
		// This is the same Bundle layout ScanPopupWindow uses to open LogisticsDetailsActivity:
		// "num" and "company" inside the "bundle" extra.
		bundle.putString("num", map.get("num"));
		bundle.putString("company", map.get("company"));
		intent.putExtra("bundle", bundle);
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
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.logistics_lv_layout, null);
				vh.tv_company = (TextView) convertView.findViewById(R.id.logistics_item_tv_cpmpany);
				vh.tv_num = (TextView) convertView.findViewById(R.id.logistics_item_tv_num);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			vh.tv_company.setText(map.get("company"));
			// Only the tracking number gets a label prefix; the carrier name is shown as it is.
			vh.tv_num.setText("运单号:" + map.get("num"));
			return convertView;
		}

		class ViewHolder {
			TextView tv_company, tv_num;
		}
	}
}
