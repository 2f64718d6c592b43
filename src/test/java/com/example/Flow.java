package com.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.utils.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.ShopServer;

/** What the tests share: the back-end stand-in, a logged-in user, and waiting for replies. */
public final class Flow {
	private static final AtomicInteger users = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

	private Flow() {
	}

	/** Lets worker threads answer and the main looper deliver, until the condition holds. */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting");
	}

	/** A request to the back-end stand-in, as another party (a courier, a test) makes it. */
	public static String post(String path, String... pairs) throws Exception {
		ShopServer.start();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/** A new user, logged in on the server and in the app's preferences, past the guide. Returns the user id. */
	public static String login() throws Exception {
		String phone = "139" + String.format("%08d", users.incrementAndGet());
		String id = new JSONObject(post("Login_index.html", "user_name", phone)).getString("id");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("id", id);
		map.put("open", "1");
		prefs().add(map);
		return id;
	}

	public static SharedPreferencesUtil prefs() {
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "WhoBang", Context.MODE_PRIVATE);
	}
}
