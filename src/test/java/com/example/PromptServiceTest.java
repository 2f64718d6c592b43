/*
 * Starts PromptService for a freshly published order, then changes that order on ShopServer and
 * checks how the service reacts. publishOrder logs in, adds an address and publishes an order
 * through the server API, returning the order id. watch starts the service with that id as its
 * "id" extra. A courier taking the order must raise one notification that opens
 * IndentDetailsActivity for it and stop the service. A cancelled order must stop the service with
 * no notification.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.activity.IndentDetailsActivity;
import com.example.service.PromptService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The order watch tells the user when a courier takes the published order. */
@RunWith(RobolectricTestRunner.class)
public class PromptServiceTest {

	@Test
	public void courierTakingTheOrderIsTold() throws Exception {
		String order = publishOrder();
		PromptService service = watch(order);
		ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// Before any courier acts, no notification exists and the service has not stopped itself.
		Thread.sleep(500); // the first poll
		Flow.await(() -> true);
		assertEquals(0, nm.size());
		assertFalse(shadowOf(service).isStoppedBySelf());

		// Courier 1 takes the order on the server, which the service must then notice.
		Flow.post("Courier_take.html", "id", order, "courier_id", "1");
		Flow.await(() -> nm.size() == 1);
		Notification n = nm.getAllNotifications().get(0);
		// The notification's PendingIntent must open the order's details with the same id.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IndentDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(order, open.getStringExtra("id"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void cancelledOrderStopsTheWatchSilently() throws Exception {
		String order = publishOrder();
		PromptService service = watch(order);
		Flow.post("Order_cancel.html", "id", order);
		Flow.await(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	private static String publishOrder() throws Exception {
		String id = Flow.login();
		Flow.post("Puser_add_address.html", "user_id", id, "addressee", "王明", "tel", "13912345678", "shi", "1",
				"qu", "1", "sq", "101", "xq", "1001", "state", "1", "address", "5号楼");
		String address = new JSONArray(Flow.post("Puser_address_list.html", "user_id", id)).getJSONObject(0)
				.getString("id");
		return new JSONObject(Flow.post("Order_index.html", "address_id", address, "user_id", id)).getString("id");
	}

	/** Started the way IndexActivity starts it after publishing. */
	private static PromptService watch(String order) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromptService.class);
		intent.putExtra("id", order);
		// create followed by startCommand (flags 0, start id 1) runs onCreate then onStartCommand
		// with the id extra, matching a real start.
		return Robolectric.buildService(PromptService.class, intent).create().startCommand(0, 1).get();
	}
}
