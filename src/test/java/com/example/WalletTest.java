package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.activity.BalanceActivity;
import com.example.activity.CouponActivity;
import com.example.activity.ExtraNextActivity;
import com.example.activity.ExtractActivity;
import com.example.activity.SupplyActivity;
import com.example.activity.WolletWActivity;
import com.example.utils.Utils;
import com.example.view.BankSelector;
import com.example.whobang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wallet, balance, top-up, withdraw with the bank selector, coupons. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/** Clicks the view and opens the screen it starts, checking which one it is and its title. */
	private static <T extends Activity> T open(Activity from, int view, Class<T> screen, String title) {
		from.findViewById(view).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals(title, ((TextView) next.findViewById(R.id.top_tv_title)).getText().toString());
		return next;
	}

	@Test
	public void walletPagesWithdrawAndCoupons() throws Exception {
		String expiry = new JSONObject(Flow.post("Puser_ticket.html", "user_id", Flow.login())).getString("out_time");
		WolletWActivity wallet = Robolectric.buildActivity(WolletWActivity.class).setup().get();
		BalanceActivity balance = open(wallet, R.id.wallet_rl_balance, BalanceActivity.class, "余额");
		open(balance, R.id.balance_bt_supply, SupplyActivity.class, "支付方式");
		ExtractActivity extract = open(balance, R.id.balance_bt_extract, ExtractActivity.class, "提取现金");

		extract.findViewById(R.id.extract_rl_bank).performClick();
		PopupWindow banks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(banks instanceof BankSelector);
		assertTrue(banks.isShowing());
		banks.getContentView().findViewById(R.id.bank_rl_zhaoshang).performClick();
		assertEquals("招商银行", ((TextView) extract.findViewById(R.id.extract_et_bank)).getText().toString());
		assertFalse(banks.isShowing());
		open(extract, R.id.extract_bt_ensure, ExtraNextActivity.class, "提现");

		CouponActivity coupons = open(wallet, R.id.wallet_rl_token, CouponActivity.class, "快递劵");
		ListView list = (ListView) coupons.findViewById(R.id.coupon_lv);
		Flow.await(() -> list.getAdapter() != null);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("￥5", ((TextView) list.getChildAt(i).findViewById(R.id.coupon_price)).getText().toString());
			assertEquals(Utils.getDate(expiry), ((TextView) list.getChildAt(i).findViewById(R.id.coupon_time)).getText()
					.toString());
		}
	}

	@Test
	public void spentCouponsAreGone() throws Exception {
		String id = Flow.login();
		Flow.post("Puser_add_address.html", "user_id", id, "addressee", "张三", "tel", "13800000000",
				"shi", "1", "qu", "1", "sq", "101", "xq", "1001", "address", "1号楼", "state", "1");
		String address = new JSONArray(Flow.post("Puser_address_list.html", "user_id", id)).getJSONObject(0)
				.getString("id");
		String order = new JSONObject(Flow.post("Order_index.html", "address_id", address, "user_id", id))
				.getString("id");
		Flow.post("Courier_take.html", "id", order, "courier_id", "1");
		assertEquals("1", new JSONObject(Flow.post("Order_pay.html", "id", order, "user_id", id, "num", "3",
				"price", "15", "type", "1", "kdj", "3", "expree", "圆通速递", "mailno", "")).getString("state"));

		Robolectric.buildActivity(CouponActivity.class).setup();
		Flow.await(() -> "您当前没有快递卷".equals(ShadowToast.getTextOfLatestToast()));
	}
}
