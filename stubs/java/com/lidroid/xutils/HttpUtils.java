// Stand-in for xUtils' HttpUtils: sends GET/POST and downloads with Apache httpclient on a worker thread, answers on the main thread.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private Handler handler = new Handler(Looper.getMainLooper());

	public void send(HttpRequest.HttpMethod method, String url,
			RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * This stub returns nothing, while xUtils returns an HttpHandler that can cancel the request.
	 * Its callback only ever gets onSuccess or onFailure, never the onStart and onLoading progress
	 * calls that xUtils makes.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpUriRequest request;
					if (method == HttpRequest.HttpMethod.POST) {
						HttpPost post = new HttpPost(url);
						if (params != null) {
							post.setEntity(params.getEntity());
						}
						request = post;
					} else {
						request = new HttpGet(url);
					}
					HttpResponse res = client.execute(request);
					int code = res.getStatusLine().getStatusCode();
					String body = EntityUtils.toString(res.getEntity(), "UTF-8");
					if (code / 100 == 2) {
						success(callBack, body);
					} else {
						failure(callBack, new HttpException(res.getStatusLine().toString(), null));
					}
				} catch (IOException e) {
					failure(callBack, new HttpException(e.toString(), e));
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * 下载文件到target（先建好上级目录），成功时result为该文件
	 */
	public void download(final String url, final String target,
			final RequestCallBack<File> callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse res = client.execute(new HttpGet(url));
					int code = res.getStatusLine().getStatusCode();
					if (code / 100 != 2) {
						EntityUtils.consume(res.getEntity());
						failure(callBack, new HttpException(res.getStatusLine().toString(), null));
						return;
					}
					File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					OutputStream out = new FileOutputStream(file);
					try {
						res.getEntity().writeTo(out);
					} finally {
						out.close();
					}
					success(callBack, file);
				} catch (IOException e) {
					failure(callBack, new HttpException(e.toString(), e));
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	private <T> void success(final RequestCallBack<T> callBack, final T result) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void failure(final RequestCallBack<?> callBack, final HttpException error) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
