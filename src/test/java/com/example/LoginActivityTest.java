/*
 * Drives LoginActivity under Robolectric against ShopServer, which each test starts before
 * building the activity. askCode is shared by both tests: it enters a number, taps the code link,
 * waits for the activity's toast, then reads four digits from the message ShopServer recorded for
 * that number. smsCodeLogsIn follows a successful login through to IndexActivity and the stored
 * phone and id. formRulesAndTerms triggers each rejection in turn and ends on the terms page.
 * Numbers from newPhone give each run its own account.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.activity.ClauseActivity;
import com.example.activity.IndexActivity;
import com.example.activity.LoginActivity;
import com.example.whobang.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;

/** Login by SMS code, the rules of the login form, the terms page. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Appends the last eight decimal digits of nanoTime, zero-padded, to the prefix to make eleven
	 * digits. For example, nanoTime 5012345678901 leaves 45678901, giving 13745678901, and a
	 * remainder of 42 gives 13700000042. Two calls give different numbers only if nanoTime has
	 * moved on between them.
	 */
	private static String newPhone() {
		return "137" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** Asks for a code for the phone; returns the 4 digits the gateway received. */
	private static String askCode(LoginActivity login, String phone) {
		((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
		// Requests a code for the number now in the phone field.
		login.findViewById(R.id.login_tv_yanzhengma).performClick();
		// ShopServer's record for the number is read only after the activity has shown this toast.
		Flow.await(() -> "短信已发送，注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// Takes the first run of four digits in the message. If there is none, the assertTrue
		// below fails before group() can throw.
		Matcher m = Pattern.compile("\\d{4}").matcher(ShopServer.lastMessage(phone));
		assertTrue(m.find());
		return m.group();
	}

	/**
	 * The success path: a correct code and a ticked box lead to IndexActivity, and the phone and
	 * the server's id for it are stored.
	 */
	@Test
	public void smsCodeLogsIn() throws Exception {
		ShopServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String phone = newPhone();
		String code = askCode(login, phone);

		((EditText) login.findViewById(R.id.login_et_yanzhengma)).setText(code);
		((CheckBox) login.findViewById(R.id.login_check)).setChecked(true);
		login.findViewById(R.id.login_bt_login).performClick();
		// peek leaves the start recorded, so getNextStartedActivity on the next line can still
		// take it.
		Flow.await(() -> shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(IndexActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Asks the server for the account behind this phone. Its id must match the one the
		// activity stored in prefs.
		String id = new JSONObject(Flow.post("Login_index.html", "user_name", phone)).getString("id");
		assertEquals(phone, Flow.prefs().get("phone"));
		assertEquals(id, Flow.prefs().get("id"));
	}

	/**
	 * Works through each way the form refuses a login, then opens the terms screen and leaves it
	 * again.
	 */
	@Test
	public void formRulesAndTerms() {
		ShopServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.login_et_phone);
		EditText codeField = (EditText) login.findViewById(R.id.login_et_yanzhengma);
		Button button = (Button) login.findViewById(R.id.login_bt_login);
		int green = login.getColor(R.color.green), white = login.getColor(R.color.white);

		// Seven digits is too short. Besides the toast, no message may reach the gateway for this
		// number.
		phone.setText("1371234");
		login.findViewById(R.id.login_tv_yanzhengma).performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		assertNull(ShopServer.lastMessage("1371234"));

		String code = askCode(login, newPhone());
		// Enters a code that cannot be the real one: 1001 if the real code is 1000, otherwise
		// 1000.
		codeField.setText(code.equals("1000") ? "1001" : "1000");
		// The button text stays white while the code field is wrong and turns green once it holds
		// the sent code.
		assertEquals(white, button.getCurrentTextColor());
		button.performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		codeField.setText(code);
		assertEquals(green, button.getCurrentTextColor());
		button.performClick();
		// The code is now right but the box is unticked. The id staying at -1 shows no login
		// happened.
		assertEquals("请在上方打钩", ShadowToast.getTextOfLatestToast());
		Flow.await(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("-1", Flow.prefs().get("id"));

		// the code is only good for the number it was sent to
		((CheckBox) login.findViewById(R.id.login_check)).setChecked(true);
		// Switches to a new number while keeping the code sent to the old one, which must be
		// refused.
		phone.setText(newPhone());
		button.performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		Flow.await(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("-1", Flow.prefs().get("id"));

		// Tapping the conditions link starts ClauseActivity. The test builds that activity from
		// the recorded intent, since Robolectric does not launch it.
		login.findViewById(R.id.login_tv_conditions).performClick();
		Intent terms = shadowOf(login).getNextStartedActivity();
		assertEquals(ClauseActivity.class.getName(), terms.getComponent().getClassName());
		ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, terms).setup().get();
		assertEquals("服务条款", ((TextView) clause.findViewById(R.id.top_tv_title)).getText().toString());
		// Finds the terms text by position: the content root's first child, then its second child
		// (a ScrollView), then that view's first child. Any change to that layout order breaks the
		// lookup.
		ViewGroup page = (ViewGroup) ((ViewGroup) clause.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView) ((ScrollView) page.getChildAt(1)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("一、服务内容"));
		// The back icon must finish the terms screen.
		clause.findViewById(R.id.top_iv_back).performClick();
		assertTrue(clause.isFinishing());
	}
}
