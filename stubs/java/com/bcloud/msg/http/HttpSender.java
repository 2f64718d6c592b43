// Stand-in for the SMS gateway client (bcloud HttpSender): posts the message's fields to the gateway and returns its reply; the system property "sms.gateway" replaces the gateway address.
package com.bcloud.msg.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpSender {

	public static String batchSend(String url, String account, String pswd,
			String mobile, String msg, boolean needstatus, String product,
			String extno) throws Exception {
		String gateway = System.getProperty("sms.gateway");
		if (gateway != null) {
			url = gateway;
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(pair("account", account));
		list.add(pair("pswd", pswd));
		list.add(pair("mobile", mobile));
		list.add(pair("msg", msg));
		list.add(pair("needstatus", String.valueOf(needstatus)));
		list.add(pair("product", product));
		list.add(pair("extno", extno));
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse res = client.execute(post);
			String body = EntityUtils.toString(res.getEntity(), "UTF-8");
			if (res.getStatusLine().getStatusCode() / 100 != 2) {
				throw new Exception("短信网关出错：" + res.getStatusLine());
			}
			return body;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static NameValuePair pair(String name, String value) {
		return new BasicNameValuePair(name, value == null ? "" : value);
	}
}
