// Stand-in for the shop server's buyer side, not the real server: accounts, sessions, addresses,
// follows and vouchers, written from what the app sends and parses. Orders, payment and logistics
// are in Orders.java. State lives in one Buyers instance per ShopServer, seeded from /buyers.json.
package shop;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Buyers {
	/** Rows per page of every paged list (follows, orders, evaluations); replies carry page, pagecount, count. */
	static final int PAGE_SIZE = 4;
	/** How long a password check through valid_user.jhtml allows editpass.jhtml on the same session. */
	private static final long PASS_CHECK_MILLIS = 10 * 60 * 1000L;

	/** One Buyers per running server, for the other parts of the stand-in (see of()). Keyed by instance: no state is shared. */
	private static final Map<ShopServer, Buyers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<ShopServer, Buyers>());

	final ShopServer server;
	final Catalog catalog;
	final Map<Integer, Buyer> buyers = new LinkedHashMap<Integer, Buyer>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<Integer, Area> areas = new HashMap<Integer, Area>();
	final List<Area> provinces = new ArrayList<Area>();
	final Orders orders;
	private final SecureRandom random = new SecureRandom();
	private int nextBuyerId = 10001;
	int nextAddrId = 1;
	private int nextAttenId = 1;

	static final class Session {
		final int buyerId;
		long passCheckedAt;

		Session(int buyerId) {
			this.buyerId = buyerId;
		}
	}

	static final class Area {
		int id;
		int fatherId;
		String name;
		final List<Area> children = new ArrayList<Area>();
	}

	static final class Buyer {
		int id;
		String username;
		String password;
		String pic;
		final List<Address> addrs = new ArrayList<Address>();
		final List<Token> tokens = new ArrayList<Token>();
		final List<Follow> prodFollows = new ArrayList<Follow>();
		final List<Follow> shopFollows = new ArrayList<Follow>();
	}

	static final class Address {
		int id;
		String receiver;
		String phone;
		int provinceId;
		int cityId;
		String detail;
		String email;
		String postcode;
		int isdefault;
	}

	/** A voucher: kind 0 = platform voucher (any shop), kind 1 = shop voucher (brandId). */
	static final class Token {
		int id;
		int kind;
		int brandId;
		String name;
		double amt;
		double fullAmt;
		String stime;
		String etime;
		int promoid;
		int usedOrder;

		boolean usable() {
			return usedOrder == 0 && etime.compareTo(LocalDate.now().toString()) >= 0;
		}
	}

	/** A follow: of a product (id = skuid followed) or of a shop (id = brandId). */
	static final class Follow {
		int attenid;
		int id;

		Follow(int attenid, int id) {
			this.attenid = attenid;
			this.id = id;
		}
	}

	private Buyers(ShopServer server) {
		this.server = server;
		this.catalog = server.catalog();
		this.orders = new Orders(this);
	}

	/** Loads /buyers.json from the class path and registers every buyer-side path on the server. */
	public static void register(ShopServer server) throws Exception {
		Buyers b = new Buyers(server);
		JSONObject seed;
		try (InputStream in = Buyers.class.getResourceAsStream("/buyers.json")) {
			if (in == null) {
				throw new IOException("buyers.json is not on the class path");
			}
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		b.load(seed);
		b.orders.load(seed);
		b.routes();
		b.orders.routes();
		BY_SERVER.put(server, b);
	}

	/** The buyer side of a running server, for the catalogue's brand list (isAttened, brandInfo). */
	public static Buyers of(ShopServer server) {
		return BY_SERVER.get(server);
	}

	/**
	 * The follow-record id of a buyer's follow of a brand, or 0 when the buyer (named by the app's
	 * userid parameter, may be blank) does not follow it. getAndroidBrands.jhtml puts it in
	 * brandInfo (as text) and isAttened = (id != 0 ? 1 : 0); cancelattenbrand.jhtml takes it back.
	 */
	public synchronized int brandAttenId(String userid, int brandId) {
		Buyer b = buyerById(userid);
		if (b == null) {
			return 0;
		}
		for (Follow f : b.shopFollows) {
			if (f.id == brandId) {
				return f.attenid;
			}
		}
		return 0;
	}

	/** Registers a route whose handler runs under this instance's lock. */
	void route(String path, ShopServer.Handler h) {
		server.route(path, req -> {
			synchronized (Buyers.this) {
				return h.handle(req);
			}
		});
	}

	// ---------------------------------------------------------------- seed

	private void load(JSONObject seed) throws JSONException {
		JSONArray provs = seed.getJSONArray("areas");
		for (int i = 0; i < provs.length(); i++) {
			JSONArray p = provs.getJSONArray(i);
			Area prov = new Area();
			prov.id = p.getInt(0);
			prov.name = p.getString(1);
			provinces.add(prov);
			areas.put(prov.id, prov);
			JSONArray cities = p.getJSONArray(2);
			for (int j = 0; j < cities.length(); j++) {
				JSONArray c = cities.getJSONArray(j);
				Area city = new Area();
				city.id = c.getInt(0);
				city.name = c.getString(1);
				city.fatherId = prov.id;
				prov.children.add(city);
				areas.put(city.id, city);
			}
		}
		JSONArray bs = seed.getJSONArray("buyers");
		for (int i = 0; i < bs.length(); i++) {
			JSONObject o = bs.getJSONObject(i);
			Buyer b = new Buyer();
			b.id = o.getInt("id");
			b.username = o.getString("username");
			b.password = o.getString("password");
			b.pic = o.getString("pic");
			JSONArray as = o.getJSONArray("addrs");
			for (int j = 0; j < as.length(); j++) {
				JSONArray a = as.getJSONArray(j);
				Address ad = new Address();
				ad.id = a.getInt(0);
				ad.receiver = a.getString(1);
				ad.phone = a.getString(2);
				ad.provinceId = a.getInt(3);
				ad.cityId = a.getInt(4);
				ad.detail = a.getString(5);
				ad.email = a.getString(6);
				ad.postcode = a.getString(7);
				ad.isdefault = a.getInt(8);
				b.addrs.add(ad);
				nextAddrId = Math.max(nextAddrId, ad.id + 1);
			}
			JSONArray ts = o.getJSONArray("tokens");
			for (int j = 0; j < ts.length(); j++) {
				JSONArray t = ts.getJSONArray(j);
				Token tk = new Token();
				tk.id = t.getInt(0);
				tk.kind = t.getInt(1);
				tk.brandId = t.getInt(2);
				tk.name = t.getString(3);
				tk.amt = t.getDouble(4);
				tk.fullAmt = t.getDouble(5);
				tk.stime = t.getString(6);
				tk.etime = t.getString(7);
				tk.promoid = t.getInt(8);
				tk.usedOrder = t.getInt(9);
				b.tokens.add(tk);
			}
			JSONArray pf = o.getJSONArray("prodFollows");
			for (int j = 0; j < pf.length(); j++) {
				JSONArray f = pf.getJSONArray(j);
				b.prodFollows.add(new Follow(f.getInt(0), f.getInt(1)));
				nextAttenId = Math.max(nextAttenId, f.getInt(0) + 1);
			}
			JSONArray sf = o.getJSONArray("shopFollows");
			for (int j = 0; j < sf.length(); j++) {
				JSONArray f = sf.getJSONArray(j);
				b.shopFollows.add(new Follow(f.getInt(0), f.getInt(1)));
				nextAttenId = Math.max(nextAttenId, f.getInt(0) + 1);
			}
			buyers.put(b.id, b);
			nextBuyerId = Math.max(nextBuyerId, b.id + 1);
		}
	}

	// ---------------------------------------------------------------- routes

	private void routes() {
		route("/android/checkReg.jhtml", this::checkReg);
		route("/android/register.jhtml", this::registerBuyer);
		route("/android/valid_user.jhtml", this::validUser);
		route("/android/loginout.jhtml", this::loginout);
		route("/android/getuserpic.jhtml", this::userPic);
		route("/android/buyer/account/editpass.jhtml", this::editPass);

		route("/android/basedata/getprovice.jhtml", req -> areaList(provinces));
		route("/android/basedata/getcity.jhtml", this::cities);
		route("/android/buyer/account/listaddress.jhtml", this::listAddress);
		route("/android/buyer/account/addaddress.jhtml", this::addAddress);
		route("/android/buyer/account/setdefaultaddr.jhtml", this::setDefaultAddr);

		route("/android/buyer/account/attenprod.jhtml", this::followProd);
		route("/android/buyer/account/listattenprod.jhtml", this::listFollowProds);
		route("/android/brand/attenbrand.jhtml", this::followBrand);
		route("/android/brand/cancelattenbrand.jhtml", this::unfollowBrand);
		route("/android/buyer/account/listattenshop.jhtml", this::listFollowShops);

		route("/android/buyer/account/listmbtoken.jhtml", req -> listTokens(req, 0));
		route("/android/buyer/account/listdptoken.jhtml", req -> listTokens(req, 1));
	}

	// ---------------------------------------------------------------- accounts

	/** "1" when the name is free, "0" when it is blank or taken. */
	private String checkReg(Req req) {
		String name = trimmed(req.param("username"));
		return !name.isEmpty() && buyerByName(name) == null ? "1" : "0";
	}

	/** Creates the buyer and logs it in (cookies JSESSIONID and userid, body "0"); on failure "1" and no cookie. */
	private String registerBuyer(Req req) {
		String name = trimmed(req.param("username"));
		String pass = req.param("pass");
		if (name.isEmpty() || pass == null || pass.trim().isEmpty() || buyerByName(name) != null) {
			return "1";
		}
		Buyer b = new Buyer();
		b.id = nextBuyerId++;
		b.username = name;
		b.password = pass;
		b.pic = "u_default";
		buyers.put(b.id, b);
		logIn(req, b);
		return "0";
	}

	/**
	 * "0" when the name and password match, with the cookies JSESSIONID and userid; "1" otherwise.
	 * A request already carrying a session of the same buyer keeps it: that is how the password
	 * page checks the old password, and only such a check lets the session change the password
	 * (editpass.jhtml) in the next minutes; a wrong password withdraws it.
	 */
	private String validUser(Req req) {
		Buyer b = buyerByName(trimmed(req.param("username")));
		String pass = req.param("password");
		String sid = req.sessionId();
		Session old = sid == null ? null : sessions.get(sid);
		if (b == null || pass == null || !pass.equals(b.password)) {
			if (old != null) {
				old.passCheckedAt = 0;
			}
			return "1";
		}
		Session s = logIn(req, b);
		if (s == old) {
			s.passCheckedAt = System.currentTimeMillis();
		}
		return "0";
	}

	private Session logIn(Req req, Buyer b) {
		String sid = req.sessionId();
		Session s = sid == null ? null : sessions.get(sid);
		if (s == null || s.buyerId != b.id) {
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte x : bytes) {
				sb.append(String.format("%02X", x));
			}
			sid = sb.toString();
			s = new Session(b.id);
			sessions.put(sid, s);
		}
		req.setCookie("JSESSIONID", sid);
		req.setCookie("userid", String.valueOf(b.id));
		return s;
	}

	/** Ends the session named by tokenid: "0" (also for a session already gone), "1" when no token is given. */
	private String loginout(Req req) {
		String token = trimmed(req.param("tokenid"));
		if (token.isEmpty() || token.equals("null")) {
			return "1";
		}
		sessions.remove(token);
		return "0";
	}

	/** The buyer's picture path, relative to the domain; "" for an unknown buyer. */
	private String userPic(Req req) {
		Buyer b = buyerById(req.param("userid"));
		return b == null ? "" : picture(b.pic);
	}

	/** "0" when changed. Needs the session of that buyer, and a password check on it just before. */
	private String editPass(Req req) {
		Buyer b = loggedIn(req, req.param("userid"));
		String pass = req.param("newpass");
		if (b == null || pass == null || pass.trim().isEmpty()) {
			return "1";
		}
		Session s = sessions.get(req.sessionId());
		if (System.currentTimeMillis() - s.passCheckedAt > PASS_CHECK_MILLIS) {
			return "1";
		}
		s.passCheckedAt = 0;
		b.password = pass;
		return "0";
	}

	// ---------------------------------------------------------------- areas and addresses

	private String cities(Req req) throws JSONException {
		Area prov = areas.get(req.intParam("fatherid", -1));
		return areaList(prov == null || prov.fatherId != 0 ? new ArrayList<Area>() : prov.children);
	}

	private static String areaList(List<Area> list) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Area a : list) {
			arr.put(new JSONObject().put("treeid", a.id).put("treename", a.name).put("fathertreeid", a.fatherId));
		}
		return arr.toString();
	}

	/** Province, city and detail as one line, the city left out when it repeats the province (北京市). */
	String addressText(Address a) {
		Area p = areas.get(a.provinceId);
		Area c = areas.get(a.cityId);
		String pn = p == null ? "" : p.name;
		String cn = c == null || c.name.equals(pn) ? "" : c.name;
		return pn + cn + a.detail;
	}

	/** The default address, else the first one, else null. */
	Address defaultAddress(Buyer b) {
		for (Address a : b.addrs) {
			if (a.isdefault == 1) {
				return a;
			}
		}
		return b.addrs.isEmpty() ? null : b.addrs.get(0);
	}

	private String listAddress(Req req) throws JSONException {
		Buyer b = loggedIn(req, req.param("userid"));
		JSONArray arr = new JSONArray();
		if (b != null) {
			for (Address a : b.addrs) {
				arr.put(new JSONObject().put("addrid", a.id).put("receiver", a.receiver).put("phone", a.phone)
						.put("addrdetail", addressText(a)).put("isdefault", a.isdefault).put("email", a.email)
						.put("postcode", a.postcode).put("provinceid", a.provinceId).put("cityid", a.cityId));
			}
		}
		return arr.toString();
	}

	/** Form addrDetail and receiver arrive URL-encoded by the app, so they are decoded once more. "0" when added. */
	private String addAddress(Req req) {
		Buyer b = loggedIn(req, req.param("buyerId"));
		if (b == null) {
			return "1";
		}
		String receiver = decodeAgain(trimmed(req.param("receiver")));
		String detail = decodeAgain(trimmed(req.param("addrDetail")));
		String phone = trimmed(req.param("phone"));
		Area prov = areas.get(req.intParam("provinceId", -1));
		Area city = areas.get(req.intParam("cityId", -1));
		if (receiver.isEmpty() || detail.isEmpty() || phone.isEmpty() || prov == null || prov.fatherId != 0
				|| city == null || city.fatherId != prov.id) {
			return "1";
		}
		Address a = new Address();
		a.id = nextAddrId++;
		a.receiver = receiver;
		a.detail = detail;
		a.phone = phone;
		a.email = trimmed(req.param("email"));
		a.postcode = trimmed(req.param("postcode"));
		a.provinceId = prov.id;
		a.cityId = city.id;
		if ("1".equals(trimmed(req.param("isDefault"))) || b.addrs.isEmpty()) {
			for (Address x : b.addrs) {
				x.isdefault = 0;
			}
			a.isdefault = 1;
		}
		b.addrs.add(a);
		return "0";
	}

	private String setDefaultAddr(Req req) {
		Buyer b = loggedIn(req, req.param("userid"));
		if (b == null) {
			return "1";
		}
		int id = req.intParam("addrid", -1);
		Address found = null;
		for (Address a : b.addrs) {
			if (a.id == id) {
				found = a;
			}
		}
		if (found == null) {
			return "1";
		}
		for (Address a : b.addrs) {
			a.isdefault = a == found ? 1 : 0;
		}
		return "0";
	}

	// ---------------------------------------------------------------- follows

	/** "0" followed, "1" already followed (the same product), "2" not logged in, "3" no such SKU. */
	private String followProd(Req req) {
		Buyer b = loggedIn(req, req.param("userid"));
		if (b == null) {
			return "2";
		}
		JSONObject sku = sku(req.intParam("skuid", -1));
		if (sku == null) {
			return "3";
		}
		int prodId = sku.optInt("prod_id");
		for (Follow f : b.prodFollows) {
			JSONObject s = sku(f.id);
			if (f.id == sku.optInt("prod_sku_id") || s != null && s.optInt("prod_id") == prodId) {
				return "1";
			}
		}
		b.prodFollows.add(0, new Follow(nextAttenId++, sku.optInt("prod_sku_id")));
		return "0";
	}

	private String listFollowProds(Req req) throws JSONException {
		Buyer b = loggedIn(req, req.param("userid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (b != null) {
			for (Follow f : b.prodFollows) {
				JSONObject sku = sku(f.id);
				if (sku == null) {
					continue;
				}
				JSONObject prod = catalog.product(sku.optInt("prod_id"));
				rows.add(new JSONObject().put("attenid", f.attenid).put("skuid", f.id)
						.put("pic", picUrl(sku.optString("prodPic"))).put("prodname", sku.optString("prodName"))
						.put("amt", money(sku.optDouble("price", 0)))
						.put("promoinfo", prod == null ? "" : prod.optString("promo", ""))
						.put("beattenid", sku.optInt("prod_id")));
			}
		}
		return page(rows, req.intParam("page", 1)).toString();
	}

	/** "0" followed, "1" already followed, "2" not logged in, "3" no such brand. */
	private String followBrand(Req req) {
		Buyer b = loggedIn(req, req.param("userid"));
		if (b == null) {
			return "2";
		}
		int brandId = req.intParam("brandid", -1);
		if (brand(brandId) == null) {
			return "3";
		}
		for (Follow f : b.shopFollows) {
			if (f.id == brandId) {
				return "1";
			}
		}
		b.shopFollows.add(0, new Follow(nextAttenId++, brandId));
		return "0";
	}

	/** attenid is the follow-record id (the brand list's brandInfo). "0" removed, "1" none such, "2" not logged in. */
	private String unfollowBrand(Req req) {
		Buyer b = loggedIn(req, req.param("userid"));
		if (b == null) {
			return "2";
		}
		int id = req.intParam("attenid", -1);
		for (int i = 0; i < b.shopFollows.size(); i++) {
			if (b.shopFollows.get(i).attenid == id) {
				b.shopFollows.remove(i);
				return "0";
			}
		}
		return "1";
	}

	private String listFollowShops(Req req) throws JSONException {
		Buyer b = loggedIn(req, req.param("userid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (b != null) {
			for (Follow f : b.shopFollows) {
				JSONObject br = brand(f.id);
				if (br == null) {
					continue;
				}
				rows.add(new JSONObject().put("attenid", f.attenid).put("shopid", f.id)
						.put("shopname", br.optString("name")).put("pic", picUrl(br.optString("picture"))));
			}
		}
		return page(rows, req.intParam("page", 1)).toString();
	}

	// ---------------------------------------------------------------- vouchers

	/** Usable (unused, not expired) vouchers of one kind: 0 platform (listmbtoken), 1 shop (listdptoken). */
	private String listTokens(Req req, int kind) throws JSONException {
		Buyer b = loggedIn(req, req.param("userid"));
		JSONArray arr = new JSONArray();
		if (b != null) {
			for (Token t : b.tokens) {
				if (t.kind != kind || !t.usable()) {
					continue;
				}
				arr.put(new JSONObject().put("tokenid", t.id).put("userid", b.id).put("shopname", tokenShop(t))
						.put("tokenamt", t.amt).put("tokenlimit", tokenLimit(t)).put("stime", t.stime)
						.put("etime", t.etime).put("promoid", t.promoid));
			}
		}
		return arr.toString();
	}

	/** The shop's name for a shop voucher, "" for a platform voucher. */
	String tokenShop(Token t) {
		if (t.kind == 0) {
			return "";
		}
		JSONObject br = brand(t.brandId);
		return br == null ? "" : br.optString("name");
	}

	static String tokenLimit(Token t) {
		return t.fullAmt > 0 ? "满" + plain(t.fullAmt) + "元可用" : "无门槛";
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The buyer of the request's session (Cookie JSESSIONID), or null when there is none or when the
	 * app's userid (when given) names another buyer.
	 */
	Buyer loggedIn(Req req, String userid) {
		String sid = req.sessionId();
		Session s = sid == null ? null : sessions.get(sid);
		if (s == null) {
			return null;
		}
		if (userid != null && !userid.trim().isEmpty() && !userid.trim().equals(String.valueOf(s.buyerId))) {
			return null;
		}
		return buyers.get(s.buyerId);
	}

	Buyer buyerById(String userid) {
		try {
			return userid == null ? null : buyers.get(Integer.parseInt(userid.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Buyer buyerByName(String name) {
		for (Buyer b : buyers.values()) {
			if (b.username.equals(name)) {
				return b;
			}
		}
		return null;
	}

	/** A catalogue SKU, or null when there is none. */
	JSONObject sku(int skuId) {
		try {
			return skuId <= 0 ? null : catalog.sku(skuId);
		} catch (RuntimeException e) {
			return null;
		}
	}

	JSONObject brand(int brandId) {
		try {
			return brandId <= 0 ? null : catalog.brand(brandId);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A placeholder picture's path relative to the domain (the app puts Constants.domain in front). */
	String picture(String name) {
		return picUrl(server.pictureUrl(name));
	}

	/** An absolute URL made relative to the domain, as every picture path the app reads must be. */
	String picUrl(String url) {
		if (url == null) {
			return "";
		}
		String domain = server.getDomain();
		if (url.startsWith(domain)) {
			return url.substring(domain.length());
		}
		int scheme = url.indexOf("://");
		if (scheme >= 0) {
			int slash = url.indexOf('/', scheme + 3);
			return slash < 0 ? "" : url.substring(slash + 1);
		}
		return url.startsWith("/") ? url.substring(1) : url;
	}

	/** One page of rows, each given page, pagecount (the true number of pages) and count (all rows). */
	static JSONArray page(List<JSONObject> rows, int page) throws JSONException {
		int count = rows.size();
		int pagecount = (count + PAGE_SIZE - 1) / PAGE_SIZE;
		JSONArray arr = new JSONArray();
		if (page < 1) {
			page = 1;
		}
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(count, page * PAGE_SIZE); i++) {
			arr.put(rows.get(i).put("page", page).put("pagecount", pagecount).put("count", count));
		}
		return arr;
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** 200 → "200", 99.5 → "99.5". */
	static String plain(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(money(v));
	}

	static String trimmed(String s) {
		return s == null ? "" : s.trim();
	}

	/** Undoes the app's own URLEncoder.encode on a form value (kept as it is when it is not valid %-text). */
	static String decodeAgain(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8").trim();
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return s;
		}
	}
}
