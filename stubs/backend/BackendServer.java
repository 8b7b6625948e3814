// Stand-in for the app's HTTP backend: a small loopback server that answers every servlet the app
// calls (routed by the last path segment), computed from records seeded from seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The server, its records and the shared helpers.
 *
 * Record tables (names for {@link #records(String)}):
 * users, sms_codes, regions, houses, house_images, flats, reservations (flat reservations),
 * home_ads, house_ads, banners (house-channel middle banner), combos, combo_orders, cases,
 * product_classes, brands, products, reviews, cart, orders, red_packets, addresses, bookings,
 * consultations, maintenance, messages, projects, steps (project steps), questionnaires,
 * versions, uploads.
 *
 * Seed strings "img:NAME" become picture URLs of this server (url()/img/NAME.png) and
 * "days:N" become the date-time N days from now ("yyyy-MM-dd HH:mm:ss").
 */
public class BackendServer {

	private static BackendServer instance;

	private final HttpServer server;
	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	private final Map<String, byte[]> uploadBytes = new HashMap<>();
	private final Map<String, byte[]> pictures = new HashMap<>();
	private final ShopHandlers shop = new ShopHandlers(this);
	private final HomeHandlers home = new HomeHandlers(this);
	private final Set<String> failing = new HashSet<>();
	JSONArray stepTemplate = new JSONArray();
	private int seq;

	public static synchronized BackendServer start() {
		if (instance == null) {
			try {
				instance = new BackendServer();
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in cannot start", e);
			}
			System.setProperty("shop.http.home", instance.url());
		}
		return instance;
	}

	private BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		reset();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Reloads the seed data and drops everything written since. */
	public synchronized void reset() {
		tables.clear();
		uploadBytes.clear();
		failing.clear();
		seq = 1000;
		try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONArray states = null;
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String name = it.next();
				JSONArray rows = (JSONArray) expand(seed.get(name));
				if (name.equals("step_template")) {
					stepTemplate = rows;
				} else if (name.equals("step_states")) {
					states = rows;
				} else {
					List<JSONObject> list = table(name);
					for (int i = 0; i < rows.length(); i++) {
						list.add(rows.getJSONObject(i));
					}
				}
			}
			for (JSONObject p : new ArrayList<>(table("projects"))) {
				home.createSteps(p.getString("projectId"));
			}
			for (int i = 0; states != null && i < states.length(); i++) {
				JSONObject s = states.getJSONObject(i);
				for (JSONObject step : table("steps")) {
					if (step.getString("projectId").equals(s.getString("projectId"))
							&& step.getString("stepName").equals(s.getString("stepName"))) {
						for (Iterator<String> it = s.keys(); it.hasNext();) {
							String k = it.next();
							step.put(k, s.get(k));
						}
					}
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend stand-in: bad seed.json", e);
		}
	}

	public synchronized String smsCode(String phone) {
		JSONObject row = find("sms_codes", "phoneNumber", phone);
		return row == null ? null : row.optString("code");
	}

	public synchronized List<JSONObject> records(String table) {
		return new ArrayList<>(table(table));
	}

	/** Makes every request to the servlet (last path segment) answer 500 until reset(), for the app's error paths. */
	public synchronized void fail(String servlet) {
		failing.add(servlet);
	}

	/** Adds a record, for tests that need more rows than the seed has. */
	public synchronized void add(String table, JSONObject row) {
		table(table).add(row);
	}

	// ---- helpers shared by the handlers (called with the server's lock held) ----

	List<JSONObject> table(String name) {
		List<JSONObject> list = tables.get(name);
		if (list == null) {
			list = new ArrayList<>();
			tables.put(name, list);
		}
		return list;
	}

	JSONObject find(String table, String key, String value) {
		for (JSONObject r : table(table)) {
			if (r.optString(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : table(table)) {
			if (r.optString(key).equals(value)) {
				out.add(r);
			}
		}
		return out;
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	String img(String name) {
		return url() + "/img/" + name + ".png";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject status(String status, String msg) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", status);
			o.put("statusMsg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject ok(String msg) {
		return status("0", msg);
	}

	static JSONObject refuse(String msg) {
		return status("1", msg);
	}

	/** Status "0" with data = the page of rows asked by `rows`/`page` (1-based); [] past the end. */
	static JSONObject page(List<JSONObject> rows, Req req) throws JSONException {
		int size = req.num("rows", 20);
		int page = Math.max(1, req.num("page", 1));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			data.put(rows.get(i));
		}
		return ok("查询成功").put("data", data);
	}

	static JSONArray array(List<JSONObject> rows) {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) {
			a.put(r);
		}
		return a;
	}

	/** A fresh object with the given keys of r (absent keys as ""). */
	static JSONObject pick(JSONObject r, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			Object v = r.opt(k);
			o.put(k, v == null ? "" : v instanceof JSONArray ? new JSONArray(v.toString()) : v);
		}
		return o;
	}

	private Object expand(Object v) throws JSONException {
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, expand(a.get(i)));
			}
		} else if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				o.put(k, expand(o.get(k)));
			}
		} else if (v instanceof String && ((String) v).startsWith("img:")) {
			return img(((String) v).substring(4));
		} else if (v instanceof String && ((String) v).startsWith("days:")) {
			long days = Long.parseLong(((String) v).substring(5).trim());
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
		}
		return v;
	}

	// ---- HTTP ----

	/** One request: its parameters (query string, form or multipart text parts) and file parts. */
	static class Req {
		final Map<String, String> params = new LinkedHashMap<>();
		final List<String[]> fileNames = new ArrayList<>();
		final List<byte[]> files = new ArrayList<>();

		String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The value as sent: ids are matched exactly, so " 1" finds nothing. */
		String id(String name) {
			return param(name);
		}

		int num(String name, int def) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				String name = path.substring(5).replaceAll("\\.png$", "");
				byte[] png;
				synchronized (this) {
					png = pictures.get(name);
					if (png == null) {
						png = picture(name);
						pictures.put(name, png);
					}
				}
				send(ex, 200, "image/png", png);
				return;
			}
			if (path.startsWith("/upload/")) {
				byte[] data;
				synchronized (this) {
					data = uploadBytes.get(path);
				}
				if (data == null) {
					send(ex, 404, "application/json;charset=utf-8", refuse("图片不存在").toString().getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
				}
				return;
			}
			String[] segs = path.replaceAll("/+$", "").split("/");
			String servlet = segs.length == 0 ? "" : segs[segs.length - 1];
			Req req = parse(ex);
			Object reply;
			synchronized (this) {
				if (failing.contains(servlet)) {
					send(ex, 500, "text/plain;charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
					return;
				}
				reply = shop.handle(servlet, req);
				if (reply == null) {
					reply = home.handle(servlet, req);
				}
			}
			if (reply == null) {
				send(ex, 404, "application/json;charset=utf-8", refuse("未知接口: " + servlet).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			System.err.println("backend stand-in: error on " + ex.getRequestURI());
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, req);
		}
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), req);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), req);
		}
		return req;
	}

	private static void form(String text, Req req) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			req.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataEnd = Math.max(headEnd + 4, next - 2); // CRLF before the next boundary
				byte[] data = new byte[dataEnd - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (fileName != null) {
					req.fileNames.add(new String[] { name, fileName });
					req.files.add(data);
				} else if (name != null) {
					req.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Stores an uploaded picture and returns its URL. */
	String storeUpload(String fileName, byte[] data) throws JSONException {
		String n = nextId();
		String path = "/upload/" + n + (fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		uploadBytes.put(path, data);
		JSONObject row = new JSONObject().put("id", n).put("fileName", fileName).put("size", String.valueOf(data.length))
				.put("url", url() + path).put("date", now());
		table("uploads").add(row);
		return url() + path;
	}

	// ---- pictures: a plain PNG, pale background and one solid disc, colour from the name ----

	private static byte[] picture(String name) throws IOException {
		int w = 160, h = 120;
		float hue = (name.hashCode() & 0xffff) / 65536f;
		int[] fg = rgb(hue, 0.65f, 0.85f), bg = rgb(hue, 0.12f, 0.98f);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int dx = x - w / 2, dy = y - h / 2;
				int[] c = dx * dx + dy * dy <= 40 * 40 ? fg : bg;
				raw.write(c[0]);
				raw.write(c[1]);
				raw.write(c[2]);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 };
		ihdr[2] = (byte) (w >> 8);
		ihdr[3] = (byte) w;
		ihdr[6] = (byte) (h >> 8);
		ihdr[7] = (byte) h;
		chunk(png, "IHDR", ihdr);
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(int32(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static int[] rgb(float h, float s, float v) {
		int i = (int) (h * 6);
		float f = h * 6 - i, p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
		float[][] c = { { v, t, p }, { q, v, p }, { p, v, t }, { p, q, v }, { t, p, v }, { v, p, q } };
		float[] k = c[i % 6];
		return new int[] { (int) (k[0] * 255), (int) (k[1] * 255), (int) (k[2] * 255) };
	}
}
