/*
 * Hosts the app's five bottom tabs in a TabHost driven by a RadioGroup: home, brand square,
 * product categories, shopping cart and personal centre. onCreate first restores the stored
 * session id into Constants, then initialises the image loader and the display metrics in
 * MetricsUtil. It then adds the tab activities and re-selects the tab named in the static tabflag.
 * onCheckedChanged keeps tabflag and the current tab in step, onDestroy deletes the cache
 * directory and stops ShareSDK, and the back key asks for confirmation before exiting the process.
 */
package com.dalrovik.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.sharesdk.framework.ShareSDK;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.FileUtils;
import com.dalrovik.utils.MetricsUtil;
import com.dalrovik.utils.UnivImageLoader;

import java.io.File;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private MainActivity ma = this;
	private RadioGroup mainTab;
	private TabHost tabhost;
	private Intent iHome;// 首页
	private Intent iBrand;// 品牌广场
	private Intent iClassify;// 商品分类
	private Intent iBox;// 购物车
	private Intent iMine;// 个人中心

	/**
	 * Static, so the last chosen tab outlives this activity instance and is re-selected whenever
	 * MainActivity is created again in the same process. The value must match one of the tab tags
	 * added in onCreate.
	 */
	public static String tabflag = "iHome";
	public static RadioButton radio_button0;
	public static RadioButton radio_button1;
	public static RadioButton radio_button2;
	public static RadioButton radio_button3;
	public static RadioButton radio_button4;
	private File cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 读取用户的session信息
		SharedPreferences sharedPreferences = getSharedPreferences(Constants.userInfo, android.content.Context.MODE_PRIVATE);
		String jsessionid = sharedPreferences.getString("jsessionid", "");
		Constants.jsessionid = jsessionid;

		super.onCreate(savedInstanceState);
		// 初始化图片加载器
		UnivImageLoader.init(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 初始化全局变量
		initGlobalVar();
		// 获取缓存目录
		cache = FileUtils.getMeibaoCacheDir();
		// 界面底部Tab
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		// Tabs are added in the same order as the radio buttons, but switching always goes by tag,
		// not by index.
		tabhost = getTabHost();

		// ----------start--------底部导航布局
		// 首页（商城首页）
		iHome = new Intent(this, IndexActivity.class);
		tabhost.addTab(tabhost.newTabSpec("iHome").setIndicator(getResources().getString(R.string.menu_home), getResources().getDrawable(R.drawable.icon_2_n)).setContent(iHome));

		// 品牌广场
		iBrand = new Intent(this, BrandSquareActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabhost.addTab(tabhost.newTabSpec("iBrand").setIndicator(getResources().getString(R.string.menu_brand), getResources().getDrawable(R.drawable.icon_2_n)).setContent(iBrand));
		
		// 商品分类
		iClassify = new Intent(this, ProductClassifyActivity.class);
		tabhost.addTab(tabhost.newTabSpec("iClassify").setIndicator(getResources().getString(R.string.menu_classify), getResources().getDrawable(R.drawable.icon_3_n)).setContent(iClassify));
		// 购物车盒子
		iBox = new Intent(this, ShopBusActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabhost.addTab(tabhost.newTabSpec("iBox").setIndicator(getResources().getString(R.string.menu_box), getResources().getDrawable(R.drawable.icon_4_n)).setContent(iBox));
		// 个人中心
		iMine = new Intent(this, BuyerIndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabhost.addTab(tabhost.newTabSpec("iMine").setIndicator(getResources().getString(R.string.menu_mine), getResources().getDrawable(R.drawable.icon_5_n)).setContent(iMine));
		
		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton) findViewById(R.id.radio_button3);
		radio_button4 = (RadioButton) findViewById(R.id.radio_button4);
		
		MetricsService.setViewWidthAndHeight(radio_button0);
		MetricsService.setViewWidthAndHeight(radio_button1);
		MetricsService.setViewWidthAndHeight(radio_button2);
		MetricsService.setViewWidthAndHeight(radio_button3);
		MetricsService.setViewWidthAndHeight(radio_button4);
		
		// setChecked also fires onCheckedChanged when the button was not already checked. That
		// selects the same tag again and leaves tabflag unchanged.
		tabhost.setCurrentTabByTag(tabflag);
		if (tabflag.equals("iHome")) {
			radio_button0.setChecked(true);
		} else if (tabflag.equals("iBrand")) {
			radio_button1.setChecked(true);
		} else if (tabflag.equals("iClassify")) {
			radio_button2.setChecked(true);
		} else if (tabflag.equals("iBox")) {
			radio_button3.setChecked(true);
		} else if (tabflag.equals("iMine")) {
			radio_button4.setChecked(true);
		}

	}

	/**
	 * Removes only the files directly inside the cache directory, then the directory itself. None
	 * of the delete results are checked.
	 */
	@Override
	protected void onDestroy() {
		// 清空系统缓存
		if (cache != null) {
			if (cache.listFiles() != null) {
				if (cache.listFiles().length > 0) {
					File[] files = cache.listFiles();
					for (File file : files) {
						file.delete();
					}
				}
				cache.delete();
			}
		}

		// 释放ShareSDK所有资源
		ShareSDK.stopSDK(this);

		super.onDestroy();
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			tabhost.setCurrentTabByTag("iHome");
			tabflag = "iHome";
			break;
		case R.id.radio_button1:
			tabhost.setCurrentTabByTag("iBrand");
			tabflag = "iBrand";
			break;
		case R.id.radio_button2:
			tabhost.setCurrentTabByTag("iClassify");
			tabflag = "iClassify";
			break;
		case R.id.radio_button3:
			tabhost.setCurrentTabByTag("iBox");
			tabflag = "iBox";
			break;
		case R.id.radio_button4:
			tabhost.setCurrentTabByTag("iMine");
			tabflag = "iMine";
			break;
		}
	}

	/**
	 * Only the back key's down event is handled here: it opens a non-cancelable dialog and returns
	 * false without passing the event on. Every other event, including the back key's up event,
	 * goes to the superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setCancelable(false).setTitle("温馨提示").setMessage("您确定要退出吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming runs the cleanup in onDestroy directly, then finishes and ends
					// the whole process with System.exit(0). Cancelling only closes the dialog.
					ma.onDestroy();
					ma.finish();
					System.exit(0);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();

		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/**
	 * 初始化设备分辨率与分辨率比例，供其它模块使用
	 */
	public void initGlobalVar() {
		// Copies the default display's pixel width and height, density and densityDpi into static
		// MetricsUtil fields. onCreate calls this before the radio buttons are sized through
		// MetricsService.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int pw = dm.widthPixels;
		int ph = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		MetricsUtil.displayWidth = pw;
		MetricsUtil.displayHeight = ph;
		MetricsUtil.density = density;
		MetricsUtil.densityDpi = densityDpi;
	}
	
}
