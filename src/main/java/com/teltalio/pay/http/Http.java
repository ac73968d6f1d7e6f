/*
 * Sends one HTTP request with the given method and returns the response body decoded as UTF-8
 * text. Parameters, if any, go in the body: as a URL-encoded form when every value is text, or as
 * multipart when any value is a byte array. A non-200 status, or any URL, protocol or I/O failure,
 * becomes a PayException with a code, and PayException supplies the message for that code. The
 * connection is disconnected in finally on every path.
 */
package com.teltalio.pay.http;

import com.teltalio.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 向服务器提交请求参数并读回应答文本。参数为文本时按表单(UTF-8)提交,
 * 含有byte[]时按multipart/form-data提交。应答状态不是200时抛出带状态码的PayException。
 */
public class Http {
	private static final String TAG = "HttpConnection";
	/**
	 * Connect and read each get 65 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 65000;
	private static final int READ_TIMEOUT = 65000;
	/**
	 * The fixed boundary is used both in the Content-Type header and in every part delimiter
	 * written by multipart().
	 */
	private static final String BOUNDARY = "*****";
	private static final String LINEND = "\r\n";

	public static String doRequest(String method, String url, Map<String, Object> params) throws PayException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", "UTF-8");
			// Null or empty params send no body at all.
			if (params != null && params.size() > 0) {
				byte[] body;
				// A single byte[] value switches the whole request to multipart, with the other
				// values sent as text parts.
				if (hasBytes(params)) {
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
					body = multipart(params);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					body = form(params).getBytes("UTF-8");
				}
				// setDoOutput must be called before getOutputStream for the body to be sent.
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.flush();
				out.close();
			}
			int status = conn.getResponseCode();
			// Only exactly 200 is accepted. For example, a 204 throws PayException(204), whose
			// message is "服务器错误(204)!".
			if (status != HttpURLConnection.HTTP_OK) {
				throw new PayException(status);
			}
			String result = read(conn.getInputStream());
			// The response is logged unless the "action" parameter is "signin".
			if (params == null || !"signin".equals(params.get("action")))
				LogUtil.log(TAG, result);
			return result;
		} catch (MalformedURLException e) {
			throw new PayException(700);
		} catch (ProtocolException e) {
			throw new PayException(702);
		} catch (IOException e) {
			throw new PayException(400);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean hasBytes(Map<String, Object> params) {
		for (Object value : params.values()) {
			if (value instanceof byte[]) {
				return true;
			}
		}
		return false;
	}

	private static String form(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// Pairs are joined with '&', and null values are sent as empty text. For example, a=1
			// and b=null give "a=1&b=", in the map's iteration order.
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipart(Map<String, Object> params) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			// Each part opens with "--", the boundary and CRLF. The part's headers follow, then a
			// blank line, then the content.
			out.write(("--" + BOUNDARY + LINEND).getBytes("UTF-8"));
			if (value instanceof byte[]) {
				// Every byte-array value is sent as a file named "sign.png" with an octet-stream
				// content type.
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"sign.png\"" + LINEND
						+ "Content-Type: application/octet-stream" + LINEND + LINEND).getBytes("UTF-8"));
				out.write((byte[]) value);
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND
						+ "Content-Type: text/plain; charset=UTF-8" + LINEND + LINEND
						+ (value == null ? "" : value.toString())).getBytes("UTF-8"));
			}
			out.write(LINEND.getBytes("UTF-8"));
		}
		// The closing delimiter adds "--" after the boundary to end the multipart body.
		out.write(("--" + BOUNDARY + "--" + LINEND).getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int count;
		// read returns -1 at end of stream, which ends the loop.
		while ((count = is.read(buff)) > 0) {
			out.write(buff, 0, count);
		}
		is.close();
		// The whole body is decoded at once, so UTF-8 characters split across 4096-byte chunks
		// still decode correctly.
		return new String(out.toByteArray(), "UTF-8");
	}
}
