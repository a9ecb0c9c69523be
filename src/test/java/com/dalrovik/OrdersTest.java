/*
 * Robolectric tests drive the buyer's order screens against ShopServer: each test logs in, goes
 * from the buyer centre tab into an order, logistics or evaluation screen, and checks what its
 * lists and detail screens show. Shared helpers read ids from list adapters, make the pull-up
 * gesture that asks for the next page, and wait for results that arrive asynchronously. Server
 * behaviour is changed per test by replacing a path's route with a wrapper that delays, empties or
 * holds the answer and then delegates to the handler read from the server's route table. That
 * handler must be read before server.route replaces it, or the wrapper would call itself.
 */
package com.dalrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrovik.activity.BuyerIndexActivity;
import com.dalrovik.activity.BuyerOrderActivity;
import com.dalrovik.activity.BuyerOrderDetailActivity;
import com.dalrovik.activity.BuyerOrderEvalProdListActivity;
import com.dalrovik.activity.BuyerOrderEvalTabActivity;
import com.dalrovik.activity.BuyerOrderLogisDetailActivity;
import com.dalrovik.activity.BuyerOrderLogisTabActivity;
import com.dalrovik.activity.BuyerOrderTabActivity;
import com.dalrovik.activity.BuyerPaymentActivity;
import com.dalrovik.activity.LoginActivity;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.activity.ProductDetailTabActivity;
import com.dalrovik.adapter.IsEvalListAdapter;
import com.dalrovik.form.OrderEvalInfoForm;
import com.dalrovik.form.OrderForm;
import com.dalrovik.utils.StringUtils;
import com.unionpay.UPPayAssistEx;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

public class OrdersTest extends AppTestBase {

	/** Logs in, starts the app, opens the buyer centre tab and taps one of its buttons. */
	private <T extends Activity> T fromBuyerCentre(String name, int button, Class<T> screen) throws Exception {
		// Every account here uses this password, and the empty-lists test registers newbuyer with
		// it so this helper works for that account too.
		login(name, "123456");
		MainActivity main = startApp();
		((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.radio_button4);
		settle();
		((BuyerIndexActivity) main.getCurrentActivity()).findViewById(button).performClick();
		return next(screen);
	}

	/** The tab screen of a tab activity after its radio button is checked. */
	private static Activity tab(android.app.TabActivity tabs, int radioGroup, int button) throws Exception {
		((RadioGroup) tabs.findViewById(radioGroup)).check(button);
		settle();
		return tabs.getCurrentActivity();
	}

	private static ListView list(Activity screen, int listId) throws Exception {
		ListView lv = (ListView) screen.findViewById(listId);
		// The helper waits for an adapter instead of reading the list at once; lists that find no
		// orders keep a null adapter (see the empty-lists test), so callers use it only where rows
		// are expected.
		waitFor("the list of " + screen.getClass().getSimpleName(), () -> lv.getAdapter() != null);
		return lv;
	}

	/** The ids a list shows: orders, evaluated order lines, or an order's products. */
	private static List<Integer> ids(Activity screen, int listId) throws Exception {
		Adapter a = list(screen, listId).getAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		// The adapter may be a wrapper that counts header and footer rows; the instanceof checks
		// skip their items, so only data rows give ids, in list order.
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof OrderForm) {
				ids.add(((OrderForm) item).getOrderid());
			} else if (item instanceof OrderEvalInfoForm) {
				ids.add(((OrderEvalInfoForm) item).getProdid());
			}
		}
		return ids;
	}

	/** Scrolls to the end of the list and drags on past it, as a finger does to ask for more. */
	private static void pullMore(ListView lv) throws Exception {
		// Selecting the last row scrolls to the end first so the drag starts past the bottom; the
		// idle lets that scroll finish before any touch event.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int x = lv.getWidth() / 2;
		// The finger goes down at y=300 and moves up to 100 in 50 ms steps at the list's
		// horizontal centre; every event shares down time t, with event times from t to t+150.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 200, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls for more until the list says there is no more; returns the ids it then shows. */
	private static List<Integer> pullToLastPage(Activity screen, int listId) throws Exception {
		ShadowToast.reset();
		// At most 8 pulls; the loop stops once any toast appears, and the reset above clears
		// earlier toasts so a stale one cannot end it early. If 8 pulls pass with no toast, the
		// assertion below fails.
		for (int i = 0; i < 8 && ShadowToast.getTextOfLatestToast() == null; i++) {
			ListView lv = list(screen, listId);
			int rows = lv.getAdapter().getCount();
			pullMore(lv);
			// rows is the count before this pull, footer included; the wait ends on a new row or
			// on a toast, so a final pull that only yields the toast still ends the wait.
			waitFor("the next page", () -> ShadowToast.getTextOfLatestToast() != null || lv.getAdapter().getCount() > rows);
		}
		assertEquals("没有更多数据了！", ShadowToast.getTextOfLatestToast());
		return ids(screen, listId);
	}

	/** Taps the row showing this id. */
	private static void tap(Activity screen, int listId, int id) throws Exception {
		ListView lv = list(screen, listId);
		int pos = ids(screen, listId).indexOf(id);
		assertTrue(id + " listed", pos >= 0);
		lv.setSelection(pos);
		settle();
		// setSelection brings the row on screen; a ListView's children are only its visible rows,
		// so the child is found at pos minus the first visible position.
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
	}

	private static List<String> shown(Activity screen, String waitFor) throws Exception {
		// The wait needs some view's text to equal waitFor exactly; the texts are then read again
		// so the caller gets everything drawn along with it.
		waitFor(waitFor, () -> texts(screen.getWindow().getDecorView()).contains(waitFor));
		return texts(screen.getWindow().getDecorView());
	}

	private static boolean visible(Activity screen, int id) {
		return visible(screen.getWindow().getDecorView(), id);
	}

	private static boolean visible(View in, int id) {
		// The id must exist in this tree; only VISIBLE counts, so INVISIBLE and GONE both give
		// false.
		return in.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@SuppressWarnings("unchecked")
	private ShopServer.Handler route(String path) throws Exception {
		// Reflection reads ShopServer's private routes map to get the handler currently registered
		// for a path; Map.get gives null if none is.
		Field f = ShopServer.class.getDeclaredField("routes");
		f.setAccessible(true);
		return ((Map<String, ShopServer.Handler>) f.get(server)).get(path);
	}

	/** Makes the server answer this path only after a pause, as a phone network does once the screen is drawn. */
	private void slow(String path) throws Exception {
		ShopServer.Handler real = route(path);
		// Each request to this path waits 400 ms before the real answer, and the route is not
		// restored for the rest of the test.
		server.route(path, req -> {
			Thread.sleep(400);
			return real.handle(req);
		});
	}

	/**
	 * Pulls an order list for its next page: first (if asked) while the server answers with an empty body, which adds
	 * nothing; then while the server holds its answer, when the screen stays free, until the page comes.
	 */
	private void pullNextPage(Activity screen, String list, boolean failFirst) throws Exception {
		// For example, list "listnopayorderinfo" gives
		// /android/buyer/account/listnopayorderinfo.jhtml.
		String path = "/android/buyer/account/" + list + ".jhtml";
		ShopServer.Handler real = route(path);
		ListView lv = list(screen, R.id.buyer_order_id);
		List<Integer> before = ids(screen, R.id.buyer_order_id);
		if (failFirst) {
			// The empty body is the failing answer; the footer is found as the parent of
			// loadmore_text, and its going GONE marks the end of that load, after which the rows
			// must be unchanged.
			server.route(path, req -> "");
			pullMore(lv);
			View footer = (View) lv.findViewById(R.id.loadmore_text).getParent();
			waitFor("the empty answer", () -> footer.getVisibility() == View.GONE);
			assertEquals(before, ids(screen, R.id.buyer_order_id));
		}
		CountDownLatch answer = new CountDownLatch(1);
		server.route(path, req -> {
			// The handler blocks until the latch opens, 5 s at most. pullMore idles the main
			// looper, so if the page were fetched on the UI thread the pull would return only
			// after the answer, with rows already added, and the next assertion would fail.
			answer.await(5, TimeUnit.SECONDS);
			return real.handle(req);
		});
		pullMore(lv);
		assertEquals("the screen is free while the page loads", before, ids(screen, R.id.buyer_order_id));
		answer.countDown();
		// The adapter count includes the footer row, so before.size()+1 is the count with no new
		// page: 4 orders show as 5 adapter rows, and the wait needs 6.
		waitFor("the next page", () -> lv.getAdapter().getCount() > before.size() + 1);
		// Puts the real handler back so later pulls, such as those of pullToLastPage, get normal
		// answers.
		server.route(path, real);
	}

	private static List<Integer> range(int from, int downTo) {
		List<Integer> ids = new ArrayList<Integer>();
		// range(5019, 5016) gives [5019, 5018, 5017, 5016], newest first as the lists show them; a
		// from below downTo gives an empty list.
		for (int i = from; i >= downTo; i--) {
			ids.add(i);
		}
		return ids;
	}

	@Test
	public void myOrdersTabsPageThroughTheirOwnOrders() throws Exception {
		BuyerOrderTabActivity tabs = fromBuyerCentre("buyer1", R.id.buyer_index_order_bt_id, BuyerOrderTabActivity.class);
		Activity unpaid = tabs.getCurrentActivity();
		assertEquals(range(5019, 5016), ids(unpaid, R.id.buyer_order_id));
		TextView firstNo = (TextView) list(unpaid, R.id.buyer_order_id).getChildAt(0).findViewById(R.id.orderid);
		// The first row's order-number view is kept across paging to check that, after the list
		// rebinds its rows, it still shows order 5019 at its first text size.
		float size = firstNo.getTextSize();
		pullNextPage(unpaid, "listnopayorderinfo", true);
		// One page from pullNextPage plus the last page give 5019 down to 5015; the other two tabs
		// hold 5014..5009 and 5008..5001, so the three tabs split 5019..5001 without overlap, as
		// the all-orders list shows in the next test.
		assertEquals(range(5019, 5015), pullToLastPage(unpaid, R.id.buyer_order_id));
		assertEquals("订单号：5019", firstNo.getText().toString());
		assertEquals("the row keeps its size when shown again", size, firstNo.getTextSize(), 0);
		Activity unreceived = tab(tabs, R.id.buyer_order_tabradio_id, R.id.buyer_order_radio_button2);
		pullNextPage(unreceived, "listnoreceorderinfo", true);
		assertEquals(range(5014, 5009), pullToLastPage(unreceived, R.id.buyer_order_id));
		Activity finished = tab(tabs, R.id.buyer_order_tabradio_id, R.id.buyer_order_radio_button3);
		pullNextPage(finished, "listoverorderinfo", true);
		assertEquals(range(5008, 5001), pullToLastPage(finished, R.id.buyer_order_id));

		// a product inside an order row: order 5001's second line (SKU 1109)
		ListView lv = list(finished, R.id.buyer_order_id);
		// Index 7 of 5008..5001 is order 5001; selecting it brings its row on screen so the
		// product list nested in that row can be reached.
		lv.setSelection(7);
		settle();
		ListView prods = (ListView) lv.getChildAt(7 - lv.getFirstVisiblePosition()).findViewById(R.id.order_prodlist_id);
		// Child 1 is the second product line; the started intent must open product detail with
		// that SKU's prod_id as a string extra.
		prods.performItemClick(prods.getChildAt(1), 1, 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductDetailTabActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(server.catalog().sku(1109).optInt("prod_id") + "", intent.getStringExtra("prodid"));
		assertNoLoopingThreads();
	}

	@Test
	public void orderDetailPaysAndTheAllOrdersListFollows() throws Exception {
		// Delaying the detail answer lets the screen show before its data, which is why shown
		// waits for the order number instead of reading at once.
		slow("/android/buyer/account/getorderdetailbyid.jhtml");
		BuyerOrderTabActivity tabs = fromBuyerCentre("buyer1", R.id.buyer_index_order_bt_id, BuyerOrderTabActivity.class);
		tap(tabs.getCurrentActivity(), R.id.buyer_order_id, 5019);
		BuyerOrderDetailActivity detail = next(BuyerOrderDetailActivity.class);
		List<String> texts = shown(detail, "订单号：5019");
		// Of the amounts shown, 4099.0 is 4299.0 minus 200.00, and the payment screen below shows
		// the same 4099.0 as the order amount.
		for (String s : new String[] { "订单状态：待付款", "戴洛维 经典六爪单钻结婚钻戒 30分", "￥4299.0", " x1", "￥0.00", "￥200.00", "￥4099.0",
				"张小美", "13800138001", "广东省深圳市南山区科技园南区18号", "在线支付", "未支付", "请包装精美一些" }) {
			assertTrue(s + " in " + texts, texts.contains(s));
		}
		assertEquals(1, ((ListView) detail.findViewById(R.id.order_detail_prodlist_id)).getAdapter().getCount());
		// For an unpaid order only the pay button is visible.
		assertTrue(visible(detail, R.id.order_detail_paybt_id));
		assertFalse(visible(detail, R.id.order_detail_recebt_id) || visible(detail, R.id.order_detail_evalbt_id));

		detail.findViewById(R.id.order_detail_paybt_id).performClick();
		BuyerPaymentActivity pay = next(BuyerPaymentActivity.class);
		assertTrue(texts(pay.getWindow().getDecorView()).containsAll(List.of("订单编号：5019", "订单金额：4099.0")));
		// The next payment result is set to success before the bank tap; afterwards the all-orders
		// screen must open, again showing 5019..5016 on its first page.
		UPPayAssistEx.setNextResultForTest("success");
		pay.findViewById(R.id.payment_bank_yinlian).performClick();
		settle();
		BuyerOrderActivity all = next(BuyerOrderActivity.class);
		assertEquals(range(5019, 5016), ids(all, R.id.buyer_order_id));
		pullNextPage(all, "listorderinfo", true);
		assertEquals(range(5019, 5001), pullToLastPage(all, R.id.buyer_order_id));
		assertNoLoopingThreads();
	}

	@Test
	public void anOrderDetailThatFailsToLoadShowsNoOrder() throws Exception {
		BuyerOrderTabActivity tabs = fromBuyerCentre("buyer1", R.id.buyer_index_order_bt_id, BuyerOrderTabActivity.class);
		// Every detail request now gets an empty body, set before the row is tapped.
		server.route("/android/buyer/account/getorderdetailbyid.jhtml", req -> "");
		tap(tabs.getCurrentActivity(), R.id.buyer_order_id, 5019);
		BuyerOrderDetailActivity detail = next(BuyerOrderDetailActivity.class);
		TextView orderNo = (TextView) detail.findViewById(R.id.order_detail_orderno_id);
		waitFor("the empty detail", () -> !orderNo.getText().toString().equals("订单号："));
		// With no order data the pay button stays hidden and the product list gets no adapter.
		assertFalse(visible(detail, R.id.order_detail_paybt_id));
		assertEquals(null, ((ListView) detail.findViewById(R.id.order_detail_prodlist_id)).getAdapter());
	}

	@Test
	public void confirmReceiptFinishesAShippedOrder() throws Exception {
		slow("/android/buyer/account/getorderdetailbyid.jhtml");
		BuyerOrderTabActivity tabs = fromBuyerCentre("buyer1", R.id.buyer_index_order_bt_id, BuyerOrderTabActivity.class);
		// Order 5012 lies in the unreceived tab, whose orders run 5014..5009.
		tap(tab(tabs, R.id.buyer_order_tabradio_id, R.id.buyer_order_radio_button2), R.id.buyer_order_id, 5012);
		BuyerOrderDetailActivity detail = next(BuyerOrderDetailActivity.class);
		assertTrue(shown(detail, "订单号：5012").contains("订单状态：已发货"));
		assertFalse(visible(detail, R.id.order_detail_paybt_id));
		detail.findViewById(R.id.order_detail_recebt_id).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is the receipt confirmation, and img1 is the view that confirms it.
		confirm.findViewById(R.id.order_detail_confirm_img1_id).performClick();
		// Confirming starts a fresh detail screen; peek only looks, leaving that intent queued for
		// next to take.
		waitFor("the detail to reopen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		BuyerOrderDetailActivity after = next(BuyerOrderDetailActivity.class);
		assertTrue(shown(after, "订单号：5012").contains("订单状态：已完成"));
		assertFalse(visible(after, R.id.order_detail_recebt_id));
		assertTrue(visible(after, R.id.order_detail_evalbt_id));

		// a second tap on the old screen's button: the order is no longer shipped
		detail.findViewById(R.id.order_detail_recebt_id).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.order_detail_confirm_img1_id).performClick();
		waitFor("the refusal", () -> "确认收货失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNoLoopingThreads();
	}

	@Test
	public void logisticsTabsShowTracking() throws Exception {
		BuyerOrderLogisTabActivity tabs = fromBuyerCentre("buyer1", R.id.buyer_index_logis_bt_id, BuyerOrderLogisTabActivity.class);
		Activity unreceived = tabs.getCurrentActivity();
		// The logistics tabs page through the same list endpoints as the order tabs, here without
		// the empty-answer step.
		pullNextPage(unreceived, "listnoreceorderinfo", false);
		assertEquals(range(5014, 5009), pullToLastPage(unreceived, R.id.buyer_order_id));
		tap(unreceived, R.id.buyer_order_id, 5012);
		BuyerOrderLogisDetailActivity track = next(BuyerOrderLogisDetailActivity.class);
		List<String> texts = shown(track, "物流公司：顺丰速运");
		assertTrue(texts.contains("物流单号：SF1402358862019"));
		int newest = texts.indexOf("【深圳市南山区】快件派送中，派送员：王师傅 13700001111");
		// The newest tracking event must be listed before the oldest one.
		assertTrue(newest >= 0 && newest < texts.indexOf("【深圳市】顺丰速运已收取快件"));
		assertTrue(texts.contains("2026-11-29 17:20:00"));
		tap(unreceived, R.id.buyer_order_id, 5014);
		// Order 5014 has no tracking result, so its detail shows the no-result message beside an
		// empty company label.
		assertTrue(shown(next(BuyerOrderLogisDetailActivity.class), "物流公司：").contains("物流公司未返回相关查询结果！"));

		Activity finished = tab(tabs, R.id.buyer_order_logis_tabradio_id, R.id.buyer_order_logis_radio_button2);
		pullNextPage(finished, "listoverorderinfo", false);
		assertEquals(range(5008, 5001), pullToLastPage(finished, R.id.buyer_order_id));
		assertNoLoopingThreads();
	}

	@Test
	public void evaluationTabsAndAnOrdersProducts() throws Exception {
		BuyerOrderEvalTabActivity tabs = fromBuyerCentre("buyer1", R.id.buyer_index_eval_bt_id, BuyerOrderEvalTabActivity.class);
		Activity toEvaluate = tabs.getCurrentActivity();
		// The to-evaluate tab pages to 5008..5004 using only pulls, with no held or empty answers.
		assertEquals(range(5008, 5004), pullToLastPage(toEvaluate, R.id.buyer_order_id));
		tap(toEvaluate, R.id.buyer_order_id, 5004);
		BuyerOrderEvalProdListActivity prods = next(BuyerOrderEvalProdListActivity.class);
		// Order 5004 has two product lines, SKUs 1233 and 1311, listed in that order.
		assertEquals(2, list(prods, R.id.buyer_order_prodlist_id).getCount());
		List<String> texts = texts(prods.getWindow().getDecorView());
		int first = texts.indexOf(server.catalog().sku(1233).getString("prodName"));
		assertTrue(first >= 0 && first < texts.indexOf(server.catalog().sku(1311).getString("prodName")));
		// The evaluated line must appear before the line still waiting for evaluation.
		assertTrue(texts.indexOf("已评价") < texts.indexOf("待评价"));

		Activity evaluated = tab(tabs, R.id.buyer_order_eval_tabradio_id, R.id.buyer_order_eval_radio_button2);
		ListView lv = list(evaluated, R.id.order_iseval_list_id);
		// The evaluated list shows 4 rows on its first page and 6 once the last page is reached.
		assertEquals(4, ids(evaluated, R.id.order_iseval_list_id).size());
		assertEquals(6, pullToLastPage(evaluated, R.id.order_iseval_list_id).size());
		// Scrolling back to the top makes child 0 the newest evaluation.
		lv.setSelection(0);
		settle();
		View newest = lv.getChildAt(0);
		assertEquals("锁骨链很精致,戴上很显气质。", ((TextView) newest.findViewById(R.id.iseval_list_content_id)).getText().toString());
		// That row shows only its first image; tapping it must open a dialog.
		assertTrue(visible(newest, R.id.iseval_list_tr3img1_id));
		assertFalse(visible(newest, R.id.iseval_list_tr3img2_id));
		newest.findViewById(R.id.iseval_list_tr3img1_id).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aBuyerWithNoOrdersSeesEmptyLists() throws Exception {
		URL reg = new URL(server.getDomain() + "/android/register.jhtml?username=newbuyer&pass=123456");
		// The new account is registered over plain HTTP, and the test requires the body "0" before
		// logging in with it.
		assertEquals("0", new String(reg.openStream().readAllBytes()));
		BuyerOrderTabActivity tabs = fromBuyerCentre("newbuyer", R.id.buyer_index_order_bt_id, BuyerOrderTabActivity.class);
		for (int button : new int[] { R.id.buyer_order_radio_button1, R.id.buyer_order_radio_button2, R.id.buyer_order_radio_button3 }) {
			Activity screen = tab(tabs, R.id.buyer_order_tabradio_id, button);
			// Each of the three tabs must show its empty-orders note and keep a null list adapter.
			waitFor("the empty note", () -> visible(screen, R.id.order_null_id));
			assertTrue(texts(screen.getWindow().getDecorView()).contains("暂无订单"));
			assertEquals(null, ((ListView) screen.findViewById(R.id.buyer_order_id)).getAdapter());
		}
	}

	@Test
	public void ordersNeedALogin() throws Exception {
		// There is no login here; opening the orders screen must start the tab screen and then the
		// login screen, and next is asked for them in that order.
		MainActivity main = startApp();
		((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.radio_button4);
		settle();
		((BuyerIndexActivity) main.getCurrentActivity()).findViewById(R.id.buyer_index_order_bt_id).performClick();
		next(BuyerOrderTabActivity.class);
		next(LoginActivity.class);
	}

	/** Holds the server's answer for the pages after the first of this path until the test lets it go (5 s at most). */
	private CountDownLatch holdNextPages(String path) throws Exception {
		ShopServer.Handler real = route(path);
		CountDownLatch release = new CountDownLatch(1);
		server.route(path, req -> {
			// intParam defaults page to 1, so the first page, or a request with no page parameter,
			// passes through; only later pages wait, 5 s at most.
			if (req.intParam("page", 1) > 1) {
				release.await(5, TimeUnit.SECONDS);
			}
			return real.handle(req);
		});
		return release;
	}

	/** Pulls for the next page while the server holds it: the screen comes back at once, and shows the page when it comes. */
	private static void pullWhileHeld(Activity screen, int listId, CountDownLatch held, int all) throws Exception {
		ListView lv = list(screen, listId);
		List<Integer> shown = ids(screen, listId);
		pullMore(lv);
		// Unchanged rows right after the pull show the UI thread was not blocked by the held
		// fetch.
		assertEquals("the rows while the page is on its way", shown, ids(screen, listId));
		held.countDown();
		// getCount includes footer rows; subtracting them leaves data rows, which must reach all,
		// e.g. 6 for the evaluated list.
		waitFor("the next page", () -> lv.getCount() - lv.getFooterViewsCount() == all);
	}

	@Test
	public void evaluationListsFetchTheNextPageOffTheUiThreadAndLeaveNoThreadLooping() throws Exception {
		CountDownLatch toEvaluatePage = holdNextPages("/android/buyer/account/listnoevalorderinfo.jhtml");
		CountDownLatch evaluatedPage = holdNextPages("/android/buyer/account/listisevalorderinfo.jhtml");
		BuyerOrderEvalTabActivity tabs = fromBuyerCentre("buyer1", R.id.buyer_index_eval_bt_id, BuyerOrderEvalTabActivity.class);
		Activity toEvaluate = tabs.getCurrentActivity();
		// 5 is the full to-evaluate list, 5008 down to 5004.
		pullWhileHeld(toEvaluate, R.id.buyer_order_id, toEvaluatePage, 5);
		assertEquals(range(5008, 5004), ids(toEvaluate, R.id.buyer_order_id));
		// Opening an order's products right after paging checks that the screen still responds
		// once the held page has arrived.
		tap(toEvaluate, R.id.buyer_order_id, 5008);
		list(next(BuyerOrderEvalProdListActivity.class), R.id.buyer_order_prodlist_id);
		Activity evaluated = tab(tabs, R.id.buyer_order_eval_tabradio_id, R.id.buyer_order_eval_radio_button2);
		pullWhileHeld(evaluated, R.id.order_iseval_list_id, evaluatedPage, 6);
		assertNoLoopingThreads();
	}

	@Test
	public void evaluatedRowsShowTheirNewLinesWhenTheListChanges() throws Exception {
		BuyerOrderEvalTabActivity tabs = fromBuyerCentre("buyer1", R.id.buyer_index_eval_bt_id, BuyerOrderEvalTabActivity.class);
		ListView lv = list(tab(tabs, R.id.buyer_order_eval_tabradio_id, R.id.buyer_order_eval_radio_button2), R.id.order_iseval_list_id);
		// The list wraps IsEvalListAdapter in a HeaderViewListAdapter; getWrappedAdapter reaches
		// the adapter that owns the rows.
		IsEvalListAdapter rows = (IsEvalListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// The adapter's list is reversed and the adapter told its data changed, so each visible
		// row must be bound again to a different item than before.
		Collections.reverse(rows.getList());
		rows.notifyDataSetChanged();
		settle();
		for (int i = 0; i < rows.getCount(); i++) {
			// The expected text is the item's content passed through StringUtils.ToDBC, compared
			// with the content view of the row at the same position.
			String content = StringUtils.ToDBC(rows.getList().get(i).getEvalcontent());
			assertEquals(content, ((TextView) lv.getChildAt(i).findViewById(R.id.iseval_list_content_id)).getText().toString());
		}
	}
}
