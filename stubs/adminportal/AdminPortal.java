// Stand-in for the app's server http://203.0.113.10:8080/adminportal (reached through the JVM's http proxy setting).
package adminportal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's server on 127.0.0.1:${http.proxyPort}, answering under /adminportal. Users, messages, collections and
 * chat are kept in memory; the content comes from data/data.json, and every other path is a file from data/.
 * Every reply under /api is JSON {"code":"0","error":"",data...}; "code" "1" with an "error" text when the request
 * cannot be served.
 */
public class AdminPortal implements HttpHandler {

	private static final String ROOT = "/adminportal";
	private static final String FLAG = "adminportal.started";
	private static final String DATA_DIR = "stubs/adminportal/data";
	private static HttpServer server;

	private final File dataDir;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject company;
	private final List<JsonObject> news, columns, products, users, suggests;
	private final List<JsonObject> collections = new ArrayList<JsonObject>();
	private final List<JsonObject> passwordNotices = new ArrayList<JsonObject>();
	private final Map<String, List<JsonObject>> chats = new HashMap<String, List<JsonObject>>();

	/** Starts the server once per JVM; a port already bound counts as started (another class loader's copy). */
	public static synchronized void start() {
		if (server != null || Boolean.getBoolean(FLAG)) {
			return;
		}
		int port = Integer.getInteger("http.proxyPort", 18080);
		try {
			AdminPortal portal = new AdminPortal(new File(DATA_DIR));
			final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext(ROOT, portal);
			s.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "adminportal");
					t.setDaemon(true);
					return t;
				}
			}));
			// started from a daemon thread, the server's dispatcher thread is a daemon too: it keeps no JVM alive
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					s.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("adminportal: interrupted while starting", e);
		} catch (BindException e) {
			// already serving on this port
		} catch (IOException e) {
			throw new IllegalStateException("adminportal: cannot start on port " + port, e);
		}
		System.setProperty(FLAG, "true");
	}

	AdminPortal(File dir) throws IOException {
		dataDir = dir.getCanonicalFile();
		JsonObject d;
		Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, "data.json")), StandardCharsets.UTF_8);
		try {
			d = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			r.close();
		}
		company = d.getAsJsonObject("company");
		news = list(d, "news");
		columns = list(d, "columns");
		products = list(d, "products");
		users = list(d, "users");
		suggests = list(d, "suggests");
		for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("chats").entrySet()) {
			List<JsonObject> room = new ArrayList<JsonObject>();
			for (JsonElement m : e.getValue().getAsJsonArray()) {
				JsonObject msg = m.getAsJsonObject();
				msg.addProperty("seqNo", room.size() + 1);
				room.add(msg);
			}
			chats.put(e.getKey(), room);
		}
	}

	private static List<JsonObject> list(JsonObject d, String name) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : d.getAsJsonArray(name)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String rest = path.substring(ROOT.length());
			if (rest.startsWith("/api/")) {
				JsonObject reply;
				int status = 200;
				try {
					Map<String, String> p = params(ex);
					synchronized (this) {
						reply = api(rest.substring(4).split("/"), p, base(ex));
					}
					if (reply == null) {
						status = 404;
						reply = fail("no such interface: " + rest);
					}
				} catch (IllegalArgumentException e) {
					status = 400;
					reply = fail("bad request: " + e.getMessage());
				}
				send(ex, status, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else {
				file(ex, rest);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "application/json;charset=UTF-8",
					gson.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** s: the path below /api split at "/" ("", group, name, path parameters...). */
	private JsonObject api(String[] s, Map<String, String> p, String base) {
		if (s.length < 3) {
			return null;
		}
		String name = s[1] + "/" + s[2];
		int args = s.length - 3;
		if (args == 0) {
			switch (name) {
			case "company/version":
				JsonObject v = new JsonObject();
				v.addProperty("version", str(company, "version"));
				v.addProperty("address", base + str(company, "downloadUrl"));
				return ok(v);
			case "company/findAll":
				JsonObject c = new JsonObject();
				c.addProperty("content", str(company, "content"));
				c.addProperty("phone", str(company, "phone"));
				return ok(c);
			case "columns/getIndexColumns":
				JsonArray index = new JsonArray();
				for (JsonObject col : columns) {
					if (col.get("parentId").getAsInt() == 0) {
						JsonObject item = col.deepCopy();
						item.addProperty("size", count(col.get("id").getAsInt()));
						index.add(item);
					}
				}
				return ok(index);
			case "columns/findAll":
				int parent = num(p, "parentId", null);
				JsonArray children = new JsonArray();
				for (JsonObject col : columns) {
					if (col.get("parentId").getAsInt() == parent) {
						children.add(col.deepCopy());
					}
				}
				return ok(children);
			case "userInfo/register":
				return register(p);
			case "userInfo/login":
				return login(p);
			case "userInfo/modify":
				return modify(p);
			case "userInfo/modifyUser":
				JsonObject u = byField(users, "id", p.get("id"));
				if (u == null) {
					return ok(0);
				}
				setIfGiven(u, "phone", p.get("phone"));
				setIfGiven(u, "email", p.get("email"));
				return ok(1);
			case "userInfo/findPassword":
				return findPassword(p);
			case "suggest/addSuggest":
				return addSuggest(p);
			case "userProduct/add":
				return addCollection(p);
			case "chitchat/sendMsg":
				return sendMsg(p);
			case "chitchat/receiveMsg":
				String depart = required(p, "departId");
				int seqNo = num(p, "seqNo", 0);
				JsonArray msgs = new JsonArray();
				List<JsonObject> room = chats.get(depart);
				if (room != null) {
					for (JsonObject m : room) {
						if (m.get("seqNo").getAsInt() > seqNo) {
							msgs.add(m.deepCopy());
						}
					}
				}
				return ok(msgs);
			}
		} else if (args == 1 && "company/get".equals(name)) {
			if (company.get("id").getAsInt() != toInt(s[3])) {
				return fail("no such company: " + s[3]);
			}
			return ok(company.deepCopy());
		} else if (args == 2) {
			int a = toInt(s[3]);
			int b = toInt(s[4]);
			switch (name) {
			case "news/findBatch":
				return ok(datas(news(p, null), a, b));
			case "news/findAll":
				return ok(slice(news(p, 0), a, a + b));
			case "product/findBatch":
				List<JsonObject> found = new ArrayList<JsonObject>();
				String columnsId = p.get("columnsId");
				for (JsonObject pro : products) {
					if (columnsId == null || String.valueOf(toInt(columnsId)).equals(str(pro, "columnsId"))) {
						found.add(pro);
					}
				}
				return ok(datas(found, a, b));
			case "suggest/findBatch":
				List<JsonObject> mine = new ArrayList<JsonObject>();
				for (JsonObject m : suggests) {
					if (!p.containsKey("posted") || p.get("posted").equals(str(m, "posted"))) {
						mine.add(m);
					}
				}
				Collections.sort(mine, Collections.reverseOrder(by("createtime")));
				return ok(datas(mine, a * b, b));
			case "userProduct/getProducts":
				return ok(slice(collected(p), a, b));
			}
		}
		return null;
	}

	private JsonObject register(Map<String, String> p) {
		String account = required(p, "account");
		String password = required(p, "password");
		if (byField(users, "account", account) != null) {
			return ok(1);
		}
		int id = 1000;
		for (JsonObject u : users) {
			id = Math.max(id, u.get("id").getAsInt());
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", id + 1);
		u.addProperty("account", account);
		u.addProperty("password", password);
		u.addProperty("name", account);
		u.addProperty("email", value(p, "email"));
		u.addProperty("phone", value(p, "phone"));
		u.addProperty("type", 1);
		u.addProperty("createTime", now());
		u.addProperty("rechargeTime", "");
		u.addProperty("validityTime", "");
		users.add(u);
		return ok(0);
	}

	/** data: the account, or "1" wrong password, "3" no such account. */
	private JsonObject login(Map<String, String> p) {
		JsonObject u = byField(users, "account", required(p, "account"));
		if (u == null) {
			JsonObject r = ok("3");
			r.addProperty("error", "用户名不存在");
			return r;
		}
		if (!str(u, "password").equals(required(p, "password"))) {
			JsonObject r = ok("1");
			r.addProperty("error", "密码错误");
			return r;
		}
		return ok(u.deepCopy());
	}

	/** data 1 changed, 2 the old password is wrong, 0 no such user or no new password. */
	private JsonObject modify(Map<String, String> p) {
		JsonObject u = byField(users, "id", p.get("id"));
		String newPassword = value(p, "newPassword");
		if (u == null || newPassword.isEmpty()) {
			return ok(0);
		}
		if (!str(u, "password").equals(p.get("password"))) {
			return ok(2);
		}
		u.addProperty("password", newPassword);
		return ok(1);
	}

	/** data "1" when an account has the email (the reset notice is recorded as sent), "0" otherwise. */
	private JsonObject findPassword(Map<String, String> p) {
		String email = value(p, "email");
		for (JsonObject u : users) {
			if (!email.isEmpty() && email.equalsIgnoreCase(str(u, "email"))) {
				JsonObject notice = new JsonObject();
				notice.addProperty("email", str(u, "email"));
				notice.addProperty("account", str(u, "account"));
				notice.addProperty("time", now());
				passwordNotices.add(notice);
				return ok("1");
			}
		}
		return ok("0");
	}

	/** The app URL-encodes content and time before posting them, so they are decoded once more here. */
	private JsonObject addSuggest(Map<String, String> p) {
		String content = decode(value(p, "content"));
		if (content.trim().isEmpty()) {
			return ok(0);
		}
		String time = decode(value(p, "createtime"));
		JsonObject m = new JsonObject();
		m.addProperty("posted", value(p, "posted"));
		m.addProperty("content", content);
		m.addProperty("createtime", time.isEmpty() ? now() : time);
		m.addProperty("status", 0);
		m.addProperty("reply", "");
		m.addProperty("replyTime", "");
		suggests.add(m);
		return ok(1);
	}

	private JsonObject addCollection(Map<String, String> p) {
		JsonObject u = byField(users, "id", p.get("userId"));
		JsonObject pro = byField(products, "id", p.get("productId"));
		if (u == null || pro == null) {
			return ok(0);
		}
		int typeId = num(p, "typeId", pro.get("columnsType").getAsInt());
		for (JsonObject c : collections) {
			if (str(c, "userId").equals(str(u, "id")) && str(c, "productId").equals(str(pro, "id"))
					&& c.get("typeId").getAsInt() == typeId) {
				return ok(1);
			}
		}
		JsonObject c = new JsonObject();
		c.addProperty("userId", str(u, "id"));
		c.addProperty("productId", str(pro, "id"));
		c.addProperty("typeId", typeId);
		String time = value(p, "createTime");
		c.addProperty("collectTime", time.isEmpty() ? now() : time);
		collections.add(c);
		return ok(1);
	}

	/** The user's collected products of typeId, newest first. */
	private List<JsonObject> collected(Map<String, String> p) {
		String userId = required(p, "userId");
		String typeId = p.get("typeId");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : collections) {
			if (userId.equals(str(c, "userId")) && (typeId == null || toInt(typeId) == c.get("typeId").getAsInt())) {
				JsonObject pro = byField(products, "id", str(c, "productId"));
				JsonObject item = new JsonObject();
				item.addProperty("productId", pro.get("id").getAsInt());
				item.addProperty("collectTime", str(c, "collectTime"));
				item.addProperty("productName", str(pro, "productName"));
				item.addProperty("productUrl", str(pro, "productUrl"));
				item.addProperty("imgPath", str(pro, "imgPath"));
				item.addProperty("releaseTime", str(pro, "releaseTime"));
				l.add(item);
			}
		}
		Collections.sort(l, Collections.reverseOrder(by("collectTime")));
		return l;
	}

	/** Appends a message to the department's chat with the next seqNo; data 1, or 0 when it lacks content or type. */
	private JsonObject sendMsg(Map<String, String> p) {
		String depart = value(p, "departId");
		String msgType = value(p, "msgType");
		String content = value(p, "content");
		if (depart.isEmpty() || content.isEmpty() || !msgType.matches("[123]")) {
			return ok(0);
		}
		List<JsonObject> room = chats.get(depart);
		if (room == null) {
			room = new ArrayList<JsonObject>();
			chats.put(depart, room);
		}
		JsonObject m = new JsonObject();
		m.addProperty("userId", value(p, "userId"));
		m.addProperty("userName", value(p, "userName"));
		m.addProperty("userType", value(p, "userType"));
		m.addProperty("msgType", msgType);
		m.addProperty("content", content);
		m.addProperty("count", "3".equals(msgType) ? String.valueOf(num(p, "count", 0)) : "");
		m.addProperty("seqNo", room.isEmpty() ? 1 : room.get(room.size() - 1).get("seqNo").getAsInt() + 1);
		m.addProperty("sendTime", now());
		room.add(m);
		return ok(1);
	}

	/**
	 * News of newTypeId (the parameter, else type), ordered by orderField ("id", otherwise the date) and orderType
	 * ("asc", otherwise newest first).
	 */
	private List<JsonObject> news(Map<String, String> p, Integer type) {
		Integer wanted = p.containsKey("newTypeId") ? Integer.valueOf(toInt(p.get("newTypeId"))) : type;
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject n : news) {
			if (wanted == null || n.get("newTypeId").getAsInt() == wanted.intValue()) {
				l.add(n);
			}
		}
		Comparator<JsonObject> order = "id".equals(p.get("orderField")) ? new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt());
			}
		} : by("newDate");
		Collections.sort(l, "asc".equalsIgnoreCase(p.get("orderType")) ? order : Collections.reverseOrder(order));
		return l;
	}

	/** Items of a column and of the columns below it. */
	private int count(int columnId) {
		int n = 0;
		for (JsonObject pro : products) {
			if (pro.get("columnsId").getAsInt() == columnId) {
				n++;
			}
		}
		for (JsonObject col : columns) {
			if (col.get("parentId").getAsInt() == columnId) {
				n += count(col.get("id").getAsInt());
			}
		}
		return n;
	}

	private static Comparator<JsonObject> by(final String field) {
		return new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return str(a, field).compareTo(str(b, field));
			}
		};
	}

	/** Items [from, to) as copies. */
	private static JsonArray slice(List<JsonObject> l, int from, int to) {
		if (from < 0 || to < from) {
			throw new IllegalArgumentException("range " + from + "/" + to);
		}
		JsonArray a = new JsonArray();
		for (int i = from; i < Math.min(to, l.size()); i++) {
			a.add(l.get(i).deepCopy());
		}
		return a;
	}

	/** {"datas": size items from start, "total": all items}. */
	private static JsonObject datas(List<JsonObject> l, int start, int size) {
		JsonObject d = new JsonObject();
		d.add("datas", slice(l, start, start + size));
		d.addProperty("total", l.size());
		return d;
	}

	private static JsonObject ok(Object data) {
		JsonObject r = new JsonObject();
		r.addProperty("code", "0");
		r.addProperty("error", "");
		if (data instanceof JsonElement) {
			r.add("data", (JsonElement) data);
		} else if (data instanceof Number) {
			r.addProperty("data", (Number) data);
		} else {
			r.addProperty("data", String.valueOf(data));
		}
		return r;
	}

	private static JsonObject fail(String error) {
		JsonObject r = new JsonObject();
		r.addProperty("code", "1");
		r.addProperty("error", error);
		return r;
	}

	private static JsonObject byField(List<JsonObject> l, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JsonObject o : l) {
			if (value.equals(str(o, field))) {
				return o;
			}
		}
		return null;
	}

	private static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static void setIfGiven(JsonObject o, String field, String value) {
		if (value != null) {
			o.addProperty(field, value);
		}
	}

	private static String value(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static String required(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			throw new IllegalArgumentException("missing " + name);
		}
		return v;
	}

	private static int num(Map<String, String> p, String name, Integer dflt) {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			if (dflt == null) {
				throw new IllegalArgumentException("missing " + name);
			}
			return dflt.intValue();
		}
		return toInt(v);
	}

	private static int toInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("not a number: " + v);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return format(new Date());
	}

	private static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/** Form parameters of the query string and of a POST body (application/x-www-form-urlencoded, UTF-8). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			form(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** The server's root URL as the client named it: the proxied absolute URI, else the Host header. */
	private static String base(HttpExchange ex) {
		URI u = ex.getRequestURI();
		if (u.getHost() != null) {
			return u.getScheme() + "://" + u.getRawAuthority() + ROOT;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1") + ROOT;
	}

	/** A file from the data folder (not data.json itself); 404 when absent or outside it. */
	private void file(HttpExchange ex, String rest) throws IOException {
		if (!"GET".equalsIgnoreCase(ex.getRequestMethod()) && !"HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			send(ex, 405, "text/plain;charset=UTF-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		File f = null;
		if (rest.startsWith("/") && !rest.contains("..") && !rest.contains("\\")) {
			f = new File(dataDir, rest.substring(1)).getCanonicalFile();
		}
		if (f == null || !f.isFile() || !f.getPath().startsWith(dataDir.getPath() + File.separator)
				|| f.equals(new File(dataDir, "data.json"))) {
			send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + rest).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Type", type(f.getName()));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		send(ex, 200, type(f.getName()), body);
	}

	private static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "html":
			return "text/html;charset=UTF-8";
		case "wav":
			return "audio/wav";
		case "mp4":
			return "video/mp4";
		case "apk":
			return "application/vnd.android.package-archive";
		default:
			return "application/octet-stream";
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
