// Stand-in for xUtils' HttpRequest: only its HttpMethod names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
