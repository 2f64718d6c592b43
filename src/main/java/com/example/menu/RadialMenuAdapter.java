/*
 * Binds a list of strings to rows that each hold one TextView and keeps track of one chosen row.
 * Clicking a row stores its position in chooseIndex and refreshes the list. On the next bind, that
 * row gets the selected text colour and reports itself through ItemSelectCallback. setList
 * replaces the contents with a copy and clears the choice.
 */
package com.example.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.whobang.R;

import java.util.ArrayList;
import java.util.List;

public class RadialMenuAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter's own copy, so later changes to the caller's list do not show.
	 */
	private List<String> items = new ArrayList<String>();
	private ItemSelectCallback callback;
	//选中的项目下标
	private int chooseIndex = -1; 
	
	public RadialMenuAdapter(Context context){
		this.context = context;
	}
	
	public void setItemCallback(ItemSelectCallback callback){
		this.callback = callback;
	}
	
	public void setList(List<String> list){
		if (list!=null) {
			// The choice is cleared because the old position may not exist in the new data.
			this.chooseIndex = -1;
			items.clear();
			for (int i = 0; i < list.size(); i++) {
				items.add(list.get(i));
			}
			notifyDataSetChanged();
		} 
	}
	
	public String getChooseValue(){
		String val = null;
		// An index past the end falls into the empty catch, so null is returned.
		if (chooseIndex > -1) {
			try {
				 val = items.get(chooseIndex);
			} catch (Exception e) {
			} 
		}
		return val;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false);
			holder.txtView = (TextView) view.findViewById(R.id.item_txt_view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		String item = (String) getItem(pos);
		if (item!=null) {
			holder.txtView.setText(item);
			if (pos == chooseIndex) { 
				// This fires each time the chosen row is bound, including rebinds after scrolling,
				// not just once per click.
				if (callback!=null) {
					callback.select(pos,item);
				}
				holder.txtView.setTextColor(context.getResources().getColor(R.color.radial_menu_txt_select_color));
			} else { 
				holder.txtView.setTextColor(context.getResources().getColor(R.color.radial_menu_txt_normal_color));
			} 
			// A fresh listener is made on every bind so it holds the row's current position.
			view.setOnClickListener(new ItemClickListener(context, pos));
		} else {
			holder.txtView.setText("");
			view.setOnClickListener(null);
		}
		
		return view;
	}
	 
	class ItemClickListener implements View.OnClickListener{

		private Context context;
		private int pos;
		
		public ItemClickListener(Context context,int pos){
			this.context = context;
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			chooseIndex = pos; 
			notifyDataSetChanged();
		}
		
	}
	
	
	class ViewHolder {
		public TextView txtView;

		 
	}
	
	public interface ItemSelectCallback{
		public void select(int pos,String item);
	}
	
}
