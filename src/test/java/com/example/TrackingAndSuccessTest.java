package com.example;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.LogisticsDetailsActivity;
import com.example.activity.SuccessActivity;
import com.example.utils.Utils;
import com.example.whobang.R;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A finished order's details; a followed parcel's tracking steps. */
@RunWith(RobolectricTestRunner.class)
public class TrackingAndSuccessTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void finishedOrderShowsPaymentAndCourier() throws Exception {
		String id = IndentTest.order(true);
		Flow.post("Order_pay.html", "id", id, "user_id", Flow.prefs().get("id"), "price", "10", "kdj", "0");
		String paid = new JSONObject(Flow.post("Order_info_ok.html", "id", id)).getString("jy_times");

		SuccessActivity a = Robolectric.buildActivity(SuccessActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SuccessActivity.class).putExtra("id", id)).setup().get();
		Flow.await(() -> a.findViewById(R.id.indent_rl).getVisibility() == View.VISIBLE);
		View body = a.getWindow().getDecorView();
		assertEquals("您支付了10元", text(body, R.id.details_tv_price));
		assertEquals("订单已完成", text(body, R.id.indent_tv_carful));
		assertEquals("圆通速递快递员张伟已完成该订单。", text(body, R.id.indent_tv__company));
		assertEquals(Utils.getTime(paid), text(body, R.id.indent_tv_time));
		assertEquals(View.GONE, a.findViewById(R.id.rl_button).getVisibility());
	}

	/** The server's times are seconds; pages show them as dates (payment time, coupon expiry). */
	@Test
	public void secondsAreShownAsDates() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			assertEquals("2015年12月13日   17:46", Utils.getTime("1450000000"));
			assertEquals("2015年12月13日 ", Utils.getDate("1450000000"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void parcelShowsItsSteps() {
		Bundle parcel = new Bundle();
		parcel.putString("num", "880000000001");
		parcel.putString("company", "圆通速递");
		LogisticsDetailsActivity a = Robolectric.buildActivity(LogisticsDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LogisticsDetailsActivity.class).putExtra("bundle", parcel))
				.setup().get();
		ListView steps = (ListView) a.findViewById(R.id.logistices_lv);
		Flow.await(() -> steps.getVisibility() == View.VISIBLE);
		assertEquals("运单号:880000000001", text(a.getWindow().getDecorView(), R.id.logistices_tv_num));
		assertEquals("圆通速递", text(a.getWindow().getDecorView(), R.id.logistices_tv_company));
		assertEquals(4, steps.getCount());
		View first = steps.getAdapter().getView(0, null, steps);
		assertEquals("北京市东城区王府井网点 已收件", text(first, R.id.logistics_tv_content));
		assertEquals("2015-06-01 09:12:00", text(first, R.id.logistics_tv_time));
		View last = steps.getAdapter().getView(3, null, steps);
		assertEquals("上海市浦东新区陆家嘴网点 已签收", text(last, R.id.logistics_tv_content));
	}
}
