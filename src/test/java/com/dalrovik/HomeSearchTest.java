/*
 * Drives the app through Robolectric from MainActivity into its home, advert, search, history and
 * About screens, and checks each screen against what the server returns for the same request. A
 * test reaches a screen by clicking views, then takes the activity that click launched with
 * next(). It compares the product ids shown in lists with ids parsed from a direct HTTP fetch
 * through get(). Later pages are reached with synthetic drags (swipe) and a wait until the loading
 * row is gone. Some tests reroute server paths to force version answers, delays or failures, so
 * each route call must come before the action that sends the request.
 */
package com.dalrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrovik.activity.AboutMeibaoActivity;
import com.dalrovik.activity.AboutMeibaoJS;
import com.dalrovik.activity.BuyerIndexActivity;
import com.dalrovik.activity.IndexActivity;
import com.dalrovik.activity.IndexAdvActivity;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.activity.ProductDetailTabActivity;
import com.dalrovik.activity.SearchHistoryActivity;
import com.dalrovik.activity.SearchHotActivity;
import com.dalrovik.activity.SearchProductListActivity;
import com.dalrovik.activity.SearchProductTabActivity;
import com.dalrovik.activity.SearchTabActivity;
import com.dalrovik.activity.SelectAttrClassifyActivity;
import com.dalrovik.vo.Product;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home page, adverts, search and the About page, from MainActivity against the shop server stand-in. */
public class HomeSearchTest extends AppTestBase {

	/**
	 * Path of the version check; versionAnswersGiveTheirDialogs reroutes it, while the default
	 * answer matches the app, so the home test expects no update dialog.
	 */
	private static final String VERSION = "/android/basedata/getversion.jhtml";

	// ------------------------------------------------------------------ the jobs

	/** Banner with its dots, the tiles, the product list and every later page down to the last one. */
	@Test
	public void homeShowsBannerTilesAndEveryPage() throws Exception {
		IndexActivity home = home(startApp());
		Gallery banner = (Gallery) home.findViewById(R.id.index_gallery);
		JSONArray banners = new JSONArray(get("/android/adv/getAndroidAdvList.jhtml?mtype=0"));
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.gallery_point_linear);
		// One dot per advert in the mtype=0 list.
		assertEquals(banners.length(), dots.getChildCount());
		int shown = banner.getSelectedItemPosition();
		// The gallery position can run past the advert count, so the selected dot is the position
		// modulo the count; for example, position 7 with 3 adverts selects dot 1.
		assertEquals(shown % banners.length(), currentDot(dots));
		// Waits for the banner to advance on its own, then checks that the dot followed it.
		waitFor("the banner's next step", () -> banner.getSelectedItemPosition() != shown);
		assertEquals(banner.getSelectedItemPosition() % banners.length(), currentDot(dots));
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_index_adv4).getVisibility());

		ListView list = (ListView) home.findViewById(R.id.indexProductListView);
		List<Integer> expected = new ArrayList<Integer>();
		// Page 1 is read only for pageCount and pageSize; the loop below fetches every page again
		// and concatenates the ids in page order.
		JSONObject page = new JSONArray(get("/android/product/getAndroidIndexProducts.jhtml?currentPage=1")).getJSONObject(0);
		for (int p = 1; p <= page.getInt("pageCount"); p++) {
			expected.addAll(ids(get("/android/product/getAndroidIndexProducts.jhtml?currentPage=" + p)));
		}
		// Before any scrolling, only the first pageSize ids of that concatenation are shown.
		assertEquals(expected.subList(0, page.getInt("pageSize")), shown(list));
		// At most 40 drags, stopping at the first toast; the only toast expected here is the
		// end-of-data toast checked below.
		for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
			swipeUpAndWait(list);
		}
		assertEquals(expected, shown(list));
		// The pages together hold as many ids as the catalog has products.
		assertEquals(server.catalog().products().size(), expected.size());
		assertEquals("没有更多数据了！", ShadowToast.getTextOfLatestToast());
		// After the last page, the loading footer is removed from the list.
		assertEquals(0, list.getFooterViewsCount());
		assertNull("no update dialog while the versions agree", ShadowDialog.getLatestDialog());
	}

	/** The banner and a tile each open their advert's products under its title. */
	@Test
	public void bannerAndTileOpenTheirAdvertProducts() throws Exception {
		IndexActivity home = home(startApp());
		Gallery banner = (Gallery) home.findViewById(R.id.index_gallery);
		// The selected position is passed as both position and id, as a real tap on the shown item
		// would pass them.
		int position = banner.getSelectedItemPosition();
		banner.performItemClick(banner.getSelectedView(), position, position);
		JSONArray banners = new JSONArray(get("/android/adv/getAndroidAdvList.jhtml?mtype=0"));
		// The advert is chosen with the same modulo mapping the dots use.
		assertAdvert(next(IndexAdvActivity.class), banners.getJSONObject(position % banners.length()));

		home.findViewById(R.id.main_index_adv2).performClick();
		// Tile adv2 is expected to open element 1 of the mtype=2 advert list.
		assertAdvert(next(IndexAdvActivity.class), new JSONArray(get("/android/adv/getAndroidAdvList.jhtml?mtype=2")).getJSONObject(1));
	}

	/** A tap on a row of the home, advert and search lists opens that product's detail screen. */
	@Test
	public void rowsOfHomeAdvertAndSearchListsOpenTheirProduct() throws Exception {
		IndexActivity home = home(startApp());
		// openRow counts n after the header rows, so this is the second product row.
		openRow((ListView) home.findViewById(R.id.indexProductListView), 1);

		home.findViewById(R.id.main_index_hot).performClick();
		IndexAdvActivity advert = next(IndexAdvActivity.class);
		openRow((ListView) advert.findViewById(R.id.advProductListView), 2);

		// Starts the search from the home box; the results screen's current child holds the
		// product list.
		SearchProductTabActivity results = search(home, "项链");
		openRow(((SearchProductListActivity) results.getCurrentActivity()).getListView(), 0);
	}

	/** The box icon of a row puts the product in the cart on the phone, once. */
	@Test
	public void boxIconAddsTheProductOnce() throws Exception {
		IndexActivity home = home(startApp());
		ListView list = (ListView) home.findViewById(R.id.indexProductListView);
		// The drag lays out more rows; the last visible row can be the loading footer, so the row
		// above it is used.
		swipeUp(list);
		int position = list.getLastVisiblePosition() - 1;
		Product product = (Product) list.getItemAtPosition(position);
		// getChildAt indexes only the laid-out children, so the first visible position is
		// subtracted; for example, position 9 with first visible 4 gives child 5.
		View box = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.box);
		box.performClick();
		assertEquals("[添加成功, 商品已经成功加入珠宝箱, 确定]", dialogTexts());
		// The cart is kept in the userInfo preferences under shopBusInfo as "skuId,count".
		String cart = product.getProdSkuId() + ",1";
		assertEquals(cart, home.getSharedPreferences("userInfo", 0).getString("shopBusInfo", ""));
		// The row's box icon switches to its selected drawable.
		assertEquals(R.drawable.icon_box_select, shadowOf(box.getBackground()).getCreatedFromResId());

		// A second tap gives the other dialog and leaves the stored cart string unchanged.
		box.performClick();
		assertEquals("[添加提示, 购物车中已有此商品, 确定]", dialogTexts());
		assertEquals(cart, home.getSharedPreferences("userInfo", 0).getString("shopBusInfo", ""));
	}

	/** The search screen's suggestions, a hot keyword, a typed search there, and a typed search from the home box. */
	@Test
	public void searchScreenSuggestsAndSearchesAndHomeBoxSearches() throws Exception {
		IndexActivity home = home(startApp());
		home.findViewById(R.id.searchkeybutton).performClick();
		// The suggestion drop-down shows only in a window that has focus, so this screen is built
		// with focus.
		SearchTabActivity search = nextWithFocus(SearchTabActivity.class);
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.autokeywords);
		box.requestFocus();
		// Only the new characters are appended: "金" first, then substring(1) of "金条", so the box
		// changes the way typing would.
		for (String typed : new String[] { "金", "金条" }) {
			box.append(typed.substring(box.getText().length()));
			// Lets the suggestion request answer before the popup is checked.
			settle();
			assertTrue("suggestions shown for " + typed, box.isPopupShowing());
			// Both sides are turned into JSON arrays and compared as text, so the adapter's items
			// must equal the server's suggestions in order.
			assertEquals(new JSONArray(get("/android/productclassify/getSuguest.jhtml?keyword=" + enc(typed))).toString(), new JSONArray(items(box.getAdapter())).toString());
		}
		box.setText("吊坠");
		search.findViewById(R.id.searchkeybutton).performClick();
		assertResults(next(SearchProductTabActivity.class), "吊坠");

		// The search tab's current child is the hot keyword screen; keyword button 6 must search
		// for the keyword asserted below.
		SearchHotActivity hot = (SearchHotActivity) search.getCurrentActivity();
		hot.findViewById(R.id.keywords6).performClick();
		assertResults(next(SearchProductTabActivity.class), "金条");

		EditText homeBox = (EditText) home.findViewById(R.id.autokeywords);
		// The home box must take focus in touch mode before text is set.
		assertTrue("a finger on the home box puts the caret there", homeBox.isFocusableInTouchMode() && homeBox.requestFocus());
		homeBox.setText("耳钉");
		home.findViewById(R.id.searchkeybutton).performClick();
		assertResults(next(SearchProductTabActivity.class), "耳钉");
	}

	/** The count in the header, the four sorts, the next page and the filter button. */
	@Test
	public void resultsCountSortsPagesAndFilter() throws Exception {
		SearchProductTabActivity results = search(home(startApp()), "钻戒");
		assertResults(results, "钻戒");
		// Tabs and sortName values are paired by index.
		int[] tabs = { R.id.list_prod_radio_button0, R.id.list_prod_radio_button1, R.id.list_prod_radio_button2, R.id.list_prod_radio_button3 };
		String[] sorts = { "shelves_time", "prod_volume", "meibao_price", "evaluate_times" };
		for (int i = 0; i < tabs.length; i++) {
			results.findViewById(tabs[i]).performClick();
			settle();
			ListView list = ((SearchProductListActivity) results.getCurrentActivity()).getListView();
			// Each sort shows page 1 of the server's reply for that sortName, in the server's
			// order.
			assertEquals(sorts[i], ids(get(searchPath("钻戒", 1, sorts[i]))), shown(list));
		}
		ListView list = ((SearchProductListActivity) results.getCurrentActivity()).getListView();
		// The list keeps the last sort, evaluate_times, and is dragged until the end-of-data
		// toast, at most 10 times.
		for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
			swipeUpAndWait(list);
		}
		// The keyword is expected to span exactly two pages in this sort.
		List<Integer> all = ids(get(searchPath("钻戒", 1, "evaluate_times")));
		all.addAll(ids(get(searchPath("钻戒", 2, "evaluate_times"))));
		assertEquals(all, shown(list));
		assertEquals("没有更多数据了！", ShadowToast.getTextOfLatestToast());

		results.findViewById(R.id.select).performClick();
		SelectAttrClassifyActivity filter = next(SelectAttrClassifyActivity.class);
		// The filter screen receives the keyword as "key" and the source of the filter as
		// "attrResource"; the results screen finishes itself.
		assertEquals("钻戒", filter.getIntent().getStringExtra("key"));
		assertEquals("key", filter.getIntent().getStringExtra("attrResource"));
		assertTrue(results.isFinishing());
	}

	/** Searched keywords are kept and listed, one tapped searches again, and clearing empties the list. */
	@Test
	public void historyKeepsListsSearchesAndClears() throws Exception {
		IndexActivity home = home(startApp());
		search(home, "手镯");
		search(home, "耳环");
		// A repeated keyword is stored once, in the order of first use, as the JSON array below
		// shows.
		search(home, "手镯");
		((EditText) home.findViewById(R.id.autokeywords)).setText("");
		home.findViewById(R.id.searchkeybutton).performClick();
		SearchTabActivity search = next(SearchTabActivity.class);
		search.findViewById(R.id.search_history).performClick();
		settle();
		SearchHistoryActivity history = (SearchHistoryActivity) search.getCurrentActivity();
		ListView list = history.getListView();
		assertEquals("[\"手镯\",\"耳环\"]", history.getSharedPreferences("keywords", 0).getString("jsonKey", ""));
		assertTrue(texts(list).containsAll(List.of("手镯", "耳环")));
		// The clicked row must be the second stored keyword's row, since the results are checked
		// for that keyword.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertResults(next(SearchProductTabActivity.class), "耳环");

		history.findViewById(R.id.search_clear).performClick();
		assertEquals("历史搜索记录清空完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, history.findViewById(R.id.searchNoKeywords).getVisibility());
		assertTrue(texts(history.getWindow().getDecorView()).contains("暂无历史搜索记录"));
		// Clearing stores an empty string under jsonKey instead of removing the key, so the
		// default null is not returned.
		assertEquals("", history.getSharedPreferences("keywords", 0).getString("jsonKey", null));
	}

	/** The About page from the buyer centre: the version, the manual check (up to date) and the introduction. */
	@Test
	public void aboutShowsVersionChecksAndOpensIntroduction() throws Exception {
		AboutMeibaoActivity about = about(startApp());
		List<String> texts = texts(about.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Android  V1.0"));
		// checkUpdate returns the texts of the dialog the check opened.
		assertEquals("[当前已是最新版本, 确定]", checkUpdate(about));
		ShadowDialog.getLatestDialog().findViewById(R.id.aboutmb_update_bt_id).performClick();
		// Checked after the dialog closes, so nothing from the check keeps running.
		assertNoLoopingThreads();

		about.findViewById(R.id.aboutmb_jieshao_ll_id).performClick();
		AboutMeibaoJS intro = next(AboutMeibaoJS.class);
		assertTrue(texts(intro.getWindow().getDecorView()).contains("功能介绍"));
	}

	// ------------------------------------------------------------------ rules and error paths

	/** The server's version against the app's: another version offers the update (home and About), update opens the package, no answer fails. */
	@Test
	public void versionAnswersGiveTheirDialogs() throws Exception {
		// An answer that differs from the app's version makes the app offer the update.
		server.route(VERSION, req -> "2");
		MainActivity main = startApp();
		// The offer appears on its own at start, without opening About.
		waitFor("the update dialog on start", () -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("[发现新版本，是否现在更新？, 更新, 取消]", texts(offer.getWindow().getDecorView()).toString());
		offer.findViewById(R.id.aboutmb_update_yesbt_id).performClick();
		// "Update" starts a VIEW intent on the package URL under the server domain.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.getDomain() + "upload/android/app/dalrovik.apk", open.getDataString());
		// The package URL must serve a non-empty body.
		assertTrue(new URL(open.getDataString()).openStream().readAllBytes().length > 0);

		AboutMeibaoActivity about = about(main);
		assertEquals("[发现新版本，是否现在更新？, 更新, 取消]", checkUpdate(about));
		ShadowDialog.getLatestDialog().findViewById(R.id.aboutmb_update_cancelbt_id).performClick();
		settle();
		// "Cancel" closes the offer.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A null answer makes the check fail with the connection-failed dialog.
		server.route(VERSION, req -> null);
		assertEquals("[连接服务器失败, 确定]", checkUpdate(about));
		ShadowDialog.getLatestDialog().findViewById(R.id.aboutmb_update_bt_id).performClick();
		// With the server stopped, one more check is run; afterwards no thread may still be
		// looping.
		server.stop();
		about.findViewById(R.id.aboutmb_checkupdate_ll_id).performClick();
		settle();
		assertNoLoopingThreads();
	}

	/** Closing the app stops the home banner's timer and its helper thread. */
	@Test
	public void closedHomeStopsItsBannerThreads() throws Exception {
		// Threads that already exist are ignored; only threads started after this snapshot count.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		app.pause().stop().destroy();
		// A new thread counts if it is a java.util Timer thread or has an IndexActivity frame on
		// its stack; the wait ends once none remain after destroy().
		waitFor("the banner's threads to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t)
				&& (t.getClass().getName().equals("java.util.TimerThread") || Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(IndexActivity.class.getName())))));
	}

	/** A tap on a row that holds no product (the home banner header, a loading footer, the history's clear footer) opens nothing. */
	@Test
	public void rowsWithoutProductOpenNothing() throws Exception {
		IndexActivity home = home(startApp());
		ListView list = (ListView) home.findViewById(R.id.indexProductListView);
		// Position 1 of the home list is a header row, not a product.
		list.performItemClick(null, 1, 1);
		// The last position is the loading footer, in the home list and in the search results
		// alike.
		list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
		ListView found = ((SearchProductListActivity) search(home, "钻戒").getCurrentActivity()).getListView();
		found.performItemClick(null, found.getCount() - 1, found.getCount() - 1);
		((EditText) home.findViewById(R.id.autokeywords)).setText("");
		home.findViewById(R.id.searchkeybutton).performClick();
		SearchTabActivity search = next(SearchTabActivity.class);
		search.findViewById(R.id.search_history).performClick();
		settle();
		ListView history = ((SearchHistoryActivity) search.getCurrentActivity()).getListView();
		// The last history row is the clear footer; after all these taps, no activity may have
		// started.
		history.performItemClick(null, history.getCount() - 1, history.getCount() - 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A later page loads while the list stays live (its loading row shows); one that fails adds nothing and is asked for again. */
	@Test
	public void laterPageLoadsBehindTheListAndAgainAfterAFailure() throws Exception {
		IndexActivity home = home(startApp());
		pageFailsThenLoads((ListView) home.findViewById(R.id.indexProductListView), "/android/product/getAndroidIndexProducts.jhtml", "");
		SearchProductTabActivity results = search(home, "钻戒");
		// The query names the default sort, shelves_time, which the results screen uses first.
		pageFailsThenLoads(((SearchProductListActivity) results.getCurrentActivity()).getListView(),
				"/android/product/getAndroidSearchProducts.jhtml", "&key=" + enc("钻戒") + "&sortName=shelves_time");
	}

	/** Empty keywords: refused on the search screen, the search screen from the empty home box; a keyword with no products; no history. */
	@Test
	public void emptyKeywordsAndEmptyResults() throws Exception {
		IndexActivity home = home(startApp());
		home.findViewById(R.id.searchkeybutton).performClick();
		SearchTabActivity search = next(SearchTabActivity.class);
		((EditText) search.findViewById(R.id.autokeywords)).setText("   ");
		search.findViewById(R.id.searchkeybutton).performClick();
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		search.findViewById(R.id.search_history).performClick();
		settle();
		Activity history = search.getCurrentActivity();
		// With no history yet, the history screen shows its empty view.
		assertEquals(View.VISIBLE, history.findViewById(R.id.searchNoKeywords).getVisibility());

		SearchProductTabActivity results = search(home, "翡翠");
		// A keyword without products gives a count of 0 in the header and the list's empty view.
		assertEquals("翡翠(共0件)", text(results, R.id.search_product_result));
		Activity list = results.getCurrentActivity();
		assertEquals(View.VISIBLE, list.findViewById(R.id.searchNoKeywords).getVisibility());
		assertTrue(texts(list.getWindow().getDecorView()).contains("没有找到相关商品"));
	}

	// ------------------------------------------------------------------ helpers

	/** Scrolls to the list's end while the server holds page 2 back and then fails it; then lets page 2 through. */
	private void pageFailsThenLoads(ListView list, String path, String query) throws Exception {
		// Page 2 is fetched before the route is replaced, so the real reply is captured.
		String page2 = get(path + "?currentPage=2" + query);
		// shown() returns a new list, so adding page 2's ids to it leaves the view untouched.
		List<Integer> expected = shown(list);
		expected.addAll(ids(page2));
		CountDownLatch answer = new CountDownLatch(1);
		AtomicInteger asked = new AtomicInteger();
		// Each request blocks for up to 5 s until the latch opens, then fails with a null answer;
		// asked counts the requests.
		server.route(path, req -> {
			asked.incrementAndGet();
			answer.await(5, TimeUnit.SECONDS);
			return null;
		});
		// Drags until the app has asked for page 2, at most 40 times.
		for (int i = 0; i < 40 && asked.get() == 0; i++) {
			swipeUp(list);
		}
		// The loading row is visible while the request is blocked, so the list stays live during
		// the load.
		assertTrue("the loading row shows while page 2 is on its way", texts(list).contains("正在加载..."));
		answer.countDown();
		waitFor("the failed page", () -> !texts(list).contains("正在加载..."));
		// After the failure, the list holds exactly what it held before: expected minus page 2's
		// ids.
		assertEquals(expected.subList(0, expected.size() - ids(page2).size()), shown(list));
		// From now on only currentPage=2 gets the captured reply; any other page fails.
		server.route(path, req -> req.intParam("currentPage", 0) == 2 ? page2 : null);
		// A downward drag from near the top moves the list off its end, so the upward drags that
		// follow reach the end again and ask for page 2 once more.
		swipe(list, 10, 40);
		// Drags until every expected id is shown, at most 40 times.
		for (int i = 0; i < 40 && shown(list).size() < expected.size(); i++) {
			swipeUpAndWait(list);
		}
		assertEquals(expected, shown(list));
	}

	/**
	 * The home screen is the current child of MainActivity's tabs.
	 */
	private static IndexActivity home(MainActivity main) {
		return (IndexActivity) main.getCurrentActivity();
	}

	/** Types the keyword into the home box and taps its search button. */
	private SearchProductTabActivity search(IndexActivity home, String key) throws Exception {
		((EditText) home.findViewById(R.id.autokeywords)).setText(key);
		home.findViewById(R.id.searchkeybutton).performClick();
		// next() takes the activity the search button started.
		return next(SearchProductTabActivity.class);
	}

	private AboutMeibaoActivity about(MainActivity main) throws Exception {
		// Radio button 4 switches to the buyer centre tab; settle() lets it become current before
		// its About button is clicked.
		main.findViewById(R.id.radio_button4).performClick();
		settle();
		((BuyerIndexActivity) main.getCurrentActivity()).findViewById(R.id.buyer_index_about_bt_id).performClick();
		return next(AboutMeibaoActivity.class);
	}

	private static String checkUpdate(AboutMeibaoActivity about) throws Exception {
		// The earlier dialog is remembered so the wait only ends on a new dialog that is showing.
		Dialog before = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.aboutmb_checkupdate_ll_id).performClick();
		waitFor("the update check's answer", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return dialogTexts();
	}

	/**
	 * Texts of the newest dialog's views, as the List's toString, for example "[a, b]".
	 */
	private static String dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
	}

	/** Like next(), with the window focus a shown screen has on a phone (a drop-down shows only then). */
	private static <T extends Activity> T nextWithFocus(Class<T> expected) throws Exception {
		// Checks that the next started intent targets the expected class, then builds the activity
		// from that intent with window focus.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().windowFocusChanged(true).get();
		settle();
		return activity;
	}

	private void assertAdvert(IndexAdvActivity advert, JSONObject adv) throws Exception {
		// An advert screen shows the advert's title and the products of its mid from
		// getCustomProductList, in the server's order.
		assertEquals(adv.getString("title"), text(advert, R.id.adv_title_id));
		assertEquals(ids(new JSONArray(get("/android/product/getCustomProductList.jhtml?mid=" + adv.getString("mid")))),
				shown((ListView) advert.findViewById(R.id.advProductListView)));
	}

	private void assertResults(SearchProductTabActivity results, String key) throws Exception {
		// Results open on page 1 of the shelves_time sort, and the keyword must find at least one
		// product.
		JSONObject page = new JSONArray(get(searchPath(key, 1, "shelves_time"))).getJSONObject(0);
		assertTrue(key + " finds products", page.getInt("countTotal") > 0);
		// The header reads the keyword, then the total count in the "(共N件)" format.
		assertEquals(key + "(共" + page.getInt("countTotal") + "件)", text(results, R.id.search_product_result));
		// page.toString() starts with "{", so ids() reads its productList.
		assertEquals(ids(page.toString()), shown(((SearchProductListActivity) results.getCurrentActivity()).getListView()));
	}

	/** Taps the n-th product row and checks that the detail screen shows that product. */
	private void openRow(ListView list, int n) throws Exception {
		// Header rows come before the products, so n is offset by their count.
		int position = list.getHeaderViewsCount() + n;
		Product product = (Product) list.getItemAtPosition(position);
		list.performItemClick(null, position, position);
		ProductDetailTabActivity detail = next(ProductDetailTabActivity.class);
		// The detail screen gets the product id as a string extra, "prodid", and must show the
		// product's name from the catalog.
		assertEquals(String.valueOf(product.getProdId()), detail.getIntent().getStringExtra("prodid"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains(server.catalog().product(product.getProdId()).getString("prodName")));
	}

	private static String searchPath(String key, int page, String sort) throws Exception {
		// The keyword is URL-encoded, and the other parameters are passed as they are.
		return "/android/product/getAndroidSearchProducts.jhtml?currentPage=" + page + "&key=" + enc(key) + "&sortName=" + sort;
	}

	private static String enc(String s) throws Exception {
		// UTF-8 percent-encoding as in form data, so a space becomes "+".
		return URLEncoder.encode(s, "UTF-8");
	}

	private String get(String path) throws Exception {
		// The domain is joined directly to the path, as on the package URL, so the leading slash
		// is dropped.
		try (java.io.InputStream in = new URL(server.getDomain() + path.substring(1)).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The product ids of a paged reply's first element, or of a plain array of products. */
	private static List<Integer> ids(Object reply) throws Exception {
		// A JSONArray is read as the product array itself. Any other value is read as text: an
		// object gives its productList, and an array gives element 0's productList.
		JSONArray a = reply instanceof JSONArray ? (JSONArray) reply : null;
		if (a == null) {
			String s = reply.toString();
			a = s.startsWith("{") ? new JSONObject(s).getJSONArray("productList") : new JSONArray(s).getJSONObject(0).getJSONArray("productList");
		}
		List<Integer> r = new ArrayList<Integer>();
		for (int i = 0; i < a.length(); i++) {
			r.add(a.getJSONObject(i).getInt("prodId"));
		}
		return r;
	}

	/**
	 * Header, footer and other non-Product items are skipped; the result is a new list the caller
	 * may change.
	 */
	private static List<Integer> shown(ListView list) {
		List<Integer> r = new ArrayList<Integer>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Product) {
				r.add(((Product) list.getItemAtPosition(i)).getProdId());
			}
		}
		return r;
	}

	/**
	 * The adapter's items in order, used to compare suggestions with the server's array.
	 */
	private static List<Object> items(ListAdapter adapter) {
		List<Object> r = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			r.add(adapter.getItem(i));
		}
		return r;
	}

	private static String text(Activity a, int id) {
		// The view must be a TextView, or the cast fails.
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns -1 when no dot uses the current drawable, and fails when more than one does.
	 */
	private static int currentDot(LinearLayout dots) {
		int current = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur) {
				assertEquals("one current dot", -1, current);
				current = i;
			}
		}
		return current;
	}

	/** A slow drag of the list upwards, held still before the finger lifts (no fling), so the list stops where it was left. */
	private static void swipeUp(ListView list) {
		// Starts 10 px above the list's bottom and moves 40 px upward per step.
		swipe(list, list.getHeight() - 10, -40);
	}

	/** The same drag from y in steps of dy (a positive dy drags downwards) to the list's edge. */
	private static void swipe(ListView list, int y, int dy) {
		// Moves are spaced 40 ms apart at the list's horizontal centre, and the loop ends once y
		// leaves the list; with height 400 the moves are at 390, 350 … 30.
		int x = list.getWidth() / 2;
		long down = SystemClock.uptimeMillis();
		long t = down;
		list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (; y > 0 && y < list.getHeight(); y += dy) {
			t += 40;
			list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The final move comes 300 ms after the last step at the same y, so the velocity at lift
		// is near zero and no fling starts.
		t += 300;
		list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, t + 300, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the main looper's queued work, so the list handles the scroll and any page request
		// it starts before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** swipeUp, then waits for the page it may have asked for (the loading row hides once the page is in). */
	private static void swipeUpAndWait(ListView list) throws InterruptedException {
		swipeUp(list);
		// Waits until the loading row is gone, so the page has arrived or failed before the next
		// step.
		waitFor("the next page", () -> !texts(list).contains("正在加载..."));
	}
}
