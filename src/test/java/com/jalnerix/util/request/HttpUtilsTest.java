/*
 * Starts a JDK HttpServer on a free loopback port once for the class and sends real requests to it
 * through HttpUtils. /text and /json echo the method, Content-Type, the mainThread header, X-Test
 * and the body joined by a bar, so each assertion shows exactly what HttpUtils sent. /bin answers
 * with bytes, /raw answers without a Content-Type, and /none answers 204 with no body. The thread
 * UUID set on ThreadLocalContext is expected back as the mainThread header.
 */
package com.jalnerix.util.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jalnerix.context.ThreadLocalContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HttpUtils against a small HTTP server of the test's own: /text and /json echo the request,
 * /bin answers with bytes.
 */
public class HttpUtilsTest {

	private static HttpServer server;

	private static String base;

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system pick a free port. The real one is read back once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/text", ex -> answer(ex, "text/plain; charset=UTF-8", echo(ex)));
		server.createContext("/json", ex -> answer(ex, "application/json", echo(ex)));
		server.createContext("/bin", ex -> answer(ex, "application/octet-stream",
				"bin:" + ex.getRequestMethod() + ":" + body(ex)));
		server.createContext("/raw", ex -> answer(ex, null, "raw"));
		server.createContext("/none", ex -> {
			// A length of -1 means the response has no body.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void postsFormJsonAndBinaryBodiesAndGets() throws Exception {
		ThreadLocalContext.get().setThreadUUID("thread-1");
		Map<String, String> form = new LinkedHashMap<>();
		form.put("a", "1");
		form.put("b", "中文");
		// Form values are URL-encoded as UTF-8 in insertion order, which is why the map is a
		// LinkedHashMap.
		assertEquals("POST|application/x-www-form-urlencoded|thread-1|h1|a=1&b=%E4%B8%AD%E6%96%87",
				HttpUtils.formPost(base + "/text", form, Map.of("X-Test", "h1")));
		assertEquals("POST|application/json; charset=utf-8|thread-1|null|{\"k\":\"值\"}",
				HttpUtils.jsonPost(base + "/json", "{\"k\":\"值\"}"));
		assertEquals("bin:POST:{\"k\":2}", new String(HttpUtils.binaryPost(base + "/bin", "{\"k\":2}"), StandardCharsets.UTF_8));
		// A GET carries no Content-Type and an empty body. Of the two extra headers, only X-Test
		// is echoed.
		assertEquals("GET|null|thread-1|h2|", HttpUtils.get(base + "/text?q=1", Map.of("X-Test", "h2", "X-Other", "o")));
		assertEquals("bin:GET:", new String(HttpUtils.binaryGet(base + "/bin"), StandardCharsets.UTF_8));
		// text where bytes are asked for is the handled error; no type is bytes; no body is empty
		assertEquals("POST|application/json; charset=utf-8|thread-1|null|{}",
				assertThrows(HttpUtilsException.class, () -> HttpUtils.binaryPost(base + "/json", "{}")).getMessage());
		// The text Content-Type from /text is refused when bytes are asked for.
		assertThrows(HttpUtilsException.class, () -> HttpUtils.binaryGet(base + "/text"));
		assertEquals("raw", new String(HttpUtils.binaryGet(base + "/raw"), StandardCharsets.UTF_8));
		assertEquals("", HttpUtils.get(base + "/none"));

		// Binding and then closing a socket gives a port on which nothing is likely to listen.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> HttpUtils.formPost("http://127.0.0.1:" + closed + "/text", form));
		// A failed connection surfaces as a RuntimeException that wraps the IOException.
		assertTrue(e.getCause() instanceof IOException);
	}

	private static String echo(HttpExchange ex) throws IOException {
		return String.join("|", ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Content-Type"),
				ex.getRequestHeaders().getFirst("mainThread"), ex.getRequestHeaders().getFirst("X-Test"), body(ex));
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * A null type leaves out the Content-Type header, as /raw needs. The length must be sent
	 * before the body is written.
	 */
	private static void answer(HttpExchange ex, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
