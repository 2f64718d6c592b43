/*
 * Robolectric tests that drive the address screens as a user would. Each test logs in a fresh
 * user, builds the list, add and amend activities from the intents the previous screen started,
 * and checks both the screens and what the server returns through addresses. Picker results are
 * passed back by hand with receiveResult, and every step that waits for a reply goes through
 * Flow.await.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.AddAddressActivity;
import com.example.activity.AddressActivity;
import com.example.activity.AmendActivity;
import com.example.activity.AreaActivity;
import com.example.activity.BussinessActivity;
import com.example.activity.LoginActivity;
import com.example.utils.Utils;
import com.example.view.SerializableMap;
import com.example.whobang.R;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The address list; adding (wheels, business circle, community), editing, deleting a common address. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * Takes a user with no addresses through adding a home, amending it, and editing and deleting
	 * a common address posted straight to the server.
	 */
	@Test
	public void addEditAndDeleteAddresses() throws Exception {
		String user = Flow.login();
		ActivityController<AddressActivity> screen = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity list = screen.get();
		SwipeListView slv = (SwipeListView) list.findViewById(R.id.address_slv);
		// The adapter is set only after the address reply is handled, so the home-row click below
		// comes after the list knows there is no home.
		Flow.await(() -> slv.getAdapter() != null);

		// 没有家庭地址：点它去添加
		list.findViewById(R.id.address_rl_home).performClick();
		// The add page is built from the very intent the list started, so the 家 title extra
		// reaches it.
		Intent toAdd = shadowOf(list).getNextStartedActivity();
		assertEquals("家", toAdd.getStringExtra("title"));
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, toAdd).setup().get();
		type(add, R.id.addAddress_et_name, "张三");
		type(add, R.id.addAddress_et_phone, "13912345678");
		add.findViewById(R.id.addAddress_rl_area).performClick();
		// The area text fills in asynchronously; waiting on the 东城区 suffix and then comparing the
		// whole string also checks the 北京 prefix.
		Flow.await(() -> text(add, R.id.addAddress_tv_area).endsWith("东城区"));
		assertEquals("北京东城区", text(add, R.id.addAddress_tv_area));

		add.findViewById(R.id.addAddress_rl_sq).performClick();
		// Activities built here do not route results to each other, so each picker's result goes
		// back with receiveResult on the started intent, keeping the request code matched.
		Intent toSq = shadowOf(add).getNextStartedActivity();
		BussinessActivity sq = Robolectric.buildActivity(BussinessActivity.class, toSq).setup().get();
		// choose checks that 东直门 is listed too, taps 王府井 and returns the result; result code 9 is
		// asserted and then reused.
		Intent circle = choose(sq, "王府井", "东直门");
		assertEquals(9, shadowOf(sq).getResultCode());
		shadowOf(add).receiveResult(toSq, 9, circle);
		assertEquals("王府井", text(add, R.id.addAddress_tv_sq));

		add.findViewById(R.id.addAddress_rl_xq).performClick();
		Intent toXq = shadowOf(add).getNextStartedActivity();
		AreaActivity xq = Robolectric.buildActivity(AreaActivity.class, toXq).setup().get();
		Intent community = choose(xq, "金宝花园", "东堂子小区");
		shadowOf(add).receiveResult(toXq, shadowOf(xq).getResultCode(), community);
		assertEquals("金宝花园", text(add, R.id.addAddress_tv_xq));

		type(add, R.id.addAddress_et_address, "8号楼");
		add.findViewById(R.id.top_right).performClick();
		Flow.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The reloaded row joins area, circle, community and street: 北京东城区 + 王府井 + 金宝花园 + 8号楼.
		Flow.await(() -> "北京东城区王府井金宝花园8号楼".equals(text(list, R.id.address_tv_home)));

		// 另一台设备加了一个常用地址；改家庭地址的街道，保存后列表重新载入
		Flow.post("Puser_add_address.html", "user_id", user, "addressee", "李四", "tel", "13900000001", "shi", "1",
				"qu", "1", "sq", "101", "xq", "1002", "state", "0", "address", "3单元");
		// A home now exists, so the same row starts AmendActivity, prefilled with the saved
		// street, instead of the add page.
		list.findViewById(R.id.address_rl_home).performClick();
		Intent toAmend = shadowOf(list).getNextStartedActivity();
		assertEquals(AmendActivity.class.getName(), toAmend.getComponent().getClassName());
		AmendActivity amend = Robolectric.buildActivity(AmendActivity.class, toAmend).setup().get();
		assertEquals("8号楼", text(amend, R.id.addAddress_et_address));
		type(amend, R.id.addAddress_et_address, "9号楼");
		// Ten digits fail the phone check, so the first save only shows the toast and the page
		// stays open.
		type(amend, R.id.addAddress_et_phone, "1391234567");
		amend.findViewById(R.id.top_right).performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		type(amend, R.id.addAddress_et_phone, "13912345678");
		amend.findViewById(R.id.top_right).performClick();
		Flow.await(amend::isFinishing);
		// State 1 marks the home and 0 the posted common address; the amend changed the home's
		// street without adding a row.
		assertEquals("[1:9号楼, 0:3单元]", addresses(user).toString());
		// A second amend page from the same intent: re-picking the area clears the circle, and the
		// community row then refuses until a circle is chosen.
		AmendActivity again = Robolectric.buildActivity(AmendActivity.class, toAmend).setup().get();
		again.findViewById(R.id.addAddress_rl_area).performClick();
		Flow.await(() -> text(again, R.id.addAddress_tv_sq).isEmpty());
		again.findViewById(R.id.addAddress_rl_xq).performClick();
		assertEquals("请先选择商圈", ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.addAddress_rl_area).performClick();
		assertEquals("北京东城区", text(again, R.id.addAddress_tv_area));

		// 常用地址一行：点前面去修改，点删除在服务器上删掉
		Flow.await(() -> slv.getAdapter().getCount() == 1 && slv.getChildCount() == 1);
		View row = slv.getChildAt(0);
		assertTrue(((TextView) row.findViewById(R.id.slv_tv)).getText().toString()
				.startsWith("北京东城区王府井东堂子小区3单元"));
		// A raw down/up pair at x = 10, halfway down the row, goes through the swipe list's own
		// touch handling to the row's front part.
		tap(slv, 10, row.getTop() + row.getHeight() / 2);
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		assertEquals(AmendActivity.class.getName(), toEdit.getComponent().getClassName());
		// The edit intent carries the row's fields in a SerializableMap, with the street under the
		// server's key addree.
		assertEquals("3单元", ((SerializableMap) toEdit.getSerializableExtra("map")).getMap().get("addree"));
		// The delete button sits in the row's back view.
		row.findViewById(R.id.back).findViewById(R.id.slv_bt).performClick();
		Flow.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		Flow.await(() -> slv.getAdapter().getCount() == 0);
		assertEquals("[1:9号楼]", addresses(user).toString());
		screen.destroy();
		// Destroying the list screen must also unregister its address_update receiver.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("address_update")));
	}

	/**
	 * Checks the add page's prompts for missing input, its keyboard handling, that saving a home
	 * over an existing one leaves one home, and the logged-out case.
	 */
	@Test
	public void addingTellsWhatIsMissingAndReplacesTheOldHome() throws Exception {
		String user = Flow.login();
		// An old home 旧楼 with state 1 exists first; after the save the server lists only [1:新楼].
		Flow.post("Puser_add_address.html", "user_id", user, "addressee", "张三", "tel", "13912345678", "shi", "1",
				"qu", "1", "sq", "101", "xq", "1001", "state", "1", "address", "旧楼");
		Intent home = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class).putExtra("title", "家");
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, home).setup().get();
		InputMethodManager keys = (InputMethodManager) add.getSystemService(Context.INPUT_METHOD_SERVICE);
		Utils.showKeyboard(add, (EditText) add.findViewById(R.id.addAddress_et_address));
		assertTrue(shadowOf(keys).isSoftInputVisible());
		// No area yet: the circle row refuses. No circle yet: the community row refuses.
		add.findViewById(R.id.addAddress_rl_sq).performClick();
		assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.addAddress_rl_xq).performClick();
		assertEquals("请先选择商圈", ShadowToast.getTextOfLatestToast());

		type(add, R.id.addAddress_et_name, "张三");
		type(add, R.id.addAddress_et_phone, "13912345678");
		add.findViewById(R.id.addAddress_rl_area).performClick();
		assertFalse(shadowOf(keys).isSoftInputVisible());
		Flow.await(() -> text(add, R.id.addAddress_tv_area).endsWith("东城区"));
		add.findViewById(R.id.addAddress_rl_sq).performClick();
		// The picker pages are skipped; their results are built directly with quan and id extras,
		// code 9 for the circle and 1 for the community.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 9,
				new Intent().putExtra("quan", "王府井").putExtra("id", "101"));
		add.findViewById(R.id.addAddress_rl_xq).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 1,
				new Intent().putExtra("quan", "金宝花园").putExtra("id", "1001"));
		// Everything but the street is filled, giving 请填写完整信息; a twelve-digit phone is then
		// rejected like the ten-digit one above.
		add.findViewById(R.id.top_right).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addAddress_et_address, "新楼");
		type(add, R.id.addAddress_et_phone, "139123456789");
		add.findViewById(R.id.top_right).performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addAddress_et_phone, "13912345678");
		add.findViewById(R.id.top_right).performClick();
		Flow.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[1:新楼]", addresses(user).toString());

		// 退出登录后（没有手机号）打开添加页
		Flow.prefs().delete("phone");
		// With phone removed from the preferences, the same home intent makes the page send the
		// user to LoginActivity and finish at once.
		AddAddressActivity out = Robolectric.buildActivity(AddAddressActivity.class, home).setup().get();
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		assertTrue(out.isFinishing());
	}

	/** Waits for the list page's rows, checks the names shown and taps the first; returns the result it sets. */
	private static Intent choose(Activity page, String name, String other) {
		ListView lv = (ListView) page.findViewById(R.id.buessiness_lv);
		Flow.await(() -> lv.getAdapter() != null);
		// populateItems lays out the rows so their text can be searched;
		// findIndexOfItemContainingText gives -1 when no row holds the text.
		shadowOf(lv).populateItems();
		assertTrue(shadowOf(lv).findIndexOfItemContainingText(other) >= 0);
		shadowOf(lv).performItemClick(shadowOf(lv).findIndexOfItemContainingText(name));
		// The tap sets the result and finishes the page, so the result intent read next is the one
		// the caller forwards.
		assertTrue(page.isFinishing());
		return shadowOf(page).getResultIntent();
	}

	/** The user's addresses on the server as state:street. */
	private static List<String> addresses(String user) throws Exception {
		JSONArray array = new JSONArray(Flow.post("Puser_address_list.html", "user_id", user));
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject a = array.getJSONObject(i);
			// For example, a home with street 9号楼 gives 1:9号楼; the list keeps the server's order.
			out.add(a.getString("state") + ":" + a.getString("addree"));
		}
		return out;
	}

	/**
	 * Both events share the down time t and one point, 50 ms apart, so the view sees one complete
	 * tap.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
