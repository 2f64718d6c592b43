/*
 * Tests the personal center's navigation rows and logout, and the personal data screen's loading
 * and saving of name, gender and avatar. Every test starts from Flow.login. openData builds the
 * data screen and waits for its name field to be filled. user reads the account back from
 * Puser_index.html, so each save is checked on the server, not just on screen. The avatar test
 * supplies a fake camera result, then deletes a local jpg before reopening, so the image shown
 * afterwards must come from elsewhere.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.PopupWindow;

import com.example.activity.AddressActivity;
import com.example.activity.IndexActivity;
import com.example.activity.PersonalCenterActivity;
import com.example.activity.PersonalDataActivity;
import com.example.activity.WolletWActivity;
import com.example.whobang.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal center's rows and logout; personal data: name, gender, avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	/**
	 * Takes the next recorded activity start and returns its class name. Each call uses up that
	 * start, so consecutive rows are checked one at a time.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The name field is empty until the profile is loaded, so a non-empty name marks the screen as
	 * ready. A saved empty name would keep this waiting.
	 */
	private static PersonalDataActivity openData() {
		PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		EditText name = (EditText) data.findViewById(R.id.personal_et_name);
		Flow.await(() -> !name.getText().toString().isEmpty());
		return data;
	}

	/**
	 * Reads the stored account as JSON. Callers check user_name, user_sex and user_head on it.
	 */
	private static JSONObject user(String id) throws Exception {
		return new JSONObject(Flow.post("Puser_index.html", "user_id", id));
	}

	/**
	 * The three rows each open their own screen. Logout returns to IndexActivity and resets both
	 * stored id and phone to -1.
	 */
	@Test
	public void rowsOpenPagesAndLogoutForgetsUser() throws Exception {
		Flow.login();
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		center.findViewById(R.id.center_rl_personalData).performClick();
		assertEquals(PersonalDataActivity.class.getName(), next(center));
		center.findViewById(R.id.center_rl_wallet).performClick();
		assertEquals(WolletWActivity.class.getName(), next(center));
		center.findViewById(R.id.center_rl_address).performClick();
		assertEquals(AddressActivity.class.getName(), next(center));

		center.findViewById(R.id.bt_return).performClick();
		Flow.await(() -> shadowOf(center).peekNextStartedActivity() != null);
		assertEquals(IndexActivity.class.getName(), next(center));
		assertEquals("-1", Flow.prefs().get("id"));
		assertEquals("-1", Flow.prefs().get("phone"));
	}

	@Test
	public void nameAndGenderAreLoadedAndSaved() throws Exception {
		String id = Flow.login();
		String phone = Flow.prefs().get("phone");
		PersonalDataActivity data = openData();
		EditText name = (EditText) data.findViewById(R.id.personal_et_name);
		// A new account's name starts as its phone number, with the man button checked.
		assertEquals(phone, name.getText().toString());
		assertTrue(((RadioButton) data.findViewById(R.id.rb_gender_man)).isChecked());

		name.setText("王小丽丽");
		// performClick rather than setChecked, so the button's click handling runs as it would for
		// a user.
		data.findViewById(R.id.rb_gender_woman).performClick();
		data.findViewById(R.id.top_right).performClick();
		// Both fields are checked on the server only after the save toast appears.
		Flow.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王小丽丽", user(id).getString("user_name"));
		assertEquals("女", user(id).getString("user_sex"));

		// A freshly built screen must load the saved name and gender back from the server.
		PersonalDataActivity again = openData();
		assertEquals("王小丽丽", ((EditText) again.findViewById(R.id.personal_et_name)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.rb_gender_woman)).isChecked());

		((EditText) again.findViewById(R.id.personal_et_name)).setText("欧阳小丽丽");
		again.findViewById(R.id.top_right).performClick();
		// This name is refused with a toast, and the server must keep the earlier one.
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
		// The sleep and the await give any request that did go out time to arrive before the name
		// is checked as unchanged.
		Thread.sleep(200);
		Flow.await(() -> true);
		assertEquals("王小丽丽", user(id).getString("user_name"));
	}

	@Test
	public void cameraAvatarIsUploadedAndShownAgain() throws Exception {
		String id = Flow.login();
		String phone = Flow.prefs().get("phone");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card in the phone
		PersonalDataActivity data = openData();
		// Tapping the avatar row opens a popup window, which the application shadow reports as the
		// latest one.
		data.findViewById(R.id.personal_rl_hand).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The take-photo entry must start the system camera capture action.
		pop.getContentView().findViewById(R.id.portrait_tv_take).performClick();
		Intent camera = shadowOf(data).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());

		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Replies to the capture intent with a 40 by 30 bitmap in the "data" extra. The popup must
		// close when the result arrives.
		shadowOf(data).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertFalse(pop.isShowing());
		((EditText) data.findViewById(R.id.personal_et_name)).setText("张三");
		data.findViewById(R.id.top_right).performClick();
		Flow.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// After saving, the server's user_head must no longer be the string "null".
		assertNotEquals("null", user(id).getString("user_head"));

		// Removes the local jpg under the phone's folder, so the reopened screen's 40 by 30 image
		// does not come from that file.
		new File("/sdcard/WhoBang/" + phone + "/" + phone + ".jpg").delete();
		PersonalDataActivity again = openData();
		ImageView head = (ImageView) again.findViewById(R.id.personal_civ_head);
		// Waits for the avatar to become a bitmap 40 pixels wide, then checks that its height is
		// also 30, matching the photo sent above.
		Flow.await(() -> {
			Drawable d = head.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
		});
		assertEquals(30, ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight());
	}
}
