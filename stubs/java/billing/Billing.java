// Stand-in for the WeChat / Alipay / UnionPay payment SDKs: those billing services can't be had
// here, so every payment answers unpaid.
package billing;

public class Billing {

	/**
	 * 发起支付，channel为"wx"、"zfb"或"yl"；返回是否已付款
	 */
	public static boolean pay(String channel, String orderId, String money) {
		return false;
	}
}
