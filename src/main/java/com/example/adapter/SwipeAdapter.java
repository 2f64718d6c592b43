/*
 * Binds a list of address maps to SwipeListView rows, each with one text and a delete button. The
 * delete button asks the SwipeListView to dismiss that row's position; this adapter never changes
 * the list itself.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.whobang.R;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.List;
import java.util.Map;

/**
 * 常用地址列表，左滑显示删除按钮
 */
public class SwipeAdapter extends BaseAdapter {
	private Context context;
	private int layout;
	private List<Map<String, String>> list;
	private SwipeListView slv;

	/**
	 * The data list is held by reference, so the caller's changes appear after
	 * notifyDataSetChanged.
	 */
	public SwipeAdapter(Context con, int layout, List<Map<String, String>> data, SwipeListView slv) {
		context = con;
		this.layout = layout;
		list = data;
		this.slv = slv;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			vh.tv = (TextView) convertView.findViewById(R.id.slv_tv);
			vh.bt = convertView.findViewById(R.id.slv_bt);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// shi, qu, sq, xq and addree are joined with no separator on the first line, and addressee
		// and tel are joined by two spaces on the second; a missing key adds the text "null".
		vh.tv.setText(map.get("shi") + map.get("qu") + map.get("sq") + map.get("xq") + map.get("addree")
				+ "\n" + map.get("addressee") + "  " + map.get("tel"));
		// 删除
		vh.bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slv.dismiss(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv;
		View bt;
	}
}
