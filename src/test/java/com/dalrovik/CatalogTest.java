/*
 * Exercises the catalog side of the app from MainActivity: the brand square with its follow
 * buttons, brand and category product lists with sort tabs and paging, the attribute filter
 * screens, and the product detail tabs. Helpers navigate as a user would, by checking tab radio
 * buttons, scrolling rows into view and dragging lists slowly to load more pages, then settle or
 * waitFor before reading results. Failures are produced by stopping the server and restarting it
 * on the same port, or by routing a path to a handler that answers null. Most tests reach product
 * 108 through brandSquare, brandProducts and product108, so the positions they use depend on the
 * seeded catalog order.
 */
package com.dalrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrovik.activity.BrandProductTabActivity;
import com.dalrovik.activity.BuyerOrderCreateActivity;
import com.dalrovik.activity.LoginActivity;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.activity.ProductClassifyActivity;
import com.dalrovik.activity.ProductDetailPicActivity;
import com.dalrovik.activity.ProductDetailTabActivity;
import com.dalrovik.activity.SearchProductTabActivity;
import com.dalrovik.activity.SelectAttrClassifyActivity;
import com.dalrovik.activity.SelectAttrValueActivity;
import com.dalrovik.activity.SelectProductTabActivity;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.vo.Brand;
import com.dalrovik.vo.Evaluate;
import com.dalrovik.vo.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.Buyers;
import shop.ShopServer;

/** Brands, categories and filters, product detail: each job from MainActivity against the shop server stand-in. */
public class CatalogTest extends AppTestBase {

	/**
	 * The name of product 108 as the lists and the base tab show it.
	 */
	private static final String P108 = "戴洛维 永恒之约40分钻戒";

	/**
	 * Checking the radio button makes the TabActivity switch its child; settle lets the child be
	 * created before getCurrentActivity is read.
	 */
	private static Activity tab(TabActivity host, int group, int button) throws Exception {
		((RadioGroup) host.findViewById(group)).check(button);
		settle();
		return host.getCurrentActivity();
	}

	/** The row the list shows at that position, scrolled into view as a user would. */
	private static View row(ListView list, int position) throws Exception {
		// setSelection scrolls the position into view first, because getChildAt below only reaches
		// visible rows.
		list.setSelection(position);
		settle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void tapRow(ListView list, int position) throws Exception {
		list.performItemClick(row(list, position), position, 0);
		settle();
	}

	/** Drags the list up, slowly as a finger does, until its last row shows, and lets go. */
	private static void dragToEnd(ListView list) throws Exception {
		// At most ten drags, stopping once the last adapter position is visible; the bound ends
		// the loop even if the list never reaches its end.
		for (int n = 0; n < 10 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
			long t = SystemClock.uptimeMillis();
			// Each drag starts 10 px above the bottom and moves up by half the list's height.
			float x = list.getWidth() / 2f, y = list.getHeight() - 10, dy = list.getHeight() / 2f;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 20; i++) {
				// Twenty moves 100 ms apart, then an UP at 3000 ms, keep the speed low so that the
				// list follows the finger instead of flinging.
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 20, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - dy, 0));
			settle();
		}
	}

	/** The list's loading row, its footer. */
	private static View footer(ListView list) {
		// The last adapter position is the loading row; getView without a convertView builds a
		// fresh view whose visibility reflects the adapter's current state.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/** The shop server goes away, so that every request fails; ShopServer.start(port) brings it back as seeded. */
	private int serverDown() {
		// The port is returned so that a new server can be started at the same address the app
		// calls.
		int port = server.getPort();
		server.stop();
		return port;
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Only Product items count, so header and loading rows are skipped.
			if (item instanceof Product) {
				out.add(((Product) item).getProdName());
			}
		}
		return out;
	}

	private static int reviews(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			n += list.getItemAtPosition(i) instanceof Evaluate ? 1 : 0;
		}
		return n;
	}

	private static ListView productList(TabActivity tabs) {
		return (ListView) tabs.getCurrentActivity().findViewById(android.R.id.list);
	}

	private static String header(Activity a) {
		return ((TextView) a.findViewById(R.id.search_product_result)).getText().toString();
	}

	private static int background(ListView brands, int position) throws Exception {
		// The resource id the button's background was created from tells a followed brand from one
		// not followed.
		return shadowOf(row(brands, position).findViewById(R.id.attenbutton).getBackground()).getCreatedFromResId();
	}

	private ListView brandSquare() throws Exception {
		MainActivity main = startApp();
		// radio_button1 of the main tab is the brand square.
		return (ListView) tab(main, R.id.main_tab, R.id.radio_button1).findViewById(R.id.brandViewId);
	}

	/** The first brand of the square (戴洛维), its products. */
	private BrandProductTabActivity brandProducts(ListView brands) throws Exception {
		// Position 1 is the first brand after the list's header.
		row(brands, 1).findViewById(R.id.brandLinearLayout).performClick();
		return next(BrandProductTabActivity.class);
	}

	/** 戴洛维's newest products: the second is 永恒之约40分钻戒 (prodId 108, SKU 1108). */
	private ProductDetailTabActivity product108(ListView brands) throws Exception {
		// Position 2 of the default sort tab, counted as the list's adapter positions.
		tapRow(productList(brandProducts(brands)), 2);
		return next(ProductDetailTabActivity.class);
	}

	/** The home tab's search for the key, then its 筛选 button. */
	private SelectAttrClassifyActivity filterOfSearch(String key) throws Exception {
		Activity home = startApp().getCurrentActivity();
		((TextView) home.findViewById(R.id.autokeywords)).setText(key);
		home.findViewById(R.id.searchkeybutton).performClick();
		next(SearchProductTabActivity.class).findViewById(R.id.select).performClick();
		return next(SelectAttrClassifyActivity.class);
	}

	private static List<String> rows(SelectAttrClassifyActivity filter) {
		return texts(filter.findViewById(R.id.selectAttrLayout));
	}

	/** Taps the row's value button, checks the value on the value screen and confirms it; returns the choices offered. */
	private List<String> choose(SelectAttrClassifyActivity filter, int row, String value) throws Exception {
		((ViewGroup) filter.findViewById(R.id.selectAttrLayout)).getChildAt(row).findViewById(R.id.selectAttrValue).performClick();
		// The request is peeked before next() takes it, because receiveResult needs the very
		// intent the filter sent.
		Intent asked = shadowOf(filter).peekNextStartedActivityForResult().intent;
		SelectAttrValueActivity values = next(SelectAttrValueActivity.class);
		RadioGroup group = (RadioGroup) values.findViewById(R.id.attrValueGroup);
		List<String> offered = texts(group);
		((RadioButton) group.getChildAt(offered.indexOf(value))).performClick();
		// define sets the value screen's result and finishes it.
		values.findViewById(R.id.define).performClick();
		ShadowActivity result = shadowOf(values);
		// Robolectric does not deliver the result back by itself, so the filter receives it here
		// with the code and data the value screen set.
		shadowOf(filter).receiveResult(asked, result.getResultCode(), result.getResultIntent());
		return offered;
	}

	private SelectProductTabActivity confirm(SelectAttrClassifyActivity filter) throws Exception {
		filter.findViewById(R.id.define).performClick();
		return next(SelectProductTabActivity.class);
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void brandSquareListsBrandsAndFollowsAndUnfollowsOne() throws Exception {
		// buyer1 already follows the first brand.
		login("buyer1", "123456");
		ListView brands = brandSquare();
		// The adapter count less the header rows equals the server's brand count.
		assertEquals(server.catalog().brands().size(), brands.getAdapter().getCount() - brands.getHeaderViewsCount());
		assertEquals("戴洛维", ((Brand) brands.getItemAtPosition(1)).getBrandTitle());
		assertEquals(R.drawable.attention_already, background(brands, 1));

		// Unfollowing stores 0 as the attention id of user 10001 for brand 1; the app then
		// restarts MainActivity, so the list is read again from the new screen.
		row(brands, 1).findViewById(R.id.attenbutton).performClick();
		waitFor("unfollow", () -> "取消成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Buyers.of(server).brandAttenId("10001", 1));
		brands = (ListView) next(MainActivity.class).getCurrentActivity().findViewById(R.id.brandViewId);
		assertEquals(R.drawable.attention, background(brands, 1));

		// Following again stores a nonzero id, and the followed background returns.
		row(brands, 1).findViewById(R.id.attenbutton).performClick();
		waitFor("follow", () -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(0, Buyers.of(server).brandAttenId("10001", 1));
		brands = (ListView) next(MainActivity.class).getCurrentActivity().findViewById(R.id.brandViewId);
		assertEquals(R.drawable.attention_already, background(brands, 1));
		assertNoLoopingThreads();
	}

	@Test
	public void brandProductsHaveFourSortTabsAndMorePages() throws Exception {
		BrandProductTabActivity tabs = brandProducts(brandSquare());
		assertEquals("戴洛维", header(tabs));
		String[] firsts = { "戴洛维 钻石手链 18K白金", "戴洛维 简约四爪结婚钻戒 20分", "戴洛维 18K白金锁骨链", "戴洛维 经典六爪单钻结婚钻戒 30分" };
		int[] buttons = { R.id.list_prod_radio_button0, R.id.list_prod_radio_button1, R.id.list_prod_radio_button2, R.id.list_prod_radio_button3 };
		// Tabs are visited from last to first so that the default tab 0 is current when paging is
		// tested; each sort puts a different product first.
		for (int i = 3; i >= 0; i--) {
			tab(tabs, R.id.list_prod_tab, buttons[i]);
			assertEquals(firsts[i], names(productList(tabs)).get(0));
		}
		ListView list = productList(tabs);
		// The first page holds 8 products; dragging to the end loads page 2, for 14 in all.
		assertEquals(8, names(list).size());
		dragToEnd(list);
		waitFor("page 2", () -> names(list).size() == 14);
		assertTrue(names(list).contains("戴洛维 简约四爪结婚钻戒 20分"));
	}

	@Test
	public void categoriesOpenTheFilteredListWithSortTabsAndMorePages() throws Exception {
		MainActivity main = startApp();
		ProductClassifyActivity classify = (ProductClassifyActivity) tab(main, R.id.main_tab, R.id.radio_button2);
		assertEquals(Arrays.asList("戒指", "项链吊坠", "耳饰", "投资金", "手镯手链"), texts(classify.findViewById(R.id.productClassifyOneView)));
		// Tapping a first-level category fills the second-level list with its children.
		tapRow((ListView) classify.findViewById(R.id.productClassifyOneView), 1);
		assertEquals(Arrays.asList("钻石吊坠", "黄金吊坠", "项链"), texts(classify.findViewById(R.id.productClassifyTwoView)));
		tapRow((ListView) classify.findViewById(R.id.productClassifyOneView), 0);
		tapRow((ListView) classify.findViewById(R.id.productClassifyTwoView), 0);

		SelectProductTabActivity tabs = next(SelectProductTabActivity.class);
		assertEquals("钻戒", header(tabs));
		// Each sort tab of the filtered list puts its own product first, and the default tab pages
		// up to 10 products.
		tab(tabs, R.id.list_prod_tab, R.id.list_prod_radio_button2);
		assertEquals("戴洛维 简约四爪结婚钻戒 20分", names(productList(tabs)).get(0));
		tab(tabs, R.id.list_prod_tab, R.id.list_prod_radio_button3);
		assertEquals("戴洛维 经典六爪单钻结婚钻戒 30分", names(productList(tabs)).get(0));
		tab(tabs, R.id.list_prod_tab, R.id.list_prod_radio_button0);
		ListView list = productList(tabs);
		assertEquals(P108, names(list).get(0));
		dragToEnd(list);
		waitFor("page 2", () -> names(list).size() == 10);
	}

	@Test
	public void filterByAttributesOfACategory() throws Exception {
		MainActivity main = startApp();
		ProductClassifyActivity classify = (ProductClassifyActivity) tab(main, R.id.main_tab, R.id.radio_button2);
		tapRow((ListView) classify.findViewById(R.id.productClassifyOneView), 0);
		tapRow((ListView) classify.findViewById(R.id.productClassifyTwoView), 0);
		next(SelectProductTabActivity.class).findViewById(R.id.select).performClick();
		SelectAttrClassifyActivity filter = next(SelectAttrClassifyActivity.class);
		// Each attribute shows as two texts, its name and its current value, which starts as 不限.
		assertEquals(Arrays.asList("材质", "不限", "主石重量", "不限", "款式", "不限"), rows(filter));
		// choose returns the values offered; picking one updates only that attribute's row.
		assertEquals(Arrays.asList("不限", "18K白金", "PT950铂金", "18K玫瑰金"), choose(filter, 0, "PT950铂金"));
		assertEquals(Arrays.asList("材质", "PT950铂金", "主石重量", "不限", "款式", "不限"), rows(filter));

		SelectProductTabActivity tabs = confirm(filter);
		// The chosen value is added to the header in parentheses, followed by a space, and narrows
		// the list to four rings.
		assertEquals("钻戒(PT950铂金 )", header(tabs));
		assertEquals(Arrays.asList("戴洛维 公主方群镶结婚钻戒", "星语钻饰 一克拉奢华结婚钻戒", "戴洛维 经典六爪单钻结婚钻戒 30分", "戴洛维 简约四爪结婚钻戒 20分"),
				names(productList(tabs)));
	}

	@Test
	public void productBaseTabShowsTheProductAndBuysForABuyer() throws Exception {
		login("buyer1", "123456");
		ProductDetailTabActivity detail = product108(brandSquare());
		Activity base = detail.getCurrentActivity();
		List<String> shown = texts(base.getWindow().getDecorView());
		// The base tab shows the name, both prices, the offer text and a starting quantity of 1.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(P108, "￥6999.0", "￥8999.0", "满3000减200", "1")));

		AdapterView<?> gallery = (AdapterView<?>) base.findViewById(R.id.prodPic);
		// The gallery holds three pictures; tapping the second opens the picture screen at index
		// 1, shown as "2/3".
		assertEquals(3, gallery.getCount());
		gallery.setSelection(1);
		settle();
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		ProductDetailPicActivity pictures = next(ProductDetailPicActivity.class);
		assertEquals("2/3", ((TextView) pictures.findViewById(R.id.picIndex)).getText().toString());
		assertEquals(1, ((ViewPager) pictures.findViewById(R.id.picPager)).getCurrentItem());

		// The add button raises the quantity from 1 to 2 before the product goes to the cart, so
		// the cart holds "1108,2".
		base.findViewById(R.id.add).performClick();
		base.findViewById(R.id.addBus).performClick();
		settle();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("添加成功"));
		assertEquals("1108,2", base.getSharedPreferences(Constants.userInfo, 0).getString("shopBusInfo", ""));

		// Buying sends the same SKU and quantity as prodstr; for a logged-in buyer the order
		// screen stays open and starts nothing further.
		base.findViewById(R.id.buy).performClick();
		Intent buy = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("1108,2", buy.getStringExtra("prodstr"));
		BuyerOrderCreateActivity order = next(BuyerOrderCreateActivity.class);
		assertFalse(order.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void productDescriptionParametersAndEvaluationsByLevel() throws Exception {
		ProductDetailTabActivity detail = product108(brandSquare());
		// The description tab loads a URL into a WebView; fetching that URL directly shows that
		// the page names the product.
		Activity info = tab(detail, R.id.list_prod_detail_tab, R.id.list_prod_detail_radio_button1);
		String page = shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(page, HttpUtils.getHttpContent(page).contains("<h3>" + P108 + "</h3>"));

		Activity spec = tab(detail, R.id.list_prod_detail_tab, R.id.list_prod_detail_radio_button2);
		assertTrue(texts(spec.getWindow().getDecorView()).containsAll(Arrays.asList("戴洛维", "单钻", "18K白金", "4000-9999", "求婚、纪念日")));

		Activity eval = tab(detail, R.id.list_prod_detail_tab, R.id.list_prod_detail_radio_button3);
		// The level counts add up: 5 good + 0 medium + 1 bad = 6 in all.
		assertEquals(Arrays.asList("全部(6)", "好评(5)", "中评(0)", "差评(1)"), texts(eval.findViewById(R.id.radioGroup1)));
		// Choosing the bad level reloads the list with only the one bad review.
		eval.findViewById(R.id.badEval).performClick();
		settle();
		ListView reviews = (ListView) eval.findViewById(R.id.prodEvalView);
		assertEquals(1, reviews(reviews));
		assertTrue(texts(reviews).contains("评分：差评"));
		assertFalse(texts(reviews).contains("评分：好评"));
	}

	@Test
	public void aReviewWithoutPicturesShowsNoneInARowReusedFromOneWithPictures() throws Exception {
		Activity eval = tab(product108(brandSquare()), R.id.list_prod_detail_tab, R.id.list_prod_detail_radio_button3);
		ListView reviews = (ListView) eval.findViewById(R.id.prodEvalView);
		int withPictures = reviews.getHeaderViewsCount();
		// The first review after the headers has pictures and the next one has none.
		assertFalse(((Evaluate) reviews.getItemAtPosition(withPictures)).getPic1().isEmpty());
		assertTrue(((Evaluate) reviews.getItemAtPosition(withPictures + 1)).getPic1().isEmpty());
		View row = row(reviews, withPictures);
		ImageView pic = (ImageView) row.findViewById(R.id.pic1);
		assertTrue(pic.getWidth() > 0 && pic.getDrawable() != null);

		// Binding the review without pictures into the row view built for the one with pictures
		// must collapse the image to 0 × 0 and clear its drawable, so that no old picture remains.
		reviews.getAdapter().getView(withPictures + 1, row, reviews);
		assertEquals(0, pic.getLayoutParams().width);
		assertEquals(0, pic.getLayoutParams().height);
		assertNull(pic.getDrawable());
	}

	@Test
	public void followAProductAsABuyer() throws Exception {
		login("buyer1", "123456");
		ProductDetailTabActivity detail = product108(brandSquare());
		detail.findViewById(R.id.attention).performClick();
		waitFor("follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The buyer's followed products come back as JSON containing SKU 1108.
		String follows = HttpUtils.getHttpContent(Constants.domain + "android/buyer/account/listattenprod.jhtml?userid=10001&page=1");
		assertTrue(follows, follows.contains("\"skuid\":1108"));
	}

	@Test
	public void shareAProductOffersThePlatformsThroughShareSdk() throws Exception {
		ProductDetailTabActivity detail = product108(brandSquare());
		// The share button opens a popup window that lists three platforms.
		detail.findViewById(R.id.share).performClick();
		settle();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		AdapterView<?> platforms = (AdapterView<?>) window.getContentView().findViewById(R.id.shareView);
		assertEquals(Arrays.asList("新浪微博", "微信朋友圈", "腾讯微博"), texts(platforms));
		platforms.performItemClick(platforms.getChildAt(0), 0, 0);
		// Tapping a platform closes the popup before the share result is reported.
		assertFalse(window.isShowing());
		// the stand-in cannot send, so it reports the share as not done
		waitFor("share result", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void guestsAreToldToLogInBeforeFollowing() throws Exception {
		ListView brands = brandSquare();
		// The brand at position 6 is not followed; a guest tapping it only gets a toast, and no
		// screen starts.
		assertEquals(R.drawable.attention, background(brands, 6));
		row(brands, 6).findViewById(R.id.attenbutton).performClick();
		assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		ProductDetailTabActivity detail = product108(brands);
		detail.findViewById(R.id.attention).performClick();
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		// As a guest, buy starts the order screen, which in turn starts the login screen.
		detail.getCurrentActivity().findViewById(R.id.buy).performClick();
		next(BuyerOrderCreateActivity.class);
		next(LoginActivity.class);
	}

	@Test
	public void priceFilterOfASearchKeyStartsUnlimitedAndMayFindNothing() throws Exception {
		SelectAttrClassifyActivity filter = filterOfSearch("金条");
		// For this key the only filter is price, starting unlimited; confirming it unchanged lists
		// four products.
		assertEquals(Arrays.asList("价格", "不限"), rows(filter));
		SelectProductTabActivity tabs = confirm(filter);
		assertEquals("金条", header(tabs));
		assertEquals(4, names(productList(tabs)).size());

		// Each new filter is opened from the current list; the 10000以上 range leaves two products.
		tabs.findViewById(R.id.select).performClick();
		filter = next(SelectAttrClassifyActivity.class);
		choose(filter, 0, "10000以上");
		tabs = confirm(filter);
		assertEquals("金条(10000以上 )", header(tabs));
		assertEquals(Arrays.asList("福满堂金行 足金Au9999金条 100克", "金禧坊 生肖蛇年金条 50克"), names(productList(tabs)));

		tabs.findViewById(R.id.select).performClick();
		filter = next(SelectAttrClassifyActivity.class);
		// A price range that matches nothing shows the no-result view and an empty list.
		choose(filter, 0, "0-999");
		Activity list = confirm(filter).getCurrentActivity();
		assertEquals(View.VISIBLE, list.findViewById(R.id.searchNoKeywords).getVisibility());
		assertTrue(names((ListView) list.findViewById(android.R.id.list)).isEmpty());
	}

	@Test
	public void brandFilterOfACategoryKeyAndAnUnknownKeyHasNone() throws Exception {
		SelectAttrClassifyActivity filter = filterOfSearch("碧玺戒指");
		// A key that names a category also offers a brand filter, listed before price.
		assertEquals(Arrays.asList("品牌", "不限", "价格", "不限"), rows(filter));
		assertEquals(Arrays.asList("不限", "琳珑珠宝", "彩韵宝石"), choose(filter, 0, "彩韵宝石"));
		SelectProductTabActivity tabs = confirm(filter);
		assertEquals("碧玺戒指(彩韵宝石 )", header(tabs));
		assertEquals(Arrays.asList("彩韵宝石 鸽血红宝石戒指", "彩韵宝石 西瓜碧玺戒指 18K白金", "彩韵宝石 粉色碧玺戒指 18K玫瑰金"), names(productList(tabs)));

		filter = filterOfSearch("手表");
		// A key without attributes shows no filter rows; define then only closes the filter and
		// starts nothing.
		assertTrue(rows(filter).isEmpty());
		filter.findViewById(R.id.define).performClick();
		assertTrue(filter.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void lastPagesOfProductsAndReviewsAndAnEmptyLevel() throws Exception {
		ListView products = productList(brandProducts(brandSquare()));
		// The first drag loads page 2, going from 8 to 14; the second finds nothing more and
		// toasts, leaving the count unchanged.
		dragToEnd(products);
		waitFor("page 2", () -> names(products).size() == 14);
		dragToEnd(products);
		assertEquals("没有更多数据了！", ShadowToast.getTextOfLatestToast());
		assertEquals(14, names(products).size());

		tapRow(products, 2);
		Activity eval = tab(next(ProductDetailTabActivity.class), R.id.list_prod_detail_tab, R.id.list_prod_detail_radio_button3);
		ListView reviews = (ListView) eval.findViewById(R.id.prodEvalView);
		// Reviews show 5 on the first page and 6 after page 2.
		assertEquals(5, reviews(reviews));
		// Clearing the toasts ensures that the no-more-data toast checked below comes from the
		// review list.
		ShadowToast.reset();
		dragToEnd(reviews);
		waitFor("page 2", () -> reviews(reviews) == 6);
		dragToEnd(reviews);
		assertEquals("没有更多数据了！", ShadowToast.getTextOfLatestToast());

		// The medium level has no reviews, so the list shows none.
		eval.findViewById(R.id.middleEval).performClick();
		settle();
		assertEquals(0, reviews((ListView) eval.findViewById(R.id.prodEvalView)));
	}

	@Test
	public void nextPagesLoadWhileTheListAnswersAndAFailedPageIsAskedForAgain() throws Exception {
		ListView products = productList(brandProducts(brandSquare()));
		// Tapping the loading row opens nothing.
		tapRow(products, products.getCount() - 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		CountDownLatch answer = new CountDownLatch(1);
		// The route blocks until the latch is released and then answers null, so the page request
		// first stays pending and then fails.
		server.route("/android/product/getBrandProductList.jhtml", req -> {
			answer.await();
			return null;
		});
		row(products, 0);
		dragToEnd(products);
		// While the request is pending, the loading row is visible.
		assertEquals(View.VISIBLE, footer(products).getVisibility());
		answer.countDown();
		// After the failure the loading row hides, and the first 8 products remain.
		waitFor("the failed page", () -> footer(products).getVisibility() == View.GONE);
		assertEquals(8, names(products).size());
		// serverDown stops the routed server; the new one on the same port answers as seeded,
		// without the blocking route.
		server = ShopServer.start(serverDown());
		// Scrolling back to the top first lets the next drag reach the end again, which asks for
		// page 2 once more.
		row(products, 0);
		dragToEnd(products);
		waitFor("page 2 asked for again", () -> names(products).size() == 14);

		tapRow(products, 2);
		Activity eval = tab(next(ProductDetailTabActivity.class), R.id.list_prod_detail_tab, R.id.list_prod_detail_radio_button3);
		ListView reviews = (ListView) eval.findViewById(R.id.prodEvalView);
		// The review list gets the same treatment with the server simply stopped: the 5 first-page
		// reviews stay until the restart.
		int port = serverDown();
		dragToEnd(reviews);
		waitFor("the failed page", () -> footer(reviews).getVisibility() == View.GONE);
		assertEquals(5, reviews(reviews));
		server = ShopServer.start(port);
		row(reviews, 0);
		dragToEnd(reviews);
		waitFor("page 2 asked for again", () -> reviews(reviews) == 6);
	}

	@Test
	public void aFilteredListAsksForAFailedPageAgainAndItsLoadingRowOpensNothing() throws Exception {
		ProductClassifyActivity classify = (ProductClassifyActivity) tab(startApp(), R.id.main_tab, R.id.radio_button2);
		tapRow((ListView) classify.findViewById(R.id.productClassifyOneView), 0);
		tapRow((ListView) classify.findViewById(R.id.productClassifyTwoView), 0);
		ListView list = productList(next(SelectProductTabActivity.class));
		tapRow(list, list.getCount() - 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		int port = serverDown();
		row(list, 0);
		dragToEnd(list);
		waitFor("the failed page", () -> footer(list).getVisibility() == View.GONE);
		assertEquals(8, names(list).size());
		server = ShopServer.start(port);
		row(list, 0);
		dragToEnd(list);
		waitFor("page 2 asked for again", () -> names(list).size() == 10);
	}

	@Test
	public void aKeyWhoseStateIsNotAnsweredListsNothing() throws Exception {
		// A null answer for the key's state leaves the filter with no rows and the result list
		// empty.
		server.route("/android/key/getKeywordsState.jhtml", req -> null);
		SelectAttrClassifyActivity filter = filterOfSearch("金条");
		assertTrue(rows(filter).isEmpty());
		Activity list = confirm(filter).getCurrentActivity();
		assertEquals(View.VISIBLE, list.findViewById(R.id.searchNoKeywords).getVisibility());
	}

	@Test
	public void productDetailsNotAnsweredShowNothingOrCloseTheDetail() throws Exception {
		ListView brands = brandSquare();
		// Null attributes leave the parameters tab's brand text empty.
		server.route("/android/product/getAndroidProductAttrById.jhtml", req -> null);
		Activity spec = tab(product108(brands), R.id.list_prod_detail_tab, R.id.list_prod_detail_radio_button2);
		assertEquals("", ((TextView) spec.findViewById(R.id.brand)).getText().toString());

		// Null product data makes the base tab show a failure toast and finish.
		server.route("/android/product/getAndroidProdctById.jhtml", req -> null);
		Activity base = product108(brands).getCurrentActivity();
		assertEquals("获取产品信息失败", ShadowToast.getTextOfLatestToast());
		assertTrue(base.isFinishing()); // on a phone a tab's finish() closes its host too
	}

	/** The detail screen alone, as a list starts it, so that only its own threads count. */
	@Test
	public void followAndShareMessagesLeaveNoThreadLooping() throws Exception {
		login("buyer1", "123456");
		Intent intent = new Intent().putExtra("prodid", "108");
		// Built directly from an intent with a prodid extra, without MainActivity or its tabs.
		ProductDetailTabActivity detail = Robolectric.buildActivity(ProductDetailTabActivity.class, intent).setup().get();
		settle();
		detail.findViewById(R.id.attention).performClick();
		waitFor("follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.share).performClick();
		settle();
		AdapterView<?> platforms = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shareView);
		platforms.performItemClick(platforms.getChildAt(0), 0, 0);
		waitFor("share result", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNoLoopingThreads();
	}

	@Test
	public void aCategoryRowReusedFromTheCurrentOneIsNotHighlighted() throws Exception {
		Activity classify = tab(startApp(), R.id.main_tab, R.id.radio_button2);
		tapRow((ListView) classify.findViewById(R.id.productClassifyOneView), 1);
		ListView left = (ListView) classify.findViewById(R.id.productClassifyOneView);
		// The current category row's title carries a highlight background.
		View current = row(left, 1);
		assertNotNull(current.findViewById(R.id.oneClassifyTitle).getBackground());
		// Reusing that very view for row 0 must clear the highlight, since row 0 is not the
		// current category.
		assertNull(left.getAdapter().getView(0, current, left).findViewById(R.id.oneClassifyTitle).getBackground());
	}
}
