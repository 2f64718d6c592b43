/*
 * Shows and edits the user's profile: name, gender and a circular avatar. On start it posts the
 * stored id, fills in the name and gender buttons, and downloads the avatar to the SD card, or
 * shows a default head when the server has none. A popup offers camera, gallery or cancel. The
 * chosen picture goes through onActivityResult, usually via a crop activity, and lands in the
 * bitmap field. Saving posts gender, id and name, plus the avatar file when a new bitmap exists,
 * and shows a wait popup until the server answers.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.FileUtils;
import com.example.utils.SharedPreferencesUtil;
import com.example.view.CircleImageView;
import com.example.view.MyPopuoWindow;
import com.example.view.WaitInterface;
import com.example.whobang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataActivity extends Activity implements OnClickListener{
	private RelativeLayout rl_top;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_right;
	public CircleImageView civ;
	private HttpUtils httpUtils;
	private SharedPreferencesUtil spUtils;
	private LinearLayout ll_layout;
	private RelativeLayout rl_name;
	private EditText et_name;
	private RelativeLayout rl_touxiang;
	/**
	 * Replaced on each openPopupWindow call; it stays null until the avatar row is tapped, which
	 * is why getImageToView checks it.
	 */
	public MyPopuoWindow pop;
	private WaitInterface wpw;
	/**
	 * The crop activity reports under this code too, so gallery and camera pictures that go
	 * through cropping both end in getImageToView.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int FOUND_REQUEST_CODE = 2;
	/**
	 * Stays null until a picture is picked; once it is set, saveData uploads it as a file.
	 */
	private Bitmap bitmap;
	/**
	 * Kept in sync by the radio group listener and overwritten by the loaded profile.
	 */
	private String gender="男";
	private FileUtils fUtils;
	/**
	 * Phone number plus ".jpg"; for a phone of "123" this gives "123.jpg".
	 */
	private String image_name;
	private RadioGroup rg_gender;
	private RadioButton rb_man;
	private RadioButton rb_woman;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_layout);
		initView();
	}

	private void initView() {
		httpUtils = new HttpUtils();
		spUtils = new SharedPreferencesUtil(getApplicationContext(), "WhoBang", Context.MODE_PRIVATE);
		fUtils = new FileUtils(getApplicationContext());
		fUtils.setFileName(spUtils.get("phone"));
		image_name = spUtils.get("phone")+".jpg";
		civ = (CircleImageView)findViewById(R.id.personal_civ_head);
		rl_name = (RelativeLayout) findViewById(R.id.personal_rl_name);
		rl_name.setOnClickListener(this);
		fUtils = new FileUtils(this);
		rl_touxiang = (RelativeLayout) findViewById(R.id.personal_rl_hand);
		rl_top = (RelativeLayout) findViewById(R.id.include_top);
		rl_touxiang.setOnClickListener(this);
		et_name = (EditText)findViewById(R.id.personal_et_name);
		tv_title = (TextView) rl_top.findViewById(R.id.top_tv_title);
		tv_title.setText("个人资料");
		iv_back = (ImageView) rl_top.findViewById(R.id.top_iv_back);
		ll_layout = (LinearLayout) findViewById(R.id.personal_ll);
		ll_layout.setOnClickListener(this);
		// Must follow the assignment of et_name just above, because it attaches a listener to that
		// view.
		setEditeText();
		iv_back.setOnClickListener(this);
		tv_right = (TextView) rl_top.findViewById(R.id.top_right);
		tv_right.setText("保存");
		tv_right.setOnClickListener(this);
		rg_gender = (RadioGroup)findViewById(R.id.rg_gender);
		rb_man = (RadioButton) findViewById(R.id.rb_gender_man);
		rb_woman = (RadioButton) findViewById(R.id.rb_gender_woman);
		// Only the man button maps to "男"; any other checked id maps to "女".
		rg_gender.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==R.id.rb_gender_man) {
					gender = "男";
				}else {
					gender = "女";
				}
			}
		});
		// Called last because its callback writes et_name, the radio buttons and civ, all assigned
		// above.
		initData();
	}
	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", spUtils.get("id"));
		Log.i("PersonalDataActivity", spUtils.get("id"));
		httpUtils.send(HttpMethod.POST, "http://shop.example/Puser_index.html",params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i("PersonalDataActivity", responseInfo.result);
					JSONObject obj = new JSONObject(responseInfo.result);
					et_name.setText(obj.getString("user_name"));
					gender = obj.getString("user_sex");
					// Checking a button fires the group listener, which sets gender again; any
					// value other than "男" checks the woman button.
					if (gender.equals("男")) {
						rb_man.setChecked(true);
					}else {
						rb_woman.setChecked(true);
					}
					String path = obj.getString("user_head");
					// org.json's getString turns a JSON null into the text "null", so this covers
					// a user without an uploaded head.
					if (path.equals("null")) {
						civ.setImageDrawable(getResources().getDrawable(R.drawable.head));
					}else {
						loadPic("http://shop.example/Public/Uploads/"+ path);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void loadPic(String pic) {
		// The file lands at /sdcard/WhoBang/<phone>/<image_name>; for a phone of "123" that is
		// /sdcard/WhoBang/123/123.jpg.
		httpUtils.download(pic, "/sdcard/WhoBang/"+spUtils.get("phone")+"/"+image_name, new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Bitmap head = BitmapFactory.decodeFile(responseInfo.result.getAbsolutePath());
				civ.setImageBitmap(head);
			}
		});
	}
	public void setEditeText() {
		et_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is made focusable only on tap, so the keyboard can appear; flag 0
				// requests no special show mode.
				et_name.setFocusable(true);
				et_name.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.showSoftInput(v, 0); 
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_iv_back:
			this.finish();
			break;
		case R.id.top_right:
			saveData();
			break;
		case R.id.personal_ll:
			// A tap on the background layout hides the keyboard, using the tapped view's window
			// token.
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0); 
			break;
		case R.id.personal_rl_hand:
			openPopupWindow();
			break;
		case R.id.personal_rl_name:
			// Unlike a tap on the field itself, this only enables focus and does not show the
			// keyboard.
			et_name.setFocusable(true);
			et_name.setFocusableInTouchMode(true);
			break;

		default:
			break;
		}
	}
	private void saveData() {
		// Names longer than four characters are rejected: "abcde" (5) shows the toast, while
		// "abcd" and an empty name are sent.
		if (et_name.getText().toString().length()>4) {
			Toast.makeText(getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
		}else {
			// Every path of the callback below dismisses this wait popup: failure, either state,
			// and a JSON error.
			wpw = new WaitInterface(getApplicationContext());
			wpw.showAtLocation((View) findViewById(R.id.personal_ll), Gravity.CENTER, 0, 0);
			RequestParams params = new RequestParams();
			// The bitmap is first written to the phone's folder, and that file is then attached,
			// which makes the request multipart.
			if(bitmap != null){
				fUtils.saveBitmap(spUtils.get("phone"), image_name, bitmap);
				File file = new File(fUtils.getBitmapPath(spUtils.get("phone"), image_name));
				params.addBodyParameter("user_pic", file);
			}
			params.addBodyParameter("gender", gender);
			params.addBodyParameter("id", spUtils.get("id"));
			params.addBodyParameter("name", et_name.getText().toString());
			httpUtils.send(HttpMethod.POST, "http://shop.example/Puser_user_edit.html",params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					wpw.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						Log.i("PersonalDataActivity", responseInfo.result);
						JSONObject obj = new JSONObject(responseInfo.result);
						// getString throws when "state" is missing, so that case reaches the catch
						// block and shows the same busy toast.
						String state = obj.getString("state");
						Log.i("PersonalDataActivity", "State:"+state);
						if (state.equals("1")) {
							Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
							wpw.dismiss();
						}else {
							Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
							wpw.dismiss();
						}
					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
						wpw.dismiss();
						e.printStackTrace();
					}
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Dispatch goes by request code only; a cancelled pick is filtered out only where data is
		// null.
		switch (requestCode) {
		// Receives the crop result as well as direct picks; the cropped bitmap is read from the
		// extras.
		case IMAGE_REQUEST_CODE:
			if (data != null) {  
				getImageToView(data);   
			}  
			break;
		case CAMERA_REQUEST_CODE:
			try{
				// A null data throws here and reaches the catch block, which closes the popup.
				Uri uri = data.getData();
				if (uri != null) {   
					startPhotoZoom(data.getData()); 
				}
				else {	
					if (data != null) { 
						bitmap = (Bitmap) data.getExtras().get("data");
						civ.setImageBitmap(bitmap);
						if (pop.isShowing()) {
							pop.dismiss();
						}
					}
				}
			}catch (Exception e) {
				pop.dismiss();
				e.printStackTrace();
			}
			break;
		case FOUND_REQUEST_CODE:
			// A gallery pick is sent on to crop; a cancelled pick with no data only closes the
			// popup.
			if (data != null) {
				startPhotoZoom(data.getData());
			}else{
				pop.dismiss();
			}
			break;
		default:
			break;
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected String getAbsoluteImagePath(Uri uri) {
		String res = null;
		String[] proj = { MediaColumns.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		// Returns null when the query yields no row.
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}
	private void getImageToView(Intent data) {  
		Bundle extras = data.getExtras();  
		if (extras != null) {  
			// Filled because the crop request sets return-data to true; replaces any earlier pick
			// in bitmap.
			bitmap = extras.getParcelable("data");  
			Drawable drawable = new BitmapDrawable(bitmap);   
			civ.setImageDrawable(drawable);  
			if (pop!=null) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
			}
		}  
	}  
	public void startPhotoZoom(Uri uri) { 
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);// 裁剪框比例  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 320);// 输出图片大小  
		intent.putExtra("outputY", 320); 
		// Makes the crop activity return the bitmap in the result extras under "data" rather than
		// only saving it.
		intent.putExtra("return-data", true); 
		// Reuses IMAGE_REQUEST_CODE so the crop result is handled by getImageToView.
		startActivityForResult(intent, IMAGE_REQUEST_CODE);  
	}  
	public void openPopupWindow() {
		// A new popup is built on each tap; its listener handles the take, found and dismiss
		// items.
		pop = new MyPopuoWindow(PersonalDataActivity.this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.portrait_tv_take:
					// The camera is offered only when fUtils reports storage available; otherwise
					// a toast about the SD card appears and the popup closes.
					if (fUtils.isAvailable()) {
						Intent getImageByCamera;
						getImageByCamera = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
					}else {
						Toast.makeText(getApplicationContext(), "请查看sd卡是否插好", Toast.LENGTH_SHORT).show();
						pop.dismiss();
					}
					break;
				case R.id.portrait_tv_found:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery
							.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery,
							FOUND_REQUEST_CODE);
					break;
				case R.id.portrait_tv_dismisss:
					pop.dismiss();
					break;
				}
			}
		});
		// Anchored to the root layout and shown at the bottom of the screen.
		pop.showAtLocation((View) findViewById(R.id.personal_ll), Gravity.BOTTOM, 0, 0);
	}
}
