/*
 * Container that lays out a BaseMenuView together with a ListView of address strings and passes
 * the menu's events along. onFinishInflate finds both children, hides the list, attaches the
 * adapter and sizes the list through intData. setLayout runs intData again with new dimensions.
 * Plus and showListData show the list, while back and countdown hide it. GPRS and publish events
 * go to the ActionListener, and a chosen row is trimmed and handed to menuView. Calls that reach
 * menuView, listView or adapter rely on onFinishInflate having set them.
 */
package com.example.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.whobang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆形菜单容器控件
 *
 */
public class RadialMenuView extends RelativeLayout implements BaseMenuView.MenuViewCallbackListener,RadialMenuAdapter.ItemSelectCallback{
    /**
     * 功能菜单施动件
     */
	private BaseMenuView menuView;
    /**
     * 初始化的布局高宽
     */
	private float radialMenuWidth = 480;
	/**
	 * These 480x800 defaults are used until setLayout supplies the real size.
	 */
	private float radialMenuHeight = 800;
	
	
	private ListView listView;
	private RadialMenuAdapter adapter;
	
	private List<String> listData = new ArrayList<String>();		//选择汇报目标的地址列表内容
	private ActionListener listener;
	
	/**
	 * 15 dp converted to pixels; e.g. a density of 2 gives 30.
	 */
	private float padding = 15 * getResources().getDisplayMetrics().density;
	
	public void setActionListener(ActionListener listener){
		this.listener = listener;
	}
	
	public RadialMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_radial_menu, this,true);
		init(context, attrs);
	}
	
	/**
	 * 设置布局高宽
	 * @param mRWidth
	 * @param mRHeight
	 */ 
	public void setLayout(int mRWidth,int mRHeight){
		radialMenuWidth = mRWidth;
		radialMenuHeight = mRHeight;
		intData();
	}
	
	public void setHomeInfo(String aHomeInfo){
		menuView.setHomeInfo(aHomeInfo);
	}
	
	public void setOfficeInfo(String aOfficeInfo){
		menuView.setOfficeInfo(aOfficeInfo);
	}
	
	private void init(Context context, AttributeSet attrs) {
	}
	
	/**
	 * 加载布局成功回调
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menuView = (BaseMenuView) findViewById(R.id.base_menu_view);
		menuView.setCallbackListener(this);
		listView = (ListView) findViewById(R.id.menu_listview);
		hideListView(); 
		adapter = new RadialMenuAdapter(getContext());
		adapter.setItemCallback(this);
		listView.setAdapter(adapter);
		intData();
	}

	public void intData() {
		menuView.setInitView(radialMenuWidth, radialMenuHeight);
		// The cast expects the list's direct parent to be a RelativeLayout.
		LayoutParams params = (LayoutParams) listView.getLayoutParams();
		// Example with outer radius 300 and padding 30: the width is 330. The left margin is 300 -
		// 300*cos60 - 15 = 135, which places the list at the 60-degree point of the outer arc.
		params.width = (int) (menuView.getRadialMenuExcRadius() + padding);
		params.leftMargin = (int) (menuView.getRadialMenuExcRadius() - menuView.getRadialMenuExcRadius()*Math.cos(Math.PI/3)-padding/2);
		// Example with height 800, radius 400, outer radius 300 and padding 30: 800 - 200 - 259.8
		// - 15 gives a top margin of 325.
		params.topMargin = (int) (radialMenuHeight - menuView.getRadialMenuRadius()/2 - menuView.getRadialMenuExcRadius()*Math.sin(Math.PI/3)-padding/2);
		// Continuing with an inner radius of 100: 800 - 200 - 325 - 25.9 - 30 gives a height of
		// 219. Large paddings or small sizes can make this negative.
		params.height = (int) (radialMenuHeight - menuView.getRadialMenuRadius()/2 - params.topMargin - menuView.getRadialMenuInnerRadius()*Math.sin(15*Math.PI/180) - padding);
		listView.setLayoutParams(params);
		listView.setScrollbarFadingEnabled(true);
	}
	
	public void showListView(){
		listView.setVisibility(View.VISIBLE);
	}
	
	public void hideListView(){
		listView.setVisibility(View.GONE);
	}
	
	@Override
	public void backClick() { 
		hideListView();
	}
	
	@Override
	public void gprsClick() { 
		if (listener!=null) {
			listener.gprsAction();
		}
	}
	
	@Override
	public void publishClick(String address) { 
		if (listener!=null) {
			listener.publishAction(address);
		}
	}
	  
	@Override
	public void plusClick() {    
		showListView();
	}
	
	public void setListData(List<String> list){
		if (list!=null) {
			// Copied here first, and the adapter copies again and resets its choice.
			listData.clear();
			
			for (String str : list) { 
				listData.add(str);
			}
			
			adapter.setList(listData);
		}
	}

	@Override
	public void countdown() {
		hideListView();
	}

	@Override
	public void showListData() {
		showListView();
	}
	
	@Override
	public void select(int pos, String item) {
		// A null item becomes an empty string. Trimming removes the spaces around the chosen
		// address.
		menuView.setListDataItem(item!=null ? item.trim() : "");
	}
	
	public interface ActionListener{
		public void gprsAction();
		public void publishAction(String address);
	}
}
