/*
 * Wraps one shared Apache HttpClient with a pooled connection manager and sends GET or POST
 * requests. A request can carry a Basic Authorization header, or credentials offered when the
 * server challenges for a realm. Each constructor call initialises the shared client only once
 * under the class lock; instances differ only in their credentials provider. toUri percent-escapes
 * the url before the request is built, execute applies extra headers, and any failure there aborts
 * the request and returns null instead of throwing.
 */
package com.ralbera.middleware.http;

import android.content.Context;
import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * http访问：GET、POST，带或不带Basic认证。
 * 返回的HttpResponse的内容由调用者读取（读完或关闭流后连接才被回收）。
 */
public class KhhHttpClient {
	//连接超时
	private static final int KHH_HTTP_CONNECT_TIMEOUT = 20 * 1000;

	//读取超时（登录界面最多等60秒）
	private static final int KHH_HTTP_SOCKET_TIMEOUT = 30 * 1000;

	//等待连接池中空闲连接的时间
	private static final int KHH_HTTP_CONNECTION_REQUEST_TIMEOUT = 10 * 1000;

	//所有实例共用一个带连接池的客户端，可以被多个线程同时使用
	private static CloseableHttpClient mClient = null;

	//setUserPwdCredentials设置的认证信息
	private CredentialsProvider mCredentialsProvider = null;

	public KhhHttpClient(Context context) {
		// The class lock makes the null check and the creation one step, so concurrent first
		// constructions build a single pool.
		synchronized (KhhHttpClient.class) {
			if (mClient == null) {
				//只用http：宿主的android库里有旧版的org.apache.http.conn.ssl，默认的https注册用不了
				Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.build();
				PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(registry);
				// 20 connections in total, and at most 10 to one host and port.
				manager.setMaxTotal(20);
				manager.setDefaultMaxPerRoute(10);
				RequestConfig config = RequestConfig.custom()
						.setConnectTimeout(KHH_HTTP_CONNECT_TIMEOUT)
						.setSocketTimeout(KHH_HTTP_SOCKET_TIMEOUT)
						.setConnectionRequestTimeout(KHH_HTTP_CONNECTION_REQUEST_TIMEOUT)
						.build();
				//gzip内容由KhhHttpJson.parseGzip自己解开
				mClient = HttpClients.custom()
						.setConnectionManager(manager)
						.setDefaultRequestConfig(config)
						.disableContentCompression()
						.build();
			}
		}
	}

	/**
	 * GET，带Basic认证（userId:password）
	 */
	public HttpResponse get(String url, String userId, String password, HashMap<String, String> headParams) {
		HttpGet request = null;
		try {
			// toUri escapes the string first; URI.create still throws on a malformed structure,
			// which is logged and returns null.
			request = new HttpGet(toUri(url));
		} catch (Exception e) {
			Log.e("Khh Middleware", "KhhHttpClient.get(),bad url:" + url);
			return null;
		}
		// A null user or password adds no header, which is how the overloads without
		// authentication work.
		setBasicAuth(request, userId, password);
		return execute(request, headParams);
	}

	/**
	 * GET，不带认证
	 */
	public HttpResponse get(String url, HashMap<String, String> headParams) {
		return get(url, null, null, headParams);
	}

	/**
	 * POST，带Basic认证（userId:password）
	 */
	public HttpResponse post(String url, String userId, String password, HttpEntity data) {
		HttpPost request = null;
		try {
			request = new HttpPost(toUri(url));
		} catch (Exception e) {
			Log.e("Khh Middleware", "KhhHttpClient.post(),bad url:" + url);
			return null;
		}
		setBasicAuth(request, userId, password);
		if (data != null) {
			request.setEntity(data);
		}
		// POST takes no extra headers; the content type comes from the entity.
		return execute(request, null);
	}

	/**
	 * POST，不带认证（注册、登录等）
	 */
	public HttpResponse postEX(String url, HttpEntity data) {
		return post(url, null, null, data);
	}

	/**
	 * 设置认证信息，服务器按realm要求认证时使用
	 */
	public void setUserPwdCredentials(String username, String password, String realm) {
		if (username != null && password != null) {
			// Replaces any earlier provider, while a null username or password keeps the old one;
			// the scope matches any host and port but only the given realm, and a null realm
			// matches any realm.
			mCredentialsProvider = new BasicCredentialsProvider();
			mCredentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, realm),
					new UsernamePasswordCredentials(username, password));
		}
	}

	private void setBasicAuth(HttpRequestBase request, String userId, String password) {
		if (userId != null && password != null) {
			String authorization = Base64Coder.encodeString(userId + ":" + password);
			if (authorization != null) {
				request.setHeader("Authorization", "Basic " + authorization);
			}
		}
	}

	private HttpResponse execute(HttpRequestBase request, HashMap<String, String> headParams) {
		HttpResponse response = null;

		if (headParams != null) {
			for (Map.Entry<String, String> entry : headParams.entrySet()) {
				// setHeader replaces a header of the same name, so a caller-supplied Authorization
				// overrides the Basic one set earlier.
				request.setHeader(entry.getKey(), entry.getValue());
			}
		}

		try {
			// A new context per request carries the provider, so the shared client holds no
			// per-instance credentials.
			HttpClientContext context = HttpClientContext.create();
			if (mCredentialsProvider != null) {
				context.setCredentialsProvider(mCredentialsProvider);
			}
			response = mClient.execute(request, context);
		} catch (Exception e) {
			Log.e("Khh Middleware", "KhhHttpClient.execute()," + request.getURI() + ",exception occur:" + e);
			// Aborting releases the connection back to the pool when execution fails partway.
			request.abort();
			response = null;
		}

		return response;
	}

	/**
	 * 参数值原样拼在URL里（如"1|2"、带空格的时间），URI中不合法的字符在这里按UTF-8转义，
	 * 已有的%转义保持不变
	 */
	private static URI toUri(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			// Printable ASCII other than space and the listed characters passes through, including
			// % so existing escapes stay; everything else, including each UTF-8 byte of non-ASCII
			// text, becomes %XX, e.g. "a b|c" becomes a%20b%7Cc.
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(String.format("%02X", c));
			}
		}
		return URI.create(sb.toString());
	}
}
