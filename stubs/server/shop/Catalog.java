// Stand-in for the shop server (not the real one): the catalogue half. Products, SKUs, brands,
// categories, attributes, adverts, keywords and reviews come from catalog.json; the routes below
// answer the app's catalogue requests from that state.
package shop;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Catalog {
	/** The filter value that means "no filter" on every select screen. */
	static final String ANY = "不限";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern RANGE = Pattern.compile("(\\d+)-(\\d+)");
	private static final Pattern ABOVE = Pattern.compile("(\\d+)以上");
	private static final Pattern BELOW = Pattern.compile("(\\d+)以下");

	private final ShopServer server;
	private final String version;
	private final int pageSize;
	private final int brandPageSize;
	private final int evalPageSize;
	private final String packing;
	private final Map<Integer, JSONObject> products = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> skus = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> brands = new LinkedHashMap<Integer, JSONObject>();
	/** Every category by id: {id, title, pic, parent (0 at level one), desc}. */
	private final Map<Integer, JSONObject> categories = new LinkedHashMap<Integer, JSONObject>();
	private final List<JSONObject> topCategories = new ArrayList<JSONObject>();
	/** Attribute classes by id: {id, classify, name, values}. */
	private final Map<Integer, JSONObject> attrClasses = new LinkedHashMap<Integer, JSONObject>();
	private final List<JSONObject> adverts = new ArrayList<JSONObject>();
	private final List<JSONObject> keywords = new ArrayList<JSONObject>();
	/** Reviews by product id, newest first. */
	private final Map<Integer, List<JSONObject>> evaluations = new LinkedHashMap<Integer, List<JSONObject>>();

	Catalog(ShopServer server, JSONObject seed) throws JSONException {
		this.server = server;
		version = seed.getString("version");
		pageSize = seed.getInt("pageSize");
		brandPageSize = seed.getInt("brandPageSize");
		evalPageSize = seed.getInt("evalPageSize");
		packing = seed.getString("packing");
		int skuBase = seed.getInt("skuBase");
		int stock = seed.getInt("stock");

		JSONArray cats = seed.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject one = cats.getJSONObject(i);
			JSONObject c = category(one, 0, one.optString("desc"));
			topCategories.add(c);
			JSONArray children = one.getJSONArray("children");
			for (int j = 0; j < children.length(); j++) {
				category(children.getJSONObject(j), c.getInt("id"), c.getString("desc"));
			}
		}
		JSONArray classes = seed.getJSONArray("attrClasses");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject a = classes.getJSONObject(i);
			attrClasses.put(a.getInt("id"), a);
		}
		JSONArray bs = seed.getJSONArray("brands");
		for (int i = 0; i < bs.length(); i++) {
			JSONObject s = bs.getJSONObject(i);
			int id = s.getInt("id");
			JSONObject b = new JSONObject();
			b.put("brandId", id);
			b.put("id", id);
			b.put("brandName", s.getString("name"));
			b.put("name", s.getString("name"));
			b.put("brandTitle", s.getString("name"));
			b.put("brandDesc", s.getString("info"));
			b.put("brandPicPath", "upload/pic/b" + id + ".png");
			b.put("brandPic", server.pictureUrl("b" + id));
			b.put("picture", server.pictureUrl("b" + id));
			brands.put(id, b);
		}

		JSONArray nicknames = seed.getJSONArray("nicknames");
		JSONObject evalTexts = seed.getJSONObject("evalTexts");
		JSONArray ps = seed.getJSONArray("products");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject s = ps.getJSONObject(i);
			int id = s.getInt("id");
			int skuId = skuBase + id;
			JSONObject cat = categories.get(s.getInt("cat"));
			JSONObject brand = brands.get(s.getInt("brand"));
			if (cat == null || brand == null) {
				throw new JSONException("product " + id + ": unknown category or brand");
			}
			JSONObject p = new JSONObject();
			p.put("prodId", id);
			p.put("prodName", s.getString("name"));
			p.put("prodPic", server.pictureUrl("p" + id));
			p.put("prodPicPath", "upload/pic/p" + id + ".png");
			p.put("prodPrice", s.getDouble("price"));
			p.put("marketPrice", s.getDouble("market"));
			p.put("prodSkuId", skuId);
			p.put("brandId", brand.getInt("brandId"));
			p.put("brandName", brand.getString("brandName"));
			p.put("classifyId", cat.getInt("id"));
			p.put("classifyName", cat.getString("title"));
			p.put("shelvesTime", s.getString("on") + " 10:00:00");
			p.put("prodVolume", s.getInt("sold"));
			p.put("promo", s.optString("promo", ""));
			p.put("scene", s.optString("scene", ""));
			p.put("attrs", s.optJSONObject("attrs") == null ? new JSONObject() : s.getJSONObject("attrs"));
			products.put(id, p);

			JSONObject sku = new JSONObject();
			sku.put("prod_sku_id", skuId);
			sku.put("prod_id", id);
			sku.put("product_no", "DR" + skuId);
			sku.put("price", s.getDouble("price"));
			sku.put("stock_qty", s.optInt("stock", stock));
			sku.put("prodName", p.getString("prodName"));
			sku.put("prodPic", p.getString("prodPic"));
			sku.put("prodPicPath", p.getString("prodPicPath"));
			sku.put("brandId", p.getInt("brandId"));
			sku.put("brandName", p.getString("brandName"));
			skus.put(skuId, sku);

			evaluations.put(id, makeEvaluations(p, s.optJSONArray("evals"), nicknames, evalTexts));
		}

		JSONArray ads = seed.getJSONArray("adverts");
		for (int i = 0; i < ads.length(); i++) {
			adverts.add(ads.getJSONObject(i));
		}
		JSONArray ks = seed.getJSONArray("keywords");
		for (int i = 0; i < ks.length(); i++) {
			keywords.add(ks.getJSONObject(i));
		}
	}

	private JSONObject category(JSONObject seed, int parent, String desc) throws JSONException {
		int id = seed.getInt("id");
		JSONObject c = new JSONObject();
		c.put("id", id);
		c.put("title", seed.getString("title"));
		c.put("pic", server.pictureUrl("c" + id));
		c.put("parent", parent);
		c.put("desc", seed.optString("desc", desc));
		categories.put(id, c);
		return c;
	}

	/** Reviews from the seed's counts per level [good, middle, bad], spread evenly over time (a week apart,
	 * from the product's shelving date), texts and nicknames taken in turn. Newest first. */
	private List<JSONObject> makeEvaluations(JSONObject p, JSONArray counts, JSONArray nicknames, JSONObject texts)
			throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (counts == null) {
			return list;
		}
		// {level, k} of every review, ordered so that each level spreads over the whole period
		List<int[]> order = new ArrayList<int[]>();
		for (int level = 0; level < counts.length() && level < 3; level++) {
			for (int k = 0; k < counts.getInt(level); k++) {
				order.add(new int[] { level, k, counts.getInt(level) });
			}
		}
		order.sort(Comparator.comparingDouble((int[] o) -> (o[1] + 0.5) / o[2]).thenComparingInt(o -> o[0]));
		int id = p.getInt("prodId");
		LocalDate on = LocalDate.parse(p.getString("shelvesTime").substring(0, 10));
		for (int n = 0; n < order.size(); n++) {
			int level = order.get(n)[0];
			int k = order.get(n)[1];
			JSONArray pool = texts.getJSONArray(String.valueOf(level));
			JSONObject e = new JSONObject();
			e.put("prodId", id);
			e.put("evalLevel", level);
			e.put("nickname", nicknames.getString((id + n) % nicknames.length()));
			e.put("evalContent", pool.getString((id + k) % pool.length()));
			LocalDate bought = on.plusDays(3 + 7L * n);
			e.put("buyTime", bought.atTime(9 + n % 10, 30).format(TIME));
			e.put("evalTime", bought.plusDays(5).atTime(20, n % 60).format(TIME));
			for (int j = 1; j <= 5; j++) {
				// the first good review of a product, and every fourth after it, carries two pictures
				boolean withPic = level == 0 && k % 4 == 0 && j <= 2;
				e.put("pic" + j, withPic ? server.pictureUrl("e" + id + "_" + n + "_" + j) : "");
			}
			list.add(0, e);
		}
		return list;
	}

	// ---------------------------------------------------------------- public API

	/** A product (live state): prodId, prodName, prodPic (absolute), prodPicPath (relative to the domain),
	 * prodPrice, marketPrice, prodSkuId, brandId, brandName, classifyId, classifyName, shelvesTime, prodVolume,
	 * promo, scene, attrs. Null when unknown. */
	public JSONObject product(int prodId) {
		return products.get(prodId);
	}

	/** A SKU (live state): prod_sku_id, prod_id, product_no, price, stock_qty, prodName, prodPic, prodPicPath,
	 * brandId, brandName. Null when unknown. */
	public JSONObject sku(int skuId) {
		return skus.get(skuId);
	}

	/** A brand (= a shop / saler, live state): brandId and id, brandName, name and brandTitle, brandDesc,
	 * brandPic and picture (absolute), brandPicPath (relative). Null when unknown. */
	public JSONObject brand(int brandId) {
		return brands.get(brandId);
	}

	/** Products as the app's list replies carry them: an array of PR objects. */
	public JSONArray productReplies(List<JSONObject> list) {
		JSONArray a = new JSONArray();
		for (JSONObject p : list) {
			a.put(productObject(p));
		}
		return a;
	}

	/** A product as getAndroidProdctById.jhtml replies: an array whose [0] is the PR object
	 * (prodId, prodPic, prodName, prodPrice, marketPrice, prodSkuId). */
	public JSONArray productReply(JSONObject product) {
		return new JSONArray().put(productObject(product));
	}

	/** The single PR object (the element of productReply). */
	public JSONObject productObject(JSONObject p) {
		try {
			JSONObject r = new JSONObject();
			r.put("prodId", p.getInt("prodId"));
			r.put("prodPic", p.getString("prodPic"));
			r.put("prodName", p.getString("prodName"));
			r.put("prodPrice", p.getDouble("prodPrice"));
			r.put("marketPrice", p.getDouble("marketPrice"));
			r.put("prodSkuId", p.getInt("prodSkuId"));
			return r;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Every product, in seed order. */
	public List<JSONObject> products() {
		return new ArrayList<JSONObject>(products.values());
	}

	/** Every brand, in seed order. */
	public List<JSONObject> brands() {
		return new ArrayList<JSONObject>(brands.values());
	}

	// ---------------------------------------------------------------- routes

	void register() {
		server.route("/android/basedata/getversion.jhtml", req -> version);

		server.route("/android/adv/getAndroidAdvList.jhtml", this::advList);
		server.route("/android/product/getCustomProductList.jhtml", this::advProducts);
		server.route("/android/product/getAndroidIndexProducts.jhtml",
				req -> page(sorted(products(), "shelves_time"), req.intParam("currentPage", 1)));
		server.route("/android/product/getAndroidSearchProducts.jhtml", req -> page(
				sorted(search(req.param("key")), req.param("sortName")), req.intParam("currentPage", 1)));
		server.route("/android/product/getAndroidSelectProductOneList.jhtml", this::selectOne);
		server.route("/android/product/getAndroidSelectProductTwoList.jhtml", this::selectTwo);
		server.route("/android/product/getAndroidSelectProductTwoList2.jhtml", this::selectTwo2);
		server.route("/android/product/getBrandProductList.jhtml", this::brandProducts);

		server.route("/android/product/getAndroidProdctById.jhtml", req -> {
			JSONObject p = products.get(req.intParam("prodId", -1));
			return (p == null ? new JSONArray() : productReply(p)).toString();
		});
		server.route("/android/product/getAndroidProductSku.jhtml", req -> {
			JSONObject s = skus.get(req.intParam("productSkuId", -1));
			if (s == null) {
				return "[]";
			}
			JSONObject r = new JSONObject();
			for (String k : new String[] { "prod_sku_id", "prod_id", "product_no", "price", "stock_qty" }) {
				r.put(k, s.get(k));
			}
			return new JSONArray().put(r).toString();
		});
		server.route("/android/product/getProductPromo.jhtml", req -> {
			JSONObject s = skus.get(req.intParam("productSkuId", -1));
			return s == null ? "" : products.get(s.getInt("prod_id")).optString("promo", "");
		});
		server.route("/android/product/getAndroidProductAttrById.jhtml", this::productAttr);
		server.route("/android/product/getProductInfoHtml.jhtml", this::productHtml);
		server.route("/android/product/getAndroidProductPicById.jhtml", this::productPictures);

		server.route("/android/productclassify/getAndroidOneClassify.jhtml", req -> classifyTree().toString());
		server.route("/android/productclassify/getSuguest.jhtml", this::suggest);
		server.route("/android/attrclassify/getAttrClassifyList.jhtml", this::attrClassList);
		server.route("/android/attrclassify/getAttrValueList.jhtml", this::attrValueList);

		server.route("/android/key/getKeywordsState.jhtml", req -> keywordEntry(req.param("key"))[0]);
		server.route("/android/key/getProductClassifyId.jhtml", req -> keywordEntry(req.param("key"))[1]);
		server.route("/android/key/getKeyBrandList.jhtml", this::keyBrands);

		server.route("/android/brand/getAndroidBrands.jhtml", this::brandSquare);
		server.route("/android/evaluate/getAndroidEvaluates.jhtml", this::evaluates);
	}

	// ---------------------------------------------------------------- lists

	/** P: a top-level array whose [0] is {countTotal, currentPage, pageSize, pageCount, productList}. */
	private String page(List<JSONObject> list, int currentPage) throws JSONException {
		JSONObject o = pageObject(list.size(), currentPage, pageSize);
		int from = (o.getInt("currentPage") - 1) * pageSize;
		o.put("productList", productReplies(list.subList(Math.min(from, list.size()), Math.min(from + pageSize, list.size()))));
		return new JSONArray().put(o).toString();
	}

	private static JSONObject pageObject(int count, int currentPage, int size) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("countTotal", count);
		o.put("currentPage", Math.max(currentPage, 1));
		o.put("pageSize", size);
		o.put("pageCount", (count + size - 1) / size);
		return o;
	}

	/** shelves_time newest first, prod_volume most sold first, meibao_price cheapest first,
	 * evaluate_times most reviewed first; anything else keeps the default (shelves_time). */
	private List<JSONObject> sorted(List<JSONObject> list, String sortName) {
		Comparator<JSONObject> byId = Comparator.comparingInt(p -> p.optInt("prodId"));
		Comparator<JSONObject> c;
		if ("prod_volume".equals(sortName)) {
			c = Comparator.comparingInt((JSONObject p) -> -p.optInt("prodVolume")).thenComparing(byId);
		} else if ("meibao_price".equals(sortName)) {
			c = Comparator.comparingDouble((JSONObject p) -> p.optDouble("prodPrice")).thenComparing(byId);
		} else if ("evaluate_times".equals(sortName)) {
			c = Comparator.comparingInt((JSONObject p) -> -evaluations.get(p.optInt("prodId")).size()).thenComparing(byId);
		} else {
			c = Comparator.comparing((JSONObject p) -> p.optString("shelvesTime")).reversed().thenComparing(byId);
		}
		List<JSONObject> r = new ArrayList<JSONObject>(list);
		r.sort(c);
		return r;
	}

	/** Products whose name, category (either level), brand or attribute values hold every word of the key. */
	List<JSONObject> search(String key) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		if (key == null || key.trim().isEmpty()) {
			return r;
		}
		String[] words = key.trim().split("\\s+");
		for (JSONObject p : products.values()) {
			String text = searchText(p);
			boolean all = true;
			for (String w : words) {
				all &= text.contains(w);
			}
			if (all) {
				r.add(p);
			}
		}
		return r;
	}

	private String searchText(JSONObject p) {
		StringBuilder sb = new StringBuilder(p.optString("prodName"));
		JSONObject cat = categories.get(p.optInt("classifyId"));
		sb.append(' ').append(cat.optString("title"));
		JSONObject parent = categories.get(cat.optInt("parent"));
		if (parent != null) {
			sb.append(' ').append(parent.optString("title"));
		}
		sb.append(' ').append(p.optString("brandName"));
		JSONObject attrs = p.optJSONObject("attrs");
		for (Iterator<String> it = attrs.keys(); it.hasNext();) {
			sb.append(' ').append(attrs.optString(it.next()));
		}
		return sb.toString();
	}

	/** Products of a category; a level-one id takes in its children. An unknown id gives none. */
	private List<JSONObject> inCategory(String productClassifyId) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		int id;
		try {
			id = Integer.parseInt(productClassifyId == null ? "" : productClassifyId.trim());
		} catch (NumberFormatException e) {
			return r;
		}
		if (!categories.containsKey(id)) {
			return r;
		}
		for (JSONObject p : products.values()) {
			JSONObject cat = categories.get(p.optInt("classifyId"));
			if (cat.optInt("id") == id || cat.optInt("parent") == id) {
				r.add(p);
			}
		}
		return r;
	}

	/** "不限" or nothing: no filter. "a-b", "a以上", "a以下":
	 * that price range. Anything else matches no price. */
	private static boolean priceMatches(String filter, double price) {
		if (filter == null || filter.isEmpty() || ANY.equals(filter)) {
			return true;
		}
		Matcher m = RANGE.matcher(filter);
		if (m.matches()) {
			return price >= Double.parseDouble(m.group(1)) && price < Double.parseDouble(m.group(2)) + 1;
		}
		m = ABOVE.matcher(filter);
		if (m.matches()) {
			return price >= Double.parseDouble(m.group(1));
		}
		m = BELOW.matcher(filter);
		if (m.matches()) {
			return price < Double.parseDouble(m.group(1));
		}
		return false;
	}

	private String selectOne(Req req) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		String price = req.param("price");
		for (JSONObject p : inCategory(req.param("productClassifyId"))) {
			if (priceMatches(price, p.getDouble("prodPrice"))) {
				r.add(p);
			}
		}
		return page(sorted(r, req.param("sortName")), req.intParam("currentPage", 1));
	}

	/** attrValueN filters by the N-th attribute class of the category (as getAttrClassifyList lists them);
	 * values past the last class must match one of the product's attribute values. */
	private String selectTwo(Req req) throws JSONException {
		List<JSONObject> classes = classesOf(req.param("productClassifyId"));
		List<String> values = new ArrayList<String>();
		for (int i = 0; req.param("attrValue" + i) != null; i++) {
			values.add(req.param("attrValue" + i));
		}
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject p : inCategory(req.param("productClassifyId"))) {
			JSONObject attrs = p.getJSONObject("attrs");
			boolean ok = true;
			for (int i = 0; i < values.size() && ok; i++) {
				String v = values.get(i);
				if (v.isEmpty() || ANY.equals(v)) {
					continue;
				}
				if (i < classes.size()) {
					ok = v.equals(attrs.optString(classes.get(i).getString("name")));
				} else {
					ok = false;
					for (Iterator<String> it = attrs.keys(); it.hasNext();) {
						ok |= v.equals(attrs.optString(it.next()));
					}
				}
			}
			if (ok) {
				r.add(p);
			}
		}
		return page(sorted(r, req.param("sortName")), req.intParam("currentPage", 1));
	}

	private String selectTwo2(Req req) throws JSONException {
		String brandName = req.param("brandName");
		String price = req.param("price");
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject p : inCategory(req.param("productClassifyId"))) {
			boolean brandOk = brandName == null || brandName.isEmpty() || ANY.equals(brandName)
					|| brandName.equals(p.getString("brandName"));
			if (brandOk && priceMatches(price, p.getDouble("prodPrice"))) {
				r.add(p);
			}
		}
		return page(sorted(r, req.param("sortName")), req.intParam("currentPage", 1));
	}

	private String brandProducts(Req req) throws JSONException {
		int brandId = req.intParam("salerBasicInfoId", -1);
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject p : products.values()) {
			if (p.getInt("brandId") == brandId) {
				r.add(p);
			}
		}
		return page(sorted(r, req.param("sortName")), req.intParam("currentPage", 1));
	}

	// ---------------------------------------------------------------- adverts

	private String advList(Req req) throws JSONException {
		int mtype = req.intParam("mtype", -1);
		JSONArray a = new JSONArray();
		for (JSONObject ad : adverts) {
			if (ad.getInt("mtype") == mtype) {
				JSONObject o = new JSONObject();
				o.put("mid", ad.getString("mid"));
				o.put("pic", server.pictureUrl("adv" + ad.getString("mid")));
				o.put("title", ad.getString("title"));
				a.put(o);
			}
		}
		return a.toString();
	}

	private String advProducts(Req req) throws JSONException {
		String mid = req.param("mid");
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject ad : adverts) {
			if (ad.getString("mid").equals(mid)) {
				JSONArray ids = ad.getJSONArray("products");
				for (int i = 0; i < ids.length(); i++) {
					JSONObject p = products.get(ids.getInt(i));
					if (p != null) {
						r.add(p);
					}
				}
			}
		}
		return productReplies(r).toString();
	}

	// ---------------------------------------------------------------- one product

	private String productAttr(Req req) throws JSONException {
		JSONObject p = products.get(req.intParam("prodId", -1));
		if (p == null) {
			return "[]";
		}
		JSONObject attrs = p.getJSONObject("attrs");
		JSONObject r = new JSONObject();
		r.put("prodId", p.getInt("prodId"));
		r.put("brand", p.getString("brandName"));
		r.put("style", attrs.optString("款式", attrs.optString("造型", p.getString("classifyName"))));
		r.put("material", attrs.optString("材质", ""));
		r.put("priceRange", priceRange(p.getDouble("prodPrice")));
		r.put("scene", p.optString("scene", ""));
		r.put("packing", packing);
		return new JSONArray().put(r).toString();
	}

	/** The select screens' price bands. */
	static String priceRange(double price) {
		if (price < 1000) {
			return "0-999";
		} else if (price < 2000) {
			return "1000-1999";
		} else if (price < 4000) {
			return "2000-3999";
		} else if (price < 10000) {
			return "4000-9999";
		}
		return "10000以上";
	}

	private String productHtml(Req req) throws JSONException {
		JSONObject p = products.get(req.intParam("prodId", -1));
		if (p == null) {
			return null;
		}
		JSONObject cat = categories.get(p.getInt("classifyId"));
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
		sb.append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(html(p.getString("prodName")));
		sb.append("</title></head><body><h3>").append(html(p.getString("prodName"))).append("</h3>");
		sb.append("<p>").append(html(cat.optString("desc"))).append("</p><table>");
		row(sb, "品牌", p.getString("brandName"));
		row(sb, "分类", cat.getString("title"));
		JSONObject attrs = p.getJSONObject("attrs");
		for (Iterator<String> it = attrs.keys(); it.hasNext();) {
			String k = it.next();
			row(sb, k, attrs.optString(k));
		}
		row(sb, "适用场景", p.optString("scene"));
		row(sb, "包装", packing);
		sb.append("</table>");
		for (String url : pictures(p.getInt("prodId"), "800")) {
			sb.append("<p><img src=\"").append(html(url)).append("\" width=\"100%\"></p>");
		}
		sb.append("</body></html>");
		return sb.toString();
	}

	private static void row(StringBuilder sb, String k, String v) {
		sb.append("<tr><th>").append(html(k)).append("</th><td>").append(html(v)).append("</td></tr>");
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Three pictures a product; picSize 800 names the large ones. */
	private List<String> pictures(int prodId, String picSize) {
		List<String> r = new ArrayList<String>();
		if (!products.containsKey(prodId)) {
			return r;
		}
		String suffix = picSize == null || picSize.isEmpty() ? "" : "_" + picSize;
		for (int i = 1; i <= 3; i++) {
			r.add(server.pictureUrl("p" + prodId + "_" + i + suffix));
		}
		return r;
	}

	private String productPictures(Req req) {
		return new JSONArray(pictures(req.intParam("prodId", -1), req.param("picSize"))).toString();
	}

	// ---------------------------------------------------------------- categories and attributes

	private JSONArray classifyTree() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject one : topCategories) {
			JSONObject o = new JSONObject();
			o.put("id", one.getInt("id"));
			o.put("title", one.getString("title"));
			o.put("pic", one.getString("pic"));
			JSONArray two = new JSONArray();
			for (JSONObject c : categories.values()) {
				if (c.getInt("parent") == one.getInt("id")) {
					JSONObject t = new JSONObject();
					t.put("id", c.getInt("id"));
					t.put("title", c.getString("title"));
					t.put("pic", c.getString("pic"));
					two.put(t);
				}
			}
			o.put("twoClassifys", two);
			a.put(o);
		}
		return a;
	}

	private List<JSONObject> classesOf(String productClassifyId) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject a : attrClasses.values()) {
			if (String.valueOf(a.getInt("classify")).equals(productClassifyId == null ? null : productClassifyId.trim())) {
				r.add(a);
			}
		}
		return r;
	}

	/** Rows {attrValue, classify_name, fathertreeid, product_classify_id}: the classes of a category. */
	private String attrClassList(Req req) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject c : classesOf(req.param("productClassifyId"))) {
			JSONArray values = c.getJSONArray("values");
			StringBuilder joined = new StringBuilder();
			for (int i = 0; i < values.length(); i++) {
				joined.append(i == 0 ? "" : ",").append(values.getString(i));
			}
			a.put(attrRow(joined.toString(), c.getString("name"), c.getInt("classify"), c.getInt("id")));
		}
		return a.toString();
	}

	/** The same rows for the values of one class; classify_name is the value, product_classify_id its own id. */
	private String attrValueList(Req req) throws JSONException {
		JSONArray a = new JSONArray();
		JSONObject c = attrClasses.get(req.intParam("attrClassifyId", -1));
		if (c != null) {
			JSONArray values = c.getJSONArray("values");
			for (int i = 0; i < values.length(); i++) {
				a.put(attrRow(values.getString(i), values.getString(i), c.getInt("id"), c.getInt("id") * 10 + i + 1));
			}
		}
		return a.toString();
	}

	private static JSONObject attrRow(String attrValue, String name, int father, int id) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("attrValue", attrValue);
		o.put("classify_name", name);
		o.put("fathertreeid", father);
		o.put("product_classify_id", id);
		return o;
	}

	// ---------------------------------------------------------------- keywords

	/** {state, productClassifyId} of a keyword. The seed's keyword list first; then a category title
	 * (level two: "2" with attribute classes, else "1"; level one: "3"); then a key whose search results all
	 * share one level-one category ("3"); else {"0", "0"}. */
	String[] keywordEntry(String key) throws JSONException {
		String k = key == null ? "" : key.trim();
		for (JSONObject e : keywords) {
			if (e.getString("key").equals(k)) {
				return new String[] { e.getString("state"), String.valueOf(e.getInt("classify")) };
			}
		}
		for (JSONObject c : categories.values()) {
			if (c.getString("title").equals(k)) {
				String id = String.valueOf(c.getInt("id"));
				if (c.getInt("parent") == 0) {
					return new String[] { "3", id };
				}
				return new String[] { classesOf(id).isEmpty() ? "1" : "2", id };
			}
		}
		Set<Integer> tops = new LinkedHashSet<Integer>();
		for (JSONObject p : search(k)) {
			JSONObject cat = categories.get(p.getInt("classifyId"));
			tops.add(cat.getInt("parent"));
		}
		if (tops.size() == 1) {
			return new String[] { "3", String.valueOf(tops.iterator().next()) };
		}
		return new String[] { "0", "0" };
	}

	/** Brand names of the products the keyword leads to (its category, else its search results). */
	private String keyBrands(Req req) throws JSONException {
		String key = req.param("filename");
		String[] entry = keywordEntry(key);
		List<JSONObject> list = "0".equals(entry[0]) ? search(key) : inCategory(entry[1]);
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (JSONObject p : list) {
			ids.add(p.getInt("brandId"));
		}
		JSONArray a = new JSONArray();
		for (JSONObject b : brands.values()) {
			if (ids.contains(b.getInt("brandId"))) {
				a.put(b.getString("brandName"));
			}
		}
		return a.toString();
	}

	/** Up to ten: keywords, category titles, brand names and product names that hold the typed text. */
	private String suggest(Req req) throws JSONException {
		String k = req.param("keyword");
		Set<String> r = new LinkedHashSet<String>();
		if (k != null && !k.trim().isEmpty()) {
			k = k.trim();
			List<String> all = new ArrayList<String>();
			for (JSONObject e : keywords) {
				all.add(e.getString("key"));
			}
			for (JSONObject c : categories.values()) {
				all.add(c.getString("title"));
			}
			for (JSONObject b : brands.values()) {
				all.add(b.getString("brandName"));
			}
			for (JSONObject p : products.values()) {
				all.add(p.getString("prodName"));
			}
			for (String s : all) {
				if (r.size() < 10 && s.contains(k)) {
					r.add(s);
				}
			}
		}
		return new JSONArray(r).toString();
	}

	// ---------------------------------------------------------------- brands

	/** The brand square: every brand with the buyer's follow state from the buyer half (brandInfo carries
	 * the follow id, which cancelattenbrand.jhtml takes back as attenid). */
	private String brandSquare(Req req) throws JSONException {
		String userid = req.param("userid");
		Buyers buyers = Buyers.of(server);
		List<JSONObject> list = brands();
		JSONObject o = pageObject(list.size(), req.intParam("currentPage", 1), brandPageSize);
		int from = (o.getInt("currentPage") - 1) * brandPageSize;
		JSONArray a = new JSONArray();
		for (JSONObject b : list.subList(Math.min(from, list.size()), Math.min(from + brandPageSize, list.size()))) {
			int attenId = buyers == null ? 0 : buyers.brandAttenId(userid, b.getInt("brandId"));
			String followId = attenId == 0 ? null : String.valueOf(attenId);
			a.put(brandReply(b, followId));
		}
		o.put("brandList", a);
		return new JSONArray().put(o).toString();
	}

	/** A brand as the brand square carries it: brandId, brandInfo (= followId, or "" when not followed),
	 * brandPic, isAttened, brandTitle. */
	public JSONObject brandReply(JSONObject brand, String followId) {
		try {
			JSONObject r = new JSONObject();
			r.put("brandId", brand.getInt("brandId"));
			r.put("brandInfo", followId == null ? "" : followId);
			r.put("brandPic", brand.getString("brandPic"));
			r.put("isAttened", followId == null ? 0 : 1);
			r.put("brandTitle", brand.getString("brandTitle"));
			return r;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	// ---------------------------------------------------------------- reviews

	/** evalLevel 3 (or none) = all, 0 good, 1 middle, 2 bad; the four counts are over all the product's reviews. */
	private String evaluates(Req req) throws JSONException {
		List<JSONObject> all = evaluations.get(req.intParam("prodId", -1));
		if (all == null) {
			all = new ArrayList<JSONObject>();
		}
		int level = req.intParam("evalLevel", 3);
		int[] counts = new int[3];
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (JSONObject e : all) {
			int l = e.getInt("evalLevel");
			if (l >= 0 && l < 3) {
				counts[l]++;
			}
			if (level == 3 || l == level) {
				chosen.add(e);
			}
		}
		JSONObject o = pageObject(chosen.size(), req.intParam("currentPage", 1), evalPageSize);
		o.put("allEvalNum", all.size());
		o.put("goodEvalNum", counts[0]);
		o.put("middleEvalNum", counts[1]);
		o.put("badEvalNum", counts[2]);
		int from = (o.getInt("currentPage") - 1) * evalPageSize;
		JSONArray a = new JSONArray();
		for (JSONObject e : chosen.subList(Math.min(from, chosen.size()), Math.min(from + evalPageSize, chosen.size()))) {
			a.put(e);
		}
		o.put("evaluateList", a);
		return new JSONArray().put(o).toString();
	}
}
