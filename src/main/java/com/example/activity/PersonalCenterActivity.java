/*
 * Runs the personal center screen, which opens the personal data, wallet and address screens,
 * closes on the back icon, and logs the user out. Logout posts the phone number stored under
 * "phone" on a worker thread. The result comes back to the main-thread handler as message 0 with
 * the response body, or as message 1 on a non-200 status or an I/O error. A body whose "state" is
 * "1" clears the stored id, phone and order_id, broadcasts the action "update" and opens
 * IndexActivity.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.SharedPreferencesUtil;
import com.example.whobang.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends Activity implements OnClickListener{
	private RelativeLayout rl_personalData;
	private RelativeLayout rl_wllet;
	private RelativeLayout rl_address;
	private ImageView iv_back;
	private TextView tv_title;
	private Button bt_return;
	private SharedPreferencesUtil spUtils;
	/**
	 * Read once in initView from the "WhoBang" preferences and sent as user_name when logging out.
	 */
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_layout);
		initView();
	}
	private void initView() {
		// Same preference file and keys that PersonalDataActivity reads, so clearing them on
		// logout affects that screen too.
		spUtils = new SharedPreferencesUtil(getApplicationContext(), "WhoBang", Context.MODE_PRIVATE);
		phone = spUtils.get("phone");
		rl_address = (RelativeLayout) findViewById(R.id.center_rl_address);
		rl_personalData = (RelativeLayout) findViewById(R.id.center_rl_personalData);
		rl_wllet = (RelativeLayout) findViewById(R.id.center_rl_wallet);
		iv_back = (ImageView) findViewById(R.id.top_iv_back);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		iv_back.setBackgroundResource(R.drawable.guanbi);
		tv_title.setText("个人中心");
		rl_address.setOnClickListener(this);
		rl_personalData.setOnClickListener(this);
		rl_wllet.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bt_return = (Button) findViewById(R.id.bt_return);
		bt_return.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_iv_back:
			this.finish();
			break;
		case R.id.center_rl_personalData:
			Intent intent = new Intent();
			intent.setClass(PersonalCenterActivity.this, PersonalDataActivity.class);
			startActivity(intent);
			break;
		case R.id.center_rl_wallet:
			Intent intent3 = new Intent();
			intent3.setClass(PersonalCenterActivity.this, WolletWActivity.class);
			startActivity(intent3);
			break;
		case R.id.center_rl_address:
			Intent intent2 = new Intent();
			intent2.setClass(PersonalCenterActivity.this, AddressActivity.class);
			startActivity(intent2);
			break;
		case R.id.bt_return:
			loginOut();
			break;
		}
	}
	private void loginOut() {
		// Network calls cannot run on the main thread on Android, so the request runs here and
		// only the handler touches the UI.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("http://shop.example/Login_login_out.html");
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("user_name", phone));
				try {
					post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
					HttpResponse res = client.execute(post);
					// Only a 200 response has its body passed on; any other status becomes message
					// 1 and the failure toast.
					if ((res.getStatusLine().getStatusCode())==200) {
						String code = EntityUtils.toString(res.getEntity());
						Message message = new Message();
						message.what = 0;
						message.obj = code;
						handler.sendMessage(message);
					}else {
						handler.sendEmptyMessage(1);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Created with the no-argument constructor while the activity is being constructed on the main
	 * thread, so handleMessage runs on the UI thread, where toasts and startActivity are allowed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				String code=(String) msg.obj;
				try {
					// optString returns an empty string when "state" is absent, so that case falls
					// through to the failure toast; a body that is not JSON only logs.
					String state = new JSONObject(code).optString("state");
					if (state.equals("1")) {
						// clear the stored login data, notify listeners and go back to the index page
						spUtils.delete("id");
						spUtils.delete("phone");
						spUtils.delete("order_id");
						Intent intnet2 = new Intent();
						intnet2.setAction("update");
						// Implicit broadcast, so any receiver registered for the action "update"
						// learns that the login data was cleared.
						sendBroadcast(intnet2);
						Intent intent = new Intent();intent.setClass(PersonalCenterActivity.this , IndexActivity.class);
						startActivity(intent);
					}else {
						Toast.makeText(getApplicationContext(), "因为未知原因,退出失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				Toast.makeText(getApplicationContext(), "因为未知原因,退出失败", Toast.LENGTH_SHORT).show();
			}
    }};
}
