/*
 * Hosts a three-page ViewPager of order fragments, with a row of three tab buttons whose highlight
 * follows the visible page whether the user swipes or taps. onCreate must run initView before
 * initAdapter, because the adapter and the button array need vp and the button fields already
 * looked up; it then highlights page 0. The top-right icon opens a ScanPopupWindow kept in spw.
 * The scan icon in the separately inflated dialog layout starts CaptureActivity with request code
 * 1, and onActivityResult passes the "DisplayContents" result to that popup.
 */
package com.example.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fragment.IndentFragment;
import com.example.fragment.LogisticsFragment;
import com.example.fragment.SuccessFragment;
import com.example.view.ScanPopupWindow;
import com.example.whobang.R;
import com.sitech.oncon.barcode.core.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class IndentActivity extends FragmentActivity implements OnClickListener{
	private ViewPager vp;
	/**
	 * Indexed by page position: slots 0 to 2 are filled in initAdapter, which must happen before
	 * setButton(int) walks the array.
	 */
	private Button[] buttons = new Button[3];
	/**
	 * Order of this list is the page order that VPAdapter serves, so index 0 here is page 0 and
	 * buttons[0].
	 */
	private List<Fragment> list;
	private Fragment weiwancheng,yiwancheng,logis;
	private Button bt_weiwancheng,bt_wancheng,bt_wuliu;
	private VPAdapter adapter;
	private RelativeLayout rl_include,rl_body;
	private TextView tv_title;
	private ImageView iv_back,iv_scan,iv_right;
	private ScanPopupWindow spw;
	private EditText et_dialog;
	private LinearLayout ll;
	private View rl_dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indent_layout);
		initView();
		initAdapter();
		setButton(0);
	
	}
	private void initAdapter() {
		weiwancheng = new IndentFragment();
		yiwancheng = new SuccessFragment();
		logis = new LogisticsFragment();
		
		list = new ArrayList<>();
		
		list.add(weiwancheng);
		list.add(yiwancheng);
		list.add(logis);
		
		adapter = new VPAdapter(getSupportFragmentManager());
		vp.setAdapter(adapter);
		buttons[0] = bt_weiwancheng;
		buttons[1] = bt_wancheng;
		buttons[2] = bt_wuliu;
		// onPageSelected fires when a swipe or setCurrentItem changes the page, which keeps the
		// button highlight in step with the pager.
		vp.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setButton(position);

			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	
	/**
	 * Resets every button to the unselected style, then restyles only the one whose index equals
	 * position; for position 1, buttons 0 and 2 end black on br_ccccccc and button 1 white on
	 * gray_shape2, and a position outside 0 to 2 leaves all three unselected.
	 */
	public void setButton(int position){
		for (int i=0;i<buttons.length;i++) {
			Button bt = buttons[i];
			bt.setBackgroundResource(R.drawable.br_ccccccc);
			bt.setTextColor(Color.BLACK);
			if(i==position){
				bt.setBackgroundResource(R.drawable.gray_shape2);
				bt.setTextColor(Color.WHITE);
			}
			
		}
	}
	
	private void initView() {
		// Inflated with no parent and not attached to this activity's layout; only its scan icon
		// and edit text are looked up from it.
		rl_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		iv_scan = (ImageView) rl_dialog.findViewById(R.id.dialog_scan);
		iv_scan.setOnClickListener(this);
		
		et_dialog = (EditText) rl_dialog.findViewById(R.id.dialog_et);
		
		ll = (LinearLayout) findViewById(R.id.indent_ll);
		
		rl_body = (RelativeLayout) findViewById(R.id.indent_rl);
		rl_include = (RelativeLayout) findViewById(R.id.indent_include);
		tv_title = (TextView) rl_include.findViewById(R.id.top_tv_title);
		iv_back = (ImageView) rl_include.findViewById(R.id.top_iv_back);
		
		
		bt_wuliu = (Button) findViewById(R.id.indent_bt_wuliu);
		bt_weiwancheng = (Button) findViewById(R.id.indent_bt_weiwancheng);
		bt_wancheng = (Button) findViewById(R.id.indent_bt_wancheng);
		iv_back.setOnClickListener(this);
		tv_title.setText("订单消息");
		
		
		
		bt_wuliu.setOnClickListener(this);
		bt_weiwancheng.setOnClickListener(this);
		bt_wancheng.setOnClickListener(this);
		// vp must be assigned here, because initAdapter calls setAdapter on it next.
		vp = (ViewPager) findViewById(R.id.indent_vp);
		
		iv_right = (ImageView) rl_include.findViewById(R.id.top_right_iv);
		iv_right.setBackgroundResource(R.drawable.smewm);
		iv_right.setOnClickListener(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 matches the request started from the dialog scan icon in onClick.
		switch (requestCode) {
		
		case 1:
			if(data!=null && spw!=null){// 页面重建后弹窗已不在
				Log.i("aaa", data.getStringExtra("DisplayContents"));
				spw.setText(data.getStringExtra("DisplayContents"));
			}
			break;

		default:
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.dialog_scan:
			Intent intent = new Intent(this,CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			break;
			
		case R.id.top_right_iv:
			// Each tap builds a fresh popup and replaces spw, so a later scan result goes to the
			// most recently opened popup.
			spw = new ScanPopupWindow(getApplication(),this);
			spw.showAtLocation(ll, Gravity.CENTER, 0, 0);
			break;
			
		case R.id.top_iv_back:
			finish();
			break;
		case R.id.indent_bt_weiwancheng:
			// Besides the explicit restyle below, a page change here also reaches onPageSelected,
			// which applies the same styling through setButton(int).
			vp.setCurrentItem(0);
			setButton(bt_weiwancheng, bt_wuliu, bt_wancheng);
			
			break;

		case R.id.indent_bt_wancheng:
			vp.setCurrentItem(1);
			setButton(bt_wancheng,bt_wuliu,bt_weiwancheng);
			
			break;
		case R.id.indent_bt_wuliu:
			vp.setCurrentItem(2);
			setButton(bt_wuliu,bt_weiwancheng,bt_wancheng );
			break;
		default:
			break;
		}
	}
	
	/**
	 * The first argument gets the selected style and the other two the unselected one, so callers
	 * pass the tapped button first.
	 */
	public void setButton(Button bt1,Button bt2,Button bt3){
		bt1.setBackgroundResource(R.drawable.gray_shape2);
		bt1.setTextColor(Color.WHITE);
		bt2.setBackgroundResource(R.drawable.br_ccccccc);
		bt2.setTextColor(Color.BLACK);
		bt3.setBackgroundResource(R.drawable.br_ccccccc);
		bt3.setTextColor(Color.BLACK);
	}
	
	/**
	 * Pages come straight from list; the fragment manager calls getItem only for positions that
	 * have no fragment yet.
	 */
	class VPAdapter extends FragmentPagerAdapter{

		public VPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		
	}
}
