/*
 * Runs a phone-number login that checks a one-time SMS code. The phone watcher accepts an 11-digit
 * number, and submit() makes a random 4-digit code and sends it by SMS on a worker thread. The
 * handler then starts a 60-second countdown that locks the resend button. The code watcher
 * compares what the user types with that code. Pressing login needs a matching code, the same
 * phone the code went to, and the ticked box; login() then posts the phone, and the handler stores
 * the returned id and opens the index screen.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bcloud.msg.http.HttpSender;
import com.example.utils.SharedPreferencesUtil;
import com.example.whobang.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class LoginActivity extends Activity implements View.OnClickListener{
	private TextView tv_yanzhengma;
	private RelativeLayout rl_include;
	private EditText et_phone;
	private EditText et_yanzhangma;
	private TextView tv_title;
	private ImageView iv_back;
	private TextView tv_conditions;
	private String phone;//用户输入的手机号
	private boolean isPhone=false;//手机号判断
	private int time=60;//计时器
	private CountDownTimer timer;//定时器
	private Button bt_login;//登陆按钮
	private CheckBox check;//选择按钮
	/**
	 * Set only by the code watcher; true only while the typed text equals random exactly.
	 */
	private boolean yanzheng=false;//验证码检验
	private String random;//验证码
	/**
	 * Kept apart from phone so login can refuse a code sent to a number that was edited
	 * afterwards.
	 */
	private String codePhone;//验证码发往的手机号
	/**
	 * False from the moment a send starts until the countdown ends or the send throws, so repeated
	 * taps cannot send several SMS.
	 */
	private boolean isonclick=true; //获取验证码是否可点击
	private SharedPreferencesUtil sfUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initView();
	}
	/*
	 * 视图初始化
	 */
	private void initView() {
		check=(CheckBox) findViewById(R.id.login_check);
		sfUtils=new SharedPreferencesUtil(this, "WhoBang", Context.MODE_PRIVATE);
		bt_login=(Button) findViewById(R.id.login_bt_login);
		bt_login.setOnClickListener(this);
		et_phone=(EditText) findViewById(R.id.login_et_phone);
		et_yanzhangma=(EditText) findViewById(R.id.login_et_yanzhengma);
		tv_yanzhengma=(TextView) findViewById(R.id.login_tv_yanzhengma);
		rl_include=(RelativeLayout) findViewById(R.id.include);
		iv_back=(ImageView) rl_include.findViewById(R.id.top_iv_back);
		tv_title=(TextView) rl_include.findViewById(R.id.top_tv_title);
		tv_title.setText("登录");
		tv_yanzhengma.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_back.setImageResource(R.drawable.baicha);
		tv_conditions=(TextView) findViewById(R.id.login_tv_conditions);
		tv_conditions.setOnClickListener(this);
		et_yanzhangma.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While random is null (no code requested yet), equals is false, so the button
				// stays gray and login is refused.
				if (s.toString().equals(random)) {
					yanzheng=true;
					bt_login.setBackgroundResource(R.drawable.button_green_shape);
					bt_login.setTextColor(getResources().getColor(R.color.green));
				}else {
					yanzheng=false;
					bt_login.setBackgroundResource(R.drawable.gray_shape);
					bt_login.setTextColor(getResources().getColor(R.color.white));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_phone.addTextChangedListener(new TextWatcher() {//输入手机号的监听事件
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String p=s.toString();
				// "[0-9]*" also matches the empty string. Text with any non-digit matches neither
				// branch, so isPhone and phone keep whatever they held before.
				Pattern pa=Pattern.compile("[0-9]*");//匹配手机号
				if (pa.matcher(p).matches()) {
					// Only the length is checked. Any 11 digits, e.g. "13800000000", enable the
					// code button and become phone.
					if (p.length() == 11) {
						isPhone=true;
						phone=p;
						tv_yanzhengma.setBackgroundResource(R.drawable.button_green_shape);
						tv_yanzhengma.setTextColor(getResources().getColor(R.color.green));
					}else {
						isPhone=false;
						tv_yanzhengma.setBackgroundResource(R.drawable.gray_shape);
						tv_yanzhengma.setTextColor(getResources().getColor(R.color.white));
					}
				} 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	private void countDown() {//60s倒计时
		// 60000 ms total with a tick every 1000 ms. Each tick lowers time from 60 and shows it,
		// e.g. "重新获取59". onFinish puts time back to 60 so the next countdown starts from the full
		// value.
		timer=new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				time=time-1;
				// Set again on each tick so the button stays locked for the whole countdown, not
				// only from submit().
				isonclick=false;
				tv_yanzhengma.setText("重新获取"+time);
				tv_yanzhengma.setBackgroundResource(R.drawable.gray_shape);
				tv_yanzhengma.setTextColor(getResources().getColor(R.color.white));
				
			}
			
			@Override
			public void onFinish() {
				isonclick=true;
				time=60;
				tv_yanzhengma.setText("获取验证码");
				tv_yanzhengma.setBackgroundResource(R.drawable.button_green_shape);
				tv_yanzhengma.setTextColor(getResources().getColor(R.color.green));
				
			}
		}; 
		timer.start();
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.login_tv_yanzhengma:
			if (!isPhone) {
				Toast.makeText(getApplicationContext(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
			}else {
				if(isonclick){
					submit();//短信的发送
				}else{
					Toast.makeText(getApplicationContext(), "请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.login_tv_conditions:
			Intent intent=new Intent();
			intent.setClass(this, ClauseActivity.class);
			startActivity(intent);
			
			break;
		case R.id.login_bt_login:
			// phone holds the last valid 11-digit entry and codePhone the text present when the
			// code was sent. Both must agree, so the code only works for the number it was sent
			// to.
			if (yanzheng && phone.equals(codePhone)) {
				if(check.isChecked()){
					login();
				}else{
					Toast.makeText(getApplicationContext(), "请在上方打钩", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(getApplicationContext(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.top_iv_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	public void submit() {
		 // nextInt(9000) gives 0..8999, and adding 1000 gives 1000..9999, so the code always has
		 // four digits; e.g. 234 becomes "1234".
		 random=(new SecureRandom().nextInt(9000)+1000)+"";//随机生成验证码
		final String phone=et_phone.getText().toString();
		codePhone=phone;
		isonclick=false;//等待发送结果
		final String content="尊敬的用户，您的验证码是"+random+"请及时输入";//自定义发送内容
		// The SMS call is a blocking network request, so it runs off the main thread. The result
		// goes back through handler because only the main thread may touch views or start the
		// timer.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String res=HttpSender.batchSend("http://203.0.113.10/msg/", "YOUR_SMS_ACCOUNT",
					"YOUR_SMS_PASSWORD",phone, content, false, null, null);//第三方短信接口的使用
					Message message=new Message();
					message.obj=res;
					message.what=0;
					handler.sendMessage(message);
				} catch (Exception e) {
					// Unlocks the button so the user can retry at once, because no countdown is
					// started on failure.
					isonclick=true;
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}).start();
		
		
		
	}
	/**
	 * Receives results from both worker threads on the main thread. what 0 means the SMS was sent,
	 * 1 carries the login response body, and any other value (2) means a network or server
	 * failure.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				Toast.makeText(getApplicationContext(), "短信已发送，注意查收", Toast.LENGTH_SHORT).show();
				// The countdown starts only after a successful send, so a failed send leaves no
				// 60-second wait.
				countDown();
				}else if(msg.what==1){
					String code=(String) msg.obj;
					try {
						Log.i("LoginActivity", code);
						JSONObject obj=new JSONObject(code);
						// Used only for its side effect: it throws JSONException when "state" is
						// missing. The catch then only prints the error, with no toast and no
						// navigation.
						obj.getString("state");
						String userid=obj.optString("id");
						// Only state "1" counts as success; any other value shows a server-error
						// toast and stays on this screen.
						if(obj.optString("state").equals("1")){
							Map<String, String> map=new HashMap<String, String>();
							map.put("phone", phone);
							map.put("id", userid);
							// Saves phone and server id under the "WhoBang" preferences file, for
							// other screens to read the logged-in user.
							sfUtils.add(map);
							Log.i("idaaaaa", map.toString());
							Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							intent.setClass(LoginActivity.this, IndexActivity.class);
							startActivity(intent);
							Intent intnet2=new Intent();
							// Sends a broadcast with action "update" so any registered receivers
							// can refresh after login.
							intnet2.setAction("update");
							sendBroadcast(intnet2);
						}else {
							Toast.makeText(getApplicationContext(), "服务器异常，请稍后重试	", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(getApplicationContext(), "服务器修复中，请留意官方信息", Toast.LENGTH_SHORT).show();
				}
		}
		
	};
	/**
	 * Posts phone as form field "user_name". On HTTP 200 the body goes to the handler as what=1,
	 * and on any other status as what=2.
	 */
	private void login() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client=new DefaultHttpClient();
				HttpPost post=new HttpPost("http://shop.example/Login_index.html");
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("user_name",phone));
				try {
					post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
					HttpResponse response=client.execute(post);
					if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
						String ret=EntityUtils.toString(response.getEntity());
						Log.i("caonima", ret);
						Message message=new Message();
						message.what=1;
						message.obj=ret;
						handler.sendMessage(message);
					}else {
						handler.sendEmptyMessage(2);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	protected void onDestroy() {
		// Stops pending ticks so they cannot update views after the activity is destroyed.
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

}
