/*
 * Shows the tracking history of one shipment. It reads the waybill number and courier from the
 * intent's "bundle" extra and posts them to the order-query endpoint. On success it builds logo
 * and background image URLs, turns each "step" entry into a time/address row, and shows the list.
 * A failed request, or a response that cannot be parsed, shows a toast and closes the screen. A
 * waiting popup covers the screen while the request runs, and the adapter picks one of three row
 * styles so the rows join into a vertical timeline.
 */
package com.example.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.view.WaitInterface;
import com.example.whobang.R;
import com.lidroid.xutils.BitmapUtils;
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

public class LogisticsDetailsActivity extends Activity implements View.OnClickListener{
	private RelativeLayout rl_include;
	private ImageView iv_back;
	private TextView tv_titls;
	private ListView lv;
	/**
	 * Each entry holds "time" and "address" strings from one tracking step, kept in the order the
	 * server returns them.
	 */
	private List<Map<String, String>> list;
	private TextView tv_num;
	private TextView tv_company;
	private HttpUtils hUtils;
	private String company;
	private String num;
	private RelativeLayout rl_background;
	private ImageView iv_company;
	private BitmapUtils bu;
	private String logo;
	private String background;
	private Adapter adapter;
	private RelativeLayout rl_body;
	private WaitInterface wait;
	/**
	 * Row view-type ids returned by getItemViewType. They must stay 0..getViewTypeCount()-1 for
	 * the ListView to recycle rows by type.
	 */
	public static final int TOP=0;
	public static final int BOTTOM=1;
	public static final int CENTER=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistices_details_layout);
		initView();
	}
	private void initView() {
		rl_body=(RelativeLayout) findViewById(R.id.logistices_body);
		bu=new BitmapUtils(this);
		hUtils=new HttpUtils();
		list=new ArrayList<Map<String,String>>();
		rl_background=(RelativeLayout) findViewById(R.id.logistices_rl_background);
		rl_include=(RelativeLayout) findViewById(R.id.logistices_include);
		lv=(ListView) findViewById(R.id.logistices_lv);
		tv_titls=(TextView) rl_include.findViewById(R.id.top_tv_title);
		iv_back=(ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_num=(TextView) findViewById(R.id.logistices_tv_num);
		tv_company=(TextView) findViewById(R.id.logistices_tv_company);
		iv_company=(ImageView) findViewById(R.id.logistices_iv_company);
		tv_titls.setText("快递跟踪");
		iv_back.setOnClickListener(this);
		// getBundleExtra returns null if the caller passed no "bundle" extra, and the next line
		// would then throw.
		Bundle bundle=getIntent().getBundleExtra("bundle");
		num=bundle.getString("num");
		company=bundle.getString("company");
		tv_num.setText("运单号:"+num);
		adapter=new Adapter();
		lv.setAdapter(adapter);
		tv_company.setText(company);
		getData();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A popup is shown once the window has focus, so it has a window to attach to. wait ==
		// null keeps it from being created twice, and lv being GONE means the data has not arrived
		// yet.
		if (hasFocus && lv.getVisibility() == View.GONE && wait == null) {
			wait=new WaitInterface(this);
			wait.showAtLocation(rl_body, Gravity.CENTER, 0, 0);
		}
		super.onWindowFocusChanged(hasFocus);
	}
	private void getData() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("expree", company);
		params.addBodyParameter("expree_num", num);
		Log.i("LogisticsDetailsActivity", "传递的参数"+company+num);
		// HttpUtils delivers these callbacks on the main thread, so they can update views and the
		// adapter directly.
		hUtils.send(HttpRequest.HttpMethod.POST,"http://shop.example/Order_finds.html" , params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (wait != null) wait.dismiss();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i("LogisticsDetailsActivity", responseInfo.result);
					JSONObject obj=new JSONObject(responseInfo.result);
					// The JSON holds only file names; the upload path prefix is added here to make
					// full image URLs.
					logo="http://shop.example/Public/Uploads/"+obj.getString("logo");
					background="http://shop.example/Public/Uploads/"+obj.getString("logo_bg");
					JSONArray array=obj.getJSONArray("step");
					for (int i = 0; i < array.length(); i++) {
						JSONObject step=array.getJSONObject(i);
						Map<String, String> map=new HashMap<String, String>();
						map.put("time", step.getString("acceptTime"));
						map.put("address", step.getString("acceptAddress"));
						list.add(map);
					}
					setPic();
					adapter.notifyDataSetChanged();
					if (wait != null) wait.dismiss();
					rl_background.setVisibility(View.VISIBLE);
					lv.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response reuses the network-failure path: dismiss the popup,
					// show the toast and finish the activity.
					onFailure(null, e.getMessage());
				}
				
				
			}
		});
	}
	private void setPic() {
		bu.display(rl_background, background);
		bu.display(iv_company, logo);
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
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the popup from outliving the activity when the user leaves before
		// the response arrives.
		if (wait != null) wait.dismiss();
		super.onDestroy();
	}
	/**
	 * Draws each step as a timeline row. The first row keeps only the line below its dot, the last
	 * keeps the line above, and middle rows show both, so the dots look joined.
	 */
	public class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public int getItemViewType(int position) {
			// Position 0 is tested first, so a single-step list gets TOP, not BOTTOM. With three
			// steps the types are TOP, CENTER, BOTTOM.
			if (position==0) {
				return TOP;
			}else if(position==list.size()-1){
				return BOTTOM;
			}else {
				return CENTER;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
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
			ViewHolder vh=null;
			int type=getItemViewType(position);
			// Visibility is set only when a row is inflated. This works because the ListView
			// passes back only a convertView of the same view type, so a reused view already has
			// the right connector lines.
			if(convertView==null){
				switch (type) {
				case TOP:
					vh=new ViewHolder();
					convertView=getLayoutInflater().inflate(R.layout.logistics_item_layout, null);
					vh.iv_top=(ImageView) convertView.findViewById(R.id.logistics_iv_top);
					vh.iv_bottom=(ImageView) convertView.findViewById(R.id.logistics_iv_bottom);
					vh.tv_content=(TextView) convertView.findViewById(R.id.logistics_tv_content);
					vh.tv_time=(TextView) convertView.findViewById(R.id.logistics_tv_time);
					vh.iv_point=(ImageView) convertView.findViewById(R.id.logistics_iv_point);
					vh.iv_bottom.setVisibility(View.VISIBLE);
					convertView.setTag(vh);
					break;
				case BOTTOM:
					vh=new ViewHolder();
					convertView=getLayoutInflater().inflate(R.layout.logistics_item_layout, null);
					vh.iv_top=(ImageView) convertView.findViewById(R.id.logistics_iv_top);
					vh.iv_bottom=(ImageView) convertView.findViewById(R.id.logistics_iv_bottom);
					vh.tv_content=(TextView) convertView.findViewById(R.id.logistics_tv_content);
					vh.tv_time=(TextView) convertView.findViewById(R.id.logistics_tv_time);
					vh.iv_point=(ImageView) convertView.findViewById(R.id.logistics_iv_point);
					vh.iv_bottom.setVisibility(View.INVISIBLE);
					vh.iv_top.setVisibility(View.VISIBLE);
					vh.iv_point.setVisibility(View.VISIBLE);
					convertView.setTag(vh);
					break;
				case CENTER:
					vh=new ViewHolder();
					convertView=getLayoutInflater().inflate(R.layout.logistics_item_layout, null);
					vh.iv_top=(ImageView) convertView.findViewById(R.id.logistics_iv_top);
					vh.iv_bottom=(ImageView) convertView.findViewById(R.id.logistics_iv_bottom);
					vh.tv_content=(TextView) convertView.findViewById(R.id.logistics_tv_content);
					vh.tv_time=(TextView) convertView.findViewById(R.id.logistics_tv_time);
					vh.iv_point=(ImageView) convertView.findViewById(R.id.logistics_iv_point);
					vh.iv_bottom.setVisibility(View.VISIBLE);
					vh.iv_top.setVisibility(View.VISIBLE);
					convertView.setTag(vh);
					break;
				default:
					break;
				} 
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			Map<String, String> map=list.get(position);
			// Only the text is rebound on reuse; the connector visibility stays as set for the
			// row's type.
			vh.tv_content.setText(map.get("address"));
			vh.tv_time.setText(map.get("time"));
			return convertView;
		}
		class ViewHolder{
			ImageView iv_top,iv_bottom,iv_point;
			TextView tv_content,tv_time;
		}
	}
	
}
