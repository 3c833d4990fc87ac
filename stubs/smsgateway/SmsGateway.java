package smsgateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the SMS gateway the app sends its verification codes through
 * (inface/UrlInterface.URL_CHECK_CODE, http://106.ihuyi.cn/webservice/sms.php?method=Submit;
 * stubs/hosts points 106.ihuyi.cn at a loopback address). It serves that path there on port 80, takes the
 * form fields mobile and content, answers as the gateway does (an XML SubmitResult whose code 2
 * means accepted; 403 no number, 404 no text, 406 not a mobile number) and keeps the last message
 * accepted for each number, which a test or the start example reads with lastMessage / lastCode.
 * No SMS leaves this machine.
 */
public final class SmsGateway {
	private static final String HOST = "106.ihuyi.cn";
	private static final String PATH = "/webservice/sms.php";
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
	private static final Pattern CODE = Pattern.compile("\\d{6}");
	private static final Map<String, String> sLast = new ConcurrentHashMap<String, String>();
	private static HttpServer sServer;
	private static final AtomicInteger sCount = new AtomicInteger();

	private SmsGateway() {
	}

	/**
	 * Starts serving on port 80 of the address 106.ihuyi.cn has in stubs/hosts (once per JVM). Another JVM on this machine (a test running
	 * beside this one) may hold the port: waits up to two minutes for it.
	 */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				sServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		sServer.createContext(PATH, SmsGateway::handle);
		sServer.start();
	}

	/** Stops serving: the app then finds the gateway unreachable. */
	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	/** The text of the last message accepted for this number, or null. */
	public static String lastMessage(String mobile) {
		return sLast.get(mobile);
	}

	/** The 6-digit code in the last message accepted for this number, or null. */
	public static String lastCode(String mobile) {
		String text = sLast.get(mobile);
		Matcher m = text == null ? null : CODE.matcher(text);
		return m != null && m.find() ? m.group() : null;
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), form);
		InputStream in = ex.getRequestBody();
		parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), form);
		String mobile = form.get("mobile");
		String content = form.get("content");
		int code;
		String msg;
		if (!"Submit".equals(form.get("method"))) {
			code = 0;
			msg = "提交失败";
		} else if (mobile == null || mobile.isEmpty()) {
			code = 403;
			msg = "手机号码不能为空";
		} else if (content == null || content.isEmpty()) {
			code = 404;
			msg = "短信内容不能为空";
		} else if (!MOBILE.matcher(mobile).matches()) {
			code = 406;
			msg = "手机格式不正确";
		} else {
			code = 2;
			msg = "提交成功";
			sLast.put(mobile, content);
		}
		String id = code == 2 ? String.valueOf(sCount.incrementAndGet()) : "0";
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SubmitResult xmlns=\"http://106.ihuyi.cn/\">\n"
				+ "<code>" + code + "</code>\n<msg>" + msg + "</msg>\n<smsid>" + id + "</smsid>\n</SubmitResult>")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
