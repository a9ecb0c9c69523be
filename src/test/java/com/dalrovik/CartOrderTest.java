/*
 * Drives the cart tab of MainActivity and the confirm-order, result and payment screens through
 * real clicks, swipes and dialogs under Robolectric. It checks what they show against the shop
 * server's catalog, its stored orders and the cart string kept in shared preferences. Each test
 * logs in (or not) and seeds the cart with fillCart before startApp, because cartTab reads
 * whatever is stored when the tab is built. Screens that load over the network are awaited with
 * waitFor, while work that stays on the main thread only needs the main looper idled. Started
 * activities are taken off Robolectric's queue with next or assertStarted, so those calls must
 * follow the order in which the app starts screens.
 */
package com.dalrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrovik.activity.BankPaymentActivity;
import com.dalrovik.activity.BankSavingCardActivity;
import com.dalrovik.activity.BuyerOrderActivity;
import com.dalrovik.activity.BuyerOrderCreateActivity;
import com.dalrovik.activity.BuyerOrderCreateAddressAddActivity;
import com.dalrovik.activity.BuyerOrderCreateAddressListActivity;
import com.dalrovik.activity.BuyerOrderCreateProdlistActivity;
import com.dalrovik.activity.BuyerOrderCreateResultActivity;
import com.dalrovik.activity.BuyerOrderCreateTokenActivity;
import com.dalrovik.activity.BuyerPaymentActivity;
import com.dalrovik.activity.BuyerRegisterActivity;
import com.dalrovik.activity.LoginActivity;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.activity.ProductDetailTabActivity;
import com.dalrovik.activity.ShopBusActivity;
import com.dalrovik.adapter.ShopBusAdapter;
import com.dalrovik.adapter.SwipeListView;
import com.dalrovik.service.ShopBusService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.vo.Product;
import com.unionpay.UPPayAssistEx;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

public class CartOrderTest extends AppTestBase {

	// ---------------------------------------------------------------- the cart

	@Test
	public void cartListsServerPricesAndTotalsFollowTicks() throws Exception {
		// Every row starts ticked, so the first totals cover all three seeded SKUs.
		login("buyer1", "123456");
		fillCart("1101", "1102", "1133");
		ShopBusActivity cart = cartTab(startApp());
		List<String> shown = texts(cart.getWindow().getDecorView());
		for (int prod : new int[] { 101, 102, 133 }) {
			assertTrue(shown.contains(server.catalog().product(prod).getString("prodName")));
		}
		assertTrue(shown.contains("￥4299.00") && shown.contains("￥3599.00") && shown.contains("￥199.00"));
		// 4299 + 3599 + 199 = 8097.00 over 3 items.
		assertTotals(cart, "8097.00", "3");

		// Unticking row 1 drops its 3599, leaving 8097 − 3599 = 4498.00 for 2.
		row(cart, 1).findViewById(R.id.shopbus_cb_id).performClick();
		assertTotals(cart, "4498.00", "2");
		// The first tap on radio1 clears every tick, including rows already unticked, and the
		// second tap ticks all three again.
		cart.findViewById(R.id.shopbus_radio1_id).performClick();
		assertTotals(cart, "0.00", "0");
		cart.findViewById(R.id.shopbus_radio1_id).performClick();
		assertTotals(cart, "8097.00", "3");

		SwipeListView lv = list(cart);
		// The intent carries the product id 133 as prodid, not the SKU 1133 that the cart stores.
		lv.performItemClick(row(cart, 2), 2, 2);
		// getNextStartedActivity removes the intent from the queue, so later peeks see only
		// screens started after this one.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductDetailTabActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("133", open.getStringExtra("prodid"));
		assertNoLoopingThreads();
	}

	@Test
	public void cartQuantityChangeAndSwipeDeleteAlsoAfterSelectAll() throws Exception {
		login("buyer1", "123456");
		fillCart("1101", "1102", "1133");
		ShopBusActivity cart = cartTab(startApp());

		AlertDialog qty = editQuantity(cart, 0, "2");
		assertFalse(qty.isShowing());
		assertTrue(texts(row(cart, 0)).contains("￥8598.00"));
		assertTotals(cart, "12396.00", "4");
		// The stored cart is a list of "sku,qty" entries joined by "_" in cart order, so the new
		// quantity is written at once.
		assertEquals("1101,2_1102,1_1133,1", cartPrefs());

		// Deleting 1102 removes its entry and its 3599: 12396 − 3599 = 8797.00 for 3, and the list
		// shrinks to two rows.
		swipeAndDelete(cart, 1);
		assertEquals("1101,2_1133,1", cartPrefs());
		assertTotals(cart, "8797.00", "3");
		assertEquals(2, list(cart).getChildCount());

		// Clearing and re-ticking every row first shows that a delete after select-all still
		// removes the swiped row: dropping 1101 at quantity 2 leaves only 199.00 for 1.
		tap(cart, R.id.shopbus_radio1_id);
		tap(cart, R.id.shopbus_radio1_id);
		swipeAndDelete(cart, 0);
		assertEquals("1133,1", cartPrefs());
		assertTotals(cart, "199.00", "1");

		// Removing the last entry leaves an empty string rather than removing the key; the
		// empty-cart text replaces the list and the bottom bar with the totals is hidden.
		swipeAndDelete(cart, 0);
		assertEquals("", cartPrefs());
		assertTrue(texts(cart.getWindow().getDecorView()).contains("购物车还是空的，去逛逛吧"));
		assertEquals(View.GONE, cart.findViewById(R.id.shop_bottom_bar_id).getVisibility());
	}

	@Test
	public void cartOfBuyerNotLoggedInOffersLoginAndRegister() throws Exception {
		// No login here, so a guest sees the login and register buttons where the settle button
		// would be.
		fillCart("1101", "1102");
		ShopBusActivity cart = cartTab(startApp());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shopbox_login_id).getVisibility());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shopbox_reg_id).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.shopbox_settle_id).getVisibility());

		// The bottom settle control refuses a guest with a toast and starts no screen.
		cart.findViewById(R.id.shopbox_settlebottom_id).performClick();
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// assertStarted pops LoginActivity from the queue, so the register check below sees only
		// the next start.
		cart.findViewById(R.id.shopbox_login_id).performClick();
		assertStarted(LoginActivity.class);
		// back from the login screen, the cart still answers
		row(cart, 0).findViewById(R.id.shopbus_cb_id).performClick();
		// Idling the looper lets the tick's total update run: unticking 1101 leaves 3599.00 for 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertTotals(cart, "3599.00", "1");
		cart.findViewById(R.id.shopbox_reg_id).performClick();
		assertStarted(BuyerRegisterActivity.class);
	}

	// ---------------------------------------------------------------- settle

	@Test
	public void settleSendsTheTickedRowsToConfirmOrder() throws Exception {
		login("buyer1", "123456");
		fillCart("1101", "1102");
		ShopBusActivity cart = cartTab(startApp());
		// With both rows ticked, one tap on radio1 clears all ticks, so settling has nothing to
		// send and only a toast appears.
		tap(cart, R.id.shopbus_radio1_id);
		cart.findViewById(R.id.shopbox_settle_id).performClick();
		assertEquals("未选择任何商品", ShadowToast.getTextOfLatestToast());

		// Ticking only row 1 makes the order string a single entry, "1102,1", priced 3599.00.
		row(cart, 1).findViewById(R.id.shopbus_cb_id).performClick();
		cart.findViewById(R.id.shopbox_settle_id).performClick();
		BuyerOrderCreateActivity order = confirm();
		assertEquals("1102,1", order.getIntent().getStringExtra("prodstr"));
		assertEquals(" x1", text(order, R.id.ordercreate_tr6tv2_id));
		assertEquals("￥3599.00", text(order, R.id.ordercreate_tr7tv2_id));

		// The order's product row opens a list that loads asynchronously, hence the wait for its
		// adapter.
		order.findViewById(R.id.ordercreate_tr4_id).performClick();
		BuyerOrderCreateProdlistActivity prods = next(BuyerOrderCreateProdlistActivity.class);
		ListView lv = (ListView) prods.findViewById(R.id.ordercreate_prod_list_id);
		waitFor("the order's products", () -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(texts(lv).contains(server.catalog().product(102).getString("prodName")));

		// back on the cart, its rows still answer
		order.findViewById(R.id.ordercreate_back_id).performClick();
		// After the order screen's back button, unticking row 1 brings the totals to 0.00 for 0,
		// showing that the cart's listeners still work.
		row(cart, 1).findViewById(R.id.shopbus_cb_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTotals(cart, "0.00", "0");
		assertNoLoopingThreads();
	}

	// ---------------------------------------------------------------- confirm order

	@Test
	public void confirmOrderShowsDefaultAddressSubmitsAndEmptiesCart() throws Exception {
		login("buyer1", "123456");
		fillCart("1101", "1102");
		MainActivity main = startApp();
		// Both rows stay ticked, and the default address fills the order screen without being
		// chosen.
		cartTab(main).findViewById(R.id.shopbox_settlebottom_id).performClick();
		BuyerOrderCreateActivity order = confirm();
		List<String> shown = texts(order.getWindow().getDecorView());
		assertTrue(shown.contains("张小美") && shown.contains("13800138001") && shown.contains("广东省深圳市南山区科技园南区18号"));
		// Goods cost 4299 + 3599 = 7898.00; less the 200.00 reduction, 7698.00 is left to pay.
		assertEquals("￥7898.00", text(order, R.id.ordercreate_tr7tv2_id));
		assertEquals("￥200.00", text(order, R.id.ordercreate_tr9tv2_id));
		assertEquals("￥7698.00", text(order, R.id.ordercreate_tr10tv2_id));

		// The pay-type row opens a dialog; radio1 with its confirm button picks the option that is
		// saved as paytypeno 1.
		order.findViewById(R.id.ordercreate_tr2_id).performClick();
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		pay.findViewById(R.id.ordercreate_paytype_radio1).performClick();
		pay.findViewById(R.id.ordercreate_paytype_bt_id).performClick();
		assertEquals("支付方式：货到付款", text(order, R.id.ordercreate_tr2_paytype_name_id));
		((EditText) order.findViewById(R.id.ordercreate_tr5et1_id)).setText("周末送货");
		// submit waits for the result screen; its order number is then read back from the server
		// through orderDetail.
		BuyerOrderCreateResultActivity result = submit(order);
		String id = orderId(result);
		assertTrue(texts(result.getWindow().getDecorView()).containsAll(List.of("￥7698.00", "支付方式：货到付款")));

		// The stored order keeps the receiver, address and remark as entered, 7698 as the amount
		// and 2 as the quantity, one per SKU.
		JSONObject saved = orderDetail(id);
		assertEquals("张小美", saved.getString("recever"));
		assertEquals("广东省深圳市南山区科技园南区18号", saved.getString("addr"));
		assertEquals("周末送货", saved.getString("remark"));
		assertEquals(1, saved.getInt("paytypeno"));
		assertEquals(7698.0, saved.getDouble("orderamt"), 0.001);
		assertEquals(2, saved.getInt("orderqty"));
		// A successful submit empties the stored cart.
		assertEquals("", cartPrefs());
		((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.radio_button0);
		// Switching to tab 0 and back through cartTab rebuilds the cart tab, which now shows the
		// empty-cart text.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(cartTab(main).getWindow().getDecorView()).contains("购物车还是空的，去逛逛吧"));
	}

	@Test
	public void confirmOrderWithChosenAddressAndVouchersOfTwoShops() throws Exception {
		// The test name has these two SKUs coming from two shops, so one submit yields two orders,
		// each shop with its own vouchers.
		login("buyer1", "123456");
		fillCart("1101", "1122");
		cartTab(startApp()).findViewById(R.id.shopbox_settlebottom_id).performClick();
		BuyerOrderCreateActivity order = confirm();

		// The address row opens the buyer's three addresses; tapping the third returns to a new
		// order screen, hence the second confirm().
		order.findViewById(R.id.ordercreate_tr1_id).performClick();
		BuyerOrderCreateAddressListActivity addrs = next(BuyerOrderCreateAddressListActivity.class);
		ListView lv = (ListView) addrs.findViewById(R.id.buyer_addr_id);
		waitFor("the addresses", () -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		order = confirm();
		List<String> shown = texts(order.getWindow().getDecorView());
		assertTrue(shown.contains("李建国") && shown.contains("13912345678") && shown.contains("浙江省杭州市西湖区文三路90号"));

		// Confirming on the voucher screen with nothing checked is refused with a toast.
		order.findViewById(R.id.ordercreate_tr3_id).performClick();
		BuyerOrderCreateTokenActivity tokens = next(BuyerOrderCreateTokenActivity.class);
		// The voucher views are added only after their load, so the wait lasts until a view with
		// id 312 exists.
		waitFor("the vouchers", () -> tokens.findViewById(312) != null);
		tokens.findViewById(R.id.ordercreate_token_addbt_id).performClick();
		assertEquals("请选择优惠卷", ShadowToast.getTextOfLatestToast());
		// The three checked vouchers take off 100 + 200 + 30 = 530.00, leaving 5449.00 to pay.
		for (int token : new int[] { 302, 312, 315 }) {
			tokens.findViewById(token).performClick();
		}
		tokens.findViewById(R.id.ordercreate_token_addbt_id).performClick();
		order = confirm();
		shown = texts(order.getWindow().getDecorView());
		assertTrue(shown.containsAll(List.of("美宝卷：100.00元", "戴洛维：200.00元", "金禧坊：30.00元", "李建国")));
		assertEquals("￥530.00", text(order, R.id.ordercreate_tr9tv2_id));
		assertEquals("￥5449.00", text(order, R.id.ordercreate_tr10tv2_id));

		BuyerOrderCreateResultActivity result = submit(order);
		// orderId returns the ids joined by commas; two are expected, and their stored amounts
		// must add up to the 5449.00 shown.
		String[] ids = orderId(result).split(",");
		assertEquals(2, ids.length);
		assertEquals(View.VISIBLE, result.findViewById(R.id.ordercreate_result_ordernosm_id).getVisibility());
		double sum = 0;
		for (String id : ids) {
			JSONObject saved = orderDetail(id);
			assertEquals("浙江省杭州市西湖区文三路90号", saved.getString("addr"));
			sum += saved.getDouble("orderamt");
		}
		assertEquals(5449.0, sum, 0.001);
		// the two orders are paid together: UnionPay takes the amount the buyer was shown
		result.findViewById(R.id.ordercreate_result_img1_id).performClick();
		BuyerPaymentActivity payment = next(BuyerPaymentActivity.class);
		payment.findViewById(R.id.payment_bank_yinlian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no result queued, the UnionPay helper answers as a cancelled payment, shown in an
		// alert.
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNoLoopingThreads();
	}

	@Test
	public void confirmOrderRefusedWithoutAddressUntilOneIsAdded() throws Exception {
		// The fresh buyer is registered straight through the server API, with "0" as the expected
		// answer, so the account has no address yet.
		assertEquals("0", HttpUtils.getHttpContent(Constants.domain + "/android/register.jhtml?username=h10new&pass=abc123", "POST"));
		login("h10new", "abc123");
		fillCart("1133");
		cartTab(startApp()).findViewById(R.id.shopbox_settlebottom_id).performClick();
		BuyerOrderCreateActivity order = confirm();
		// Without an address the receiver row shows a prompt; the amount is still computed, and
		// submit is refused with a toast.
		assertEquals("请创建您的收货人信息", text(order, R.id.ordercreate_tr1tv1_id));
		assertEquals("￥209.00", text(order, R.id.ordercreate_tr10tv2_id));
		order.findViewById(R.id.ordercreate_submitbt_id).performClick();
		assertEquals("收货人信息不能为空", ShadowToast.getTextOfLatestToast());

		order.findViewById(R.id.ordercreate_tr1_id).performClick();
		BuyerOrderCreateAddressAddActivity add = next(BuyerOrderCreateAddressAddActivity.class);
		View save = add.findViewById(R.id.buyer_addr_addbt_id);
		// Saving checks the fields in a fixed order: receiver, then address detail, then phone.
		// Each tap shows only the first failure, and the city picker refuses until a province is
		// picked.
		save.performClick();
		assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.addr_add__recever_id)).setText("王小丫");
		((EditText) add.findViewById(R.id.addr_add__detail_id)).setText("天河路1号");
		save.performClick();
		assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.addr_add_city_id).performClick();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		// pickArea waits until each area dialog lists the name before tapping it.
		pickArea(add, R.id.addr_add_province_id, "广东省");
		pickArea(add, R.id.addr_add_city_id, "广州市");
		save.performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.addr_add__phone_id)).setText("13700000000");
		save.performClick();
		// A valid save starts a new order screen; waiting for that start keeps confirm() from
		// taking the queue too early.
		waitFor("the return to the order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		order = confirm();
		List<String> shown = texts(order.getWindow().getDecorView());
		assertTrue(shown.containsAll(List.of("王小丫", "13700000000", "天河路1号")));
		assertEquals("￥209.00", text(order, R.id.ordercreate_tr10tv2_id));
		// The new address becomes the buyer's default, stored with province and city joined to the
		// detail, while the order stores only the detail text.
		JSONObject addr = new JSONArray(HttpUtils.getHttpContent(Constants.domain + "/android/buyer/account/listaddress.jhtml")).getJSONObject(0);
		assertEquals("王小丫", addr.getString("receiver"));
		assertEquals("广东省广州市天河路1号", addr.getString("addrdetail"));
		assertEquals(1, addr.getInt("isdefault"));
		JSONObject saved = orderDetail(orderId(submit(order)));
		assertEquals("王小丫", saved.getString("recever"));
		assertEquals("天河路1号", saved.getString("addr"));
		assertNoLoopingThreads();
	}

	@Test
	public void confirmOrderSaysSoWhenTheSubmitFails() throws Exception {
		login("buyer1", "123456");
		fillCart("1133");
		cartTab(startApp()).findViewById(R.id.shopbox_settlebottom_id).performClick();
		BuyerOrderCreateActivity order = confirm();
		// Stopping the server after the order screen has loaded makes only the submit fail: a
		// toast, no result screen, and the cart left untouched.
		server.stop();
		order.findViewById(R.id.ordercreate_submitbt_id).performClick();
		waitFor("the failure toast", () -> "获取订单信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals("1133,1", cartPrefs());
	}

	// ---------------------------------------------------------------- pay

	@Test
	public void payThroughUnionPayAndTheBankCardPage() throws Exception {
		login("buyer1", "123456");
		fillCart("1133");
		cartTab(startApp()).findViewById(R.id.shopbox_settlebottom_id).performClick();
		// The payment screen shows the order id and the amount 209.0, the same 209.00 the order
		// screen computed for this one SKU.
		BuyerOrderCreateResultActivity result = submit(confirm());
		String id = orderId(result);
		result.findViewById(R.id.ordercreate_result_img1_id).performClick();
		BuyerPaymentActivity payment = next(BuyerPaymentActivity.class);
		List<String> shown = texts(payment.getWindow().getDecorView());
		assertTrue(shown.contains("订单编号：" + id) && shown.contains("订单金额：209.0"));

		// The helper's default cancel leaves the order unpaid, paystatus 0, and opens no screen.
		payment.findViewById(R.id.payment_bank_yinlian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, orderDetail(id).getInt("paystatus"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// A queued "success" result makes the same button move on to BuyerOrderActivity.
		UPPayAssistEx.setNextResultForTest("success");
		payment.findViewById(R.id.payment_bank_yinlian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(BuyerOrderActivity.class);

		// The savings-card path leads to a bank list; the chosen bank's page loads a URL built
		// from the order id and the amount.
		payment.findViewById(R.id.payment_bank_cuxuka).performClick();
		BankSavingCardActivity bank = next(BankSavingCardActivity.class);
		bank.findViewById(R.id.bank_cmb).performClick();
		BankPaymentActivity page = next(BankPaymentActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.bank_payment_webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/android/cmb.jsp?orderId=" + id + "&orderAmt=209.0"));

		// with the server out of reach the buyer is told, and the spinner stops
		server.stop();
		// The same button with the server stopped ends in an error toast, and the progress bar is
		// hidden again.
		payment.findViewById(R.id.payment_bank_yinlian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交信息数据有误或者网络连接失败"));
		assertEquals(View.GONE, payment.findViewById(R.id.bankProgressBar).getVisibility());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void cartRulesEmptyCartQuantityAtLeastOneAndWholeSkuMatch() throws Exception {
		// With no cart seeded, cartTab skips its wait for rows, and the tab shows the empty-cart
		// text with the bottom bar hidden.
		MainActivity main = startApp();
		ShopBusActivity cart = cartTab(main);
		assertTrue(texts(cart.getWindow().getDecorView()).contains("购物车还是空的，去逛逛吧"));
		assertEquals(View.GONE, cart.findViewById(R.id.shop_bottom_bar_id).getVisibility());

		// a cart holding another SKU with quantity equal to this one's number does not hold this SKU
		((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.radio_button0);
		// settle lets the home tab build and load its product list.
		settle();
		ListView home = (ListView) main.getCurrentActivity().findViewById(R.id.indexProductListView);
		int pos = home.getHeaderViewsCount();
		// The first product after the list's headers gives the SKU to add; the other SKU is chosen
		// so that the two always differ.
		String sku = String.valueOf(((Product) home.getAdapter().getItem(pos)).getProdSkuId());
		String other = sku.equals("1102") ? "1101" : "1102";
		fillCart(other);
		// editShopBus sets the other SKU's quantity to the number of this SKU: with sku 1101 the
		// cart string becomes "1102,1101".
		ShopBusService.editShopBus(RuntimeEnvironment.getApplication(), other, Integer.parseInt(sku));
		home.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		// Adding from the home list must append a new entry, for example "1102,1101_1101,1",
		// rather than count the existing entry whose quantity text equals the SKU.
		home.getChildAt(pos - home.getFirstVisiblePosition()).findViewById(R.id.box).performClick();
		assertEquals("添加成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(other + "," + sku + "_" + sku + ",1", cartPrefs());

		cart = cartTab(main);
		String before = cartPrefs();
		// Row 1 is the newly added SKU at quantity 1; an empty and a zero quantity are both
		// refused with a toast and change neither the stored cart nor the shown quantity.
		editQuantity(cart, 1, "");
		assertEquals("商品数量不能为空", ShadowToast.getTextOfLatestToast());
		editQuantity(cart, 1, "0");
		assertEquals("商品数量输入有误", ShadowToast.getTextOfLatestToast());
		assertEquals(before, cartPrefs());
		assertEquals("1", ((TextView) row(cart, 1).findViewById(R.id.shopbus_qty_id)).getText().toString());
	}

	// ---------------------------------------------------------------- helpers

	private static void fillCart(String... skus) {
		// Seeds the cart through the app's own service, one add per SKU in order, before any
		// screen reads it.
		for (String sku : skus) {
			ShopBusService.addShopBus(RuntimeEnvironment.getApplication(), sku);
		}
	}

	private static String cartPrefs() {
		// Returns null when the key was never written and "" once the cart has been emptied.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userInfo, 0).getString("shopBusInfo", null);
	}

	private static ShopBusActivity cartTab(MainActivity main) throws Exception {
		((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.radio_button3);
		// settle lets the tab host create the cart activity before getCurrentActivity reads it.
		settle();
		ShopBusActivity cart = (ShopBusActivity) main.getCurrentActivity();
		// Rows are awaited only when the service lists a non-null cart; an empty cart never gets
		// rows, and the wait would time out.
		if (ShopBusService.listShopBus(cart) != null) {
			waitFor("the cart's rows", () -> list(cart).getAdapter() != null && list(cart).getChildCount() > 0);
		}
		return cart;
	}

	private static SwipeListView list(Activity cart) {
		return (SwipeListView) cart.findViewById(R.id.shopbox_id);
	}

	private static View row(Activity cart, int i) {
		// getChildAt indexes visible children, so i matches the cart position only while the list
		// is not scrolled.
		return list(cart).getChildAt(i);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a view whose work stays on the main thread, and lets the screen redraw. */
	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Totals are compared as shown text, so the format, including the locale's decimal separator,
	 * is part of the check.
	 */
	private static void assertTotals(Activity cart, String amt, String qty) {
		assertEquals(amt, text(cart, R.id.shopbus_totalamt_id));
		assertEquals(qty, text(cart, R.id.shopbus_totalqty_id));
	}

	private static void assertStarted(Class<?> screen) {
		// Pops the next started intent; when no screen was started, the assertion fails with null
		// as the actual class name.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	private static AlertDialog editQuantity(Activity cart, int i, String qty) throws Exception {
		// Tapping the quantity opens the edit dialog, which is then taken as the latest alert
		// dialog.
		row(cart, i).findViewById(R.id.shopbus_qty_id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.shopbus_editqty_id)).setText(qty);
		// Only the positive button applies the value; idling the looper then runs the update and
		// any toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Swipes the row to the left as a finger does, then taps the delete area it shows. */
	private static void swipeAndDelete(Activity cart, int i) throws Exception {
		SwipeListView lv = list(cart);
		View row = row(cart, i);
		// Events are placed on the row's vertical middle so that the list routes them to this row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// DOWN at x 400, MOVE to 300 and 150, UP at 150: a 250 px leftward drag with 10 ms between
		// events.
		float[] xs = { 400, 300, 150, 150 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int k = 0; k < xs.length; k++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, actions[k], xs[k], y, 0));
		}
		// The row must be scrolled by exactly the width of its right-hand area, proving that the
		// swipe opened it fully before the delete tap.
		assertEquals(lv.getRightViewWidth(), row.getScrollX());
		row.findViewById(R.id.item_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the confirm-order screen the app asked for and waits for its totals. The server is held
	 * until the screen has been drawn, as over a real network, so its answer comes after the layout.
	 */
	private BuyerOrderCreateActivity confirm() throws Exception {
		// ShopServer's private lock field is read through reflection so that its monitor can be
		// held while next() creates and lays out the screen.
		Field f = ShopServer.class.getDeclaredField("lock");
		f.setAccessible(true);
		BuyerOrderCreateActivity order;
		synchronized (f.get(server)) {
			order = next(BuyerOrderCreateActivity.class);
		}
		BuyerOrderCreateActivity shown = order;
		// The total reads ￥0.00 until the server's answer is applied, so any other value means the
		// order data has arrived.
		waitFor("the order's totals", () -> !text(shown, R.id.ordercreate_tr10tv2_id).equals("￥0.00"));
		return order;
	}

	private BuyerOrderCreateResultActivity submit(BuyerOrderCreateActivity order) throws Exception {
		order.findViewById(R.id.ordercreate_submitbt_id).performClick();
		// Submit works over the network, so the result screen is awaited as a queued start before
		// next() takes it.
		waitFor("the order's result", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(BuyerOrderCreateResultActivity.class);
	}

	private static String orderId(Activity result) {
		String no = text(result, R.id.ordercreate_result_tv2_id);
		// Accepts one number or several joined by commas, as an order split over shops produces.
		assertTrue(no, no.matches("订单号：\\d+(,\\d+)*"));
		return no.substring("订单号：".length());
	}

	private static JSONObject orderDetail(String id) throws Exception {
		// Reads the stored order straight from the server, so these checks do not depend on what
		// the screens show.
		return new JSONObject(HttpUtils.getHttpContent(Constants.domain + "/android/buyer/account/getorderdetailbyid.jhtml?orderid=" + id));
	}

	private static void pickArea(Activity add, int picker, String name) throws Exception {
		add.findViewById(picker).performClick();
		// The dialog fills its list asynchronously, so the wait requires it to be showing and to
		// list the wanted name.
		waitFor("the area list", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& texts(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.area_item_list_id)).contains(name));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView areas = (ListView) dialog.findViewById(R.id.area_item_list_id);
		for (int i = 0; i < areas.getChildCount(); i++) {
			if (texts(areas.getChildAt(i)).contains(name)) {
				areas.performItemClick(areas.getChildAt(i), i, i);
				// After the tap the picker field shows the chosen name.
				assertEquals(name, text(add, picker));
				return;
			}
		}
		// A name never listed fails with the list's contents.
		throw new AssertionError(name + " not listed: " + texts(areas));
	}

	// ---------------------------------------------------------------- rows bound again, odd input

	@Test
	public void cartRowsKeepTheirTicksWhenBoundAgainAndAfterAQuantityChange() throws Exception {
		// No login here; the rows are 1101, 1102 and 1133, and unticking 1102 gives 4299 + 199 =
		// 4498.00 for 2.
		fillCart("1101", "1102", "1133");
		ShopBusActivity cart = cartTab(startApp());
		row(cart, 1).findViewById(R.id.shopbus_cb_id).performClick();
		assertTotals(cart, "4498.00", "2");
		ShopBusAdapter rows = (ShopBusAdapter) list(cart).getAdapter();
		// Reversing the adapter's own list and notifying rebinds every row to another item: row 0
		// becomes 1133, and row 1 stays 1102, whose tick must remain off.
		Collections.reverse(rows.getList());
		rows.notifyDataSetChanged();
		settle();
		assertTrue(texts(row(cart, 0)).contains("￥199.00"));
		assertFalse(((CheckBox) row(cart, 1).findViewById(R.id.shopbus_cb_id)).isChecked());
		assertTotals(cart, "4498.00", "2");

		// Quantity 2 on 1133 gives 398.00; the totals become 4299 + 398 = 4697.00 for 3, with 1102
		// still unticked.
		editQuantity(cart, 0, "2");
		assertTrue(texts(row(cart, 0)).contains("￥398.00"));
		assertFalse(((CheckBox) row(cart, 1).findViewById(R.id.shopbus_cb_id)).isChecked());
		assertTotals(cart, "4697.00", "3");
	}

	@Test
	public void aQuantityThatIsNoWholeNumberIsRefused() throws Exception {
		fillCart("1101", "1102");
		ShopBusActivity cart = cartTab(startApp());
		// "1.5" is refused like zero, leaving the stored cart and the totals of 4299 + 3599 =
		// 7898.00 unchanged.
		editQuantity(cart, 0, "1.5");
		assertEquals("商品数量输入有误", ShadowToast.getTextOfLatestToast());
		assertEquals("1101,1_1102,1", cartPrefs());
		assertTotals(cart, "7898.00", "2");
	}

	@Test
	public void totalsFollowTicksWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale before = Locale.getDefault();
		// Under a German default locale the totals are written with a comma and must still follow
		// the ticks: 7898,00, then 4299,00 once 1102 is unticked.
		Locale.setDefault(Locale.GERMANY);
		try {
			fillCart("1101", "1102");
			ShopBusActivity cart = cartTab(startApp());
			assertTotals(cart, "7898,00", "2");
			row(cart, 1).findViewById(R.id.shopbus_cb_id).performClick();
			assertTotals(cart, "4299,00", "1");
		} finally {
			// Restoring the default locale in finally keeps the change from leaking into later
			// tests in the same JVM.
			Locale.setDefault(before);
		}
	}
}
