/*
 * Shows a three-page guide on a ViewPager, with each page a TextView that has a background picture
 * and a caption taken from the parallel pics and texts arrays. A row of dot images, read from the
 * children of the dot layout, marks the current page through setDot. setDot also shows the "use
 * now" button only on the last page. Pressing that button saves "open" = "1" into the "WhoBang"
 * preferences and finishes.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.utils.SharedPreferencesUtil;
import com.example.whobang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 引导界面（第一次打开时显示）
 */
public class WelcomeActivity extends Activity implements OnClickListener,
		OnPageChangeListener {

	private ViewPager vp;
	private LinearLayout ll;// 圆点布局
	private Button bt_use;// 立即使用
	private ImageView[] dots;// 圆点
	private List<View> views;// 引导页
	private SharedPreferencesUtil sfUtils;

	/**
	 * pics and texts are read by the same index, so texts needs at least as many entries as pics,
	 * and the page count is pics.length.
	 */
	private int[] pics = { R.drawable.welcome_1, R.drawable.welcome_2,
			R.drawable.welcome_3 };
	private String[] texts = { "一键下单，快递员上门取件", "订单进度，随时查看", "快递券抵扣，寄件更省钱" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		initView();
	}

	// 初始化View
	private void initView() {
		sfUtils = new SharedPreferencesUtil(this, "WhoBang",
				Context.MODE_PRIVATE);
		vp = (ViewPager) findViewById(R.id.guide_vp);
		ll = (LinearLayout) findViewById(R.id.guide_ll);
		bt_use = (Button) findViewById(R.id.guide_use);
		bt_use.setOnClickListener(this);

		views = new ArrayList<View>();
		for (int i = 0; i < pics.length; i++) {
			TextView tv = new TextView(this);
			tv.setBackgroundResource(pics[i]);
			tv.setText(texts[i]);
			tv.setTextSize(22);
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setGravity(Gravity.CENTER);
			views.add(tv);
		}
		// 每页一个圆点
		dots = new ImageView[ll.getChildCount()];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
		}
		vp.setAdapter(new GuideAdapter());
		vp.setOnPageChangeListener(this);
		// The initial page is set up by hand here because the listener is only called when the
		// selection changes, so without this call no dot would be highlighted.
		setDot(0);
	}

	// 当前页的圆点高亮，最后一页显示“立即使用”
	private void setDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.yuan1
					: R.drawable.yuan2);
		}
		// With three pages, position 2 shows the button, and swiping back to 0 or 1 hides it
		// again.
		if (position == views.size() - 1) {
			bt_use.setVisibility(View.VISIBLE);
		} else {
			bt_use.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_use:// 记下已打开过，不再显示引导
			Map<String, String> map = new HashMap<String, String>();
			// SharedPreferencesUtil.add commits synchronously, so the flag is on disk before
			// finish runs.
			map.put("open", "1");
			sfUtils.add(map);
			finish();
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		setDot(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	// 引导页适配器
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		/**
		 * The page views are built once in initView and reused, so instantiateItem re-adds the
		 * same instance that destroyItem removed earlier.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
