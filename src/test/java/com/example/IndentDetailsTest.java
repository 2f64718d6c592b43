/*
 * Robolectric tests of the order details screen and the screens it leads to, each starting from an
 * order made by IndentTest.order for a fresh user. Actions go through the views and the popups the
 * screens show, found with popup(), and outcomes are checked on screen and on the server with
 * state and the order list queries. Two tests cover timing and failure: one holds the server back
 * so window focus comes before the reply, and the other stops the server inside its loop and
 * restarts it in finally.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.activity.CourierDeatilsActivity;
import com.example.activity.ImageActivity;
import com.example.activity.IndentDetailsActivity;
import com.example.activity.LogisticsDetailsActivity;
import com.example.activity.OnlineStyleActivity;
import com.example.activity.SuccessActivity;
import com.example.view.CallPhonePopupWindow;
import com.example.view.CancalPopupWindow;
import com.example.view.OfflinePopupWindow;
import com.example.view.OnlinePopupWindow;
import com.example.view.WaitInterface;
import com.example.whobang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;

/** Order details, paying offline and online, cancelling, the courier, the price table and the wait popup. */
@RunWith(RobolectricTestRunner.class)
public class IndentDetailsTest {

	/**
	 * Returns once rl_button is visible, which the tests take as the details load having been
	 * handled.
	 */
	private static IndentDetailsActivity details(String id) {
		IndentDetailsActivity a = Robolectric
				.buildActivity(IndentDetailsActivity.class,
						new Intent(RuntimeEnvironment.getApplication(), IndentDetailsActivity.class).putExtra("id", id))
				.setup().get();
		Flow.await(() -> a.findViewById(R.id.rl_button).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * The most recent popup shown anywhere in the application, or null if none, so a check right
	 * after a click sees the popup that click opened.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The tests expect 2 for a taken, unpaid order and 3 once it is paid.
	 */
	private static String state(String id) throws Exception {
		return new JSONObject(Flow.post("Order_uinfo.html", "id", id)).getString("state");
	}

	@Test
	public void takenOrderShowsCourierTableAndCall() throws Exception {
		String id = IndentTest.order(true);
		IndentDetailsActivity a = details(id);
		// The courier line names the company and the courier the server gives for courier 1.
		assertEquals("圆通速递快递员张伟已经接到您的订单。请耐心等待快递员上门为您服务。", text(a.getWindow().getDecorView(), R.id.indent_tv__company));
		assertTrue(a.findViewById(R.id.indent_online).isShown() && a.findViewById(R.id.indent_cancel).isShown());

		a.findViewById(R.id.indent_iv_table).performClick();
		Intent table = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(id, table.getStringExtra("id"));
		// The price table intent carries the order id and an image path ending in the company
		// name, 圆通速递.png.
		assertTrue(table.getStringExtra("path").endsWith("圆通速递.png"));

		a.findViewById(R.id.indent_tv__company).performClick();
		Intent courier = shadowOf(a).getNextStartedActivity();
		assertEquals(CourierDeatilsActivity.class.getName(), courier.getComponent().getClassName());
		// The courier id is 1, the courier IndentTest.order asks to take the order.
		assertEquals("1", courier.getStringExtra("id"));
		CourierDeatilsActivity c = Robolectric.buildActivity(CourierDeatilsActivity.class, courier).setup().get();
		Flow.await(() -> c.findViewById(R.id.call_ll).getVisibility() == View.VISIBLE);
		View body = c.getWindow().getDecorView();
		assertEquals("张伟", text(body, R.id.friend_name));
		assertEquals("KD0001", text(body, R.id.friend_tv_gonghao));
		assertEquals("圆通速递", text(body, R.id.friend_tv_company));
		assertEquals("13800000001", text(body, R.id.friend_tv_phone));
		c.findViewById(R.id.ll_phone).performClick();
		assertTrue(popup() instanceof CallPhonePopupWindow && popup().isShowing());
		// The take button dials directly: ACTION_CALL on a tel: URI with the courier's number.
		popup().getContentView().findViewById(R.id.call_tv_take).performClick();
		Intent call = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void payOfflineFinishesTheOrder() throws Exception {
		String id = IndentTest.order(true);
		String user = Flow.prefs().get("id");
		IndentDetailsActivity a = details(id);
		a.findViewById(R.id.indent_offline).performClick();
		PopupWindow pay = popup();
		assertTrue(pay instanceof OfflinePopupWindow && pay.isShowing());
		((EditText) pay.getContentView().findViewById(R.id.offline_et_num)).setText("3");
		// Three parcels cost ￥15, i.e. 5 each, the same rate that gives four parcels ￥20 online.
		assertEquals("￥15", text(pay.getContentView(), R.id.offline__tv_money));
		pay.getContentView().findViewById(R.id.offline__bt_confirm).performClick();
		// The screen finishes once the server confirms; the order is then state 3, gone from the
		// open list and first in the finished list at price 15.
		Flow.await(a::isFinishing);
		assertEquals("交易完成", ShadowToast.getTextOfLatestToast());
		assertEquals("3", state(id));
		assertEquals("[]", Flow.post("Order_ulist_no.html", "user_id", user));
		JSONObject done = new org.json.JSONArray(Flow.post("Order_ulist_ok.html", "user_id", user)).getJSONObject(0);
		assertEquals(id, done.getString("id"));
		assertEquals("15", done.getString("price"));
	}

	/** Opens the online payment popup for the given number of parcels and confirms it. */
	private static OnlineStyleActivity payOnline(IndentDetailsActivity a, int parcels) {
		a.findViewById(R.id.indent_online).performClick();
		PopupWindow pay = popup();
		assertTrue(pay instanceof OnlinePopupWindow && pay.isShowing());
		// The coupon count comes from the server; this user starts with 3.
		Flow.await(() -> "您当前有3张快递劵".equals(text(pay.getContentView(), R.id.online_tv_favorable)));
		if (parcels > 1) { // one less typed, then +
			((EditText) pay.getContentView().findViewById(R.id.online_et_num)).setText(String.valueOf(parcels - 1));
			pay.getContentView().findViewById(R.id.online_iv_add).performClick();
		}
		pay.getContentView().findViewById(R.id.online_bt_confirm).performClick();
		// OnlineStyleActivity is built from the started intent so it gets the payment bundle.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OnlineStyleActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(OnlineStyleActivity.class, next).setup().get();
	}

	/**
	 * Four parcels need 4 coupons but the user has 3, so coupon payment is refused and online_wx
	 * fails as well, leaving the order at state 2. One parcel then succeeds and leaves 3 − 1 = 2
	 * coupons.
	 */
	@Test
	public void payOnlineByCouponNotByBilling() throws Exception {
		String id = IndentTest.order(true);
		String user = Flow.prefs().get("id");
		IndentDetailsActivity a = details(id);

		// four parcels need four coupons; third-party payment stays unpaid
		OnlineStyleActivity style = payOnline(a, 4);
		assertEquals("￥20", text(style.getWindow().getDecorView(), R.id.online_tv_money));
		style.findViewById(R.id.online_kdj).performClick();
		assertEquals("快递券不足", ShadowToast.getTextOfLatestToast());
		style.findViewById(R.id.online_wx).performClick();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// Idles the main looper once so anything the failed payment posted runs before the state
		// is read.
		Flow.await(() -> true);
		assertEquals("2", state(id));
		assertFalse(style.isFinishing());

		Bundle b = style.getIntent().getBundleExtra("bundle");
		// The bundle carries the order id, the coupon count 3 and the company.
		assertEquals(id + "|3|圆通速递", b.getString("id") + "|" + b.getString("k_num") + "|" + b.getString("company"));
		style = payOnline(a, 1);
		style.findViewById(R.id.online_kdj).performClick();
		Flow.await(a::isFinishing);
		// A successful payment finishes both the payment screen and the details screen behind it.
		assertTrue(style.isFinishing());
		assertEquals("交易完成", ShadowToast.getTextOfLatestToast());
		assertEquals("3", state(id));
		assertEquals("2", new JSONObject(Flow.post("Puser_ticket.html", "user_id", user)).getString("k_num"));
	}

	/**
	 * An untaken order refuses both payment buttons with the same toast but can be cancelled,
	 * after which neither list holds it.
	 */
	@Test
	public void waitingOrderCannotBePaidButCancelled() throws Exception {
		String id = IndentTest.order(false);
		String user = Flow.prefs().get("id");
		IndentDetailsActivity a = details(id);
		a.findViewById(R.id.indent_offline).performClick();
		assertEquals("当前订单暂无人接取，无法支付", ShadowToast.getTextOfLatestToast());
		// Clearing makes the next assertion see a toast from the online button, not the one left
		// by the offline button.
		ShadowToast.reset();
		a.findViewById(R.id.indent_online).performClick();
		assertEquals("当前订单暂无人接取，无法支付", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.indent_cancel).performClick();
		assertTrue(popup() instanceof CancalPopupWindow && popup().isShowing());
		popup().getContentView().findViewById(R.id.cancel_bt_confirm).performClick();
		Flow.await(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[]", Flow.post("Order_ulist_no.html", "user_id", user));
		assertEquals("[]", Flow.post("Order_ulist_ok.html", "user_id", user));
	}

	/** The wait popup in both orders of window focus and server reply. */
	@Test
	public void waitPopupInBothOrdersOfFocusAndReply() throws Exception {
		String id = IndentTest.order(true);
		// The first order is paid so SuccessActivity shows a finished order; the second stays open
		// for the details screen.
		Flow.post("Order_pay.html", "id", id, "user_id", Flow.prefs().get("id"), "price", "5", "kdj", "0");
		String other = IndentTest.order(true);
		Bundle parcel = new Bundle();
		parcel.putString("num", "880000000001");
		parcel.putString("company", "圆通速递");
		// Each row gives the screen class, the extra key, the extra value, and a view that turns
		// visible once the screen's load is handled.
		Object[][] screens = {
				{ CourierDeatilsActivity.class, "id", "1", R.id.call_ll },
				{ IndentDetailsActivity.class, "id", other, R.id.rl_button },
				{ LogisticsDetailsActivity.class, "bundle", parcel, R.id.logistices_lv },
				{ SuccessActivity.class, "id", id, R.id.indent_rl } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) s[0];
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
			// LogisticsDetailsActivity takes a Bundle extra, the others a String id.
			if (s[2] instanceof Bundle) {
				intent.putExtra((String) s[1], (Bundle) s[2]);
			} else {
				intent.putExtra((String) s[1], (String) s[2]);
			}
			int body = (Integer) s[3];

			// the reply first, then the focus: no crash, no wait popup left
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
			// Only created so far, so the reply is handled before the window ever gains focus.
			Flow.await(() -> c.get().findViewById(body).getVisibility() == View.VISIBLE);
			c.start().resume().visible().windowFocusChanged(true);
			assertTrue(type.getSimpleName(), popup() == null || !popup().isShowing());

			// the focus first (the server held back), then the reply: the wait popup shows, then goes
			// and the focus lost and back again before the reply: still the one popup
			ActivityController<? extends Activity> d;
			PopupWindow wait;
			// The test thread holds the ShopServer class lock for the whole block, so focus is
			// gained, lost and regained while the reply is held back.
			synchronized (ShopServer.class) {
				d = Robolectric.buildActivity(type, intent).create().start().resume().visible().windowFocusChanged(true);
				// Kept so the check after the reply covers this popup itself, not only whichever
				// popup is latest.
				wait = popup();
				assertTrue(type.getSimpleName(), wait instanceof WaitInterface && wait.isShowing());
				d.windowFocusChanged(false).windowFocusChanged(true);
			}
			Flow.await(() -> d.get().findViewById(body).getVisibility() == View.VISIBLE);
			// Once the body shows, the captured and the latest popup are both hidden, so the focus
			// toggle left no second popup.
			assertFalse(type.getSimpleName(), wait.isShowing() || popup().isShowing());
		}
	}

	/** Each details screen tells a failed load and closes, with no wait popup left and no receiver behind it. */
	@Test
	public void failedLoadIsToldAndClosesTheScreen() throws Exception {
		// The logistics screen fails on an unknown number while the server runs; the loop then
		// stops the server, so the other three fail on an unreachable one.
		String id = IndentTest.order(true);
		Bundle parcel = new Bundle();
		parcel.putString("num", "880000000009"); // a number the server does not know: no steps in the reply
		parcel.putString("company", "圆通速递");
		Intent[] screens = {
				new Intent(RuntimeEnvironment.getApplication(), LogisticsDetailsActivity.class).putExtra("bundle", parcel),
				new Intent(RuntimeEnvironment.getApplication(), CourierDeatilsActivity.class).putExtra("id", "1"),
				new Intent(RuntimeEnvironment.getApplication(), IndentDetailsActivity.class).putExtra("id", id),
				new Intent(RuntimeEnvironment.getApplication(), SuccessActivity.class).putExtra("id", id) };
		try {
			for (Intent intent : screens) {
				// Cleared so each screen's toast is checked on its own.
				ShadowToast.reset();
				@SuppressWarnings("unchecked")
				ActivityController<? extends Activity> c = Robolectric.buildActivity(
						(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				c.create().start().resume().visible();
				if (!c.get().isFinishing()) {
					c.windowFocusChanged(true); // the host gives no focus to a screen that has closed
				}
				// Every screen must close itself after a failed load.
				Flow.await(() -> c.get().isFinishing());
				assertEquals(intent.getComponent().getClassName(), "服务器繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
				assertFalse(popup() != null && popup().isShowing());
				// Running the rest of the lifecycle lets each screen unregister what it
				// registered, which the pay.ok check after the loop relies on.
				c.pause().stop().destroy();
				ShopServer.stop(); // the rest with the server out of reach
			}
		} finally {
			// Restarted even when an assertion fails, so later tests can reach the server.
			ShopServer.start();
		}
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("pay.ok")));
	}
}
