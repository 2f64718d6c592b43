/*
 * Popup listing saved mailing addresses read from a local SQLite table through SQLiteHelper, which
 * is built with the phone value stored in shared preferences. The constructor loads every row of
 * the address table into list and binds the inner Adapter. Tapping a row broadcasts that row's pid
 * under the action com.example.data and dismisses. Each row shows a label chosen from type, then
 * the name, area, street and address columns.
 */
package com.example.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.utils.SQLiteHelper;
import com.example.utils.SharedPreferencesUtil;
import com.example.whobang.R;

import java.util.List;
import java.util.Map;

public class MailingAddress extends PopupWindow {
	private View view;
	private ListView lv;
	private Context context;
	private SQLiteHelper sHelper;
	private SharedPreferencesUtil utils;
	private Adapter adapter ;
	private List<Map<String, String>> list;
	private String phone;
	public MailingAddress(Context con) {
		super(con);
		context =con;
		utils = new SharedPreferencesUtil(context, "WhoBang", Context.MODE_PRIVATE);
		// Read before the helper is built, because the helper takes it as a constructor argument.
		phone = utils.get("phone");
		sHelper = new SQLiteHelper(context, phone);
		view = LayoutInflater.from(context).inflate(R.layout.mailing_address_layout, null);
		lv = (ListView) view.findViewById(R.id.mailing_lv);
		// Must run before any tap, since the item listener reads list.
		getData(con);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent();
				intent.setAction("com.example.data");
				// position indexes list directly. This matches because the adapter shows list in
				// order and uses the position as the item id.
				intent.putExtra("pid", list.get(position).get("pid"));
				context.sendBroadcast(intent);
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);//获得焦点
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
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
	}
	
	/**
	 * When the query returns rows, list and adapter are set. With no rows, the cursor is closed,
	 * list stays null and the list view gets no adapter, so there is nothing to tap.
	 */
	private void getData(Context con){
		String sql = "select * from address";
		Cursor cursor = sHelper.getCursor(sql);
		if (cursor.getCount()>0) {
			list = sHelper.getList(cursor);
			adapter =new Adapter(con);
			lv.setAdapter(adapter);
		} else {
			cursor.close();
		}
	}
	
	/**
	 * Reads the outer list field on every call rather than holding its own copy.
	 */
	class Adapter extends BaseAdapter{
		private Context context;
		public Adapter(Context con){
			context = con;
		}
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
			ViewHolder vh;
			// A recycled row reuses the holder kept in its tag, which skips inflation and the
			// findViewById lookups.
			if (convertView==null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.mailing_lv_item, null);
				vh.tv_type = (TextView) convertView.findViewById(R.id.mailing_tv);
				vh.tv_address = (TextView) convertView.findViewById(R.id.mailing_tv_address);
				convertView.setTag(vh);
			}else{
				vh= (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			String type = map.get("type");
			// "0" shows company and "1" shows home. Any other value, such as "2", gets the
			// frequently-used label.
			if (type.equals("0")) {
				vh.tv_type.setText("公司");
			}else if (type.equals("1")) {
				vh.tv_type.setText("家庭");
			}else{
				vh.tv_type.setText("常用");
			}
			// The parts are joined with no separator, so name A, area B, street C and address D
			// display as ABCD.
			vh.tv_address.setText(map.get("name")+map.get("area")+map.get("street")+map.get("address"));
			return convertView;
		}
		class ViewHolder{
			TextView tv_type;
			TextView tv_address;
		}
	}
}
