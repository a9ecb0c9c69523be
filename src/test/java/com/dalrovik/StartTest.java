package com.dalrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dalrovik.activity.BrandSquareActivity;
import com.dalrovik.activity.BuyerIndexActivity;
import com.dalrovik.activity.IndexActivity;
import com.dalrovik.activity.MainActivity;
import com.dalrovik.activity.ProductClassifyActivity;
import com.dalrovik.activity.ShopBusActivity;
import com.dalrovik.vo.Product;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void homeShowsProductsAndEachTabOpens() throws Exception {
		MainActivity main = startApp();
		IndexActivity home = (IndexActivity) main.getCurrentActivity();
		ListView list = (ListView) home.findViewById(R.id.indexProductListView);
		Product first = (Product) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals(server.catalog().product(first.getProdId()).getString("prodName"), first.getProdName());

		int[] buttons = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button0 };
		Class<?>[] screens = { BrandSquareActivity.class, ProductClassifyActivity.class, ShopBusActivity.class, BuyerIndexActivity.class, IndexActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			((RadioGroup) main.findViewById(R.id.main_tab)).check(buttons[i]);
			settle();
			Activity shown = main.getCurrentActivity();
			assertTrue(screens[i].getSimpleName() + " shown", screens[i].isInstance(shown));
		}

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗?", shadowOf(quit).getMessage().toString());
		assertFalse(main.isFinishing());
	}
}
