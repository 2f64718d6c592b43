/*
 * After an order is posted, polls the server every three seconds on a background thread for that
 * order's state. Once the state leaves "1", it stops polling, posts a notification when the state
 * is "2" or "3", and stops the service. id and run are volatile because the main thread writes
 * them in onStartCommand and onDestroy while the poll thread reads them. The worker thread does
 * the network call and hands the result to a Handler created with the service, which runs notice
 * and stopSelf.
 */
package com.example.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.example.activity.IndentDetailsActivity;
import com.example.utils.Address;
import com.example.whobang.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单发布后每3秒查询一次订单，被快递员接取时发通知
 */
public class PromptService extends Service {
	private volatile String id;
	private volatile boolean run;
	private Thread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A later start command replaces id, so a loop that is already running polls the newer
		// order from then on.
		id = intent.getStringExtra("id");
		// While run is true, another start command does not create a second poll thread.
		if (!run) {
			run = true;
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (run) {
						check();
						try {
							// An interrupt from onDestroy during the sleep ends the thread at
							// once; otherwise the loop exits after its current check once run is
							// false.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			});
			thread.start();
		}
		// With START_NOT_STICKY the system does not restart the service after its process is
		// killed, so polling stays stopped until the next start command.
		return START_NOT_STICKY;
	}

	/**
	 * 查询订单状态
	 */
	private void check() {
		// A new client is made for each check; IO and JSON errors are only logged, and the next
		// check runs three seconds later.
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Address.ORDER_DEATIL);
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("id", id));
		try {
			post.setEntity(new UrlEncodedFormEntity(pair, "utf-8"));
			HttpResponse res = client.execute(post);
			// Any status other than 200 is ignored, and polling continues.
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String code = EntityUtils.toString(res.getEntity());
				Log.i("PromptService", code);
				JSONObject obj = new JSONObject(code);
				String state = obj.optString("state");
				// 状态不再是"1"就不再查询；"2"、"3"说明已被快递员接单
				if (!state.equals("1") && run) {
					run = false;
					Message msg = new Message();
					msg.what = state.equals("2") || state.equals("3") ? 0 : 1;
					msg.obj = obj;
					handler.sendMessage(msg);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject obj = (JSONObject) msg.obj;
				// The order id is read from the field when the message is handled, not from the
				// reply.
				notice(id, obj.optString("expree"), obj.optString("kname"));
			}
			stopSelf();
		}
	};

	/**
	 * 发通知，点击打开订单详情
	 */
	private void notice(String orderId, String company, String name) {
		Intent intent = new Intent(this, IndentDetailsActivity.class);
		intent.putExtra("id", orderId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, and the fixed notification id 1 makes a newer notification replace the older
		// one.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ico_home)
				.setContentTitle("订单已被接取")
				.setContentText(company + "快递员" + name + "已接取您的订单")
				.setTicker("订单已被接取")
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pi)
				.build();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, notification);
	}

	@Override
	public void onDestroy() {
		run = false;
		// Pending messages are dropped so a result queued before destruction cannot post a
		// notification or call stopSelf afterward.
		handler.removeCallbacksAndMessages(null);
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
	}
}
