/*
 * Home screen that loads the user's saved addresses from a server and sorts them into a home
 * entry, a company entry and a list of other addresses for the radial menu to display. Choosing an
 * address in the menu posts an order for that address's id and, on success, starts PromptService
 * with the new order id. An "update" broadcast re-reads the stored user id and either clears the
 * shown data or reloads it. Call order matters: checkOut creates the preferences helper that
 * initView reads, and initView creates the HTTP client, receiver and collections that the later
 * calls use.
 */
package com.example.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.menu.RadialMenuView;
import com.example.server.NetWorkServer;
import com.example.service.PromptService;
import com.example.utils.SharedPreferencesUtil;
import com.example.utils.Utils;
import com.example.view.MailingAddress;
import com.example.view.UpdatePopupWindow;
import com.example.whobang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity implements View.OnClickListener
{
	/**
	 * 控件
	 */
	private RadialMenuView rg;//雷达控件
	private ImageView iv_personalCenter, iv_message;

	private HttpUtils hUtils;

	/**
	 * 布局
	 */
	private RelativeLayout rl_parent;
	/**
	 * 其他类
	 */
	private Intent intent;
	private SharedPreferencesUtil sfUtils;
	/**
	 * 对象
	 */
	private String pid;// 传递的id
	/**
	 * Holds the address whose state is "1". getData replaces this reference instead of filling it,
	 * and setData shows it only when it has a "tel" key.
	 */
	private Map<String, String> homemap;
	/**
	 * Holds the address whose state is neither "0" nor "1"; if several match, the last one in the
	 * server's array wins.
	 */
	private Map<String, String> companymap;

	/**
	 * Display strings for state "0" addresses, in the same sq+xq+addree+newline+"电话："+tel format
	 * that publishAction rebuilds to find a match.
	 */
	private List<String> listAddress;// 地址集合
	/**
	 * One map per address, in server order and including the home and company entries;
	 * publishAction searches it to turn a chosen display string back into its "id".
	 */
	private List<Map<String, String>> list;// 从服务器获取到的信息集合
	private String id;// 用户id，未登录时为"-1"
	private Float oldVersion;
	private Float newVersion;
	private NetWorkServer netWork;

	MailingAddress ma;

	/**
	 * Handles the "update" action registered in registReceive. With a stored id of "-1" it empties
	 * the home, company and display data and redraws placeholder text at once. Otherwise it
	 * refetches, and the fetch callback redraws.
	 */
	private BroadcastReceiver br = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			id = sfUtils.get("id");// 获取id
			Log.i("IndexActivity", id);
			if (id.equals("-1"))
			{
				homemap.clear();
				companymap.clear();
				listAddress.clear();
				setData();
			}
			else
			{
				getData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.index_layout);
		// requestWindowFeature must come before setContentView, or the platform throws.
		// super.onCreate running after both does not affect that rule.
		super.onCreate(savedInstanceState);
		checkOut();// 判断全能侠是否是第一次打开
		initView();// 初始化控件
		registReceive();// 注册广播接受者
		initVersion();// 初始化版本信息
		// getData is asynchronous, so the setData call that follows first draws the placeholders
		// from the still-empty maps; the response later calls setData again with real data.
		getData();
		setData();
	}

	/**
	 * 检查是否是第一次打开全能侠
	 */
	private void checkOut()
	{
		// sfUtils is created here and nowhere else, so checkOut must run before initView and the
		// broadcast receiver read it.
		sfUtils = new SharedPreferencesUtil(this, "WhoBang",
				Context.MODE_PRIVATE);
		// 第一次打开时键值open为-1
		if (sfUtils.get("open").equals("-1"))
		{
			// 跳转至引导界面
			Intent intent = new Intent();
			intent.setClass(this, WelcomeActivity.class);
			// The welcome screen opens on top, but onCreate still finishes setting up this
			// activity underneath.
			startActivity(intent);
		}
	}

	/**
	 * 注册广播接受者
	 */
	private void registReceive()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("update");
		registerReceiver(br, filter);
		filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// netWork is created in initView, which runs before this, so the receiver is non-null
		// here; onDestroy unregisters both receivers.
		registerReceiver(netWork, filter);
	}

	/**
	 * 初始化版本信息
	 */
	private void initVersion()
	{
		// Versions are compared as floats: "1.2" on the device against "1.3" from the server gives
		// 1.3 > 1.2, and the update popup is shown.
		oldVersion = Float.parseFloat(Utils.getVersion(getApplicationContext()));
		// 获取服务器上的版本信息
		hUtils.send(HttpRequest.HttpMethod.GET, "http://shop.example/Login_version.html",
				new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						String versionResult = responseInfo.result;
						Log.i("IndexActivity", responseInfo.result);
						JSONObject obj;
						try
						{
							obj = new JSONObject(versionResult);
							newVersion = Float.parseFloat(obj
									.getString("version_u"));

							Log.i("IndexActivity",
									"new :" + String.valueOf(newVersion)
											+ "old:"
											+ String.valueOf(oldVersion));
							// Any exception thrown while showing the popup is swallowed, so the
							// screen simply stays as it was. A request failure or a JSON error
							// skips the check entirely.
							if (newVersion > oldVersion)
							{
								try
								{
									UpdatePopupWindow upw = new UpdatePopupWindow(
											getApplicationContext());
									upw.showAtLocation(rl_parent,
											Gravity.CENTER, 0, 0);
								} catch (Exception e)
								{

								}

							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 初始化控件方法
	 */
	private void initView()
	{
		hUtils = new HttpUtils();
		netWork = new NetWorkServer();
		rl_parent = (RelativeLayout) findViewById(R.id.index_parent);
		rg = (RadialMenuView) findViewById(R.id.menu_view);
		
		iv_personalCenter = (ImageView) findViewById(R.id.iv_friends);
		iv_personalCenter.setOnClickListener(this);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_message.setOnClickListener(this);
		id = sfUtils.get("id");
		companymap = new HashMap<String, String>();
		homemap = new HashMap<String, String>();
		list=new ArrayList<Map<String,String>>();
		listAddress = new ArrayList<String>();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// This local id hides the user-id field and holds only the clicked view's id.
		int id = v.getId();
		switch (id)
		{
		case R.id.iv_friends:
			// 检测是否登录,没有登录跳转至登录界面
			if (!sfUtils.get("phone").equals("-1"))
			{
				Intent intent = new Intent();
				intent.setClass(this, PersonalCenterActivity.class);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.iv_message:
			if (!sfUtils.get("phone").equals("-1"))
			{
				Intent intent = new Intent();
				// CLEAR_TOP reuses an existing IndentActivity in the task and removes the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, IndentActivity.class);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * 向服务器提交数据
	 */
	private void submit()
	{
		// pid is set by publishAction just before this call. A reply with state "1" means the
		// order was published: its id goes to PromptService. Any other state means an order is
		// still open. Network failures are ignored.
		RequestParams rp=new RequestParams();
		rp.addBodyParameter("address_id", pid);
		rp.addBodyParameter("user_id", id);
		Log.i("IndexActivity", "pid: "+pid+"id :"+id);
		hUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/Order_index.html", rp, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException error, String msg)
			{
			
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.i("IndexActivity", responseInfo.result);
				JSONObject obj;
				try
				{
					obj = new JSONObject(responseInfo.result);
					String orderId = obj.optString("id");
					if (obj.optString("state").equals("1"))
					{
						intent = new Intent(IndexActivity.this,
								PromptService.class);
						intent.putExtra("id",orderId);
						startService(intent);
						Toast.makeText(getApplicationContext(), "订单已发布", Toast.LENGTH_LONG)
								.show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "您当前还有一个订单未处理，请处理之后再重新发布",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 设置数据方法
	 */
	private void setData()
	{
		// Each card text is built only when the map has "tel"; an empty or cleared map shows the
		// add-address prompt instead.
		if (homemap.get("tel") != null)
		{
			rg.setHomeInfo(homemap.get("sq") + homemap.get("xq")
									+ homemap.get("addree") + "\n"
									+ "电话：" + homemap.get("tel"));
		}
		else
		{
			rg.setHomeInfo("\n" + "点击红色按钮添加地址");
		}
		if (companymap.get("tel") != null)
		{
			rg.setOfficeInfo(companymap.get("sq")
									+ companymap.get("xq")
									+ companymap.get("addree") + "\n"
									+ "电话：" + companymap.get("tel"));
		}
		else
		{
			rg.setOfficeInfo("\n" + "点击红色按钮添加地址");
		}
		rg.setListData(listAddress);
		// 设置点击监听事件
		rg.setActionListener(new RadialMenuView.ActionListener()
		{
			@Override
			public void publishAction(String address)
			{
				Log.i("IndexActivity", "arg0" + address);
				if (!id.equals("-1"))
				{
					//遍历list数据，找到相应地址的id发送至服务器
					for (int i = 0; i < list.size(); i++)
					{
						Map<String, String> mp = list.get(i);
						
						Log.d("IndexActivity", mp.get("sq")+ mp.get("xq")
								+ mp.get("addree") + "\n" + "电话："
								+ mp.get("tel"));
						
						// A match is found by rebuilding the display string; for example sq "A",
						// xq "B", addree "C" and tel "123" give "ABC\n电话：123". The first matching
						// entry wins, so duplicate addresses resolve to the earliest one.
						if (address.equals(
								mp.get("sq")+ mp.get("xq")
								+ mp.get("addree") + "\n" + "电话："
										+ mp.get("tel")))
						{
							pid=mp.get("id");
							submit();
							return;
						}
					}
					// Reached only when no entry in list produced the chosen string.
					Toast.makeText(getApplicationContext(),
							"请先选择地址", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"检测到您当前没有登录，正在跳转至登陆界面。", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this, LoginActivity.class);
					// NO_HISTORY keeps the login screen out of the back stack once the user leaves
					// it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);

				}
			}

			@Override
			public void gprsAction()
			{
				if (!id.equals("-1"))
				{

					Intent intent = new Intent();
					intent.setClass(IndexActivity.this, AddressActivity.class);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"检测到您当前没有登录，正在跳转至登陆界面。", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}
			}
		});
		// 获取屏幕的高度和宽度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm); // 获取宽度、高度
		// The menu is sized to the full screen width and the height minus 300 pixels.
		rg.setLayout(dm.widthPixels, dm.heightPixels - 300);
	}

	/**
	 * 从服务器获取数据
	 */
	private void getData()
	{
		RequestParams rp = new RequestParams();
		// The user id is read fresh from preferences, so a call made right after a login broadcast
		// uses the new id.
		rp.addBodyParameter("user_id", sfUtils.get("id"));
		hUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/Puser_address_list.html", rp,
				new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException error, String msg)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							// Both lists are cleared first, so repeated fetches do not pile up
							// entries. A missing key makes getString throw; the loop then stops,
							// leaving a partial list, and setData is not called.
							list.clear();
							listAddress.clear();
							JSONArray array = new JSONArray(responseInfo.result);
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject obj = array.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("addressee",
										obj.getString("addressee"));
								map.put("tel", obj.getString("tel"));
								map.put("shi", obj.getString("shi"));
								map.put("qu", obj.getString("qu"));
								map.put("sq", obj.getString("sq"));
								map.put("xq", obj.getString("xq"));
								map.put("addree", obj.getString("addree"));
								map.put("state", obj.getString("state"));
								map.put("set_time", obj.getString("set_time"));
								map.put("shi_id", obj.getString("shi_id"));
								map.put("qu_id", obj.getString("qu_id"));
								map.put("sq_id", obj.getString("sq_id"));
								map.put("xq_id", obj.getString("xq_id"));
								map.put("id", obj.getString("id"));
								
								list.add(map);
							}
							
							for (int i = 0; i < list.size(); i++)
							{
								Map<String, String> map=list.get(i);
								// State "0" goes to the selectable list, "1" becomes the home
								// entry, and any other value becomes the company entry.
								if (map.get("state").equals("0"))
								{
									listAddress.add(map.get("sq")
											+ map.get("xq") + map.get("addree")
											+ "\n" + "电话：" + map.get("tel"));
								}
								else if (map.get("state").equals("1"))
								{
									homemap = map;
								}
								else
								{
									companymap = map;
								}
							}
							setData();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onResume()
	{

		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the service that submit may have started, then releases both receivers registered
		// in registReceive.
		Intent i = new Intent();
		i.setClass(this, PromptService.class);
		stopService(i);
		unregisterReceiver(br);
		unregisterReceiver(netWork);
		super.onDestroy();
	}

}
