// Stand-in for the app's backend (backend.example, api.example, androidapp.images.example), which can't be had here.
// Serves on 127.0.0.1:80 every path the app calls, each answer computed from a data folder:
// contacts.txt (a line "id,email,image,status" a user), the images in mobile_upload/,
// and outbox.txt, to which send.php appends each delivered message.
// Run by the JDK alone: java stubs/server/stubserver/BackendServer.java DATA_DIR
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {
	static final String API = "/android_api/";

	public static void main(String[] args) throws IOException {
		start(new File(args[0]));
		System.out.println("Backend stub serving " + args[0] + " on 127.0.0.1:80");
	}

	public static HttpServer start(File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext(API + "get_allcontacts.php", ex -> {
			StringBuilder json = new StringBuilder();
			for (String line : Files.readAllLines(new File(data, "contacts.txt").toPath())) {
				String[] c = line.split(",");
				if (c.length == 4) {
					json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(quote(c[0]))
							.append(",\"email\":").append(quote(c[1])).append(",\"image\":").append(quote(c[2])).append('}');
				}
			}
			reply(ex, 200, "{\"success\":1,\"contacts\":[" + json + "]}");
		});
		server.createContext(API + "add_contact.php", ex -> {
			String[] c = contact(data, form(ex).get("email"));
			reply(ex, 200, c == null ? "{\"success\":0}" : "{\"success\":1,\"image\":" + quote(c[2]) + "}");
		});
		server.createContext(API + "getimage.php", ex -> {
			String[] c = contact(data, multipartField(ex, "email"));
			reply(ex, c == null ? 404 : 200, c == null ? "" : c[2] + ">" + c[3]);
		});
		server.createContext(API + "mobile_upload/", ex -> {
			String name = ex.getRequestURI().getPath().substring((API + "mobile_upload/").length());
			File file = new File(data, "mobile_upload/" + name);
			if (!file.isFile()) {
				reply(ex, 404, new byte[0]);
			} else {
				reply(ex, 200, Files.readAllBytes(file.toPath()));
			}
		});
		server.createContext(API + "send.php", ex -> {
			Map<String, String> form = form(ex);
			if (contact(data, form.get("email")) == null) {
				reply(ex, 404, "");
				return;
			}
			String line = form.get("email") + "\t" + form.get("msg") + "\n";
			Files.writeString(new File(data, "outbox.txt").toPath(), line, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
			System.out.print("send.php: " + line);
			reply(ex, 200, "");
		});
		server.start();
		return server;
	}

	/** The contacts.txt line of that e-mail split in id, email, image, status; null when there is none. */
	static String[] contact(File data, String email) throws IOException {
		for (String line : Files.readAllLines(new File(data, "contacts.txt").toPath())) {
			String[] c = line.split(",");
			if (c.length == 4 && c[1].equals(email)) {
				return c;
			}
		}
		return null;
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body(ex).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static String multipartField(HttpExchange ex, String name) throws IOException {
		String body = body(ex);
		int at = body.indexOf("name=\"" + name + "\"");
		if (at < 0) {
			return null;
		}
		int start = body.indexOf("\r\n\r\n", at) + 4;
		return body.substring(start, body.indexOf("\r\n--", start));
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void reply(HttpExchange ex, int code, String body) throws IOException {
		reply(ex, code, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
