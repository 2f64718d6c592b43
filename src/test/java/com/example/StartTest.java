package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupWindow;

import com.example.activity.IndexActivity;
import com.example.activity.WelcomeActivity;
import com.example.menu.BaseMenuView;
import com.example.view.UpdatePopupWindow;
import com.example.whobang.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;

/** The start screen, the guide on first open, the update notice, the lost network. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void restoreVersion() {
		ShopServer.version = "1.0";
	}

	@Test
	public void firstOpenShowsGuideOnceAndEmptyAddresses() {
		ShopServer.start();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		BaseMenuView menu = (BaseMenuView) index.findViewById(R.id.base_menu_view);
		Flow.await(() -> menu.getHomeInfo().contains("点击红色按钮添加地址"));

		WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_vp);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.guide_use).performClick();
		assertTrue(guide.isFinishing());

		IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void newerServerVersionShowsUpdate() {
		ShopServer.start();
		ShopServer.version = "2.0";
		Robolectric.buildActivity(IndexActivity.class).setup();
		Flow.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof UpdatePopupWindow);
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.update_bt).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
	}

	@Test
	public void sameVersionShowsNoUpdate() throws Exception {
		Flow.login();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		BaseMenuView menu = (BaseMenuView) index.findViewById(R.id.base_menu_view);
		Flow.await(() -> menu.getHomeInfo().length() > 0);
		Thread.sleep(300);
		Flow.await(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void lostNetworkIsTold() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ConnectivityManager cm = index.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		index.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Flow.await(() -> "网络连接已断开，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}
}
