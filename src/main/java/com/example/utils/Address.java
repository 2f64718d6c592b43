/*
 * String constants naming the server endpoints that the app calls for login, orders, user details,
 * delivery addresses, logistics, coupons, version checks and app updates. Most are complete page
 * addresses that can be requested as they are. A few end in a separator or an underscore and are
 * prefixes, so callers must append an id or file name before use. One entry points to a separate
 * numeric host rather than the main site. This class only holds values and does no work itself.
 */
package com.example.utils;

public class Address {
	
	// 定义访问网络的URL
	public static final String LOGIN_URL = "http://shop.example/Login_index.html";

	// 定义登出的URL
	public static final String LOGINOUT_URL = "http://shop.example/Login_login_out.html";

	// 定义下单的URL
	public static final String SUMBITORDER = "http://shop.example/Order_index.html";

	// 定义获取用户信息的URL
	public static final String GET_USER_DEATILS = "http://shop.example/Puser_index.html";

	// 保存用户信息的URL
	public static final String SAVE_DEATILS = "http://shop.example/Puser_user_edit.html";

	// 收件地址的URL
	public static final String SAVE_ADDRESS = "http://shop.example/Puser_add_address.html";

	// 获取收件地址的URL
	public static final String FOUND_ADDRESS = "http://shop.example/Puser_address_list.html";

	//编辑地址
	public static final String EDITADDRESS="http://shop.example/Puser_edit_address.html";
	
	//删除地址
	public static final String DELETE="http://shop.example/Puser_del.html";
	
	// 地址的URL
	public static final String ADDRES = "http://shop.example/Address_index_";

	// 查询单号的URL
	public static final String FOUND_NUMBER = "http://shop.example/Order_find.html";

	// 查询物流
	public static final String FOUND_LOGISTICS = "http://shop.example/Order_follow_list.html";

	// 物流详细信息列表
	public static final String LOGISTICS_DETAILS = "http://shop.example/Order_finds.html";

	// 定义添加物流的URL
	public static final String ADD_LOGISTICS = "http://shop.example/Order.php/Follow/find";

	// 订单详情的URL
	public static final String ORDER_DEATIL = "http://shop.example/Order_uinfo.html";
	// 已完成订单
	public static final String ORDERFINSH = "http://shop.example/Order_ulist_ok.html";
	// 待完成订单
	public static final String ORDERDOING = "http://shop.example/Order_ulist_no.html";

	// 收货人信息
	public static final String COURIER_DEATIL = "http://shop.example/Order_kinfo.html";
	// 快递公司信息
	public static final String COMPANY = "http://shop.example/Kuser_expree_show.html";
	// 查看版本信息
	public static final String Version = "http://shop.example/Login_version.html";

	/**
	 * Folder prefix for uploaded images; callers append a file name after the trailing slash.
	 */
	public static final String PICTURE = "http://shop.example/Public/Uploads/";

	/**
	 * Same folder prefix as PICTURE, kept under a separate name for price images.
	 */
	public static final String PRICE_PIC = "http://shop.example/Public/Uploads/";
	//取消订单
	public static final String ORDER_CANCEL="http://shop.example/Order_cancel.html";
	//完成订单详情
	public static final String FINISH_ORDER_DETIL="http://shop.example/Order_info_ok.html";
	//线下支付
	public static final String OFFLINE_PAY="http://shop.example/Order_pay.html";
	//优惠券
	public static final String COUPON="http://shop.example/Puser_ticket.html";
	//更新APP
	public static final String UPDATE_APP="http://shop.example/apps/WhoBang.apk";
	
	//获取信息
	public static final String GET_MESSAGE="http://203.0.113.10/msg/";
	
}
