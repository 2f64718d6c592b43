/*
 * Robolectric tests of the orders page: its three tabs, opening orders from them, and the
 * tracking-number popup with typed numbers, scanning and failure cases. order sets up the server
 * data that the details tests also use: a fresh user, one home address, an order on it and, when
 * asked, courier 1 taking it. Tab lists are read through the pager adapter's fragments, and popups
 * through the application's latest popup window.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.activity.IndentActivity;
import com.example.activity.IndentDetailsActivity;
import com.example.activity.LogisticsDetailsActivity;
import com.example.activity.SuccessActivity;
import com.example.view.ScanPopupWindow;
import com.example.whobang.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.sitech.oncon.barcode.core.CaptureActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The orders page, its three tabs and the tracking-number popup with scanning. */
@RunWith(RobolectricTestRunner.class)
public class IndentTest {

	/** A logged-in user's order, taken by courier 1 when asked. */
	static String order(boolean taken) throws Exception {
		// Each call logs in a new user, so callers read that user's id back from Flow.prefs().
		String user = Flow.login();
		Flow.post("Puser_add_address.html", "user_id", user, "addressee", "王明", "tel", "13912345678", "shi", "1",
				"qu", "1", "sq", "101", "xq", "1001", "state", "1", "address", "5号楼");
		// The address just posted is the user's only one, so index 0 is it.
		String addr = new JSONArray(Flow.post("Puser_address_list.html", "user_id", user)).getJSONObject(0)
				.getString("id");
		String id = new JSONObject(Flow.post("Order_index.html", "address_id", addr, "user_id", user)).getString("id");
		if (taken) {
			Flow.post("Courier_take.html", "id", id, "courier_id", "1");
		}
		return id;
	}

	/**
	 * Tab i's list view, taken from the fragment the pager adapter returns for i.
	 */
	private static ListView page(IndentActivity a, int i) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.indent_vp);
		return (ListView) ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView().findViewById(R.id.fragment_lv);
	}

	private static String row(ListView lv, int i) {
		// Builds the row view for position i without a recycled view and reads its main text.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.indent_lv_tv)).getText().toString();
	}

	private static ScanPopupWindow openPopup(Activity a) {
		// The scan popup opens from the icon in the page's included header.
		a.findViewById(R.id.indent_include).findViewById(R.id.top_right_iv).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof ScanPopupWindow && popup.isShowing());
		ListView companies = (ListView) popup.getContentView().findViewById(R.id.dialog_lv);
		// Waits for the company list to load; the tests expect two companies.
		Flow.await(() -> companies.getCount() == 2);
		return (ScanPopupWindow) popup;
	}

	/** Taps the company named in the popup's list. */
	private static void pick(PopupWindow popup, String company) {
		// Clicks each row whose item equals the name, so an unknown name clicks nothing.
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.dialog_lv);
		for (int i = 0; i < lv.getCount(); i++) {
			if (company.equals(lv.getItemAtPosition(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
	}

	/**
	 * One paid order and one open order, both taken by courier 1, so each of the first two tabs
	 * holds exactly one row.
	 */
	@Test
	public void tabsListOpenAndFinishedOrders() throws Exception {
		String done = order(true);
		String user = Flow.prefs().get("id");
		// Paying at price 5 moves this order to the finished tab, where it shows as ￥5.
		Flow.post("Order_pay.html", "id", done, "user_id", user, "price", "5", "kdj", "0");
		String addr = new JSONArray(Flow.post("Puser_address_list.html", "user_id", user)).getJSONObject(0)
				.getString("id");
		String open = new JSONObject(Flow.post("Order_index.html", "address_id", addr, "user_id", user)).getString("id");
		Flow.post("Courier_take.html", "id", open, "courier_id", "1");

		IndentActivity a = Robolectric.buildActivity(IndentActivity.class).setup().get();
		ListView openList = page(a, 0);
		Flow.await(() -> openList.getCount() == 1);
		// An open row ends with circle, community and street, then state, company and courier.
		assertTrue(row(openList, 0).endsWith("王府井金宝花园5号楼\n已接单  圆通速递  张伟"));
		openList.performItemClick(openList.getAdapter().getView(0, null, openList), 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(IndentDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(open, details.getStringExtra("id"));

		ViewPager vp = (ViewPager) a.findViewById(R.id.indent_vp);
		Button finished = (Button) a.findViewById(R.id.indent_bt_wancheng);
		finished.performClick();
		// The finished button selects page 1 and turns its own text white; going back to page 0
		// turns it black again.
		assertEquals(1, vp.getCurrentItem());
		assertEquals(Color.WHITE, finished.getCurrentTextColor());
		ListView doneList = page(a, 1);
		Flow.await(() -> doneList.getCount() == 1);
		assertTrue(row(doneList, 0).endsWith("已完成  圆通速递  ￥5"));
		doneList.performItemClick(doneList.getAdapter().getView(0, null, doneList), 0, 0);
		// A finished row opens SuccessActivity, not the details screen.
		Intent success = shadowOf(a).getNextStartedActivity();
		assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(done, success.getStringExtra("id"));

		a.findViewById(R.id.indent_bt_wuliu).performClick();
		assertEquals(2, vp.getCurrentItem());
		a.findViewById(R.id.indent_bt_weiwancheng).performClick();
		assertEquals(0, vp.getCurrentItem());
		assertEquals(Color.BLACK, finished.getCurrentTextColor());
	}

	/**
	 * A known number and a picked company close the popup, open the logistics screen and add the
	 * number to the followed tab.
	 */
	@Test
	public void trackedNumberOpensDetailsAndIsFollowed() throws Exception {
		Flow.login();
		IndentActivity a = Robolectric.buildActivity(IndentActivity.class).setup().get();
		ScanPopupWindow popup = openPopup(a);
		((EditText) popup.getContentView().findViewById(R.id.dialog_et)).setText("880000000001");
		pick(popup, "圆通速递");
		Flow.await(() -> !popup.isShowing());
		// The logistics start is read from the application's started activities, not the page's.
		Intent track = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LogisticsDetailsActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("880000000001", track.getBundleExtra("bundle").getString("num"));
		assertEquals("圆通速递", track.getBundleExtra("bundle").getString("company"));

		a.findViewById(R.id.indent_bt_wuliu).performClick();
		ListView followed = page(a, 2);
		Flow.await(() -> followed.getCount() == 1);
		View item = followed.getAdapter().getView(0, null, followed);
		assertEquals("圆通速递", ((TextView) item.findViewById(R.id.logistics_item_tv_cpmpany)).getText().toString());
		// The followed row shows the company and the number after the 运单号: prefix.
		assertEquals("运单号:880000000001", ((TextView) item.findViewById(R.id.logistics_item_tv_num)).getText().toString());
	}

	@Test
	public void scannedCodeFillsTheNumber() throws Exception {
		Flow.login();
		IndentActivity a = Robolectric.buildActivity(IndentActivity.class).setup().get();
		ScanPopupWindow popup = openPopup(a);
		popup.getContentView().findViewById(R.id.dialog_scan).performClick();
		// The scan button starts CaptureActivity for a result with request code 1.
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(1, scan.requestCode);

		File png = File.createTempFile("code", ".png");
		png.deleteOnExit();
		// Writes the number as a 300 by 80 CODE_128 barcode PNG to a temp file that is deleted on
		// exit.
		MatrixToImageWriter.writeToPath(
				new MultiFormatWriter().encode("880000000001", BarcodeFormat.CODE_128, 300, 80), "png", png.toPath());
		// The scan.picture property is set only around creating the capture screen and cleared in
		// finally, so no other test sees it.
		System.setProperty("scan.picture", png.getPath());
		try {
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
			assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
			// The capture result goes back to the page by hand with the same intent, which fills
			// the popup's number field.
			shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		} finally {
			System.clearProperty("scan.picture");
		}
		assertEquals("880000000001",
				((EditText) popup.getContentView().findViewById(R.id.dialog_et)).getText().toString());

		// the page rebuilt while the scanner was open: the result comes back to a page with no popup
		ActivityController<IndentActivity> page = Robolectric.buildActivity(IndentActivity.class).setup();
		page.recreate();
		// onActivityResult is protected, so it is called by reflection on the recreated page with
		// request code 1 and a DisplayContents extra.
		ReflectionHelpers.callInstanceMethod(Activity.class, page.get(), "onActivityResult",
				ClassParameter.from(int.class, 1), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, new Intent().putExtra("DisplayContents", "880000000001")));
		// The page must survive a result when it has no popup to fill.
		assertFalse(page.get().isFinishing());
	}

	/**
	 * With no number, picking a company only toasts; with an unknown number the popup stays open
	 * and nothing is started.
	 */
	@Test
	public void missingOrUnknownNumberOpensNothing() throws Exception {
		Flow.login();
		IndentActivity a = Robolectric.buildActivity(IndentActivity.class).setup().get();
		ScanPopupWindow popup = openPopup(a);
		pick(popup, "圆通速递");
		assertEquals("请输入单号", ShadowToast.getTextOfLatestToast());

		((EditText) popup.getContentView().findViewById(R.id.dialog_et)).setText("880000000009");
		pick(popup, "圆通速递");
		Flow.await(() -> "未查到该单号".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(popup.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
