/*
 * Starts the app under Robolectric against the shop server and checks four things: the home list
 * shows catalogue products, each bottom tab brings up its own screen, the back key asks before
 * quitting, and each network state either loads data or shows its own toast. Both tests take the
 * running MainActivity from startApp() and call settle() after each tab change before asking for
 * the current activity. network() sets the shadowed connectivity state before a start, so the app
 * reads the state the test chose.
 */
package com.dalrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dalrovik.activity.BrandSquareActivity;
import com.dalrovik.activity.BuyerIndexActivity;
import com.dalrovik.activity.IndexActivity;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.activity.ProductClassifyActivity;
import com.dalrovik.activity.ShopBusActivity;
import com.dalrovik.vo.Brand;
import com.dalrovik.vo.Product;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void homeShowsProductsAndEachTabOpens() throws Exception {
		MainActivity main = startApp();
		IndexActivity home = (IndexActivity) main.getCurrentActivity();
		ListView list = (ListView) home.findViewById(R.id.indexProductListView);
		// A list with header views counts them in its adapter positions, so the first product sits
		// at the position equal to the header count: with one header, that is position 1.
		Product first = (Product) list.getAdapter().getItem(list.getHeaderViewsCount());
		// The name shown must match the catalogue entry with the same prodId, so the row has to
		// come from the server's data.
		assertEquals(server.catalog().product(first.getProdId()).getString("prodName"), first.getProdName());

		// Buttons and screens pair by index. The home button comes last because RadioGroup.check
		// on the button already checked changes nothing, and ending on home returns the app to the
		// screen it started on.
		int[] buttons = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button0 };
		Class<?>[] screens = { BrandSquareActivity.class, ProductClassifyActivity.class, ShopBusActivity.class, BuyerIndexActivity.class, IndexActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			((RadioGroup) main.findViewById(R.id.main_tab)).check(buttons[i]);
			settle();
			Activity shown = main.getCurrentActivity();
			assertTrue(screens[i].getSimpleName() + " shown", screens[i].isInstance(shown));
		}

		// A back press on the main activity must open a confirmation dialog and leave the activity
		// running, not finish it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗?", shadowOf(quit).getMessage().toString());
		assertFalse(main.isFinishing());
	}

	/** Wi-Fi with mobile data idle loads home, brands and the cart; airplane mode and no connection say why. */
	@Test
	public void eachNetworkStateLoadsOrSaysWhy() throws Exception {
		network(true, true);
		MainActivity main = startApp();
		ListView home = (ListView) main.getCurrentActivity().findViewById(R.id.indexProductListView);
		assertTrue(home.getItemAtPosition(home.getHeaderViewsCount()) instanceof Product);
		((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.radio_button1);
		settle();
		ListView brands = (ListView) main.getCurrentActivity().findViewById(R.id.brandViewId);
		assertTrue(brands.getItemAtPosition(brands.getHeaderViewsCount()) instanceof Brand);
		((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.radio_button3);
		settle();
		// No toast was shown, so with Wi-Fi connected nothing warned about the network.
		assertNull(ShadowToast.getTextOfLatestToast());

		network(false, false);
		// tabflag is static, so it outlives the previous MainActivity; it is set back to "iHome"
		// before each new start.
		MainActivity.tabflag = "iHome";
		startApp();
		// Wi-Fi down with the mobile network not available, as in airplane mode, gives one
		// message; the next case, mobile available but idle, must give a different one.
		assertEquals("手机无法连接网络", ShadowToast.getTextOfLatestToast());

		network(false, true);
		MainActivity.tabflag = "iHome";
		startApp();
		assertEquals("未连接网络", ShadowToast.getTextOfLatestToast());
	}

	/** Wi-Fi connected (and active) or not; the mobile network available but idle, or not there (airplane mode). */
	private static void network(boolean wifi, boolean mobileAvailable) {
		ShadowConnectivityManager phone = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? State.CONNECTED : State.DISCONNECTED);
		phone.setActiveNetworkInfo(wifi ? wifiInfo : null); // null also forgets every network, so it comes first
		phone.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		phone.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, mobileAvailable, State.DISCONNECTED));
	}
}
