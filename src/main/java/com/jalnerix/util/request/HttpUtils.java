/*
 * Sends form, JSON and GET requests through Apache HttpClient and returns the response as text or
 * bytes. Each public overload fills in defaults (empty body or headers, a 15000 ms timeout, UTF-8)
 * and ends in formPost, jsonPost, binaryPost or sendGet. Those methods log the call, build the
 * request and pass it to initHeader, which adds caller headers, a mainThread header from the
 * current thread's context, and timeouts. Dispatch then goes by URL scheme: sendHttps for URLs
 * starting with https, sendHttp for any other. Both senders decide from the response content type
 * whether the body becomes a String or stays a byte array. The binary entry points go through
 * binaryBody, which turns a text response into HttpUtilsException.
 */
package com.jalnerix.util.request;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.log.Ulog;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.string.StrUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * <p>
 * HTTP调用工具类：表单提交（application/x-www-form-urlencoded）、json提交、get请求，
 * https请求按默认信任库校验服务器证书。
 * </p>
 */
public class HttpUtils {
	/**
	 * Scheme prefix matched by isHttps after the URL has been trimmed and lower-cased.
	 */
	private final static String HTTPS = "https";

	/**
	 * form表单提交请求,要根据对方请求的内容及提交的数据设置请求头信息（application/x-www-form-urlencoded）
	 * 
	 * @param url
	 *            请求地址
	 * @return 返回报文
	 */
	public static String formPost(final String url) {
		// An empty map yields a form entity with no pairs, so the POST carries an empty urlencoded
		// body.
		return formPost(url, new HashMap<String, String>(0));
	}

	/**
	 * form表单提交请求,要根据对方请求的内容及提交的数据设置请求头信息（application/x-www-form-urlencoded）
	 * 
	 * @param url
	 *            请求地址
	 * @param body
	 *            请求内容
	 * @return 返回报文
	 */
	public static String formPost(final String url, final Map<String, String> body) {
		return formPost(url, body, new HashMap<String, String>(0));
	}

	/**
	 * form表单提交请求,要根据对方请求的内容及提交的数据设置请求头信息（application/x-www-form-urlencoded）
	 * 
	 * @param url
	 *            请求地址
	 * @param body
	 *            请求内容
	 * @param headers
	 *            请求头信息
	 * @return 返回报文
	 */
	public static String formPost(final String url, final Map<String, String> body,
			final Map<String, String> headers) {
		// initHeader applies 15000 ms as the connect, socket-read and pool-lease timeout alike.
		return formPost(url, body, headers, 15000);
	}

	/**
	 * form表单提交请求,要根据对方请求的内容及提交的数据设置请求头信息（application/x-www-form-urlencoded）
	 * 
	 * @param url
	 *            请求地址
	 * @param body
	 *            请求内容
	 * @param headers
	 *            请求头信息
	 * @param timeout
	 *            连接超时时间(毫秒)
	 * @return 返回报文
	 */
	public static String formPost(final String url, final Map<String, String> body,
			final Map<String, String> headers, final int timeout) {
		// UTF-8 both encodes the form fields and decodes a text or JSON response.
		return formPost(url, body, headers, timeout, "UTF-8");
	}

	/**
	 * form表单提交请求,要根据对方请求的内容及提交的数据设置请求头信息（application/x-www-form-urlencoded）
	 * 
	 * @param url
	 *            请求地址
	 * @param body
	 *            请求内容
	 * @param headers
	 *            请求头信息
	 * @param timeout
	 *            连接超时时间(毫秒)
	 * @param defaultCharset
	 *            交易字符集
	 * @return 返回报文
	 */
	public static String formPost(final String url, final Map<String, String> body,
			final Map<String, String> headers, final int timeout, final String defaultCharset) {
		Ulog.info("开始调用[" + url + "]");
		Ulog.info("请求参数：" + JsonUtil.toJson(body));
		Ulog.info("请求头信息：" + JsonUtil.toJson(headers));
		final HttpPost httpPost = new HttpPost(url);
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// A null or empty body leaves the pair list empty rather than failing. Each entry becomes
		// one urlencoded pair in the map's iteration order, so {a=1, b=x y} with UTF-8 is sent as
		// a=1&b=x+y.
		if (body != null && !body.isEmpty()) {
			for (final Map.Entry<String, String> entry : body.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// Caller headers, the mainThread header and the timeout configuration are attached here;
		// the body is added afterwards.
		initHeader(headers, timeout, httpPost);
		UrlEncodedFormEntity formEntity = null;
		try {
			// An unknown charset name raises UnsupportedEncodingException, which is rethrown
			// unchecked so formPost declares no checked exception.
			formEntity = new UrlEncodedFormEntity(nameValuePairs, defaultCharset);

		} catch (final UnsupportedEncodingException e1) {
			throw new RuntimeException(e1);
		}
		// Replaces the entity's content type with the bare media type, without a charset
		// parameter.
		formEntity.setContentType("application/x-www-form-urlencoded");
		httpPost.setEntity(formEntity);
		try {
			// With isString true, sendHttps returns a text body as is; toString then gives the
			// decoded text, or an empty string when the response has no entity.
			return sendPost(url, httpPost, defaultCharset, true).toString();
		} catch (final HttpUtilsException e) {
			// HttpUtilsException is checked, so it is wrapped to keep formPost free of a throws
			// clause.
			throw new RuntimeException(e);
		}

	}

	/**
	 * json请求
	 * 
	 * @param url
	 *            请求地址
	 * @return 返回报文
	 */
	public static String jsonPost(final String url) {
		// An empty string is posted as a zero-length JSON entity.
		return jsonPost(url, "");
	}

	/**
	 * json请求,post请求带json格式报文体
	 * 
	 * @param url
	 *            请求地址
	 * @param bodyJson
	 *            交易内容，必须是字符串
	 * @return 返回报文
	 */

	public static String jsonPost(final String url, final String bodyJson) {
		return jsonPost(url, bodyJson, new HashMap<String, String>(0));
	}

	/**
	 * json请求,post请求带json格式报文体
	 * 
	 * @param url
	 *            请求地址
	 * @param bodyJson
	 *            交易内容，必须是字符串
	 * @param headers
	 *            请求头信息
	 * @return 返回报文
	 */

	public static String jsonPost(final String url, final String bodyJson, final Map<String, String> headers) {
		return jsonPost(url, bodyJson, headers, 15000);
		
	}

	/**
	 * json请求,post请求带json格式报文体
	 * 
	 * @param url
	 *            请求地址
	 * @param bodyJson
	 *            交易内容，必须是字符串
	 * @param headers
	 *            请求头信息
	 * @param timeout
	 *            连接超时时间(毫秒)
	 * @return 返回报文
	 */
	public static String jsonPost(final String url, final String bodyJson, final Map<String, String> headers,
			final int timeout) {
		return jsonPost(url, bodyJson, headers, timeout, "UTF-8");
	}

	/**
	 * json请求,post请求带json格式报文体
	 * 
	 * @param url
	 *            请求地址
	 * @param bodyJson
	 *            交易内容，必须是字符串
	 * @param headers
	 *            请求头信息
	 * @param timeout
	 *            连接超时时间(毫秒)
	 * @param defaultCharset
	 *            交易字符集
	 * @return 返回报文
	 */
	public static String jsonPost(final String url, final String bodyJson, final Map<String, String> headers,
			final int timeout, final String defaultCharset) {
		Ulog.info("开始调用[" + url + "]");
		Ulog.info("请求参数：" + bodyJson);
		Ulog.info("请求头信息：" + JsonUtil.toJson(headers));
		final HttpPost post = new HttpPost(url);
		initHeader(headers, timeout, post);

		// 增加json格式报文体到post中
		StringEntity stringEntity = null;
		try {
			// The body is always encoded as UTF-8 here, whatever defaultCharset is; defaultCharset
			// only decodes the response.
			stringEntity = new StringEntity(bodyJson, "UTF-8");
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		// Declares utf-8 to match the fixed encoding chosen just above.
		stringEntity.setContentType("application/json; charset=utf-8");
		post.setEntity(stringEntity);
		try {
			return sendPost(url, post, defaultCharset, true).toString();
		} catch (final HttpUtilsException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * json请求,post请求带json格式报文体
	 * 
	 * @param url
	 *            请求地址
	 * @return 返回报文
	 * @throws HttpUtilsException
	 *             请求交易失败异常
	 */
	public static byte[] binaryPost(final String url) throws HttpUtilsException {
		return binaryPost(url, "");
	}

	/**
	 * json请求,post请求带json格式报文体
	 * 
	 * @param url
	 *            请求地址
	 * @param bodyJson
	 *            交易内容，必须是字符串
	 * @return 返回报文
	 * @throws HttpUtilsException
	 *             请求交易失败异常
	 */
	public static byte[] binaryPost(final String url, final String bodyJson) throws HttpUtilsException {
		return binaryPost(url, bodyJson, new HashMap<String, String>(0));
	}

	/**
	 * json请求,post请求带json格式报文体
	 * 
	 * @param url
	 *            请求地址
	 * @param bodyJson
	 *            交易内容，必须是字符串
	 * @param headers
	 *            请求头信息
	 * @return 返回报文
	 * @throws HttpUtilsException
	 *             请求交易失败异常
	 */
	public static byte[] binaryPost(final String url, final String bodyJson, final Map<String, String> headers)
			throws HttpUtilsException {
		return binaryPost(url, bodyJson, headers, 15000);
	}

	/**
	 * json请求,post请求带json格式报文体
	 * 
	 * @param url
	 *            请求地址
	 * @param bodyJson
	 *            交易内容，必须是字符串
	 * @param headers
	 *            请求头信息
	 * @param timeout
	 *            连接超时时间(毫秒)
	 * @return 返回报文
	 * @throws HttpUtilsException
	 *             请求交易失败异常
	 */
	public static byte[] binaryPost(final String url, final String bodyJson, final Map<String, String> headers,
			final int timeout) throws HttpUtilsException {
		return binaryPost(url, bodyJson, headers, timeout, "UTF-8");
	}

	/**
	 * json请求,post请求带json格式报文体
	 * 
	 * @param url
	 *            请求地址
	 * @param bodyJson
	 *            交易内容，必须是字符串
	 * @param headers
	 *            请求头信息
	 * @param timeout
	 *            连接超时时间(毫秒)
	 * @param defaultCharset
	 *            交易字符集
	 * @return 返回报文
	 * @throws HttpUtilsException
	 *             请求交易失败异常
	 */
	public static byte[] binaryPost(final String url, final String bodyJson, final Map<String, String> headers,
			final int timeout, final String defaultCharset) throws HttpUtilsException {
		Ulog.info("开始调用[" + url + "]");
		Ulog.info("请求参数：" + bodyJson);
		Ulog.info("请求头信息：" + JsonUtil.toJson(headers));
		final HttpPost post = new HttpPost(url);

		initHeader(headers, timeout, post);

		// 增加json格式报文体到post中
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(bodyJson, "UTF-8");
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		stringEntity.setContentType("application/json; charset=utf-8");
		post.setEntity(stringEntity);
		// With isString false, sendHttps rejects a text reply on https itself. For plain http,
		// sendHttp returns whatever it read and binaryBody performs the same check.
		return binaryBody(sendPost(url, post, defaultCharset, false));

	}

	public static String get(final String url) {
		return get(url, new HashMap<String, String>(0));
	}

	public static String get(final String url, final Map<String, String> headers) {
		return get(url, headers, 15000);
	}

	public static String get(final String url, final Map<String, String> headers, final int timeout) {
		// Returns the decoded text when the response content type contains text or json; an absent
		// entity gives an empty string.
		return sendGet(url, headers, timeout, "UTF-8").toString();
	}

	public static byte[] binaryGet(final String url) throws HttpUtilsException {
		return binaryGet(url, new HashMap<String, String>(0));
	}

	public static byte[] binaryGet(final String url, final Map<String, String> headers) throws HttpUtilsException {
		return binaryGet(url, headers, 15000);
	}

	public static byte[] binaryGet(final String url, final Map<String, String> headers, final int timeout)
			throws HttpUtilsException {
		// sendGet always asks sendHttps for the body in string mode, so for GET the
		// text-versus-bytes check happens only in binaryBody.
		return binaryBody(sendGet(url, headers, timeout, "UTF-8"));
	}

	/**
	 * A String means the server answered with text or JSON, or sent no entity at all, which gives
	 * an empty String. That text becomes the exception message. Otherwise the body is the byte
	 * array read from the entity.
	 */
	private static byte[] binaryBody(final Object body) throws HttpUtilsException {
		if (body instanceof String) {// 返回的是文本（如错误信息）而不是二进制内容
			throw new HttpUtilsException(body.toString());
		}
		return (byte[]) body;
	}

	/**
	 * 使用Get方式获取url内容
	 * 
	 * @param url
	 *            请求地址
	 * @param headers
	 *            请求头信息
	 * @param timeout
	 *            连接超时时间(毫秒)
	 * @param defaultCharset
	 *            交易字符集
	 * @return 返回报文
	 */
	public static Object sendGet(final String url, final Map<String, String> headers, final int timeout,
			final String defaultCharset) {
		final HttpGet get = new HttpGet(url);
		// Logs the HttpGet's own string form, which shows method, URI and protocol version rather
		// than the bare url.
		Ulog.info("开始调用[" + get + "]");
		Ulog.info("请求头信息：" + JsonUtil.toJson(headers));
		initHeader(headers, timeout, get);
		// The timer starts after header setup, so the logged duration covers only the exchange.
		final long start = System.currentTimeMillis();
		try {
			if (!isHttps(url)) {
				return sendHttp(get, defaultCharset);
			} else {
				try {
					return sendHttps(get, defaultCharset, true);
				} catch (final Exception e1) {
					// With isString true, sendHttps can only fail here with IOException or a
					// runtime error; the checked ones are wrapped unchecked.
					throw new RuntimeException(e1);
				}
			}
		} finally {
			// Runs on success and failure alike; for example, 2350 ms elapsed is logged as 2.35
			// seconds.
			Ulog.info("调用结束[" + (System.currentTimeMillis() - start) / 1000.0 + "]秒");
		}

	}

	/**
	 * Builds a fresh SSL context, connection manager and client for this single call. The
	 * try-with-resources closes all of them once the body has been read, so no connection is
	 * reused between calls.
	 */
	private static Object sendHttps(final HttpRequestBase http, final String defaultCharset, final boolean isString)
			throws IOException, HttpUtilsException {
		final SSLContext sslcontext = createIgnoreVerifySSL();
		// 设置协议http和https对应的处理socket链接工厂的对象
		final Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
				.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE)
				.register("https", new SSLConnectionSocketFactory(sslcontext)).build();
		// Resources close in reverse order: response first, then client, then connection manager.
		try (PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(
				socketFactoryRegistry);
				CloseableHttpClient client = HttpClients.custom().setConnectionManager(connManager).build();
				CloseableHttpResponse response = client.execute(http)) {

			final HttpEntity entity = response.getEntity();
			// Stays an empty String when the response has no entity.
			Object body = "";
			if (entity != null) {
				// A content type containing text or json, such as application/json; charset=UTF-8
				// or text/html, yields a String decoded with defaultCharset. Types such as
				// image/png, or a missing Content-Type, yield a byte array.
				if (entity.getContentType() != null && (entity.getContentType().getValue().contains("text")
						|| entity.getContentType().getValue().contains("json"))) {
					body = EntityUtils.toString(entity, defaultCharset);
				} else {
					body = EntityUtils.toByteArray(entity);
				}

			}
			// Drains whatever remains of the entity stream before the response is closed; a null
			// entity is ignored.
			EntityUtils.consume(entity);
			Ulog.info("返回报文：" + body.toString());
			// String mode returns text and bytes alike; only binary mode below rejects text.
			if (isString) {
				return body;
			}
			// In binary mode a text body, including the empty String for no entity, is raised as
			// HttpUtilsException carrying that text.
			if (body instanceof String) {
				throw new HttpUtilsException(body.toString());
			}
			return body;
		}
	}

	/**
	 * 创建按默认信任库校验服务器证书的SSLContext
	 * 
	 * @return SSLContext
	 */
	public static SSLContext createIgnoreVerifySSL() {
		// 创建SSLContext对象，并使用默认的信任管理器初始化
		SSLContext sc = null;
		try {
			// Requests the protocol by the name SSL from the installed JCA providers; a missing
			// algorithm is rethrown unchecked.
			sc = SSLContext.getInstance("SSL");
		} catch (final NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		try {
			// Null key managers, trust managers and random source make init fall back to the
			// provider defaults, so server certificates are validated against the default trust
			// store.
			sc.init(null, null, null);
		} catch (final KeyManagementException e) {
			throw new RuntimeException(e);
		}
		return sc;
	}

	/**
	 * 判断是http还是https
	 * 
	 * @param url
	 *            请求地址
	 * @return 是否https
	 */
	private static boolean isHttps(final String url) {
		return StrUtil.trimStr(url).toLowerCase().startsWith(HTTPS);

	}

	/**
	 * Uses a default client that is created and closed per call. Unlike sendHttps it has no binary
	 * mode, so text and byte bodies are both returned and callers sort them out. IOException
	 * becomes an unchecked exception.
	 */
	private static Object sendHttp(final HttpRequestBase http, final String defaultCharset) {

		try (CloseableHttpClient httpClient = HttpClients.createDefault();
				// 执行请求
				CloseableHttpResponse response = httpClient.execute(http);) {
			final HttpEntity entity = response.getEntity();
			Object body = "";
			if (entity != null) {
				if (entity.getContentType() != null && (entity.getContentType().getValue().contains("text")
						|| entity.getContentType().getValue().contains("json"))) {
					body = EntityUtils.toString(entity, defaultCharset);
				} else {
					body = EntityUtils.toByteArray(entity);
				}

			}
			Ulog.info("返回报文：" + body);
			return body;
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 使用post方式发送报文,并接收返回数据
	 * 
	 * @param url
	 *            指定发送地址
	 * @param post
	 *            post请求
	 * @param defaultCharset
	 *            交易字符集
	 * @param isString
	 *            是否是字符串
	 * @return 返回接受后内容
	 * @throws HttpUtilsException
	 *             请求交易失败异常
	 */
	private static Object sendPost(final String url, final HttpPost post, final String defaultCharset,
			final boolean isString) throws HttpUtilsException {
		final long start = System.currentTimeMillis();

		try {
			if (!isHttps(url)) {
				return sendHttp(post, defaultCharset);
			} else {
				try {
					return sendHttps(post, defaultCharset, isString);
				} catch (final HttpUtilsException e) {
					// HttpUtilsException passes through unwrapped, so binaryPost's callers receive
					// it as a checked exception. Other failures, such as IOException, become
					// RuntimeException.
					throw e;
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
			}
		} finally {
			Ulog.info("调用结束[" + (System.currentTimeMillis() - start) / 1000.0 + "]秒");
		}
	}

	/**
	 * 初始化请求头
	 * 
	 * @param headers
	 *            请求头信息
	 * @param timeout
	 *            连接超时时间(毫秒)
	 * @param httpBase
	 *            请求对象
	 */
	private static void initHeader(final Map<String, String> headers, final int timeout, final HttpRequestBase httpBase) {
		// Caller headers are applied with setHeader, which replaces any existing header of the
		// same name; null or empty maps add nothing.
		if (headers != null && !headers.isEmpty()) {
			for (final Map.Entry<String, String> entry : headers.entrySet()) {
				httpBase.setHeader(entry.getKey(), entry.getValue());
			}
		}
		// Set after the caller's headers, so it overrides any mainThread value passed in.
		// ThreadLocalContext.get() is dereferenced here, so a context must exist on the calling
		// thread.
		httpBase.setHeader("mainThread", ThreadLocalContext.get().getThreadUUID());
		// One value bounds three separate waits: establishing the connection, each socket read,
		// and leasing a pooled connection. 15000 means 15 seconds for each wait, not for the whole
		// call.
		final RequestConfig cfg = RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout)
				.setConnectionRequestTimeout(timeout).build();
		httpBase.setConfig(cfg);
	}

	/**
	 * Prints whether a JSON content type contains json, the same test the senders use. It also
	 * formats a millisecond timestamp held as a Double, via its long value, as a full date-time
	 * and as the hour alone.
	 */
	public static void main(final String[] args) {
		final String contentType = "application/json; charset=UTF-8";
		System.out.println(contentType.contains("json"));
		final Double epochMillis = 1596598657416.0;
		System.out.println(epochMillis.longValue());
		final Date date = new Date(epochMillis.longValue());
		System.out.println(DateUtil.date2String(date, "yyyy-MM-dd HH:mm:ss"));

		System.out.println(DateUtil.date2String(date, "HH"));

	}
}
