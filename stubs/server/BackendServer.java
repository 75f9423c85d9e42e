// A small working replacement for the app's backend server (/user-api/...), for running the app and
// its tests here. Plain JDK HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443; the app's host names
// reach it through stubs/hosts. State lives in memory, seeded from data.json; replies use the app's
// envelope {code, message, data}: "2000" success, "5001" no valid session, "5002" frozen account,
// other codes refuse with a message. Paths under /test/ are for tests only (payment, SMS codes...).
// Maven compiles and starts it before the tests (pom.xml). Usage: java BackendServer <dir of data.json>

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;
	static final String EXPRESS = "EXPRESS", FACE = "FACETOFACE";

	/** A refused request: a code other than "2000", with a message (and data for the auction's "5000"). */
	static class Refused extends RuntimeException {
		final String code;
		final Object data;

		Refused(String code, String message, Object data) {
			super(message);
			this.code = code;
			this.data = data;
		}
	}

	static Refused refuse(String message) {
		return new Refused("4000", message, null);
	}

	// seed (data.json) and indexes
	static JSONObject config;
	static final Map<String, JSONObject> shows = new LinkedHashMap<>(), schedules = new HashMap<>(), tiers = new LinkedHashMap<>(),
			posts = new HashMap<>(), brokers = new LinkedHashMap<>(), activities = new LinkedHashMap<>();
	static JSONObject data;
	// state
	static final Map<String, JSONObject> users = new HashMap<>(), sessions = new HashMap<>(), orders = new LinkedHashMap<>(),
			addresses = new LinkedHashMap<>(), codes = new HashMap<>(), liveRequests = new HashMap<>(), pushBindings = new HashMap<>();
	static final Map<String, String> lastCodeByPhone = new HashMap<>();
	static final Map<String, byte[]> avatars = new HashMap<>(), images = new HashMap<>();
	static final List<JSONObject> feedbacks = new ArrayList<>();
	static final Random random = new Random();
	static long clockOffset, seq = 1000;

	static long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static long parse(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	static List<JSONObject> list(JSONObject j, String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = j.getJSONArray(key);
		if (a != null) for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	static String nextSid(String prefix) {
		return prefix + (++seq);
	}

	public static void main(String[] args) throws Exception {
		Path dir = Path.of(args.length > 0 ? args[0] : "stubs/server");
		seed(JSON.parseObject(Files.readString(dir.resolve("data.json"))));
		for (String n : new String[]{"cover", "banner", "avatar"}) images.put(n, Files.readAllBytes(dir.resolve(n + ".png")));
		ExecutorService one = Executors.newSingleThreadExecutor(); // one thread: state needs no locks
		HttpServer http;
		HttpsServer https;
		// bound to the address that stubs/hosts gives the app's host names
		String address = Files.readAllLines(dir.resolve("../hosts")).stream().filter(l -> !l.isBlank() && !l.startsWith("#"))
				.findFirst().get().trim().split("\\s+")[0];
		try {
			http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		} catch (BindException e) {
			System.out.println("BackendServer: ports 80/443 on " + address + " are taken (another run's server?); not started.");
			System.exit(0);
			return;
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[]{http, https}) {
			s.createContext("/", BackendServer::handle);
			s.setExecutor(one);
			s.start();
		}
		System.out.println("BackendServer: serving http://" + address + ":80 and https://" + address + ":443");
	}

	static void seed(JSONObject d) {
		data = d;
		config = d.getJSONObject("config");
		long start = now();
		Calendar day = Calendar.getInstance();
		for (JSONObject b : list(d, "brokers")) brokers.put(b.getString("sid"), b);
		for (JSONObject s : list(d, "shows")) {
			shows.put(s.getString("sid"), s);
			for (JSONObject h : list(s, "schedules")) {
				String[] hm = h.getString("time").split(":");
				Calendar c = (Calendar) day.clone();
				c.add(Calendar.DAY_OF_MONTH, h.getIntValue("days"));
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
				c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
				c.set(Calendar.SECOND, 0);
				h.put("start", fmt(c.getTimeInMillis()));
				schedules.put(h.getString("sid"), h);
			}
			for (JSONObject t : list(s, "tiers")) {
				t.put("show", s.getString("sid"));
				tiers.put(t.getString("sid"), t);
				for (JSONObject p : list(t, "posts")) {
					p.put("tier", t.getString("sid"));
					posts.put(p.getString("sid"), p);
				}
			}
		}
		for (JSONObject a : list(d, "activities")) {
			a.put("begin", start + a.getLongValue("startMinutes") * MINUTE);
			a.put("end", start + a.getLongValue("endMinutes") * MINUTE);
			a.put("players", new JSONArray());
			a.put("bids", new JSONArray());
			activities.put(a.getString("sid"), a);
		}
	}

	// ---------------------------------------------------------------- HTTP plumbing

	/** One request: its parameters (query string and form body), session and reply extras. */
	static class Req {
		final Map<String, List<String>> params = new HashMap<>();
		String token = "", message = "成功", setCookie;

		String p(String k) {
			List<String> v = params.get(k);
			return v == null || v.isEmpty() ? "" : v.get(0).trim();
		}

		List<String> all(String k) {
			return params.getOrDefault(k, List.of());
		}

		long l(String k) {
			try {
				return Long.parseLong(p(k));
			} catch (NumberFormatException e) {
				throw refuse("参数" + k + "有误");
			}
		}

		JSONObject session() {
			return sessions.get(token);
		}

		JSONObject user() {
			JSONObject s = session();
			return s == null ? null : users.get(s.getString("userSid"));
		}

		JSONObject need() {
			JSONObject u = user();
			if (u == null) throw new Refused("5001", "请先登录", null);
			return u;
		}

		void parse(String form) {
			if (form == null || form.isEmpty()) return;
			for (String pair : form.split("&")) {
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
				String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
				params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
			}
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			Req q = new Req();
			q.parse(ex.getRequestURI().getRawQuery());
			q.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The app sends back the whole stored Set-Cookie value, e.g. "sid=...; Path=/".
			for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
				for (String part : cookie.split(";"))
					if (part.trim().startsWith("sid=")) q.token = part.trim().substring(4);
			if (path.startsWith("/user-api/img/")) {
				image(ex, path.substring(14), q);
				return;
			}
			if (path.startsWith("/app/user/")) {
				page(ex, path.substring(10));
				return;
			}
			String route = path.startsWith("/user-api/") ? path.substring(10) : path.startsWith("/test/") ? path.substring(1) : "";
			JSONObject reply;
			int status = 200;
			try {
				Object result = route(route, q);
				reply = o("code", "2000", "message", q.message, "data", result);
			} catch (Refused r) {
				reply = o("code", r.code, "message", r.getMessage(), "data", r.data);
				if (r.code.equals("404")) status = 404;
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = o("code", "5000", "message", "服务器错误");
				status = 500;
			}
			if (q.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", q.setCookie);
			byte[] body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		}
	}

	/** Image paths the replies name: uploaded avatars, else one of three plain placeholder PNGs. */
	static void image(HttpExchange ex, String path, Req q) throws IOException {
		byte[] body = path.startsWith("avatar") ? avatars.get(q.p("u")) : null;
		if (body == null)
			body = images.get(path.startsWith("banner") ? "banner" : path.startsWith("avatar") || path.startsWith("broker") ? "avatar" : "cover");
		ex.getResponseHeaders().set("Content-Type", body[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	/** The app's web pages (about us, help centre): plain HTML made from the titles and paragraphs in data.json. */
	static void page(HttpExchange ex, String name) throws IOException {
		JSONObject p = data.getJSONObject("pages").getJSONObject(name);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		if (p != null) {
			html.append(p.getString("title")).append("</title></head><body><h3>").append(p.getString("title")).append("</h3>");
			for (Object text : p.getJSONArray("paragraphs")) html.append("<p>").append(text).append("</p>");
		}
		byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
		ex.sendResponseHeaders(p == null ? 404 : 200, body.length);
		ex.getResponseBody().write(body);
	}

	static Object route(String r, Req q) {
		switch (r) {
			// catalogue
			case "city/list": return data.getJSONArray("cities");
			case "keyword/findHot": return data.getJSONArray("hotKeywords");
			case "commentTag/list": return data.getJSONArray("commentTags");
			case "version/latest": return data.getJSONObject("version");
			case "activity/load": return banners(q.user());
			case "show/listByKeyword": return findShows(q, "");
			case "show/listByKeywordForPostTicket": return findShows(q, "post");
			case "show/listForLive": return findShows(q, "live");
			case "show/view":
			case "order/preRequestTicket": return showJson(show(q.p("showSid")));
			case "show/viewForPostTicket": return o("show", showJson(show(q.p("showSid"))));
			case "show/viewForLive": return showForTickets(show(q.p("showSid")), false);
			case "postTicket/prePurchase": return showForTickets(show(q.p("showSid")), true);
			// user
			case "user/getLoginVerificationCode": return sendCode("login", phone(q.p("cellphone")));
			case "user/login": return login(q);
			case "user/logout": return logout(q);
			case "user/uploadAvatar": return uploadAvatar(q);
			case "user/updateNickname": return updateNickname(q);
			case "user/getModifyPhoneVerificationCode": return modifyPhoneCode(q);
			case "user/verifyOldCellphone": return verifyOldCellphone(q);
			case "user/updateCellphone": return updateCellphone(q);
			case "appFeedback/save": return feedback(q);
			case "pushClient/bind": return pushBind(q);
			case "deliveryAddress/list": return myAddresses(q.need(), EXPRESS);
			case "deliveryAddress/save":
			case "deliveryAddress/update": return saveAddress(q, r.endsWith("update"));
			case "deliveryAddress/delete": addresses.remove(myAddress(q.need(), q.p("deliveryAddressSid"), null).getString("sid")); return null;
			// orders
			case "order/listAll": return listOrders(q);
			case "order/viewInfo": return o("order", orderJson(myOrder(q), false));
			case "order/viewInfoForPay": return viewInfoForPay(q);
			case "order/requestTicket": return requestTicket(q);
			case "order/enquiry": return enquiry(q);
			case "order/getTicketStatus": return q.p("orderSid").isEmpty() ? liveStatus(q) : biddingStatus(myOrder(q));
			case "order/createEnquiryOrder": return q.p("orderSid").isEmpty() ? createLiveOrder(q) : chooseQuote(q);
			case "order/cancelLiveOrder": return cancelLiveRequest(q);
			case "order/cancelOrder": return endUnpaid(q, "CANCELED");
			case "order/closeOrder": return endUnpaid(q, "CLOSED");
			case "order/pay": return prePay(q);
			case "order/confirmReceived": return confirmReceived(q);
			case "order/preEvaluate": return preEvaluate(q);
			case "order/evaluate": return evaluate(q);
			case "order/applyDrawback": return applyDrawback(q);
			case "order/updateLeaveMessage": return updateLeaveMessage(q);
			case "order/appeal1": return appeal(q);
			case "order/closeAppealing": return closeAppealing(q);
			case "postTicket/purchase": return purchase(q);
			case "postTicket/createOrder": return createPostTicketOrder(q);
			// lottery and auction
			case "activity/viewLottery": return viewLottery(q);
			case "activity/lottery": return enterLottery(q);
			case "activity/viewAuction": return viewAuction(q);
			case "activity/preAuction": return preAuction(q);
			case "activity/auction": return bid(q);
			// test-only: what payment, sellers and SMS would do outside this machine
			case "test/code": return o("verificationCode", lastCodeByPhone.get(q.p("cellphone")));
			case "test/pay": return testPay(q);
			case "test/deliver": return testDeliver(q);
			case "test/clock": clockOffset += q.l("advance"); return o("now", fmt(now()));
			case "test/push": return pushBindings.get(q.p("alias"));
			default: throw new Refused("404", "no such path: " + r, null);
		}
	}

	// ---------------------------------------------------------------- catalogue

	static JSONObject show(String sid) {
		JSONObject s = shows.get(sid);
		if (s == null) throw new Refused("4004", "演出不存在", null);
		return s;
	}

	static JSONObject tier(String sid) {
		JSONObject t = tiers.get(sid);
		if (t == null) throw new Refused("4004", "票档不存在", null);
		return t;
	}

	/** Cheapest posting price of a ticket tier among listings with stock, or -1. */
	static long cheapestPost(JSONObject t) {
		long min = -1;
		for (JSONObject p : list(t, "posts"))
			if (p.getIntValue("qty") > 0 && (min < 0 || p.getLongValue("price") < min)) min = p.getLongValue("price");
		return min;
	}

	static int available(JSONObject t) {
		int n = 0;
		for (JSONObject p : list(t, "posts")) n += p.getIntValue("qty");
		return n;
	}

	static JSONObject showJson(JSONObject s) {
		JSONObject v = s.getJSONObject("venue");
		JSONArray schedulesJson = new JSONArray(), tickets = new JSONArray(), pictures = new JSONArray();
		StringBuilder desp = new StringBuilder();
		List<JSONObject> hs = list(s, "schedules");
		for (JSONObject h : hs) {
			schedulesJson.add(o("sid", h.get("sid"), "showSid", s.get("sid"), "showName", s.get("name"), "startDatetime", h.get("start")));
			desp.append(desp.length() > 0 ? "," : "").append(h.getString("start"), 0, 16);
		}
		long min = -1, minPost = -1;
		int quantity = 0;
		for (JSONObject t : list(s, "tiers")) {
			long price = t.getLongValue("price"), post = cheapestPost(t);
			tickets.add(o("sid", t.get("sid"), "showSid", s.get("sid"), "showName", s.get("name"), "showScheduleSid", t.get("schedule"),
					"price", price, "priceText", t.getString("text"), "boardPrice", t.getLongValue("board"),
					"alertThreshold", t.getFloatValue("alert"), "postingPrice", post));
			min = min < 0 ? price : Math.min(min, price);
			if (post >= 0) minPost = minPost < 0 ? post : Math.min(minPost, post);
			quantity += available(t);
		}
		for (Object p : s.getJSONArray("pictures")) pictures.add(o("poster", p));
		String range = hs.size() < 2 ? "" : hs.get(0).getString("start").substring(0, 10).replace('-', '.') + "-"
				+ hs.get(hs.size() - 1).getString("start").substring(0, 10).replace('-', '.');
		String cityName = "";
		for (JSONObject c : list(data, "cities")) if (c.getString("cityCode").equals(s.getString("cityCode"))) cityName = c.getString("name");
		return o("sid", s.get("sid"), "name", s.get("name"), "cover", s.get("cover"), "cityCode", s.get("cityCode"), "cityName", cityName,
				"venueName", v.get("name"), "venueAddress", v.get("address"), "venue", v, "showScheduleDesp", desp.toString(),
				"showScheduleRange", range, "minPrice", min, "minPostingPrice", minPost, "ticketQuantity", quantity,
				"seatLocation", s.get("seatLocation"), "remark", s.get("remark"), "showPictures", pictures,
				"showSchedules", schedulesJson, "tickets", tickets);
	}

	/** Shows by keyword (name or venue) and city, paged by start/pageSize; kind "post" or "live" narrows. */
	static List<JSONObject> findShows(Req q, String kind) {
		String key = q.p("keyword").toLowerCase(), city = q.p("cityCode");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject s : shows.values()) {
			boolean posted = false;
			for (JSONObject t : list(s, "tiers")) posted |= !list(t, "posts").isEmpty();
			if (kind.equals("post") && !posted || kind.equals("live") && !s.getBooleanValue("live")) continue;
			if (!city.isEmpty() && !city.equals(s.getString("cityCode"))) continue;
			if (!(s.getString("name") + s.getJSONObject("venue").getString("name")).toLowerCase().contains(key)) continue;
			found.add(showJson(s));
		}
		return page(q, found);
	}

	static <T> List<T> page(Req q, List<T> all) {
		int start = q.p("start").isEmpty() ? 0 : (int) q.l("start"), size = q.p("pageSize").isEmpty() ? all.size() : (int) q.l("pageSize");
		return all.subList(Math.min(start, all.size()), Math.min(all.size(), start + Math.max(size, 0)));
	}

	/** A show with its schedules and ticket tiers grouped, for posted tickets (tiers with stock) or live requests. */
	static JSONObject showForTickets(JSONObject s, boolean posted) {
		JSONObject j = showJson(s);
		JSONArray scheduleList = new JSONArray();
		for (JSONObject h : list(s, "schedules")) {
			JSONArray ticketList = new JSONArray();
			for (JSONObject t : list(s, "tiers"))
				if (t.getString("schedule").equals(h.getString("sid")) && (!posted || cheapestPost(t) >= 0))
					ticketList.add(o("ticketSid", t.get("sid"), "showName", s.get("name"), "originalPrice", t.get("price"),
							"postingPrice", posted ? cheapestPost(t) : t.getLongValue("board"), "priceText", t.getString("text")));
			if (!ticketList.isEmpty()) scheduleList.add(o("showScheduleSid", h.get("sid"), "startDatetime", h.get("start"), "ticketList", ticketList));
		}
		j.put("scheduleList", scheduleList);
		j.put("showName", s.get("name"));
		return j;
	}

	static JSONArray banners(JSONObject user) {
		JSONArray a = new JSONArray();
		for (JSONObject act : activities.values()) a.add(activityJson(act, user));
		for (JSONObject b : list(data, "banners"))
			a.add(o("sid", b.get("sid"), "type", b.get("type"), "cover", b.get("cover"), "showSid", b.get("showSid"),
					"showName", show(b.getString("showSid")).get("name")));
		return a;
	}

	// ---------------------------------------------------------------- users, codes, addresses

	static String phone(String p) {
		if (!p.matches("1\\d{10}")) throw refuse("请输入正确的手机号");
		return p;
	}

	/** No SMS can leave this machine: the code is logged and /test/code reveals it. */
	static Object sendCode(String purpose, String phone) {
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(purpose + "|" + phone, o("code", code, "expires", now() + config.getLongValue("codeMinutes") * MINUTE));
		lastCodeByPhone.put(phone, code);
		System.out.println("BackendServer: SMS to " + phone + ": 验证码 " + code);
		return null;
	}

	static void checkCode(String purpose, String phone, String code) {
		JSONObject c = codes.get(purpose + "|" + phone);
		if (c == null || c.getLongValue("expires") < now() || !c.getString("code").equals(code)) throw refuse("验证码错误或已过期");
		codes.remove(purpose + "|" + phone);
	}

	static JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values()) if (u.getString("cellphone").equals(phone)) return u;
		return null;
	}

	static Object login(Req q) {
		String phone = phone(q.p("cellphone"));
		checkCode("login", phone, q.p("verificationCode"));
		JSONObject u = userByPhone(phone);
		boolean isNew = u == null;
		if (isNew) {
			u = o("sid", nextSid("u"), "cellphone", phone, "nickname", "用户" + phone.substring(7), "avatar", "", "closes", new JSONArray());
			users.put(u.getString("sid"), u);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, o("userSid", u.get("sid"), "imei", q.p("imei")));
		q.setCookie = "sid=" + token + "; Path=/";
		return o("flag", isNew ? "1" : "0", "userAvatar", u.get("avatar"), "userCellphone", phone, "userNickname", u.get("nickname"), "userSid", u.get("sid"));
	}

	static Object logout(Req q) {
		sessions.remove(q.token);
		q.setCookie = "sid=; Path=/; Max-Age=0";
		return null;
	}

	static Object uploadAvatar(Req q) {
		JSONObject u = q.need();
		byte[] img;
		try {
			img = Base64.getMimeDecoder().decode(q.p("avatarBase64Str"));
		} catch (IllegalArgumentException e) {
			img = new byte[0];
		}
		if (img.length < 4) throw refuse("头像上传失败");
		avatars.put(u.getString("sid"), img);
		u.put("avatar", "img/avatar?u=" + u.get("sid") + "&v=" + nextSid(""));
		return o("avatar", u.get("avatar"), "avatarKey", "avatar/" + u.get("sid"), "avatarBucketName", "avatars", "sid", u.get("sid"));
	}

	static Object updateNickname(Req q) {
		JSONObject u = q.need();
		String n = q.p("newNickname");
		if (n.length() < 2 || n.length() > 16) throw refuse("昵称长度为2-16个字");
		u.put("nickname", n);
		return null;
	}

	static Object modifyPhoneCode(Req q) {
		JSONObject u = q.need();
		String type = q.p("type"), phone = phone(q.p("cellphone"));
		if (type.equals("oldCellphone")) {
			if (!phone.equals(u.getString("cellphone"))) throw refuse("与当前绑定的手机号不一致");
		} else if (type.equals("newCellphone")) {
			if (userByPhone(phone) != null) throw refuse("该手机号已被使用");
		} else throw refuse("参数type有误");
		return sendCode(type, phone);
	}

	static Object verifyOldCellphone(Req q) {
		JSONObject u = q.need();
		String phone = q.p("cellphone");
		if (!phone.equals(u.getString("cellphone"))) throw refuse("与当前绑定的手机号不一致");
		checkCode("oldCellphone", phone, q.p("verificationCode"));
		q.session().put("oldVerified", true);
		return null;
	}

	static Object updateCellphone(Req q) {
		JSONObject u = q.need();
		String phone = phone(q.p("cellphone"));
		if (!q.session().getBooleanValue("oldVerified")) throw refuse("请先验证原手机号");
		if (userByPhone(phone) != null) throw refuse("该手机号已被使用");
		checkCode("newCellphone", phone, q.p("verificationCode"));
		u.put("cellphone", phone);
		q.session().remove("oldVerified");
		return null;
	}

	static Object feedback(Req q) {
		JSONObject u = q.need();
		String content = q.p("content");
		if (content.length() < 5 || content.length() > 400) throw refuse("反馈内容为5-400个字");
		feedbacks.add(o("userSid", u.get("sid"), "content", content, "createdDatetime", fmt(now())));
		q.message = "感谢您的反馈";
		return null;
	}

	static Object pushBind(Req q) {
		if (q.p("alias").isEmpty() || q.p("registrationId").isEmpty()) throw refuse("参数不完整");
		pushBindings.put(q.p("alias"), o("deviceType", q.p("deviceType"), "registrationId", q.p("registrationId")));
		return null;
	}

	static List<JSONObject> myAddresses(JSONObject u, String type) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : addresses.values())
			if (a.getString("userSid").equals(u.getString("sid")) && a.getString("type").equals(type)) l.add(a);
		return l;
	}

	static JSONObject myAddress(JSONObject u, String sid, String type) {
		JSONObject a = addresses.get(sid);
		if (a == null || !a.getString("userSid").equals(u.getString("sid"))) throw new Refused("4004", "地址不存在", null);
		if (type != null && !type.equals(a.getString("type"))) throw refuse("地址与配送方式不符");
		return a;
	}

	static Object saveAddress(Req q, boolean update) {
		JSONObject u = q.need();
		String type = FACE.equals(q.p("tradeType")) ? FACE : EXPRESS;
		if (q.p("username").isEmpty()) throw refuse("请填写收货人");
		phone(q.p("userCellphone"));
		if (!q.p("title").equals("先生") && !q.p("title").equals("女士")) throw refuse("请选择称呼");
		if (type.equals(EXPRESS) && (q.p("province").isEmpty() || q.p("city").isEmpty() || q.p("userAddress").isEmpty()))
			throw refuse("请填写完整的收货地址");
		JSONObject a;
		if (update) a = myAddress(u, q.p("deliveryAddressSid"), null);
		else {
			if (type.equals(EXPRESS) && myAddresses(u, EXPRESS).size() >= 3) throw refuse("最多保存3个收货地址");
			a = o("sid", nextSid("d"), "userSid", u.get("sid"), "sortNumber", addresses.size());
			addresses.put(a.getString("sid"), a);
		}
		a.putAll(o("type", type, "receiver", q.p("username"), "receiverCellphone", q.p("userCellphone"), "title", q.p("title"),
				"province", q.p("province"), "city", q.p("city"), "area", q.p("area"), "address", q.p("userAddress")));
		if (!q.p("orderSid").isEmpty()) {
			JSONObject order = myOrder(q);
			if (isUnpaid(order)) attach(order, a);
		}
		q.message = "保存成功";
		return a;
	}

	// ---------------------------------------------------------------- orders

	/** state → list text, colour, and actions: C cancel, P pay, R confirm receipt, E evaluate, A appeal, X close appeal, D refund. */
	static final Map<String, String[]> STATES = new HashMap<>();
	static final Map<String, String> APPEAL = Map.of("EXPRESS_DELIVERING", "EXPRESS_DELIVERING_APPEALING", "FACE_REMARKING", "FACE_APPEALING",
			"EXPRESS_RECEIVING", "EXPRESS_APPEALING", "FACE_CONFIRMING", "FACE_CONFIRMING_APPEALING", "EVALUATING", "EVALUATING_APPEALING");
	static final Map<String, String> DRAWBACK = Map.of("EXPRESS_DELIVERING", "DRAWBACK_APPLYING", "FACE_REMARKING", "FACE_REMARKING_DRAWBACK_APPLYING");

	static {
		String[][] t = {{"TAKING", "等待接单", "#FF9900", "C"}, {"PAYING", "待支付", "#E04E44", "CP"}, {"CANCELED", "已取消", "#999999", ""},
				{"CLOSED", "已关闭", "#999999", ""}, {"EXPRESS_DELIVERING", "待发货", "#3399FF", "AD"}, {"FACE_REMARKING", "待面交", "#3399FF", "AD"},
				{"EXPRESS_RECEIVING", "已发货", "#3399FF", "RA"}, {"FACE_CONFIRMING", "待确认面交", "#3399FF", "RA"},
				{"EVALUATING", "待评价", "#33AA66", "EA"}, {"COMPLETE", "已完成", "#33AA66", ""},
				{"DRAWBACK_APPLYING", "退款中", "#FF9900", ""}, {"FACE_REMARKING_DRAWBACK_APPLYING", "退款中", "#FF9900", ""}};
		for (String[] s : t) STATES.put(s[0], Arrays.copyOfRange(s, 1, 4));
		for (String s : APPEAL.values()) STATES.put(s, new String[]{"申诉中", "#FF9900", "X"});
	}

	static boolean isUnpaid(JSONObject o) {
		String s = o.getString("orderStatus");
		return s.equals("TAKING") || s.equals("PAYING");
	}

	static JSONObject newOrder(JSONObject u, String type, JSONObject tier, int quantity) {
		if (quantity < 1) throw refuse("请选择购买数量");
		long now = now();
		String sid = nextSid("o");
		JSONObject o = o("sid", sid, "code", new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + sid.substring(1), "userSid", u.get("sid"),
				"orderType", type, "created", now, "requestDatetime", fmt(now), "receiveDatetime", fmt(now), "ticketQuantity", quantity,
				"tradeType", "", "userLeaveMessage", "", "seatNo", "", "orderStatusArray", new JSONArray(), "isBidding", false,
				"isRealOrder", true, "paid", false);
		if (tier != null) {
			JSONObject s = shows.get(tier.getString("show"));
			o.putAll(o("ticketSid", tier.get("sid"), "ticketPrice", tier.get("price"), "showSid", s.get("sid"), "showName", s.get("name"),
					"cover", s.get("cover"), "venueName", s.getJSONObject("venue").get("name"),
					"showSchedule", schedules.get(tier.getString("schedule")).get("start")));
		}
		orders.put(sid, o);
		return o;
	}

	static void history(JSONObject o, String state, String title, String detail, String icon, long at) {
		o.put("orderStatus", state);
		o.getJSONArray("orderStatusArray").add(o("sid", nextSid("h"), "orderSid", o.get("sid"), "state1", title, "stateDesp", detail,
				"iconName", icon, "operateDatetime", fmt(at)));
	}

	static void toPaying(JSONObject o, long at, String title) {
		long window = "4".equals(o.getString("orderType")) ? config.getLongValue("auctionPaySeconds") * 1000 : config.getLongValue("payMinutes") * MINUTE;
		o.put("receiveDatetime", fmt(at));
		o.put("payDeadline", at + window);
		history(o, "PAYING", title, "请在" + (window / 1000 / 60 > 0 ? window / MINUTE + "分钟" : window / 1000 + "秒") + "内完成支付", "order_status_submit", at);
	}

	static JSONObject myOrder(Req q) {
		JSONObject u = q.need(), o = orders.get(q.p("orderSid"));
		if (o == null || !o.getString("userSid").equals(u.getString("sid"))) throw new Refused("4004", "订单不存在", null);
		refresh(o);
		return o;
	}

	/** What time has done to an order since it was last read: a seller takes it, or the pay window runs out. */
	static void refresh(JSONObject o) {
		long now = now();
		if (o.getString("orderStatus").equals("TAKING") && !o.getBooleanValue("isBidding")) {
			JSONObject taker = null;
			for (JSONObject b : brokers.values())
				if (o.getLongValue("bidding") * 100 >= o.getLongValue("ticketPrice") * b.getLongValue("rate")
						&& (taker == null || b.getLongValue("delay") < taker.getLongValue("delay"))) taker = b;
			long at = taker == null ? Long.MAX_VALUE : o.getLongValue("created") + taker.getLongValue("delay") * 1000;
			if (at <= now) {
				o.putAll(o("brokerSid", taker.get("sid"), "seatNo", taker.get("seat")));
				toPaying(o, at, "卖家已接单");
			}
		}
		if (o.getString("orderStatus").equals("PAYING") && now > o.getLongValue("payDeadline"))
			end(o, "CLOSED", "超时未支付", o.getLongValue("payDeadline"));
	}

	static void end(JSONObject o, String state, String detail, long at) {
		JSONObject p = posts.get(o.getString("postSid"));
		if (p != null) p.put("qty", p.getIntValue("qty") + o.getIntValue("ticketQuantity"));
		history(o, state, state.equals("CLOSED") ? "订单已关闭" : "订单已取消", detail, "order_status_closed", at);
	}

	static JSONObject orderJson(JSONObject o, boolean forList) {
		refresh(o);
		long now = now();
		JSONObject j = o.clone();
		String state = o.getString("orderStatus"), type = o.getString("orderType");
		String[] st = STATES.get(state);
		String flags = st[2], desp = st[0];
		boolean bidding = o.getBooleanValue("isBidding") && !o.getBooleanValue("isRealOrder") && state.equals("TAKING");
		long waitEnd = o.getLongValue("created") + config.getLongValue("quoteWaitSeconds") * 1000;
		long chooseEnd = waitEnd + config.getLongValue("quoteChooseSeconds") * 1000;
		if (bidding) {
			desp = now < waitEnd ? "等待报价" : now < chooseEnd ? "选择报价" : "报价已结束";
			j.putAll(o("waitingQuoteTime", Math.max(0, waitEnd - now), "quotingTime", Math.max(0, chooseEnd - Math.max(now, waitEnd)),
					"quoteMessage", quoteMessage(now, waitEnd, chooseEnd), "enableOfBidding", now < chooseEnd));
		}
		if (state.equals("COMPLETE") && type.equals("3")) desp = lotteryResult(o);
		if (state.equals("COMPLETE") && type.equals("4")) desp = auctionResult(o);
		if (state.equals("PAYING")) {
			long base = forList ? parse(type.equals("1") ? o.getString("requestDatetime") : o.getString("receiveDatetime")) : now;
			j.put("payRemainingTime", Math.max(0, o.getLongValue("payDeadline") - base));
		}
		JSONObject b = brokers.get(o.getString("brokerSid"));
		if (b != null)
			j.putAll(o("brokerName", b.get("name"), "brokerAvatar", b.get("avatar"), "brokerCellphone", b.get("cellphone"),
					"brokerDealNum", b.get("dealNum"), "brokerStars", b.getFloatValue("stars")));
		JSONArray hist = new JSONArray();
		List<JSONObject> h = list(o, "orderStatusArray");
		for (int i = h.size() - 1; i >= 0; i--)
			hist.add(o("isBegin", i == h.size() - 1, "isEnd", i == 0).fluentPutAll(h.get(i)));
		j.putAll(o("orderStatusArray", hist, "stateDesp", desp, "backGroundColor", st[1], "isPaid", o.getBooleanValue("paid"),
				"orderStatusDesp", state.equals("PAYING") ? "支付剩余时间" : bidding ? "报价剩余时间" : state.equals("TAKING") ? "等待卖家接单" : "",
				"enableOfCancel", flags.contains("C"), "enableOfPay", flags.contains("P"), "enableOfReceiving", flags.contains("R"),
				"enableOfEvaluating", flags.contains("E"), "enableOfAppealing", flags.contains("A") && !o.getBooleanValue("appealed"),
				"enableOfCloseAppealing", flags.contains("X"), "enableOfApplyingDrawback", flags.contains("D"),
				"enableOfBrokerCellphone", b != null && o.getBooleanValue("paid"), "enableOfSmile", false));
		return j;
	}

	static String quoteMessage(long now, long waitEnd, long chooseEnd) {
		return now < waitEnd ? "卖家报价中，报价剩余时间" : now < chooseEnd ? "请选择卖家报价，剩余时间" : "报价已结束";
	}

	static Object listOrders(Req q) {
		JSONObject u = q.need();
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject o : orders.values()) if (o.getString("userSid").equals(u.getString("sid"))) mine.add(0, orderJson(o, true));
		return page(q, mine);
	}

	static Object viewInfoForPay(Req q) {
		JSONObject o = myOrder(q), u = q.need(), j = orderJson(o, false);
		List<JSONObject> express = myAddresses(u, EXPRESS), face = myAddresses(u, FACE);
		if (j.get("expressAddress") == null && !express.isEmpty()) j.put("expressAddress", express.get(0));
		if (j.get("facetofaceAddress") == null && !face.isEmpty()) j.put("facetofaceAddress", face.get(face.size() - 1));
		return o("order", j);
	}

	static void attach(JSONObject o, JSONObject a) {
		boolean face = FACE.equals(a.getString("type"));
		o.put(face ? "facetofaceAddress" : "expressAddress", a.clone());
		o.putAll(o("receiver", a.get("receiver"), "receiverCellphone", a.get("receiverCellphone"), "receiverTitle", a.get("title"),
				"receiverAddress", face ? "" : a.getString("province") + a.getString("city") + a.getString("area") + a.getString("address")));
	}

	/** Three cancellations with a reason within a day freeze new appointment requests for 24 hours. */
	static void checkFrozen(JSONObject u) {
		List<Long> c = u.getJSONArray("closes").toJavaList(Long.class);
		int n = c.size();
		if (n >= 3 && c.get(n - 1) - c.get(n - 3) <= DAY && now() < c.get(n - 1) + DAY)
			throw new Refused("5002", "一天中取消订单3次，您的账户已被冻结24小时，暂不可发起约票", null);
	}

	static Object requestTicket(Req q) {
		JSONObject u = q.need(), t = tier(q.p("ticketSid"));
		checkFrozen(u);
		long offer = t.getLongValue("price") + q.l("markup");
		if (offer * 2 <= t.getLongValue("price")) throw refuse("出价过低，请重新出价");
		JSONObject o = newOrder(u, "0", t, (int) q.l("ticketQuantity"));
		o.putAll(o("bidding", offer, "totalPrice", offer * o.getIntValue("ticketQuantity"), "userLeaveMessage", q.p("userLeaveMessage")));
		history(o, "TAKING", "订单已提交", "等待卖家接单", "order_status_submit", now());
		return o("orderSid", o.get("sid"));
	}

	static Object enquiry(Req q) {
		JSONObject u = q.need(), t = tier(q.p("ticketSid"));
		int quantity = (int) q.l("ticketQuantity");
		if (q.p("orderType").equals("0")) {
			checkFrozen(u);
			JSONObject o = newOrder(u, "0", t, quantity);
			o.putAll(o("isBidding", true, "isRealOrder", false, "bidding", t.get("price"), "totalPrice", t.getLongValue("price") * quantity,
					"userLeaveMessage", q.p("userLeaveMessage")));
			history(o, "TAKING", "订单已提交", "等待卖家报价", "order_status_submit", now());
			return o("orderSid", o.get("sid"));
		}
		if (quantity < 1) throw refuse("请选择求票数量");
		if (!shows.get(t.getString("show")).getBooleanValue("live")) throw refuse("该演出暂不支持现场求票");
		// an on-site request, known by (user, ticket) until a seller is chosen or it is cancelled
		liveRequests.put(u.get("sid") + "|" + t.get("sid"), o("ticketSid", t.get("sid"), "quantity", quantity,
				"userLeaveMessage", q.p("userLeaveMessage"), "created", now()));
		return o("ticketSid", t.get("sid"));
	}

	/** Sellers who have answered between since and until, each quoting its rate of the face value in whole yuan. */
	static List<JSONObject> quotes(long price, long since, long until) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : brokers.values())
			if (since + b.getLongValue("delay") * 1000 <= until)
				l.add(o("brokerSid", b.get("sid"), "brokerName", b.get("name"), "seatNo", b.get("seat"),
						"quotePrice", Math.round(price * b.getLongValue("rate") / 10000.0) * 100));
		return l;
	}

	static JSONObject quote(List<JSONObject> quotes, Req q) {
		for (JSONObject x : quotes)
			if (x.getString("brokerSid").equals(q.p("brokerSid")) && x.getLongValue("quotePrice") == q.l("quotePrice")) return x;
		throw refuse("该报价已失效，请重新选择");
	}

	static Object biddingStatus(JSONObject o) {
		JSONObject j = orderJson(o, false);
		boolean open = j.getBooleanValue("enableOfBidding");
		long waitEnd = o.getLongValue("created") + config.getLongValue("quoteWaitSeconds") * 1000;
		List<JSONObject> brokers = open ? quotes(o.getLongValue("ticketPrice"), o.getLongValue("created"), Math.min(now(), waitEnd)) : List.of();
		return o("brokers", brokers, "brokerNum", brokers.size(), "isComplete", now() >= waitEnd,
				"waitingQuoteTime", open ? j.get("waitingQuoteTime") : 0, "quotingTime", open ? j.get("quotingTime") : 0,
				"quoteMessage", open ? j.get("quoteMessage") : j.get("stateDesp"));
	}

	static JSONObject liveRequest(Req q) {
		JSONObject r = liveRequests.get(q.need().get("sid") + "|" + q.p("ticketSid"));
		if (r == null) throw refuse("求票已结束，请重新求票");
		return r;
	}

	static Object liveStatus(Req q) {
		JSONObject r = liveRequest(q);
		List<JSONObject> found = quotes(tier(q.p("ticketSid")).getLongValue("price"), r.getLongValue("created"), now());
		boolean complete = found.size() == brokers.size() || "true".equals(q.p("isLast")) && !found.isEmpty();
		return o("brokers", found, "brokerNum", found.size(), "isComplete", complete);
	}

	static Object cancelLiveRequest(Req q) {
		liveRequests.remove(q.need().get("sid") + "|" + liveRequest(q).get("ticketSid"));
		return null;
	}

	static Object chooseQuote(Req q) {
		JSONObject o = myOrder(q);
		JSONObject j = orderJson(o, false);
		if (!j.getBooleanValue("enableOfBidding")) throw refuse("报价已结束");
		long waitEnd = o.getLongValue("created") + config.getLongValue("quoteWaitSeconds") * 1000;
		JSONObject x = quote(quotes(o.getLongValue("ticketPrice"), o.getLongValue("created"), Math.min(now(), waitEnd)), q);
		o.putAll(o("isRealOrder", true, "brokerSid", x.get("brokerSid"), "seatNo", x.get("seatNo"), "bidding", x.get("quotePrice"),
				"totalPrice", x.getLongValue("quotePrice") * o.getIntValue("ticketQuantity")));
		toPaying(o, now(), "已选择卖家报价");
		return o("orderSid", o.get("sid"));
	}

	static Object createLiveOrder(Req q) {
		JSONObject u = q.need(), r = liveRequest(q), t = tier(q.p("ticketSid"));
		JSONObject x = quote(quotes(t.getLongValue("price"), r.getLongValue("created"), now()), q);
		JSONObject o = newOrder(u, "2", t, r.getIntValue("quantity"));
		o.putAll(o("tradeType", FACE, "brokerSid", x.get("brokerSid"), "seatNo", x.get("seatNo"), "bidding", x.get("quotePrice"),
				"totalPrice", x.getLongValue("quotePrice") * r.getIntValue("quantity"), "userLeaveMessage", r.get("userLeaveMessage")));
		List<JSONObject> face = myAddresses(u, FACE);
		if (!face.isEmpty()) attach(o, face.get(face.size() - 1));
		liveRequests.remove(u.get("sid") + "|" + t.get("sid"));
		toPaying(o, now(), "订单已提交");
		return o("orderSid", o.get("sid"));
	}

	/** cancelOrder and closeOrder: an unpaid order ends; one that already ended stays as it is. */
	static Object endUnpaid(Req q, String state) {
		JSONObject o = myOrder(q), u = q.need();
		String s = o.getString("orderStatus");
		if (s.equals("CANCELED") || s.equals("CLOSED")) return orderJson(o, true);
		if (!isUnpaid(o)) throw refuse("订单已支付，不能取消");
		if (state.equals("CLOSED") && !q.p("remark").isEmpty() && s.equals("PAYING")) u.getJSONArray("closes").add(now());
		end(o, state, q.p("remark").isEmpty() ? "用户取消" : q.p("remark"), now());
		return orderJson(o, true);
	}

	/** The check before the app's own payment: the order can still be paid, with this delivery. */
	static Object prePay(Req q) {
		JSONObject o = myOrder(q), u = q.need();
		if (!o.getString("orderStatus").equals("PAYING")) throw refuse("订单已关闭或已支付");
		String type = q.p("tradeType");
		if (!type.isEmpty()) {
			if (!type.equals(EXPRESS) && !type.equals(FACE)) throw refuse("配送方式有误");
			attach(o, myAddress(u, q.p("deliveryAddressSid"), type));
			o.put("tradeType", type);
		}
		return o("orderSid", o.get("sid"), "totalPrice", o.get("totalPrice"));
	}

	static Object testPay(Req q) {
		JSONObject o = orders.get(q.p("orderSid"));
		if (o == null) throw new Refused("4004", "订单不存在", null);
		refresh(o);
		if (!o.getString("orderStatus").equals("PAYING")) throw refuse("订单不在待支付状态");
		String type = o.getString("orderType"), face = o.getString("tradeType");
		if ("012".contains(type) && face.isEmpty()) throw refuse("订单未选择配送方式");
		o.put("paid", true);
		JSONObject a = activities.get(o.getString("activitySid")), u = users.get(o.getString("userSid"));
		JSONObject record = o("sid", nextSid("r"), "activitySid", o.get("activitySid"), "orderSid", o.get("sid"), "orderCode", o.get("code"),
				"userSid", u.get("sid"), "userCellphone", u.get("cellphone"), "createdDatetime", fmt(now()));
		if (type.equals("3")) {
			a.getJSONArray("players").add(record.fluentPut("isWin", false));
			history(o, "COMPLETE", "支付成功", "等待开奖", "order_status_paid", now());
		} else if (type.equals("4")) {
			a.getJSONArray("bids").add(record.fluentPut("totalPrice", o.getIntValue("bidding")).fluentPut("payPrice", o.get("totalPrice")));
			history(o, "COMPLETE", "支付成功", "出价已生效", "order_status_paid", now());
		} else if (face.equals(FACE)) history(o, "FACE_REMARKING", "支付成功", "等待与卖家面交", "order_status_paid", now());
		else history(o, "EXPRESS_DELIVERING", "支付成功", "等待卖家发货", "order_status_paid", now());
		return orderJson(o, false);
	}

	static Object testDeliver(Req q) {
		JSONObject o = orders.get(q.p("orderSid"));
		if (o == null) throw new Refused("4004", "订单不存在", null);
		String s = o.getString("orderStatus");
		if (s.equals("EXPRESS_DELIVERING")) {
			o.putAll(o("logisticsCompany", "顺丰速运", "expressNumber", "SF" + o.getString("code")));
			history(o, "EXPRESS_RECEIVING", "卖家已发货", "顺丰速运 SF" + o.getString("code"), "order_status_paid", now());
		} else if (s.equals("FACE_REMARKING")) {
			JSONObject show = shows.get(o.getString("showSid"));
			String place = show.getJSONObject("venue").getString("name") + "门口";
			o.putAll(o("faceTime", fmt(parse(o.getString("showSchedule")) - 3600_000), "faceAddress", place));
			history(o, "FACE_CONFIRMING", "卖家已确认面交", o.getString("faceTime") + " " + place, "order_status_paid", now());
		} else throw refuse("订单不在待发货状态");
		return orderJson(o, false);
	}

	static JSONObject inState(Req q, Collection<String> states) {
		JSONObject o = myOrder(q);
		if (!states.contains(o.getString("orderStatus"))) throw refuse("订单当前状态不能进行此操作");
		return o;
	}

	static Object confirmReceived(Req q) {
		JSONObject o = inState(q, List.of("EXPRESS_RECEIVING", "FACE_CONFIRMING"));
		history(o, "EVALUATING", "已确认收货", "请评价本次交易", "order_status_paid", now());
		return null;
	}

	static Object preEvaluate(Req q) {
		JSONObject o = inState(q, List.of("EVALUATING")), b = brokers.get(o.getString("brokerSid"));
		return o("orderSid", o.get("sid"), "brokerSid", b.get("sid"), "brokerName", b.get("name"), "brokerAvatar", b.get("avatar"),
				"brokerStars", b.getFloatValue("stars"), "brokerDealNum", b.get("dealNum"));
	}

	static Object evaluate(Req q) {
		JSONObject o = inState(q, List.of("EVALUATING")), b = brokers.get(o.getString("brokerSid"));
		float stars;
		try {
			stars = Float.parseFloat(q.p("stars"));
		} catch (NumberFormatException e) {
			stars = -1;
		}
		if (stars < 0 || stars > 5) throw refuse("请选择评分");
		for (String tag : q.all("tagsArray[]")) {
			boolean known = false;
			for (JSONObject t : list(data, "commentTags"))
				known |= t.getString("tag").equals(tag) && t.getIntValue("minStars") <= stars && stars <= t.getIntValue("maxStars");
			if (!known) throw refuse("评价标签有误");
		}
		int deals = b.getIntValue("dealNum");
		b.put("stars", (b.getFloatValue("stars") * deals + stars) / (deals + 1));
		b.put("dealNum", deals + 1);
		o.put("evaluation", o("stars", stars, "content", q.p("content"), "tags", q.all("tagsArray[]")));
		history(o, "COMPLETE", "已评价", q.p("content").isEmpty() ? "交易完成" : q.p("content"), "order_status_paid", now());
		return null;
	}

	static Object applyDrawback(Req q) {
		JSONObject o = inState(q, DRAWBACK.keySet());
		if (q.p("reason").isEmpty()) throw refuse("请选择退款原因");
		history(o, DRAWBACK.get(o.getString("orderStatus")), "退款申请已提交", q.p("reason"), "order_status_appeal_applying", now());
		return null;
	}

	static Object updateLeaveMessage(Req q) {
		JSONObject o = inState(q, List.of("EXPRESS_DELIVERING", "FACE_REMARKING"));
		if (q.p("userLeaveMessage").length() > 200) throw refuse("留言不能超过200个字");
		o.put("userLeaveMessage", q.p("userLeaveMessage"));
		return null;
	}

	static Object appeal(Req q) {
		JSONObject o = inState(q, APPEAL.keySet());
		if (o.getBooleanValue("appealed")) throw refuse("每个订单只可以发起一次申诉");
		if (q.p("reason").isEmpty() || q.p("telephone").isEmpty()) throw refuse("请填写申诉原因和联系电话");
		List<String> pics = q.all("appealPics[]");
		if (pics.size() > 3) throw refuse("最多上传3张图片");
		try {
			for (String p : pics) Base64.getMimeDecoder().decode(p);
		} catch (IllegalArgumentException e) {
			throw refuse("图片上传失败");
		}
		String s = o.getString("orderStatus");
		o.putAll(o("appealed", true, "appealFrom", s, "appeal", o("reason", q.p("reason"), "telephone", q.p("telephone"), "pictures", pics.size())));
		history(o, APPEAL.get(s), "申诉已提交", q.p("reason"), "order_status_appeal_applying", now());
		return null;
	}

	static Object closeAppealing(Req q) {
		JSONObject o = inState(q, APPEAL.values());
		history(o, o.getString("appealFrom"), "申诉已关闭", "", "order_status_appeal_applying", now());
		return null;
	}

	// ---------------------------------------------------------------- posted tickets

	/** The cheapest listing of a tier with enough tickets (seated together when asked), or null. */
	static JSONObject bestPost(JSONObject t, int quantity, boolean together) {
		JSONObject best = null;
		for (JSONObject p : list(t, "posts"))
			if (p.getIntValue("qty") >= quantity && (!together || p.getBooleanValue("seq"))
					&& (best == null || p.getLongValue("price") < best.getLongValue("price"))) best = p;
		return best == null ? null : posts.get(best.getString("sid"));
	}

	static Object purchase(Req q) {
		JSONObject u = q.need(), t = tier(q.p("ticketSid"));
		JSONObject p = bestPost(t, (int) q.l("quantity"), "true".equals(q.p("isSequential")));
		if (p == null || q.l("quantity") < 1) throw refuse("暂无库存");
		List<JSONObject> face = myAddresses(u, FACE), express = myAddresses(u, EXPRESS);
		return o("postTicketSid", p.get("sid"), "standardPrice", t.get("price"), "postingPrice", p.get("price"),
				"deliveryFee", config.get("deliveryFee"), "ticketQuantity", available(t), "returnFlag", false,
				"expressAddress", express.isEmpty() ? null : express.get(0), "facetofaceAddress", face.isEmpty() ? null : face.get(face.size() - 1));
	}

	static Object createPostTicketOrder(Req q) {
		JSONObject u = q.need(), p = posts.get(q.p("postTicketSid"));
		if (p == null) throw new Refused("4004", "票源不存在", null);
		JSONObject t = tiers.get(p.getString("tier"));
		int quantity = (int) q.l("quantity");
		boolean together = "true".equals(q.p("isSequential"));
		if (p.getIntValue("qty") < quantity || together && !p.getBooleanValue("seq")) p = bestPost(t, quantity, together);
		if (p == null) throw refuse("您选择的票已售完，请重新选择");
		String type = q.p("tradeType");
		if (!type.equals(EXPRESS) && !type.equals(FACE)) throw refuse("请选择配送方式");
		JSONObject a = myAddress(u, q.p("deliveryAddressSid"), type);
		JSONObject o = newOrder(u, "1", t, quantity);
		long fee = type.equals(EXPRESS) ? config.getLongValue("deliveryFee") : 0;
		o.putAll(o("postSid", p.get("sid"), "brokerSid", p.get("broker"), "bidding", p.get("price"), "isSequential", together,
				"tradeType", type, "deliveryFee", fee, "totalPrice", p.getLongValue("price") * quantity + fee));
		attach(o, a);
		p.put("qty", p.getIntValue("qty") - quantity);
		toPaying(o, now(), "订单已提交");
		return o("orderSid", o.get("sid"), "orderCode", o.get("code"), "orderDatetime", o.get("requestDatetime"), "showName", o.get("showName"),
				"postingPrice", o.get("bidding"), "standardPrice", o.get("ticketPrice"), "quantity", quantity, "totalPrice", o.get("totalPrice"),
				"deliveryFee", fee, "tradeType", type, "payRemainingTime", o.getLongValue("payDeadline") - now(), "title", o.get("receiverTitle"),
				"receiverName", o.get("receiver"), "receiverCellphone", o.get("receiverCellphone"), "receiverAddress", o.get("receiverAddress"),
				"returnFlag", false);
	}

	// ---------------------------------------------------------------- lottery and auction

	static JSONObject activity(Req q, String type) {
		JSONObject a = activities.get(q.p("activitySid"));
		if (a == null || !a.getString("type").equals(type)) throw new Refused("4004", "活动不存在", null);
		draw(a);
		return a;
	}

	static void running(JSONObject a) {
		if (now() < a.getLongValue("begin")) throw refuse("活动尚未开始");
		if (now() >= a.getLongValue("end")) throw refuse("活动已结束");
	}

	/** When a lottery has ended, its winners are drawn once among the paid entrants. */
	static void draw(JSONObject a) {
		if (!a.getString("type").equals("LOTTERY") || now() < a.getLongValue("end") || a.getBooleanValue("drawn")) return;
		List<JSONObject> players = list(a, "players");
		Collections.shuffle(players, random);
		for (int i = 0; i < Math.min(a.getIntValue("winners"), players.size()); i++) players.get(i).put("isWin", true);
		a.put("drawn", true);
	}

	static JSONObject mine(JSONObject a, String key, JSONObject u) {
		JSONObject found = null;
		for (JSONObject r : list(a, key)) if (u != null && r.getString("userSid").equals(u.getString("sid"))) found = r;
		return found;
	}

	static long currentMaxPrice(JSONObject a) {
		long max = a.getLongValue("startPrice");
		for (JSONObject b : list(a, "bids")) max = Math.max(max, b.getLongValue("totalPrice"));
		return max;
	}

	static JSONObject activityJson(JSONObject a, JSONObject u) {
		draw(a);
		long now = now();
		JSONArray pictures = new JSONArray(), winners = new JSONArray();
		for (Object p : a.getJSONArray("pictures")) pictures.add(o("picImageUrl", p));
		Set<String> players = new HashSet<>();
		for (JSONObject r : list(a, a.getString("type").equals("LOTTERY") ? "players" : "bids")) {
			players.add(r.getString("userSid"));
			if (r.getBooleanValue("isWin")) winners.add(r);
		}
		boolean running = now >= a.getLongValue("begin") && now < a.getLongValue("end");
		return o("sid", a.get("sid"), "type", a.get("type"), "name", a.get("name"), "cover", a.get("cover"), "captionImageUrl", a.get("caption"),
				"activityPictures", pictures, "content", a.get("content"), "activityRule", a.get("rule"), "ticketPrice", a.get("ticketPrice"),
				"money", a.getLongValue("money"), "currentMaxPrice", currentMaxPrice(a), "playerQuantity", players.size(),
				"durationToBegin", Math.max(0, (a.getLongValue("begin") - now) / 1000), "durationToEnd", Math.max(0, (a.getLongValue("end") - now) / 1000),
				"enableLottery", a.getString("type").equals("LOTTERY") && running && u != null && mine(a, "players", u) == null, "winPlayers", winners);
	}

	static JSONObject share(JSONObject a, JSONObject body) {
		return body.fluentPutAll(o("sharedLink", "http://www.showtix.example/app/activity/" + a.get("sid") + ".html", "sharedTitle", a.get("name"),
				"sharedMessage", a.get("name") + "，票面价￥" + a.getLongValue("ticketPrice") / 100));
	}

	static Object viewLottery(Req q) {
		JSONObject a = activity(q, "LOTTERY"), u = q.user();
		return share(a, o("activity", activityJson(a, u), "player", mine(a, "players", u)));
	}

	static Object enterLottery(Req q) {
		JSONObject u = q.need(), a = activity(q, "LOTTERY");
		running(a);
		if (mine(a, "players", u) != null) throw refuse("您已参与过本次抽奖");
		JSONObject o = null;
		for (JSONObject x : orders.values()) {
			refresh(x);
			if (x.getString("userSid").equals(u.getString("sid")) && a.getString("sid").equals(x.getString("activitySid"))
					&& x.getString("orderStatus").equals("PAYING")) o = x;
		}
		if (o == null) {
			o = newOrder(u, "3", null, 1);
			o.putAll(o("activitySid", a.get("sid"), "showName", a.get("name"), "cover", a.get("cover"), "ticketPrice", a.get("ticketPrice"),
					"bidding", a.get("money"), "totalPrice", a.get("money")));
			toPaying(o, now(), "订单已提交");
		}
		return o("name", a.get("name"), "activitySid", a.get("sid"), "orderSid", o.get("sid"), "orderCode", o.get("code"), "userSid", u.get("sid"),
				"money", a.get("money"), "ticketPrice", a.get("ticketPrice"));
	}

	static String lotteryResult(JSONObject o) {
		JSONObject a = activities.get(o.getString("activitySid"));
		draw(a);
		for (JSONObject p : list(a, "players"))
			if (p.getString("orderSid").equals(o.getString("sid"))) return !a.getBooleanValue("drawn") ? "等待开奖" : p.getBooleanValue("isWin") ? "已中奖" : "未中奖";
		return "已完成";
	}

	static String auctionResult(JSONObject o) {
		JSONObject a = activities.get(o.getString("activitySid"));
		if (now() < a.getLongValue("end")) return "已出价";
		return o.getLongValue("bidding") == currentMaxPrice(a) && winner(a).getString("orderSid").equals(o.getString("sid")) ? "竞拍成功" : "未拍中";
	}

	/** The first bid that reached the highest price. */
	static JSONObject winner(JSONObject a) {
		JSONObject w = null;
		for (JSONObject b : list(a, "bids")) if (w == null || b.getLongValue("totalPrice") > w.getLongValue("totalPrice")) w = b;
		return w;
	}

	static long lastPrice(JSONObject a, JSONObject u) {
		JSONObject b = null;
		for (JSONObject x : list(a, "bids")) if (x.getString("userSid").equals(u.getString("sid"))) b = x;
		return b == null ? 0 : b.getLongValue("totalPrice");
	}

	static Object viewAuction(Req q) {
		JSONObject a = activity(q, "AUCTION"), u = q.user(), w = winner(a);
		JSONArray mineBids = new JSONArray();
		for (JSONObject b : list(a, "bids")) if (u != null && b.getString("userSid").equals(u.getString("sid"))) mineBids.add(0, b);
		boolean leading = w != null && u != null && w.getString("userSid").equals(u.getString("sid"));
		String status = now() < a.getLongValue("begin") ? "活动未开始" : now() >= a.getLongValue("end") ? (leading ? "恭喜您竞拍成功" : "活动已结束")
				: mineBids.isEmpty() ? "您还未出价" : leading ? "您当前出价最高" : "您的出价已被超越";
		return share(a, o("activity", activityJson(a, u), "activityStatus", status, "biddings", mineBids));
	}

	static Object preAuction(Req q) {
		JSONObject u = q.need(), a = activity(q, "AUCTION");
		running(a);
		return o("name", a.get("name"), "ticketPrice", a.get("ticketPrice"), "currentMaxPrice", currentMaxPrice(a), "bidding", a.get("step"),
				"maxPrice", a.get("maxRaise"), "lastPrice", lastPrice(a, u));
	}

	/** A bid counts once its order is paid; the bidder pays only the raise over their own last paid bid. */
	static Object bid(Req q) {
		JSONObject u = q.need(), a = activity(q, "AUCTION");
		running(a);
		long max = currentMaxPrice(a), last = lastPrice(a, u), total = q.l("totalPrice"), pay = q.l("payPrice");
		if (total <= max)
			throw new Refused("5000", "已有更高出价，请重新出价", o("currentMaxPrice", max, "payPrice", max + a.getLongValue("step") - last));
		if (total < max + a.getLongValue("step") || total > max + a.getLongValue("maxRaise")) throw refuse("出价不在可加价范围内");
		if (pay != total - last) throw refuse("支付金额有误");
		JSONObject o = newOrder(u, "4", null, 1);
		o.putAll(o("activitySid", a.get("sid"), "showName", a.get("name"), "cover", a.get("cover"), "ticketPrice", a.get("ticketPrice"),
				"bidding", total, "totalPrice", pay));
		toPaying(o, now(), "出价已提交");
		return o("orderSid", o.get("sid"), "orderCode", o.get("code"), "totalPrice", String.valueOf(total), "payPrice", String.valueOf(pay),
				"name", a.get("name"), "activitySid", a.get("sid"), "userSid", u.get("sid"));
	}
}
