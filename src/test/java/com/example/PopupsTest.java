/*
 * Builds each popup directly on a bare Activity host, with no app screen around it. MailingAddress
 * lists address rows that the test writes into the phone's SQLite database, and reports a pick by
 * broadcasting com.example.data with the row's pid. AddressPopupWindow fills its province wheel
 * from ShopServer data, which the test reads through WheelView's private adapter. IssuePopupWindow
 * shows three order strings and sends both button clicks to the listener it was given.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utils.SQLiteHelper;
import com.example.view.AddressPopupWindow;
import com.example.view.IssuePopupWindow;
import com.example.view.MailingAddress;
import com.example.whobang.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.ShopServer;

/** The popups other screens call: kept addresses, the region wheel, the order confirmation. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

	/**
	 * The list shows the rows kept in the database, labelled by type. A tap broadcasts that row's
	 * pid and closes the popup.
	 */
	@Test
	public void mailingAddressListsKeptAddressesAndSendsThePickedOne() throws Exception {
		Flow.login();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The database is opened under the logged-in phone, so it must come after Flow.login.
		SQLiteHelper db = new SQLiteHelper(host, Flow.prefs().get("phone"));
		String sql = "insert into address(name,type,pid,street,phone,address,area) values(?,?,?,?,?,?,?)";
		// Types 0, 1 and 2 and pids 11, 12 and 13, in insertion order; the labels expected at the
		// end of this test follow from them.
		assertFalse(db.insertData(sql, new Object[] { "张三", "0", 11, "王府井", "13900000000", "金宝花园1号", "东城区" }));
		db.insertData(sql, new Object[] { "李四", "1", 12, "东直门", "13900000001", "香河园2号", "东城区" });
		assertTrue(db.insertData("insert into address(name,type,pid,street,phone,address,area) "
				+ "values('王五','2',13,'国贸','13900000002','建外SOHO3号','朝阳区')", null));
		List<String> pids = new ArrayList<String>();
		// The receiver collects every pid extra received on com.example.data, and the list is
		// checked after the tap.
		host.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				pids.add(intent.getStringExtra("pid"));
			}
		}, new IntentFilter("com.example.data"));

		MailingAddress popup = new MailingAddress(host);
		popup.showAtLocation(host.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.mailing_lv);
		// Robolectric does not lay out list items by itself. populateItems creates them so
		// getChildAt works.
		shadowOf(lv).populateItems();
		assertEquals(3, lv.getChildCount());
		// Each row reads as its type label and the name, then area, street and address run
		// together.
		assertEquals("公司 张三东城区王府井金宝花园1号", row(lv, 0));
		assertEquals("家庭 李四东城区东直门香河园2号", row(lv, 1));
		assertEquals("常用 王五朝阳区国贸建外SOHO3号", row(lv, 2));
		// Clicks the second row, so the broadcast carries pid 12 as a string.
		shadowOf(lv).performItemClick(1);
		Flow.await(() -> !pids.isEmpty());
		assertEquals("[12]", pids.toString());
		assertFalse(popup.isShowing());
	}

	/**
	 * The province wheel holds the three district names served by ShopServer, in the server's
	 * order.
	 */
	@Test
	public void addressPopupWheelHoldsBeijingDistricts() throws Exception {
		ShopServer.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AddressPopupWindow popup = new AddressPopupWindow(host);
		// The content view does not exist right after construction, so the test waits for it
		// before looking up the wheel.
		Flow.await(() -> popup.getContentView() != null);
		WheelView province = (WheelView) popup.getContentView().findViewById(R.id.address_province);
		// Reads WheelView's private field named "adapter" by reflection. Renaming that field in
		// the wheel library breaks the test.
		Field f = WheelView.class.getDeclaredField("adapter");
		f.setAccessible(true);
		ArrayWheelAdapter<?> adapter = (ArrayWheelAdapter<?>) f.get(province);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			names.add(adapter.getItemText(i));
		}
		assertEquals("[东城区, 海淀区, 朝阳区]", names.toString());
		popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		assertTrue(popup.isShowing());
	}

	@Test
	public void issuePopupShowsTheOrderAndBothButtonsCallBack() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> clicked = new ArrayList<Integer>();
		IssuePopupWindow popup = new IssuePopupWindow(host, "张三", "北京东城区王府井金宝花园8号楼", "13912345678",
				v -> clicked.add(v.getId()));
		popup.showAtLocation(host.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		View view = popup.getContentView();
		assertEquals("张三", ((TextView) view.findViewById(R.id.popup_tv_name)).getText().toString());
		assertEquals("北京东城区王府井金宝花园8号楼", ((TextView) view.findViewById(R.id.popup_tv_address)).getText().toString());
		assertEquals("13912345678", ((TextView) view.findViewById(R.id.popup_tv_phone)).getText().toString());
		view.findViewById(R.id.popup_bt_confirm).performClick();
		view.findViewById(R.id.popup_bt_deatil).performClick();
		// Confirm and then detail: each button calls back once, in click order.
		assertEquals("[" + R.id.popup_bt_confirm + ", " + R.id.popup_bt_deatil + "]", clicked.toString());
	}

	/**
	 * Joins a row's label text and address text with one space, giving the form the assertions
	 * above expect.
	 */
	private static String row(ListView lv, int i) {
		View row = lv.getChildAt(i);
		return ((TextView) row.findViewById(R.id.mailing_tv)).getText() + " "
				+ ((TextView) row.findViewById(R.id.mailing_tv_address)).getText();
	}
}
