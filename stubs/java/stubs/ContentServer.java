package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's content server and photo server, for tests and the start command: a JDK
 * HTTP server on 127.0.0.1 (free port) answering from its own data, content.tsv and images/ beside
 * this class in stubs/resources/stubs. All requests are GET. JSON answers are UTF-8; an unknown
 * path, id, name or file answers 404 with no body. date=yyyy-MM-dd defaults to today; with
 * d = its day of the year, the day's quote is quote number d % 6 (ids 1..6 in order), the day's
 * biography is entry d % 4 and the day's picture is entry (d + 1) % 4 (entries in content.tsv order).
 * <ul>
 * <li>GET /quote-of-day?date=      quote</li>
 * <li>GET /quotes/{id}             quote</li>
 * <li>GET /picture-of-day?date=    {"name": String, "author": boolean}</li>
 * <li>GET /picture-of-day.jpg?date= the picture's bytes (image/jpeg)</li>
 * <li>GET /biography-of-day?date=  biography</li>
 * <li>GET /biographies/{name}      biography of an author or not (name percent-encoded, e.g. Thich%20Nhat%20Hanh)</li>
 * <li>GET /common/images/auteur/{base}_{variant}.{ext}  photo bytes (image/jpeg), e.g. buddha_1.jpg</li>
 * </ul>
 * quote: {"id": int, "text", "source", and "book" or "movement": {"key", "name", "image"}};
 * biography: {"name", "key", "author": boolean, "image", "biography": text, "sources": [quote...]};
 * an "image" is the file name of a photo served under /common/images/auteur/.
 */
public class ContentServer {

	private static final String PHOTOS = "/common/images/auteur/";

	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();
	private final Map<String, String> quotes = new LinkedHashMap<>();
	private final List<String> names = new ArrayList<>();
	private final Map<String, String> biographies = new HashMap<>();
	private final Map<String, String> pictures = new HashMap<>();
	private final Map<String, String> images = new HashMap<>();
	private final Map<String, String> photos = new HashMap<>();

	private ContentServer() throws IOException {
		Map<String, String> groups = new HashMap<>();
		InputStream in = ContentServer.class.getResourceAsStream("content.tsv");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split("\t");
				if (f[0].equals("book") || f[0].equals("movement")) {
					groups.put(f[0] + ":" + f[1], "\"" + f[0] + "\":{\"key\":" + str(f[1]) + ",\"name\":" + str(f[2]) + ",\"image\":" + str(f[3]) + "}");
				} else if (f[0].equals("quote")) {
					quotes.put(f[1], "{\"id\":" + f[1] + ",\"text\":" + str(f[5]) + ",\"source\":" + str(f[4]) + "," + groups.get(f[2] + ":" + f[3]) + "}");
				} else if (f[0].equals("entry")) {
					boolean author = f[3].equals("author");
					List<String> sources = new ArrayList<>();
					for (String id : f[5].split(",")) sources.add(quotes.get(id));
					names.add(f[1]);
					biographies.put(f[1], "{\"name\":" + str(f[1]) + ",\"key\":" + str(f[2]) + ",\"author\":" + author + ",\"image\":" + str(f[4])
							+ ",\"biography\":" + str(f[6]) + ",\"sources\":[" + String.join(",", sources) + "]}");
					pictures.put(f[1], "{\"name\":" + str(f[1]) + ",\"author\":" + author + "}");
					images.put(f[1], f[4]);
				} else if (f[0].equals("photo")) {
					photos.put(f[1], f[2]);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	/** Binds 127.0.0.1 on a free port and starts serving. */
	public static ContentServer start() {
		try {
			ContentServer contentServer = new ContentServer();
			contentServer.server.start();
			return contentServer;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The number of requests served so far. */
	public int requests() {
		return requests.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		String path = exchange.getRequestURI().getPath();
		LocalDate date = LocalDate.now();
		String query = exchange.getRequestURI().getQuery();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			if (parameter.startsWith("date=")) date = LocalDate.parse(parameter.substring(5));
		}
		int day = date.getDayOfYear();
		String json = null;
		String photo = null;
		if (path.equals("/quote-of-day")) {
			json = new ArrayList<>(quotes.values()).get(day % quotes.size());
		} else if (path.startsWith("/quotes/")) {
			json = quotes.get(path.substring("/quotes/".length()));
		} else if (path.equals("/picture-of-day")) {
			json = pictures.get(names.get((day + 1) % names.size()));
		} else if (path.equals("/picture-of-day.jpg")) {
			photo = photos.get(images.get(names.get((day + 1) % names.size())));
		} else if (path.equals("/biography-of-day")) {
			json = biographies.get(names.get(day % names.size()));
		} else if (path.startsWith("/biographies/")) {
			json = biographies.get(path.substring("/biographies/".length()));
		} else if (path.startsWith(PHOTOS)) {
			photo = photos.get(path.substring(PHOTOS.length()));
		}
		byte[] body = null;
		if (json != null) {
			body = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else if (photo != null) {
			try (InputStream in = ContentServer.class.getResourceAsStream("images/" + photo)) {
				body = in.readAllBytes();
			}
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
