// Stand-in for the shop server's buyer side, not the real server: the cart list, order summary,
// vouchers for an order, order creation (one order per shop), order lists and detail, logistics,
// receipt, evaluations and the billing stand-ins (UnionPay transaction numbers and the bank card
// page, which never take money). Part of Buyers, whose instance holds the state.
package shop;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shop.Buyers.Address;
import shop.Buyers.Buyer;
import shop.Buyers.Token;

/**
 * Keeps orders, stock already taken and evaluation order in memory on this instance, shared
 * through the Buyers instance that holds buyers, vouchers and the catalogue. load must run before
 * any request: it sets freight, the free-freight threshold and promotions, and until then freight
 * and threshold are zero, so every shop ships free. Seeded and new orders get their amounts the
 * same way: prodstr is parsed into one line per SKU, the lines are grouped by brand with freight
 * and promotion worked out, and then shop vouchers and one platform voucher are taken off. Stock
 * counted as taken is never given back.
 */
final class Orders {
	/** Order states: orderstatusno and the orderstatus text. */
	static final int UNPAID = 0, TO_SHIP = 1, SHIPPED = 2, FINISHED = 3;
	private static final String[] STATUS = { "待付款", "待发货", "已发货", "已完成" };
	private static final String[] PAYTYPE = { "在线支付", "货到付款" };
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter TN_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private final Buyers bs;
	private final List<Order> orders = new ArrayList<Order>();
	/** Stock taken by the orders made on this server, per SKU (the catalogue's stock_qty is what there was). */
	private final Map<Integer, Integer> taken = new HashMap<Integer, Integer>();
	private int nextOrderId = 1;
	private int nextOrderProdId = 1;
	private int tnSeq;
	private int evalSeq;
	private double freight;
	private double freeFreightOver;
	/** Shop promotions: brandId → {full, reduction}. */
	private final Map<Integer, double[]> promos = new HashMap<Integer, double[]>();

	static final class Order {
		int id;
		int buyerId;
		int status;
		int paytype;
		int paystatus;
		String time;
		String receiver;
		String tel;
		String addr;
		String email = "";
		String postcode = "";
		String remark = "";
		double prodamt;
		double logisamt;
		double reduamt;
		double orderamt;
		final List<Line> lines = new ArrayList<Line>();
		String logiscom = "";
		String logisno = "";
		/** Tracking entries, oldest first: {time, text}. */
		final List<String[]> logis = new ArrayList<String[]>();

		int qty() {
			int n = 0;
			for (Line l : lines) {
				n += l.qty;
			}
			return n;
		}

		boolean allEvaluated() {
			for (Line l : lines) {
				if (l.evalDate == null) {
					return false;
				}
			}
			return true;
		}
	}

	static final class Line {
		int id;
		int skuId;
		int prodId;
		int brandId;
		String brandName;
		String name;
		String pic;
		double price;
		int qty;
		String evalContent;
		String evalDate;
		/** Evaluations in the order they were made (newest = highest), independent of the clock. */
		int evalSeq;
		final List<String> evalImgs = new ArrayList<String>();
	}

	/** The lines of one shop in an order being made, with its sums. */
	private static final class Shop {
		int brandId;
		String name;
		final List<Line> lines = new ArrayList<Line>();
		double sub;
		double logis;
		double redu;
		int qty;
	}

	Orders(Buyers bs) {
		this.bs = bs;
	}

	// ---------------------------------------------------------------- seed

	void load(JSONObject seed) throws JSONException {
		JSONObject rules = seed.getJSONObject("rules");
		freight = rules.getDouble("freight");
		freeFreightOver = rules.getDouble("freeFreightOver");
		JSONArray pr = rules.getJSONArray("promos");
		for (int i = 0; i < pr.length(); i++) {
			JSONArray p = pr.getJSONArray(i);
			promos.put(p.getInt(0), new double[] { p.getDouble(1), p.getDouble(2) });
		}
		JSONArray bsj = seed.getJSONArray("buyers");
		for (int i = 0; i < bsj.length(); i++) {
			JSONObject bj = bsj.getJSONObject(i);
			Buyer b = bs.buyers.get(bj.getInt("id"));
			JSONArray os = bj.getJSONArray("orders");
			for (int j = 0; j < os.length(); j++) {
				Order o = seedOrder(b, os.getJSONObject(j));
				if (o != null) {
					orders.add(o);
				}
			}
		}
		List<Line> evaluated = new ArrayList<Line>();
		for (Order o : orders) {
			for (Line l : o.lines) {
				if (l.evalDate != null) {
					evaluated.add(l);
				}
			}
		}
		evaluated.sort(Comparator.comparing((Line l) -> l.evalDate).thenComparingInt(l -> l.id));
		for (Line l : evaluated) {
			l.evalSeq = ++evalSeq;
		}
	}

	/**
	 * {"id","st" (state),"pay" (0 online, 1 cash on delivery),"time","addr" (address id),"remark",
	 * "tok" (voucher amount taken off),"lines":[[orderprodid,skuid,qty(,[evaluation text,date,[pictures]])]],
	 * "logis":[company,number,[[time,text]...]]}. Amounts follow the rules, as for a new order.
	 */
	private Order seedOrder(Buyer b, JSONObject j) throws JSONException {
		Order o = new Order();
		o.id = j.getInt("id");
		o.buyerId = b.id;
		o.status = j.getInt("st");
		o.paytype = j.getInt("pay");
		o.paystatus = o.paytype == 0 ? (o.status == UNPAID ? 0 : 1) : (o.status == FINISHED ? 1 : 0);
		o.time = j.getString("time");
		o.remark = j.optString("remark", "");
		int addrId = j.getInt("addr");
		for (Address a : b.addrs) {
			if (a.id == addrId) {
				o.receiver = a.receiver;
				o.tel = a.phone;
				o.addr = bs.addressText(a);
				o.email = a.email;
				o.postcode = a.postcode;
			}
		}
		if (o.receiver == null) {
			throw new JSONException("order " + o.id + ": no address " + addrId);
		}
		JSONArray ls = j.getJSONArray("lines");
		for (int i = 0; i < ls.length(); i++) {
			JSONArray lj = ls.getJSONArray(i);
			Line l = line(lj.getInt(1), lj.getInt(2));
			if (l == null) {
				System.err.println("buyers.json: order " + o.id + ": no SKU " + lj.getInt(1) + " in the catalogue, line left out");
				continue;
			}
			l.id = lj.getInt(0);
			nextOrderProdId = Math.max(nextOrderProdId, l.id + 1);
			JSONArray ev = lj.optJSONArray(3);
			if (ev != null) {
				l.evalContent = ev.getString(0);
				l.evalDate = ev.getString(1);
				JSONArray imgs = ev.getJSONArray(2);
				for (int k = 0; k < imgs.length() && k < 5; k++) {
					l.evalImgs.add(bs.picture(imgs.getString(k)));
				}
			}
			o.lines.add(l);
		}
		if (o.lines.isEmpty()) {
			return null;
		}
		List<Shop> shops = shops(o.lines);
		if (shops.size() != 1) {
			throw new JSONException("order " + o.id + ": products of more than one shop");
		}
		Shop s = shops.get(0);
		o.prodamt = s.sub;
		o.logisamt = s.logis;
		o.reduamt = Buyers.money(Math.min(s.redu + j.optDouble("tok", 0), s.sub + s.logis));
		o.orderamt = Buyers.money(s.sub + s.logis - o.reduamt);
		JSONArray lg = j.optJSONArray("logis");
		if (lg != null) {
			o.logiscom = lg.getString(0);
			o.logisno = lg.getString(1);
			JSONArray es = lg.getJSONArray(2);
			for (int i = 0; i < es.length(); i++) {
				o.logis.add(new String[] { es.getJSONArray(i).getString(0), es.getJSONArray(i).getString(1) });
			}
		}
		nextOrderId = Math.max(nextOrderId, o.id + 1);
		return o;
	}

	// ---------------------------------------------------------------- routes

	void routes() {
		bs.route("/androidprod/listshopbus.jhtml", this::cartList);
		bs.route("/android/buyer/order/boxtoorder.jhtml", this::summary);
		bs.route("/android/buyer/order/ordertoken.jhtml", this::orderTokens);
		bs.route("/android/buyer/order/orderprodlist.jhtml", this::orderProdList);
		bs.route("/android/buyer/order/insertorder.jhtml", this::insertOrder);

		bs.route("/android/buyer/account/listorderinfo.jhtml", req -> list(req, o -> true));
		bs.route("/android/buyer/account/listnopayorderinfo.jhtml", req -> list(req, o -> o.status == UNPAID));
		bs.route("/android/buyer/account/listnoreceorderinfo.jhtml",
				req -> list(req, o -> o.status == TO_SHIP || o.status == SHIPPED));
		bs.route("/android/buyer/account/listoverorderinfo.jhtml", req -> list(req, o -> o.status == FINISHED));
		bs.route("/android/buyer/account/listnoevalorderinfo.jhtml",
				req -> list(req, o -> o.status == FINISHED && !o.allEvaluated()));
		bs.route("/android/buyer/account/listisevalorderinfo.jhtml", this::evaluatedList);
		bs.route("/android/buyer/account/getorderdetailbyid.jhtml", this::detail);
		bs.route("/android/buyer/account/getorderlogis.jhtml", this::logistics);
		bs.route("/android/buyer/order/orderrece.jhtml", this::receive);

		bs.route("/android/payment/getUnionPayTN.jhtml", req -> unionPayTn(req, false));
		bs.route("/android/paymentTwo/getUnionPayTN.jhtml", req -> unionPayTn(req, true));
		bs.route("/android/cmb.jsp", this::bankPage);
		bs.route("/android/cmb2.jsp", this::bankPage);
	}

	// ---------------------------------------------------------------- cart and order making

	/** skuidstr: the raw JSON [{"skuid":"12","qty":"1"},...] of the phone's cart; unknown SKUs are left out. */
	private String cartList(Req req) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray in;
		try {
			in = new JSONArray(Buyers.trimmed(req.param("skuidstr")));
		} catch (JSONException e) {
			return out.toString();
		}
		for (int i = 0; i < in.length(); i++) {
			JSONObject item = in.optJSONObject(i);
			if (item == null) {
				continue;
			}
			int qty = item.optInt("qty", 0);
			Line l = line(item.optInt("skuid", -1), qty);
			if (l == null || qty < 1) {
				continue;
			}
			out.put(new JSONObject().put("skuid", l.skuId).put("prodid", l.prodId).put("qty", l.qty)
					.put("prodname", l.name).put("pic", l.pic).put("price", l.price)
					.put("amt", Buyers.money(l.price * l.qty)).put("stockqty", available(l.skuId)));
		}
		return out.toString();
	}

	/** boxtoorder: the sums of the products in prodstr, and the buyer's default address. "" on failure. */
	private String summary(Req req) throws JSONException {
		Buyer b = bs.loggedIn(req, req.param("userid"));
		List<Line> lines = lines(req.param("prodstr"), false);
		if (b == null || lines == null) {
			return "";
		}
		double sub = 0, logis = 0, redu = 0;
		int qty = 0;
		for (Shop s : shops(lines)) {
			sub += s.sub;
			logis += s.logis;
			redu += s.redu;
			qty += s.qty;
		}
		Address a = bs.defaultAddress(b);
		return new JSONObject().put("totalqty", qty).put("prodtotalamt", Buyers.money(sub))
				.put("logisamt", Buyers.money(logis)).put("reduamt", Buyers.money(redu))
				.put("totalamt", Buyers.money(sub + logis - redu))
				.put("addrdetail", a == null ? "" : bs.addressText(a)).put("recever", a == null ? "" : a.receiver)
				.put("phone", a == null ? "" : a.phone).put("email", a == null ? "" : a.email)
				.put("postcode", a == null ? "" : a.postcode).toString();
	}

	/** The buyer's vouchers usable for the products in prodstr (platform ones on the whole, shop ones on that shop's part). */
	private String orderTokens(Req req) throws JSONException {
		Buyer b = bs.loggedIn(req, req.param("userid"));
		List<Line> lines = lines(req.param("prodstr"), false);
		JSONArray arr = new JSONArray();
		if (b == null || lines == null) {
			return arr.toString();
		}
		Map<Integer, Shop> shops = byBrand(shops(lines));
		double total = 0;
		for (Shop s : shops.values()) {
			total += s.sub;
		}
		for (Token t : b.tokens) {
			Shop s = shops.get(t.brandId);
			if (!t.usable() || (t.kind == 0 ? total < t.fullAmt : s == null || s.sub < t.fullAmt)) {
				continue;
			}
			arr.put(new JSONObject().put("token_id", t.id).put("token_amt", t.amt).put("token_limit", t.kind)
					.put("token_name", t.name).put("shopname", bs.tokenShop(t))
					.put("salerid", t.kind == 0 ? 0 : t.brandId).put("full_amt", t.fullAmt));
		}
		return arr.toString();
	}

	/** The products of prodstr, one row per SKU; unknown SKUs are left out. */
	private String orderProdList(Req req) throws JSONException {
		JSONArray arr = new JSONArray();
		List<Line> lines = lines(req.param("prodstr"), true);
		if (lines != null) {
			for (Line l : lines) {
				arr.put(new JSONObject().put("skuid", l.skuId).put("prodid", l.prodId).put("prodname", l.name)
						.put("qty", l.qty).put("amt", Buyers.money(l.price * l.qty)).put("price", l.price)
						.put("picurl", l.pic));
			}
		}
		return arr.toString();
	}

	/**
	 * Makes one order per shop of the products in prodstr and answers their ids joined by "," (plain
	 * text), or "" when anything is wrong (not logged in, unknown SKU, short stock, no receiver,
	 * unusable voucher). Form fields: prodstr, addrstr (Gson JSON of addrDetail/receiver/phone/email/
	 * postcode) and remark arrive URL-encoded by the app and are decoded once more; tokenids (shop
	 * vouchers, at most one a shop), mbtokenidstr (one platform voucher), paytype 0 online / 1 on delivery.
	 */
	private String insertOrder(Req req) throws JSONException {
		Buyer b = bs.loggedIn(req, req.param("userid"));
		List<Line> lines = lines(req.param("prodstr"), false);
		if (b == null || lines == null) {
			return "";
		}
		for (Line l : lines) {
			if (l.qty > available(l.skuId)) {
				return "";
			}
		}
		JSONObject addr;
		try {
			addr = new JSONObject(Buyers.decodeAgain(Buyers.trimmed(req.param("addrstr"))));
		} catch (JSONException e) {
			return "";
		}
		String receiver = addr.optString("receiver", "").trim();
		String phone = addr.optString("phone", "").trim();
		String detail = addr.optString("addrDetail", "").trim();
		String paytype = Buyers.trimmed(req.param("paytype"));
		if (receiver.isEmpty() || phone.isEmpty() || detail.isEmpty() || !paytype.equals("0") && !paytype.equals("1")) {
			return "";
		}
		List<Shop> shops = shops(lines);
		Map<Integer, Shop> byBrand = byBrand(shops);
		double total = 0;
		for (Shop s : shops) {
			total += s.sub;
		}
		Map<Integer, Token> shopTokens = new HashMap<Integer, Token>();
		for (String id : Buyers.trimmed(req.param("tokenids")).split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			Token t = token(b, id);
			Shop s = t == null ? null : byBrand.get(t.brandId);
			if (t == null || t.kind != 1 || !t.usable() || s == null || s.sub < t.fullAmt || shopTokens.containsKey(t.brandId)) {
				return "";
			}
			shopTokens.put(t.brandId, t);
		}
		Token mb = null;
		String mbid = Buyers.trimmed(req.param("mbtokenidstr"));
		if (!mbid.isEmpty()) {
			mb = token(b, mbid);
			if (mb == null || mb.kind != 0 || !mb.usable() || total < mb.fullAmt) {
				return "";
			}
		}

		String now = LocalDateTime.now().format(TIME);
		List<Order> made = new ArrayList<Order>();
		for (Shop s : shops) {
			Order o = new Order();
			o.id = nextOrderId++;
			o.buyerId = b.id;
			o.paytype = Integer.parseInt(paytype);
			o.status = o.paytype == 0 ? UNPAID : TO_SHIP;
			o.time = now;
			o.receiver = receiver;
			o.tel = phone;
			o.addr = detail;
			o.email = addr.optString("email", "").trim();
			o.postcode = addr.optString("postcode", "").trim();
			o.remark = Buyers.decodeAgain(Buyers.trimmed(req.param("remark")));
			for (Line l : s.lines) {
				l.id = nextOrderProdId++;
				o.lines.add(l);
			}
			Token t = shopTokens.get(s.brandId);
			o.prodamt = s.sub;
			o.logisamt = s.logis;
			o.reduamt = Buyers.money(Math.min(s.redu + (t == null ? 0 : t.amt), s.sub + s.logis));
			o.orderamt = Buyers.money(s.sub + s.logis - o.reduamt);
			if (t != null) {
				t.usedOrder = o.id;
			}
			made.add(o);
		}
		if (mb != null) {
			// The platform voucher is taken off the orders in turn, never below zero.
			double left = mb.amt;
			for (Order o : made) {
				double off = Math.min(left, o.orderamt);
				o.reduamt = Buyers.money(o.reduamt + off);
				o.orderamt = Buyers.money(o.orderamt - off);
				left -= off;
			}
			mb.usedOrder = made.get(0).id;
		}
		StringBuilder ids = new StringBuilder();
		for (Order o : made) {
			for (Line l : o.lines) {
				taken.merge(l.skuId, l.qty, Integer::sum);
			}
			orders.add(o);
			ids.append(ids.length() == 0 ? "" : ",").append(o.id);
		}
		return ids.toString();
	}

	// ---------------------------------------------------------------- order lists, detail, logistics

	private interface Filter {
		boolean test(Order o);
	}

	/** A page of the buyer's orders that pass the filter, newest (highest id) first. */
	private String list(Req req, Filter f) throws JSONException {
		Buyer b = bs.loggedIn(req, req.param("userid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (b != null) {
			for (Order o : ofBuyer(b)) {
				if (f.test(o)) {
					rows.add(new JSONObject().put("orderid", o.id).put("orderamt", o.orderamt).put("orderqty", o.qty())
							.put("ordertime", o.time).put("orderstatus", STATUS[o.status])
							.put("orderstatusno", o.status).put("oplist", lineRows(o)));
				}
			}
		}
		return Buyers.page(rows, req.intParam("page", 1)).toString();
	}

	/** A page of the buyer's evaluated order lines, newest evaluation first. */
	private String evaluatedList(Req req) throws JSONException {
		Buyer b = bs.loggedIn(req, req.param("userid"));
		List<Line> done = new ArrayList<Line>();
		Map<Line, Order> of = new HashMap<Line, Order>();
		if (b != null) {
			for (Order o : ofBuyer(b)) {
				for (Line l : o.lines) {
					if (l.evalDate != null) {
						done.add(l);
						of.put(l, o);
					}
				}
			}
		}
		done.sort(Comparator.comparingInt((Line l) -> l.evalSeq).reversed());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Line l : done) {
			JSONObject r = new JSONObject().put("prodid", l.prodId).put("pic", l.pic).put("prodname", l.name)
					.put("evalcontent", l.evalContent).put("evaldate", l.evalDate);
			for (int i = 0; i < 5; i++) {
				r.put("img" + (i + 1), i < l.evalImgs.size() ? l.evalImgs.get(i) : "");
			}
			rows.add(r.put("orderid", of.get(l).id).put("orderprodid", l.id).put("skuid", l.skuId));
		}
		return Buyers.page(rows, req.intParam("page", 1)).toString();
	}

	/** getorderdetailbyid: the order (of the session's buyer) as one object, "" when there is none. */
	private String detail(Req req) throws JSONException {
		Order o = own(req);
		if (o == null) {
			return "";
		}
		return new JSONObject().put("orderid", o.id).put("orderstatusno", o.status).put("orderstatus", STATUS[o.status])
				.put("prodamt", o.prodamt).put("orderqty", o.qty()).put("logisamt", o.logisamt)
				.put("reduamt", o.reduamt).put("orderamt", o.orderamt).put("paytype", PAYTYPE[o.paytype])
				.put("remark", o.remark).put("paystatus", o.paystatus).put("paytypeno", o.paytype)
				.put("isalleval", o.allEvaluated() ? 1 : 0).put("recever", o.receiver).put("tel", o.tel)
				.put("addr", o.addr).put("email", o.email).put("postcode", o.postcode).put("ordertime", o.time)
				.put("oplist", lineRows(o)).toString();
	}

	/** getorderlogis: company, number and the tracking entries oldest first; empty ones before shipping. */
	private String logistics(Req req) throws JSONException {
		Order o = own(req);
		if (o == null) {
			return "";
		}
		JSONArray es = new JSONArray();
		for (String[] e : o.logis) {
			es.put(new JSONObject().put("logisstr", e[1]).put("logistimel", e[0]));
		}
		return new JSONObject().put("logiscom", o.logiscom).put("logisno", o.logisno).put("logiscontent", es).toString();
	}

	/** orderrece: a shipped order of the session's buyer becomes finished: "0"; otherwise "1". */
	private String receive(Req req) {
		Order o = own(req);
		if (o == null || o.status != SHIPPED) {
			return "1";
		}
		o.status = FINISHED;
		o.paystatus = 1;
		o.logis.add(new String[] { LocalDateTime.now().format(TIME), "已签收，签收人：" + o.receiver });
		return "0";
	}

	private JSONArray lineRows(Order o) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Line l : o.lines) {
			arr.put(new JSONObject().put("orderprodid", l.id).put("pic", l.pic).put("prodname", l.name)
					.put("price", l.price).put("prodnum", l.qty).put("prodid", l.prodId)
					.put("iseval", l.evalDate == null ? 0 : 1).put("skuid", l.skuId));
		}
		return arr;
	}

	/** The order named by orderid, when it is the session buyer's (userid, when sent, must name that buyer). */
	private Order own(Req req) {
		Buyer b = bs.loggedIn(req, req.param("userid"));
		int id = req.intParam("orderid", -1);
		if (b == null) {
			return null;
		}
		for (Order o : orders) {
			if (o.id == id && o.buyerId == b.id) {
				return o;
			}
		}
		return null;
	}

	private List<Order> ofBuyer(Buyer b) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.buyerId == b.id) {
				list.add(o);
			}
		}
		list.sort(Comparator.comparingInt((Order o) -> o.id).reversed());
		return list;
	}

	// ---------------------------------------------------------------- billing stand-ins

	/**
	 * A UnionPay transaction number (21 digits) for unpaid online orders whose amounts add up to
	 * orderAmt (fen); "" otherwise. The payment/ path takes one order id, paymentTwo/ a comma list.
	 * The number pays nothing: no order becomes paid here.
	 */
	private String unionPayTn(Req req, boolean several) {
		String ids = Buyers.trimmed(req.param("orderId"));
		if (ids.isEmpty() || !several && ids.contains(",")) {
			return "";
		}
		List<Integer> list = new ArrayList<Integer>();
		long fen = 0;
		for (String id : ids.split(",")) {
			Order o = byId(id);
			if (o == null || list.contains(o.id) || o.status != UNPAID || o.paytype != 0 || o.paystatus != 0) {
				return "";
			}
			list.add(o.id);
			fen += Math.round(o.orderamt * 100);
		}
		long asked;
		try {
			asked = Long.parseLong(Buyers.trimmed(req.param("orderAmt")));
		} catch (NumberFormatException e) {
			return "";
		}
		if (asked != fen) {
			return "";
		}
		// This stub builds the number itself from the clock (14 digits) and a counter kept below
		// 10,000,000, padded to 7 digits; with UnionPay the transaction number is issued by
		// UnionPay's service.
		String tn = LocalDateTime.now().format(TN_TIME) + String.format("%07d", ++tnSeq % 10000000);
		return tn;
	}

	/** cmb.jsp / cmb2.jsp: the bank card page, a stand-in that shows the orders and takes no money. */
	private String bankPage(Req req) {
		String ids = Buyers.trimmed(req.param("orderId"));
		StringBuilder rows = new StringBuilder();
		double sum = 0;
		for (String id : ids.split(",")) {
			Order o = byId(id);
			if (o == null) {
				rows.append("<li>订单 ").append(html(id)).append("：没有这个订单</li>");
			} else {
				sum += o.orderamt;
				rows.append("<li>订单 ").append(o.id).append("：￥").append(String.format("%.2f", o.orderamt))
						.append("，").append(o.paystatus == 1 ? "已支付" : "未支付").append("</li>");
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>银行卡支付（替身）</title></head><body>"
				+ "<h3>银行卡支付（替身页面）</h3>"
				+ "<p>这是测试用的替身页面，不是真实的银行页面：不会扣款，也不会改变订单的支付状态。</p>"
				+ "<p>Stand-in bank card page: no payment is made.</p>"
				+ "<ul>" + rows + "</ul><p>页面收到的金额：" + html(Buyers.trimmed(req.param("orderAmt")))
				+ " 元；订单合计：" + String.format("%.2f", sum) + " 元</p></body></html>";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- helpers

	private Order byId(String id) {
		try {
			int n = Integer.parseInt(id.trim());
			for (Order o : orders) {
				if (o.id == n) {
					return o;
				}
			}
		} catch (NumberFormatException e) {
			// not an order id
		}
		return null;
	}

	private static Token token(Buyer b, String id) {
		for (Token t : b.tokens) {
			if (String.valueOf(t.id).equals(id.trim())) {
				return t;
			}
		}
		return null;
	}

	private int available(int skuId) {
		JSONObject sku = bs.sku(skuId);
		int stock = sku == null ? 0 : sku.optInt("stock_qty", 0);
		return Math.max(0, stock - taken.getOrDefault(skuId, 0));
	}

	/** A new order line of a catalogue SKU at its price, or null for an unknown SKU. */
	private Line line(int skuId, int qty) {
		JSONObject sku = bs.sku(skuId);
		if (sku == null) {
			return null;
		}
		Line l = new Line();
		l.skuId = skuId;
		l.prodId = sku.optInt("prod_id");
		l.brandId = sku.optInt("brandId");
		l.brandName = sku.optString("brandName", "");
		l.name = sku.optString("prodName", "");
		l.pic = bs.picUrl(sku.optString("prodPic", ""));
		l.price = Buyers.money(sku.optDouble("price", 0));
		l.qty = qty;
		return l;
	}

	/**
	 * prodstr "skuid,qty[_skuid,qty...]" as lines (one per SKU, quantities added up); null when it is
	 * malformed, empty, or (unless skipUnknown) names an unknown SKU.
	 */
	private List<Line> lines(String prodstr, boolean skipUnknown) {
		Map<Integer, Integer> qty = new LinkedHashMap<Integer, Integer>();
		for (String item : Buyers.trimmed(prodstr).split("_")) {
			String[] p = item.split(",");
			try {
				int sku = Integer.parseInt(p[0].trim());
				int n = Integer.parseInt(p[1].trim());
				if (p.length != 2 || n < 1) {
					return null;
				}
				qty.merge(sku, n, Integer::sum);
			} catch (RuntimeException e) {
				return null;
			}
		}
		List<Line> lines = new ArrayList<Line>();
		for (Map.Entry<Integer, Integer> e : qty.entrySet()) {
			Line l = line(e.getKey(), e.getValue());
			if (l == null && !skipUnknown) {
				return null;
			}
			if (l != null) {
				lines.add(l);
			}
		}
		return lines.isEmpty() ? null : lines;
	}

	/** The lines grouped by shop (brand), with each shop's goods sum, freight and promotion. */
	private List<Shop> shops(List<Line> lines) {
		Map<Integer, Shop> map = new LinkedHashMap<Integer, Shop>();
		for (Line l : lines) {
			Shop s = map.get(l.brandId);
			if (s == null) {
				s = new Shop();
				s.brandId = l.brandId;
				s.name = l.brandName;
				map.put(l.brandId, s);
			}
			s.lines.add(l);
			s.sub += l.price * l.qty;
			s.qty += l.qty;
		}
		for (Shop s : map.values()) {
			s.sub = Buyers.money(s.sub);
			s.logis = s.sub >= freeFreightOver ? 0 : freight;
			double[] promo = promos.get(s.brandId);
			s.redu = promo != null && s.sub >= promo[0] ? promo[1] : 0;
		}
		return new ArrayList<Shop>(map.values());
	}

	private static Map<Integer, Shop> byBrand(List<Shop> shops) {
		Map<Integer, Shop> map = new LinkedHashMap<Integer, Shop>();
		for (Shop s : shops) {
			map.put(s.brandId, s);
		}
		return map;
	}
}
