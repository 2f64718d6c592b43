/*
 * Exercises IndexActivity's radial menu by sending touch events at points computed from the menu's
 * own radius values and the screen height. open builds the activity and keeps it and its menu in
 * fields, which every helper after it reads. tapCentre opens the ring, tapItem picks a ring item,
 * and publish taps the centre's lower half and runs the main looper past the countdown. The tests
 * check which address each slot shows, that publishing reaches the server and starts
 * PromptService, the refusal cases, and which screens open with and without a login.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.example.activity.AddressActivity;
import com.example.activity.IndentActivity;
import com.example.activity.IndexActivity;
import com.example.activity.LoginActivity;
import com.example.activity.PersonalCenterActivity;
import com.example.menu.BaseMenuView;
import com.example.service.PromptService;
import com.example.whobang.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The radial menu on the start screen: addresses, publishing an order, the login gates. */
@RunWith(RobolectricTestRunner.class)
public class RadialMenuTest {
	/**
	 * Home-slot text for the address addAddress stores with state 1: the address, a newline, then
	 * the phone after its label.
	 */
	private static final String HOME = "王府井金宝花园5号楼\n电话：13912345678";

	/**
	 * Set by open() and read by every geometry and tap helper, so open() must run before any of
	 * them.
	 */
	private IndexActivity index;
	private BaseMenuView menu;

	/**
	 * State 1 fills the home slot and state 2 the office slot. Picking home and publishing creates
	 * one open order and starts PromptService with its id.
	 */
	@Test
	public void publishHomeAddress() throws Exception {
		String id = Flow.login();
		addAddress(id, "1", "5号楼", "13912345678");
		addAddress(id, "2", "8号楼", "13812345678");
		open();
		// Waits until the office text includes the phone label, which shows both slots are loaded.
		Flow.await(() -> menu.getOfficeInfo().contains("电话"));
		assertEquals(HOME, menu.getHomeInfo());
		assertEquals("王府井金宝花园8号楼\n电话：13812345678", menu.getOfficeInfo());

		tapCentre();
		tapItem(1);
		publish();
		Flow.await(() -> "订单已发布".equals(ShadowToast.getTextOfLatestToast()));
		// The started service's id extra must be the id of the user's single open order.
		Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PromptService.class.getName(), watch.getComponent().getClassName());
		JSONArray open = new JSONArray(Flow.post("Order_ulist_no.html", "user_id", id));
		assertEquals(1, open.length());
		assertEquals(watch.getStringExtra("id"), open.getJSONObject(0).getString("id"));
	}

	/**
	 * Three refusals in a row: no address chosen, a cancelled countdown, and an order that is
	 * still open.
	 */
	@Test
	public void publishRules() throws Exception {
		String id = Flow.login();
		addAddress(id, "1", "5号楼", "13912345678");
		open();
		Flow.await(() -> HOME.equals(menu.getHomeInfo()));

		// no address chosen
		tapCentre();
		publish();
		Flow.await(() -> "请先选择地址".equals(ShadowToast.getTextOfLatestToast()));

		// a tap on the centre during the countdown cancels
		tapCentre();
		tapItem(1);
		// Starts the countdown. The centre tap one second later must cancel it, and the extra five
		// seconds show that nothing is published afterwards.
		tap(cx(), cy() + r() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tapCentre();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Flow.await(() -> true);
		assertEquals("[]", Flow.post("Order_ulist_no.html", "user_id", id));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// an unfinished order blocks a new one
		String addressId = new JSONArray(Flow.post("Puser_address_list.html", "user_id", id)).getJSONObject(0)
				.getString("id");
		// Creates an open order directly on the server, so the app's own publish must be refused.
		Flow.post("Order_index.html", "address_id", addressId, "user_id", id);
		publish();
		Flow.await(() -> "您当前还有一个订单未处理，请处理之后再重新发布".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, new JSONArray(Flow.post("Order_ulist_no.html", "user_id", id)).length());
	}

	@Test
	public void loginGates() throws Exception {
		open();
		// Takes off the first start recorded by the new activity, which the comment calls the
		// guide, so assertStarted sees only the starts the gates cause.
		shadowOf(index).getNextStartedActivity(); // the guide
		index.findViewById(R.id.iv_friends).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertStarted(LoginActivity.class);
		index.findViewById(R.id.iv_message).performClick();
		assertStarted(LoginActivity.class);
		tapCentre();
		tapItem(3);
		assertStarted(LoginActivity.class);
		// The same item is tapped nearer the ring's edge, at radius cx - r/8 rather than cx -
		// 3r/4.
		tapItem(3, cx() - r() / 8); // the item's outer part, near the ring's edge
		assertStarted(LoginActivity.class);
		publish();
		assertStarted(LoginActivity.class);

		// LoginActivity logs in and tells the open screens
		String id = Flow.login();
		addAddress(id, "1", "5号楼", "13912345678");
		// Sends the "update" broadcast so the already open IndexActivity reloads after the login
		// done outside it.
		index.sendBroadcast(new Intent("update"));
		Flow.await(() -> HOME.equals(menu.getHomeInfo()));
		index.findViewById(R.id.iv_friends).performClick();
		assertStarted(PersonalCenterActivity.class);
		index.findViewById(R.id.iv_message).performClick();
		assertStarted(IndentActivity.class);
		tapCentre();
		tapItem(3);
		assertStarted(AddressActivity.class);
	}

	/**
	 * Adds an address through the server API, with every field fixed except state, address and
	 * phone. State 1 means home, 2 means office.
	 */
	private static void addAddress(String id, String state, String address, String tel) throws Exception {
		Flow.post("Puser_add_address.html", "user_id", id, "addressee", "王明", "tel", tel, "shi", "1", "qu", "1",
				"sq", "101", "xq", "1001", "state", state, "address", address);
	}

	private void open() {
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		menu = (BaseMenuView) index.findViewById(R.id.base_menu_view);
	}

	/**
	 * Takes the next recorded start, so each call checks only the screen opened by the tap just
	 * before it.
	 */
	private void assertStarted(Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	// The menu's geometry, as IndexActivity lays it out: width of the screen, height of the screen less 300.
	private float r() {
		return menu.getRadialMenuRadius();
	}

	/**
	 * The centre's x is the value of getRadialMenuExcRadius.
	 */
	private float cx() {
		return menu.getRadialMenuExcRadius();
	}

	/**
	 * The centre's y is the screen height less 300 less r. For example, height 800 and r 200 give
	 * 300.
	 */
	private float cy() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) index.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels - 300 - r();
	}

	private void tapCentre() {
		tap(cx(), cy());
	}

	/** The lower half of the centre button, then the countdown. */
	private void publish() {
		// r/2 below the centre lands in the button's lower half. The five idle seconds let the
		// countdown finish.
		tap(cx(), cy() + r() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** A ring item (0 plus, 1 home, 2 office, 3 gps): the menu is drawn once, then tapped inside the item. */
	private void tapItem(int i) {
		// Taps at distance cx - 3r/4 from the item centre. For example, cx 240 and r 160 give 120.
		tapItem(i, cx() - 3 * r() / 4);
	}

	private void tapItem(int i, float radius) {
		// Draws once into a 10 by 10 bitmap only to run the menu's draw pass before tapping; the
		// painted result is thrown away.
		menu.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		// The item's angle is 210 + 40i degrees, measured from (cx, cy + r/4). Item 1 is at 250°,
		// where cos ≈ -0.34 and sin ≈ -0.94. With radius 120 that gives about (cx - 41, cy + r/4 -
		// 113), above the centre because screen y grows downward.
		double angle = Math.toRadians(195 + 15 + 40 * i);
		tap(cx() + (float) (radius * Math.cos(angle)), cy() + r() / 4 + (float) (radius * Math.sin(angle)));
	}

	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart. The idle afterwards runs any work the
		// tap posted to the main looper.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
