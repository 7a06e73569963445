/*
 * Turns the body of an HTTP response into a JSONObject, either as plain text (parse) or as
 * gzip-compressed text (parseGzip). Both methods follow the same path: take the entity, check for
 * a 2xx status, read and parse, and always consume the entity afterwards. Any failure while
 * reading or parsing is logged and becomes null, so callers only need a null check. The single
 * instance holds no state, so any thread can use it.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 把http应答的内容解析成JSONObject
 */
public class KhhHttpJson {
	private static KhhHttpJson mInstance = null;

	/**
	 * Creates the one instance on first use; synchronized so two threads cannot each create one.
	 */
	public static synchronized KhhHttpJson getInstance() {
		if (mInstance == null) {
			mInstance = new KhhHttpJson();
		}
		return mInstance;
	}

	private KhhHttpJson() {
	}

	/**
	 * 解析应答内容（文本json）。非2xx应答、没有内容或不是json时返回null
	 */
	public JSONObject parse(HttpResponse response) {
		JSONObject result = null;
		HttpEntity entity = getEntity(response);
		if (entity != null) {
			try {
				if (isSuccess(response)) {
					// UTF-8 is only the fallback: a charset declared in the response's
					// Content-Type takes precedence in EntityUtils.toString.
					result = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
				}
			} catch (Exception e) {
				Log.e("Khh Middleware", "KhhHttpJson.parse(),exception occur:" + e);
				result = null;
			} finally {
				// Runs even for a non-2xx status, so the body is drained whether or not it was
				// parsed.
				consume(entity);
			}
		}
		return result;
	}

	/**
	 * 解析gzip压缩的应答内容。非2xx应答、没有内容或解压、解析失败时返回null
	 */
	public JSONObject parseGzip(HttpResponse response) {
		JSONObject result = null;
		HttpEntity entity = getEntity(response);
		if (entity != null) {
			InputStream is = null;
			try {
				if (isSuccess(response)) {
					is = new GZIPInputStream(entity.getContent());
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int len;
					while ((len = is.read(buf)) > 0) {
						bos.write(buf, 0, len);
					}
					result = new JSONObject(bos.toString("UTF-8"));
				}
			} catch (Exception e) {
				Log.e("Khh Middleware", "KhhHttpJson.parseGzip(),exception occur:" + e);
				result = null;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
				consume(entity);
			}
		}
		return result;
	}

	private HttpEntity getEntity(HttpResponse response) {
		return response == null ? null : response.getEntity();
	}

	private boolean isSuccess(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode >= 200 && statusCode < 300) {
			return true;
		}
		Log.e("Khh Middleware", "KhhHttpJson,http status:" + statusCode);
		return false;
	}

	private void consume(HttpEntity entity) {
		try {
			EntityUtils.consume(entity);
		} catch (Exception e) {
		}
	}
}
