/*
 * Shows a popup with two wheel pickers, the first filled from a JSON list fetched over HTTP. The
 * constructor inflates the layout and calls getlist with id "1". getlist runs the request on a
 * background thread, turns each array element into a map with keys id and city_name, and posts the
 * list to handler. The handler stores the list, feeds the names from getArray into the province
 * wheel and only then sets the content view, so the popup has no content from this class until
 * that message arrives. The city wheel is looked up but not filled here.
 */
package com.example.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.example.whobang.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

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

public class AddressPopupWindow extends PopupWindow implements OnWheelChangedListener {
	private Context context;
	private List<Map<String, String>> list;
	private View view;
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the popup. The wheel and content-view updates in handleMessage run on that
	 * thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the list built in getlist, the only sender shown, and the unchecked cast
			// relies on that.
			list= (List<Map<String, String>>) msg.obj;
			province.setViewAdapter(new ArrayWheelAdapter<String>(context, getArray(list)));
			province.setVisibleItems(5);
			setContentView(view);
		}
	};
	private WheelView province;
	private WheelView city;
	public AddressPopupWindow(Context con){
		super(con);
		context = con;
		// Inflated with no parent. The PopupWindow becomes the view's container once
		// setContentView is called in the handler.
		view = LayoutInflater.from(con).inflate(R.layout.spinner_layout, null);
		province = (WheelView) view.findViewById(R.id.address_province);
		city = (WheelView) view.findViewById(R.id.address_city);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);//获得焦点
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// On an ACTION_DOWN whose y, relative to the content view, is less than that view's
		// height, the popup closes. Returning false lets the touch continue to the view's own
		// handling.
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				int height = view.getHeight();
				// 当点击控件以外的部分时，窗口消失
				if (event.getAction() == MotionEvent.ACTION_DOWN && y < height) {
					dismiss();
				}
				return false;
			}
		});
		// The fetch starts as soon as the popup is built, before it is shown.
		getlist("1");
	}
	
	/**
	 * Keeps list order. An empty list gives an empty array, and a map without city_name leaves
	 * null at its index. Example: maps with city_name A then B give {A, B}.
	 */
	public String[]getArray(List<Map<String, String>> list){
		String cityNames[] = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			cityNames[i]=list.get(i).get("city_name");
		}
		return cityNames;
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}
	// Loads the entries asynchronously and delivers them through the handler; always returns null
	public List<Map<String, String>> getlist(final String id){
		final List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The id is spliced into the page name of the request, so id "1" requests the page
				// ending in _1.html.
				HttpGet request = new HttpGet("http://shop.example/Address_index_"+id+".html");
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(request);
					// Any status other than 200 sends no message, so the wheel and content view
					// are never set.
					if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
						String str = EntityUtils.toString(response.getEntity());
						// The body must be a JSON array of objects, each with id and city_name. A
						// missing key throws JSONException, which is only logged, and no message
						// is sent even for entries already parsed.
						JSONArray array = new JSONArray(str);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", object.getString("id"));
							map.put("city_name", object.getString("city_name"));
							list.add(map);
						}
						Message msg = new Message();
						msg.what=0;
						msg.obj=list;
						handler.sendMessage(msg);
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
	
}
