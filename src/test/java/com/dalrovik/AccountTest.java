/*
 * Drives the buyer-account screens through Robolectric against the test server from AppTestBase.
 * Each test logs in or starts the app, taps buttons, and checks what results: the toasts and
 * dialogs shown, the intents started, and what the server holds afterwards. The app works on
 * threads of its own, so the helpers wait for conditions instead of asserting at once.
 * Constants.domain, Constants.jsessionid and the shared preferences are state that the app and the
 * tests both touch. Several tests set them on purpose to act out a restart, a logout or an
 * unreachable server.
 */
package com.dalrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrovik.activity.AboutMeibaoActivity;
import com.dalrovik.activity.BuyerAddressActivity;
import com.dalrovik.activity.BuyerAddressAddActivity;
import com.dalrovik.activity.BuyerAttentionProdActivity;
import com.dalrovik.activity.BuyerAttentionShopActivity;
import com.dalrovik.activity.BuyerAttentionTabActivity;
import com.dalrovik.activity.BuyerIndexActivity;
import com.dalrovik.activity.BuyerOrderEvalTabActivity;
import com.dalrovik.activity.BuyerOrderLogisTabActivity;
import com.dalrovik.activity.BuyerOrderTabActivity;
import com.dalrovik.activity.BuyerPassEditActivity;
import com.dalrovik.activity.BuyerRegisterActivity;
import com.dalrovik.activity.BuyerSettingActivity;
import com.dalrovik.activity.BuyerTokenTabActivity;
import com.dalrovik.activity.LoginActivity;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.activity.ProductDetailTabActivity;
import com.dalrovik.adapter.TokenAdapter;
import com.dalrovik.form.AddressForm;
import com.dalrovik.form.AreaForm;
import com.dalrovik.form.TokenInfoForm;
import com.dalrovik.utils.Constants;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * Robolectric queues every started intent here: getNextStartedActivity takes one off the
	 * queue, while peekNextStartedActivity only looks.
	 */
	private static ShadowApplication phone() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * Opens the buyer-centre tab by checking the fourth tab button. The cast throws
	 * ClassCastException if that tab holds another screen.
	 */
	private static BuyerIndexActivity centre(MainActivity main) throws Exception {
		((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.radio_button4);
		// Lets the tab switch finish before the current activity is read.
		settle();
		return (BuyerIndexActivity) main.getCurrentActivity();
	}

	/** Logs in, starts the app and taps a button of the buyer centre. */
	private <T extends Activity> T fromCentre(int button, Class<T> screen) throws Exception {
		// The login comes before startApp builds the app. Screens reached this way are those of a
		// logged-in buyer1, unlike those in aBuyerNotLoggedInIsSentToLogin.
		login("buyer1", "123456");
		centre(startApp()).findViewById(button).performClick();
		return next(screen);
	}

	/** Waits until the app asks for a new screen (its work runs on threads of its own). */
	private static void waitForStart() throws Exception {
		// Peeks rather than takes, so the intent stays queued for the next() or
		// getNextStartedActivity call that follows.
		waitFor("a new screen", () -> phone().peekNextStartedActivity() != null);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// The same preferences file the app keeps its login in, opened in private mode (0), so the
		// test can read what the app saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userInfo, 0);
	}

	private static void toastSays(String expected) throws Exception {
		// Only the latest toast is compared. Consecutive steps in one test therefore expect
		// different texts, since an unchanged text would match the earlier toast at once.
		waitFor("the toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the latest dialog to show the text in one of its views. */
	private static Dialog dialogSays(int id, String expected) throws Exception {
		// A dialog that still exists but is no longer showing does not count. That lets a test
		// wait for the next dialog after closing one.
		waitFor("the dialog " + expected, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null
					&& expected.equals(((TextView) d.findViewById(id)).getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The server's reply to a path, sent with the given session (null for none). */
	private String ask(String path, String session) throws Exception {
		// Goes straight to the server with a plain HttpURLConnection, not through the app, so the
		// answer shows the server's own state. The path is sent as written, so any non-ASCII query
		// must already be percent-encoded.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getDomain() + path).openConnection();
		if (session != null) {
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The texts of one view in each row of a list (the footer left out), once the list is filled. */
	private static List<String> rows(Activity a, int listId, int textId) throws Exception {
		ListView lv = (ListView) a.findViewById(listId);
		// An adapter being set is the sign that the app's load has finished.
		waitFor("the list", () -> lv.getAdapter() != null);
		List<String> out = new ArrayList<String>();
		// Rows come from getView with no view to recycle, so texts are read even for items
		// scrolled off screen. The footer sits after the items, so subtracting the footer count
		// leaves it out.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Drags a list upwards and lets go, as a finger does at its end. */
	private static void dragUp(ListView lv) throws Exception {
		// Press at y 300, move up twice by 100 px, and release at y 100, 50 ms apart and all at x
		// 200. settle then lets the list react to the scroll.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 100, 0));
		settle();
	}

	/** The rows of a list, its footer left out. */
	private static int rowCount(ListView lv) {
		// With the loading footer shown, an adapter count of 5 means 4 item rows.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/**
	 * Scrolls to the end while the next page is slow to come and then fails: the loading row shows meanwhile, the
	 * rows stay as they were, and the next scroll asks for that page again.
	 */
	private void nextPageFailsThenComes(ListView lv, String path, int before, int after) throws Exception {
		// The latch holds the failing request open so the loading row can be seen. The handler
		// waits up to 5 s, then returns null like the no-answer routes elsewhere.
		CountDownLatch answer = new CountDownLatch(1);
		server.route("failing/" + path, req -> {
			answer.await(5, TimeUnit.SECONDS);
			return null;
		});
		// Pointing the app's base address at this prefix sends its next page request to that route
		// and no other.
		Constants.domain = server.getDomain() + "failing/";
		dragUp(lv);
		// The last adapter position is the footer, which is the loading row.
		View loading = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The request is released only after the loading row has been checked, which fixes the
		// order of these two steps.
		answer.countDown();
		waitFor("the failed page", () -> loading.getVisibility() == View.GONE);
		// A failed page adds no rows, so the count is still the one from before.
		assertEquals(before, rowCount(lv));
		// Restored before the second drag, so the same page is asked for again on the real route.
		// For followed products, before is 4 and after is 7.
		Constants.domain = server.getDomain();
		dragUp(lv);
		waitFor("the page asked for again", () -> rowCount(lv) == after);
	}

	/** Taps a province or city field and picks a row of the list the dialog shows. */
	private static void pick(Activity add, int field, String title, int row) throws Exception {
		// Tapping the field opens the area dialog. dialogSays waits until the dialog's title
		// shows, and the row is then clicked by its position in the dialog's list.
		add.findViewById(field).performClick();
		ListView areas = (ListView) dialogSays(R.id.area_item_title_id, title).findViewById(R.id.area_item_list_id);
		areas.performItemClick(areas.getChildAt(row), row, row);
		settle();
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void logInFromTheBuyerCentreAndKeepTheSessionAcrossARestart() throws Exception {
		// Built by hand rather than through startApp, so this controller can take the same
		// instance through pause, stop and destroy below.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// Not logged in yet, so the centre shows its login button.
		centre(app.get()).findViewById(R.id.buyer_index_login_bt_id).performClick();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.login_name_id, "buyer1");
		type(login, R.id.login_pass_id, "123456");
		login.findViewById(R.id.login_submit_bt_id).performClick();
		waitForStart();
		// Read once the next screen is asked for: the latest toast is still the one shown while
		// logging in.
		assertEquals("正在登录...", ShadowToast.getTextOfLatestToast());
		// A successful login starts MainActivity again.
		assertEquals(MainActivity.class.getName(), phone().getNextStartedActivity().getComponent().getClassName());
		assertEquals("10001", prefs().getString("buyerid", ""));

		// a restart: the old app gone, the statics as a new process has them, the prefs kept
		app.pause().stop().destroy();
		// These statics outlive an activity within the test process, so they are reset by hand to
		// what a new process would have. The preferences are left as they are.
		Constants.jsessionid = null;
		MainActivity.tabflag = "iHome";
		// startApp builds a fresh MainActivity, and its centre shows buyer1 from the kept login.
		BuyerIndexActivity c = centre(startApp());
		assertEquals("buyer1", text(c, R.id.buyer_index_login_text_id));
		assertEquals(View.GONE, c.findViewById(R.id.buyer_index_login_bt_id).getVisibility());
		c.findViewById(R.id.buyer_index_addr_bt_id).performClick();
		BuyerAddressActivity addrs = next(BuyerAddressActivity.class);
		// The rows load even though Constants.jsessionid was cleared, so the kept login still
		// opens the account's data.
		assertEquals(List.of("张小美", "张小美", "李建国"), rows(addrs, R.id.buyer_addr_id, R.id.addr_person_id));
	}

	@Test
	public void registerLogsTheNewBuyerIn() throws Exception {
		// Starts logged out and goes through the centre's register button.
		centre(startApp()).findViewById(R.id.buyer_index_reg_bt_id).performClick();
		BuyerRegisterActivity reg = next(BuyerRegisterActivity.class);
		type(reg, R.id.reg_name_id, "新买家");
		type(reg, R.id.reg_pass_id, "abc123");
		type(reg, R.id.reg_passrpt_id, "abc123");
		reg.findViewById(R.id.reg_submit_id).performClick();
		waitForStart();
		// After registering, the app starts MainActivity again, which lands on the buyer centre
		// showing the new name.
		BuyerIndexActivity c = (BuyerIndexActivity) next(MainActivity.class).getCurrentActivity();
		assertEquals("新买家", text(c, R.id.buyer_index_login_text_id));
		// The new buyer is saved under the id 10002.
		assertEquals("10002", prefs().getString("buyerid", ""));
		// On this check "0" answers a matching name and password and "1" a wrong one, as the two
		// password tests show. The name goes percent-encoded because ask sends the path as
		// written.
		assertEquals("0", ask("android/valid_user.jhtml?username=%E6%96%B0%E4%B9%B0%E5%AE%B6&password=abc123", null));
		assertNoLoopingThreads();
	}

	@Test
	public void buyerCentreShowsTheBuyerAndOpensEachEntry() throws Exception {
		login("buyer1", "123456");
		BuyerIndexActivity c = centre(startApp());
		assertEquals("buyer1", text(c, R.id.buyer_index_login_text_id));
		ImageView pic = (ImageView) c.findViewById(R.id.buyerindex_tr1img1_id);
		// the server's picture (64 px), not the app's own nopic_130 (96 px)
		waitFor("the picture", () -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 64);
		// buttons and screens pair up by index, so both arrays must keep the same order and
		// length.
		int[] buttons = { R.id.buyerindex_setbt_id, R.id.buyer_index_order_bt_id, R.id.buyer_index_eval_bt_id, R.id.buyer_index_logis_bt_id,
				R.id.buyer_index_atten_bt_id, R.id.buyer_index_token_bt_id, R.id.buyer_index_addr_bt_id, R.id.buyer_index_pass_bt_id,
				R.id.buyer_index_about_bt_id };
		Class<?>[] screens = { BuyerSettingActivity.class, BuyerOrderTabActivity.class, BuyerOrderEvalTabActivity.class,
				BuyerOrderLogisTabActivity.class, BuyerAttentionTabActivity.class, BuyerTokenTabActivity.class, BuyerAddressActivity.class,
				BuyerPassEditActivity.class, AboutMeibaoActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			c.findViewById(buttons[i]).performClick();
			// Each getNextStartedActivity call takes its intent off the queue, so every pass sees
			// only the one its own click started.
			assertEquals(screens[i].getName(), phone().getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void changeThePasswordThenLogInWithTheNewOne() throws Exception {
		// Reached from the centre of a logged-in buyer1.
		BuyerPassEditActivity edit = fromCentre(R.id.buyer_index_pass_bt_id, BuyerPassEditActivity.class);
		type(edit, R.id.passedit_oldpass_id, "123456");
		type(edit, R.id.passedit_newpass_id, "654321");
		type(edit, R.id.passedit_reptnewpass_id, "654321");
		edit.findViewById(R.id.passedit_submit_id).performClick();
		// The success dialog's button closes the dialog before the server is asked.
		dialogSays(R.id.passedit_msg_id, "修改密码成功，请妥善保管！").findViewById(R.id.passedit_bt_id).performClick();
		// The old password is now refused.
		assertEquals("1", ask("android/valid_user.jhtml?username=buyer1&password=123456", null));
		// Drops the session so the login below starts from nothing.
		Constants.jsessionid = "";
		// Only the new password can log in, and the saved id is buyer1's again.
		login("buyer1", "654321");
		assertEquals("10001", prefs().getString("buyerid", ""));
		assertNoLoopingThreads();
	}

	@Test
	public void logOutLeavesALoggedOutApp() throws Exception {
		BuyerSettingActivity setting = fromCentre(R.id.buyerindex_setbt_id, BuyerSettingActivity.class);
		// Kept so the test can show afterwards that the server no longer honours it.
		String session = Constants.jsessionid;
		setting.findViewById(R.id.setting_loginout_id).performClick();
		waitForStart();
		BuyerIndexActivity c = (BuyerIndexActivity) next(MainActivity.class).getCurrentActivity();
		assertEquals(View.VISIBLE, c.findViewById(R.id.buyer_index_login_bt_id).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.buyer_index_login_text_id).getVisibility());
		// The app's in-memory session is emptied to "", not set to null.
		assertEquals("", Constants.jsessionid);
		// Removed keys would read as "-", so an empty result shows all three are stored as empty
		// text.
		assertEquals("", prefs().getString("buyerid", "-") + prefs().getString("buyername", "-") + prefs().getString("jsessionid", "-"));
		// The old session now gets an empty list from the server.
		assertEquals("[]", ask("android/buyer/account/listaddress.jhtml?userid=10001", session));
		assertNoLoopingThreads();
	}

	@Test
	public void addressesListMakeDefaultAndAdd() throws Exception {
		BuyerAddressActivity list = fromCentre(R.id.buyer_index_addr_bt_id, BuyerAddressActivity.class);
		// The server's three addresses, in the order it lists them.
		assertEquals(List.of("广东省深圳市南山区科技园南区18号", "北京市朝阳区建国路88号2号楼1203室", "浙江省杭州市西湖区文三路90号"),
				rows(list, R.id.buyer_addr_id, R.id.addr_detail_id));
		ListView lv = (ListView) list.findViewById(R.id.buyer_addr_id);
		// Taps the make-default button of the third row, whose receiver the dialog then names.
		lv.getChildAt(2).findViewById(R.id.addr_rb1_id).performClick();
		Dialog cancelled = dialogSays(R.id.addr_setdefault_tv2_id, "李建国");
		// Cancel first: img2 closes the dialog without changing anything.
		cancelled.findViewById(R.id.addr_setdefault_img2_id).performClick();
		// the dialog's own thread closes it; until then dialogSays would take it for the next one
		waitFor("the cancelled dialog to close", () -> !cancelled.isShowing());
		// The same tap again, this time confirmed with img1.
		lv.getChildAt(2).findViewById(R.id.addr_rb1_id).performClick();
		dialogSays(R.id.addr_setdefault_tv2_id, "李建国").findViewById(R.id.addr_setdefault_img1_id).performClick();
		// Confirming opens the address list again as a new screen.
		waitForStart();
		assertNoLoopingThreads();
		list = next(BuyerAddressActivity.class);
		rows(list, R.id.buyer_addr_id, R.id.addr_person_id);
		lv = (ListView) list.findViewById(R.id.buyer_addr_id);
		// The third address is now the default, and the first one no longer is.
		assertEquals(1, ((AddressForm) lv.getAdapter().getItem(2)).getIsdefault());
		assertEquals(0, ((AddressForm) lv.getAdapter().getItem(0)).getIsdefault());
		// The default row hides its make-default button, while the other rows keep theirs.
		assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.addr_rb1_id).getVisibility());
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.addr_rb1_id).getVisibility());

		list.findViewById(R.id.buyer_addr_add_id).performClick();
		BuyerAddressAddActivity add = next(BuyerAddressAddActivity.class);
		// Picks the fourth province and then its third city; the two fields show their names,
		// joined in the assertion.
		pick(add, R.id.addr_add_province_id, "请选择省份", 3);
		pick(add, R.id.addr_add_city_id, "请选择城市", 2);
		assertEquals("江苏省苏州市", text(add, R.id.addr_add_province_id) + text(add, R.id.addr_add_city_id));
		// A space in the name and an ampersand in the detail must reach the server intact through
		// the app's encoding of the request.
		type(add, R.id.addr_add__recever_id, "王五 先生");
		type(add, R.id.addr_add__detail_id, "姑苏区人民路100号 & 3楼");
		type(add, R.id.addr_add__phone_id, "13700001234");
		add.findViewById(R.id.buyer_addr_addbt_id).performClick();
		waitForStart();
		list = next(BuyerAddressActivity.class);
		// The new address comes fourth, with its detail prefixed by province and city and the
		// ampersand and space kept.
		assertEquals("江苏省苏州市姑苏区人民路100号 & 3楼", rows(list, R.id.buyer_addr_id, R.id.addr_detail_id).get(3));
		assertEquals("王五 先生", rows(list, R.id.buyer_addr_id, R.id.addr_person_id).get(3));
		assertNoLoopingThreads();
	}

	@Test
	public void followedProductsAndShopsPageToTheLastPage() throws Exception {
		// Opens on the followed-products tab.
		BuyerAttentionTabActivity tabs = fromCentre(R.id.buyer_index_atten_bt_id, BuyerAttentionTabActivity.class);
		BuyerAttentionProdActivity prods = (BuyerAttentionProdActivity) tabs.getCurrentActivity();
		// The SKUs buyer1 follows, in list order. Their names come from the server's own catalog
		// rather than being written into the test.
		int[] skus = { 1101, 1212, 1141, 1231, 1311, 1122, 1512 };
		List<String> names = new ArrayList<String>();
		for (int sku : skus) {
			names.add(server.catalog().sku(sku).getString("prodName"));
		}
		// The first page holds four products.
		assertEquals(names.subList(0, 4), rows(prods, R.id.buyer_attention_id, R.id.atten_prod_name_id));
		ListView lv = (ListView) prods.findViewById(R.id.buyer_attention_id);
		// the loading row at the end opens nothing
		lv.performItemClick(null, 4, 4);
		// Position 4 is the footer, so no screen is started.
		assertNull(phone().getNextStartedActivity());
		// The second page fails once, then arrives and brings the total to seven.
		nextPageFailsThenComes(lv, "android/buyer/account/listattenprod.jhtml", 4, 7);
		assertEquals(names, rows(prods, R.id.buyer_attention_id, R.id.atten_prod_name_id));
		// on to the end of the list: past the last page, no more rows and the footer goes
		for (int i = 0; i < 5 && lv.getFooterViewsCount() > 0; i++) {
			// Each drag asks for another page. Past the last page the footer goes, which ends the
			// loop, and five tries put a bound on it.
			dragUp(lv);
		}
		// No footer is left, and the rows are still the seven products.
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals(names, rows(prods, R.id.buyer_attention_id, R.id.atten_prod_name_id));
		// Position 6, the last product, opens the detail screen with its product id as text in the
		// prodid extra.
		lv.performItemClick(null, 6, 6);
		Intent detail = phone().getNextStartedActivity();
		assertEquals(ProductDetailTabActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(server.catalog().sku(1512).getInt("prod_id")), detail.getStringExtra("prodid"));

		((RadioGroup) tabs.findViewById(R.id.buyer_atten_tabradio_id)).check(R.id.buyer_atten_radio_button2);
		settle();
		// Checking the second tab swaps in the followed-shops screen.
		BuyerAttentionShopActivity shops = (BuyerAttentionShopActivity) tabs.getCurrentActivity();
		List<String> brands = new ArrayList<String>();
		// Brands 1 to 5 of the catalog, by name: four show at first and the fifth comes with the
		// second page.
		for (int brand = 1; brand <= 5; brand++) {
			brands.add(server.catalog().brand(brand).getString("name"));
		}
		assertEquals(brands.subList(0, 4), rows(shops, R.id.buyer_attention_shop_id, R.id.attention_shop_name_id));
		lv = (ListView) shops.findViewById(R.id.buyer_attention_shop_id);
		nextPageFailsThenComes(lv, "android/buyer/account/listattenshop.jhtml", 4, 5);
		assertEquals(brands, rows(shops, R.id.buyer_attention_shop_id, R.id.attention_shop_name_id));
		assertNoLoopingThreads();
	}

	@Test
	public void vouchersOfThePlatformAndOfShops() throws Exception {
		BuyerTokenTabActivity tabs = fromCentre(R.id.buyer_index_token_bt_id, BuyerTokenTabActivity.class);
		Activity mb = tabs.getCurrentActivity();
		// Platform vouchers, with amounts and spending limits in server order.
		assertEquals(List.of("10", "100", "50"), rows(mb, R.id.buyer_token_id, R.id.tk_amt_id));
		assertEquals(List.of("无门槛", "满2000元可用", "满1000元可用"), rows(mb, R.id.buyer_token_id, R.id.tk_limit_id));
		((RadioGroup) tabs.findViewById(R.id.buyer_token_tabradio_id)).check(R.id.buyer_token_radio_button2);
		settle();
		Activity dp = tabs.getCurrentActivity();
		// Shop vouchers, two of which come from the same shop.
		assertEquals(List.of("戴洛维", "戴洛维", "琳珑珠宝", "星语钻饰", "金禧坊"), rows(dp, R.id.buyer_token_id, R.id.tk_shopname_id));
		assertEquals(List.of("50", "200", "10", "100", "30"), rows(dp, R.id.buyer_token_id, R.id.tk_amt_id));
		// every row laid out at full size, and the same size after the list binds its rows again
		ListView lv = (ListView) dp.findViewById(R.id.buyer_token_id);
		// All five rows are laid out at once.
		assertEquals(5, lv.getChildCount());
		// Text size and row height before the rows are bound again, kept to compare afterwards.
		float size = ((TextView) lv.getChildAt(0).findViewById(R.id.tk_amt_id)).getTextSize();
		int height = lv.getChildAt(0).getHeight();
		((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		settle();
		assertEquals(size, ((TextView) lv.getChildAt(0).findViewById(R.id.tk_amt_id)).getTextSize(), 0.01);
		assertEquals(height, lv.getChildAt(0).getHeight());
		assertNoLoopingThreads();
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		// Built on its own, without the app, so nothing but the login screen runs.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name_id, "buyer1");
		// Only the name is filled in, so the app refuses before asking the server.
		login.findViewById(R.id.login_submit_bt_id).performClick();
		toastSays("用户名或者密码不能为空！");
		type(login, R.id.login_pass_id, "000000");
		login.findViewById(R.id.login_submit_bt_id).performClick();
		toastSays("用户名或者密码错误！");
		// no server: the failure is told, not the wrong password of the attempt before
		server.stop();
		login.findViewById(R.id.login_submit_bt_id).performClick();
		toastSays("连接服务器失败！");
		// A failed login leaves no session, no saved buyer and no new screen.
		assertEquals("", Constants.jsessionid);
		assertEquals("", prefs().getString("buyerid", ""));
		assertNull(phone().getNextStartedActivity());
		assertNoLoopingThreads();
	}

	@Test
	public void registerRefusesEmptyFieldsDifferentPasswordsAndATakenName() throws Exception {
		// Built on its own, starting logged out.
		BuyerRegisterActivity reg = Robolectric.buildActivity(BuyerRegisterActivity.class).setup().get();
		type(reg, R.id.reg_name_id, "buyer2");
		type(reg, R.id.reg_pass_id, "abc123");
		// The repeat password is still empty.
		reg.findViewById(R.id.reg_submit_id).performClick();
		toastSays("内容不能为空！");
		type(reg, R.id.reg_passrpt_id, "abc124");
		// Different passwords are checked through the reg_passsubmit_id button.
		reg.findViewById(R.id.reg_passsubmit_id).performClick();
		toastSays("两次密码输入不一致！");
		// buyer1 already exists, so the name check refuses it.
		type(reg, R.id.reg_name_id, "buyer1");
		type(reg, R.id.reg_passrpt_id, "abc123");
		reg.findViewById(R.id.reg_submit_id).performClick();
		toastSays("该用户名已被其他用户注册！");
		// The refused attempts left buyer2 free, and the server's name check answers "1" for it.
		assertEquals("1", ask("android/checkReg.jhtml?username=buyer2", null));
		// the name check gets no answer: the failure is told, not a taken name
		server.route("android/checkReg.jhtml", req -> null);
		type(reg, R.id.reg_name_id, "buyer2");
		reg.findViewById(R.id.reg_submit_id).performClick();
		toastSays("连接服务器失败！");
		// None of these failures starts a screen.
		assertNull(phone().getNextStartedActivity());
	}

	@Test
	public void passwordChangeRefusesEmptyFieldsDifferentNewOnesAndAWrongOldOne() throws Exception {
		// Reached as a logged-in buyer1. Every refusal here comes as a dialog, not a toast.
		BuyerPassEditActivity edit = fromCentre(R.id.buyer_index_pass_bt_id, BuyerPassEditActivity.class);
		type(edit, R.id.passedit_oldpass_id, "123456");
		type(edit, R.id.passedit_newpass_id, "654321");
		edit.findViewById(R.id.passedit_submit_id).performClick();
		// The dialog's button closes it, so the next dialogSays waits for a new dialog.
		dialogSays(R.id.passedit_msg_id, "内容不能为空！").findViewById(R.id.passedit_bt_id).performClick();
		type(edit, R.id.passedit_reptnewpass_id, "654320");
		// The mismatch is checked through the buyer_passsubmit_id button.
		edit.findViewById(R.id.buyer_passsubmit_id).performClick();
		dialogSays(R.id.passedit_msg_id, "两次密码输入不一致！");
		type(edit, R.id.passedit_oldpass_id, "111111");
		type(edit, R.id.passedit_reptnewpass_id, "654321");
		edit.findViewById(R.id.passedit_submit_id).performClick();
		dialogSays(R.id.passedit_msg_id, "旧密码输入错误！");
		// None of the refusals changed the password, so the old one is still accepted.
		assertEquals("0", ask("android/valid_user.jhtml?username=buyer1&password=123456", null));
	}

	@Test
	public void logOutWithoutAServerSaysItFailed() throws Exception {
		BuyerSettingActivity setting = fromCentre(R.id.buyerindex_setbt_id, BuyerSettingActivity.class);
		// With the server gone, the logout request fails.
		server.stop();
		setting.findViewById(R.id.setting_loginout_id).performClick();
		toastSays("退出登录失败！");
		// The saved buyer stays, so the app remains logged in.
		assertEquals("10001", prefs().getString("buyerid", ""));
		assertNull(phone().getNextStartedActivity());
	}

	@Test
	public void addressAddRefusesEmptyFields() throws Exception {
		BuyerAddressActivity list = fromCentre(R.id.buyer_index_addr_bt_id, BuyerAddressActivity.class);
		list.findViewById(R.id.buyer_addr_add_id).performClick();
		BuyerAddressAddActivity add = next(BuyerAddressAddActivity.class);
		// Every field is empty, and the receiver is the first one checked.
		add.findViewById(R.id.buyer_addr_addbt_id).performClick();
		toastSays("收货人不能为空");
		type(add, R.id.addr_add__recever_id, "王五");
		type(add, R.id.addr_add__detail_id, "人民路100号");
		// Tapping the city before any province is picked is refused.
		add.findViewById(R.id.addr_add_city_id).performClick();
		toastSays("请选择省份");
		pick(add, R.id.addr_add_province_id, "请选择省份", 3);
		// both pickers tapped at once: the dialog lists the areas of one of them, not of both
		add.findViewById(R.id.addr_add_province_id).performClick();
		// Both taps come before any settle, so two area loads are in flight at the same time.
		add.findViewById(R.id.addr_add_city_id).performClick();
		assertNoLoopingThreads();
		settle();
		// The dialog must hold either all the provinces or the cities of the fourth province,
		// which is found by the treeid the server gives. A mix of the two would match neither
		// count.
		JSONArray provinces = new JSONArray(ask("android/basedata/getprovice.jhtml", null));
		int cities = new JSONArray(ask("android/basedata/getcity.jhtml?fatherid=" + provinces.getJSONObject(3).getInt("treeid"), null)).length();
		int shown = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.area_item_list_id)).getAdapter().getCount();
		assertTrue(shown + " areas", shown == provinces.length() || shown == cities);
		// With the province picked but no city yet, the address still counts as empty.
		add.findViewById(R.id.buyer_addr_addbt_id).performClick();
		toastSays("收货地址不能为空");
		pick(add, R.id.addr_add_city_id, "请选择城市", 2);
		// Receiver, address and city are now set, so only the phone number is missing.
		add.findViewById(R.id.buyer_addr_addbt_id).performClick();
		toastSays("手机号码不能为空");
		settle();
		assertNull(phone().getNextStartedActivity());
		// The server still holds buyer1's three addresses.
		assertEquals(3, new JSONArray(ask("android/buyer/account/listaddress.jhtml?userid=10001", Constants.jsessionid)).length());
	}

	@Test
	public void aBuyerNotLoggedInIsSentToLogin() throws Exception {
		// Started without a login.
		BuyerIndexActivity c = centre(startApp());
		assertEquals(View.GONE, c.findViewById(R.id.buyer_index_login_text_id).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.buyer_index_reg_bt_id).getVisibility());
		int[] buttons = { R.id.buyer_index_addr_bt_id, R.id.buyer_index_pass_bt_id, R.id.buyer_index_atten_bt_id, R.id.buyer_index_token_bt_id };
		Class<?>[] screens = { BuyerAddressActivity.class, BuyerPassEditActivity.class, BuyerAttentionTabActivity.class, BuyerTokenTabActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each screen opens, then sends the buyer to LoginActivity and finishes itself.
			c.findViewById(buttons[i]).performClick();
			// The screen is built first, and the login intent is the one it starts in turn.
			@SuppressWarnings("unchecked")
			Activity screen = next((Class<Activity>) screens[i]);
			assertEquals(LoginActivity.class.getName(), phone().getNextStartedActivity().getComponent().getClassName());
			assertTrue(screens[i].getSimpleName() + " closed", screen.isFinishing());
			// Cleared so that the next button's intents are not mixed with these.
			phone().clearNextStartedActivities();
		}
	}

	@Test
	public void aBuyerWithNothingSeesTheEmptyListTexts() throws Exception {
		// Registers buyer2 straight at the server, which must answer "0" before the login below.
		// This buyer starts with no addresses, follows or vouchers.
		assertEquals("0", ask("android/register.jhtml?username=buyer2&pass=abc123", null));
		login("buyer2", "abc123");
		BuyerIndexActivity c = centre(startApp());
		c.findViewById(R.id.buyer_index_addr_bt_id).performClick();
		BuyerAddressActivity addrs = next(BuyerAddressActivity.class);
		waitFor("the address list", () -> ((ListView) addrs.findViewById(R.id.buyer_addr_id)).getAdapter() != null);
		// The empty-list text shows and the default-address header stays hidden.
		assertEquals(View.VISIBLE, addrs.findViewById(R.id.addr_null_id).getVisibility());
		assertEquals(View.GONE, addrs.findViewById(R.id.addr_defalut_name_id).getVisibility());

		c.findViewById(R.id.buyer_index_atten_bt_id).performClick();
		TabActivity follows = next(BuyerAttentionTabActivity.class);
		Activity prods = follows.getCurrentActivity();
		waitFor("no followed product", () -> prods.findViewById(R.id.atten_prod_null_id).getVisibility() == View.VISIBLE);
		((RadioGroup) follows.findViewById(R.id.buyer_atten_tabradio_id)).check(R.id.buyer_atten_radio_button2);
		settle();
		Activity shops = follows.getCurrentActivity();
		waitFor("no followed shop", () -> shops.findViewById(R.id.atten_shop_null_id).getVisibility() == View.VISIBLE);

		c.findViewById(R.id.buyer_index_token_bt_id).performClick();
		TabActivity tokens = next(BuyerTokenTabActivity.class);
		Activity mb = tokens.getCurrentActivity();
		// Both voucher tabs use the same mbtoken_null_id view for their empty text.
		waitFor("no platform voucher", () -> mb.findViewById(R.id.mbtoken_null_id).getVisibility() == View.VISIBLE);
		((RadioGroup) tokens.findViewById(R.id.buyer_token_tabradio_id)).check(R.id.buyer_token_radio_button2);
		settle();
		Activity dp = tokens.getCurrentActivity();
		waitFor("no shop voucher", () -> dp.findViewById(R.id.mbtoken_null_id).getVisibility() == View.VISIBLE);
	}

	// ---------------------------------------------------------------- rows bound again

	/** Puts the items of a list's adapter in the opposite order and lets the list bind its rows again. */
	private static void reverseAndRedraw(ListView lv) throws Exception {
		ListAdapter a = lv.getAdapter();
		// Lists with a footer wrap their adapter in HeaderViewListAdapter, so the rows' own
		// adapter is the wrapped one.
		BaseAdapter rows = (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
		// Reached by reflection, so the adapter must have a public getList that returns the very
		// list its rows are drawn from. Reversing a copy would change nothing on screen.
		Collections.reverse((List<?>) rows.getClass().getMethod("getList").invoke(rows));
		// The list then binds its visible rows again from the reversed items.
		rows.notifyDataSetChanged();
		settle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void addressAndAreaRowsShowTheirNewItemsWhenTheListChanges() throws Exception {
		BuyerAddressActivity list = fromCentre(R.id.buyer_index_addr_bt_id, BuyerAddressActivity.class);
		rows(list, R.id.buyer_addr_id, R.id.addr_person_id);
		ListView lv = (ListView) list.findViewById(R.id.buyer_addr_id);
		// Text size before the change, kept to check that binding again leaves it the same.
		float size = ((TextView) lv.getChildAt(0).findViewById(R.id.addr_detail_id)).getTextSize();
		reverseAndRedraw(lv);
		for (int i = 0; i < 3; i++) {
			// getItemAtPosition follows the reversed order, so child i must now show item i.
			AddressForm addr = (AddressForm) lv.getItemAtPosition(i);
			assertEquals(addr.getAddrdetail(), text(lv.getChildAt(i), R.id.addr_detail_id));
			assertEquals(addr.getIsdefault() == 1 ? View.GONE : View.VISIBLE, lv.getChildAt(i).findViewById(R.id.addr_rb1_id).getVisibility());
			// bound again at the same size
			assertEquals(size, ((TextView) lv.getChildAt(i).findViewById(R.id.addr_detail_id)).getTextSize(), 0.01);
		}

		list.findViewById(R.id.buyer_addr_add_id).performClick();
		next(BuyerAddressAddActivity.class).findViewById(R.id.addr_add_province_id).performClick();
		ListView areas = (ListView) dialogSays(R.id.area_item_title_id, "请选择省份").findViewById(R.id.area_item_list_id);
		// The last province before reversing, which the first row must show afterwards.
		String last = ((AreaForm) areas.getItemAtPosition(areas.getCount() - 1)).getTreename();
		reverseAndRedraw(areas);
		assertEquals(last, text(areas.getChildAt(0), R.id.area_name));
	}

	@Test
	public void followedRowsShowTheirNewItemsWhenTheListChanges() throws Exception {
		BuyerAttentionTabActivity tabs = fromCentre(R.id.buyer_index_atten_bt_id, BuyerAttentionTabActivity.class);
		int[][] lists = { { R.id.buyer_attention_id, R.id.atten_prod_name_id }, { R.id.buyer_attention_shop_id, R.id.attention_shop_name_id } };
		// The first pass runs on the products tab and the second on the shops tab. Checking the
		// second button again at the end of the second pass changes nothing.
		for (int[] ids : lists) {
			Activity screen = tabs.getCurrentActivity();
			List<String> names = rows(screen, ids[0], ids[1]);
			ListView lv = (ListView) screen.findViewById(ids[0]);
			reverseAndRedraw(lv);
			// The last name before reversing now heads the list.
			assertEquals(names.get(names.size() - 1), text(lv.getChildAt(0), ids[1]));
			((RadioGroup) tabs.findViewById(R.id.buyer_atten_tabradio_id)).check(R.id.buyer_atten_radio_button2);
			settle();
		}
	}

	@Test
	public void aPlatformVoucherRowShowsTheShopNameOfAShopVoucherBoundInIt() throws Exception {
		BuyerTokenTabActivity tabs = fromCentre(R.id.buyer_index_token_bt_id, BuyerTokenTabActivity.class);
		Activity mb = tabs.getCurrentActivity();
		rows(mb, R.id.buyer_token_id, R.id.tk_amt_id);
		ListView lv = (ListView) mb.findViewById(R.id.buyer_token_id);
		// Platform voucher rows hide the shop name.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.tk_shopname_id).getVisibility());
		RadioGroup group = (RadioGroup) tabs.findViewById(R.id.buyer_token_tabradio_id);
		group.check(R.id.buyer_token_radio_button2);
		settle();
		Activity dp = tabs.getCurrentActivity();
		rows(dp, R.id.buyer_token_id, R.id.tk_amt_id);
		// The shop tab's own voucher list, taken to be bound into the platform list.
		List<TokenInfoForm> shopVouchers = ((TokenAdapter) ((ListView) dp.findViewById(R.id.buyer_token_id)).getAdapter()).getList();
		// Back on the platform tab, whose list lv still refers to.
		group.check(R.id.buyer_token_radio_button1);
		settle();

		TokenAdapter platform = (TokenAdapter) lv.getAdapter();
		// The platform adapter now holds shop vouchers. Its rows must follow each item, so the
		// shop name shows for them.
		platform.setList(shopVouchers);
		platform.notifyDataSetChanged();
		settle();
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.tk_shopname_id).getVisibility());
		// This is the shop of the first shop voucher.
		assertEquals("戴洛维", text(lv.getChildAt(0), R.id.tk_shopname_id));
	}
}
