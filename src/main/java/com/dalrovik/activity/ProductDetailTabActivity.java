/*
 * Shows one product's details as four tabs, each a separate activity started with the product id
 * from the launching intent, switched by a radio group in the header rather than by the tab
 * widgets. onCreate loads the product through ProductService, builds two page addresses, adds the
 * tabs, and prepares a bottom share popup whose grid items post text and an image to one of three
 * ShareSDK platforms. The header's back, share and follow images are handled by imageViewClick.
 * Following posts the stored buyer id and SKU id to the server on a worker thread. Toasts raised
 * off the main thread go through showMsg or a thread with its own Looper.
 */
package com.dalrovik.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dalrovik.R;
import com.dalrovik.adapter.ShareIconAdapter;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ProductService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.vo.Product;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品详情Tab-ListActivity
 */
public class ProductDetailTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Outer-instance reference, used as the Context from inner classes and worker threads.
	 */
	private ProductDetailTabActivity pdt = this;
	private SharedPreferences sharedPreferences;
	/**
	 * Built once in onCreate; the share header image shows it, and it is dismissed by the cancel
	 * button or when any grid item is chosen.
	 */
	private PopupWindow popupWindow;
	private RadioGroup mainTab;
	private TabHost tabhost;
	private Intent baseinfo;
	private Intent imageinfo;
	private Intent specinfo;
	private Intent evalinfo;

	private View parent;

	/**
	 * Set in onCreate from the intent and ProductService. When the lookup throws, product and
	 * skuid stay null, and the share listener checks product for that case.
	 */
	private String prodid;
	private Product product;
	private String skuid;

	/**
	 * Read from shared preferences on each follow tap and kept in a field so the worker thread can
	 * send it.
	 */
	private String buyerid;

	/**
	 * Product page reached through a gateway, with the page address percent-encoded as the src
	 * parameter; used in the Sina and WeChat share text.
	 */
	private String produrl;

	/**
	 * Direct product page address; only the Tencent share text uses it.
	 */
	private String prodweburl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_productdetail_tab);
		
		//初始化ShareSDK
	    ShareSDK.initSDK(this);
		
		mainTab = (RadioGroup) findViewById(R.id.list_prod_detail_tab); // 获取头部radio按钮
		mainTab.setOnCheckedChangeListener(this); // 设mainTab的改变监听器为本身

		tabhost = this.getTabHost();
		
		Intent intent = getIntent();
		prodid = intent.getStringExtra("prodid");

		try {
			// Both fields come from the same lookup. Any exception is only printed and leaves the
			// fields unset.
			product = ProductService.getProductById(prodid);
			skuid =  ProductService.getProductById(prodid).getProdSkuId()+"";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		produrl = "http://gate.baidu.com/tc?bd_page_type=1&src=" +
				"http%3A%2F%2Fwww.jewelshop.example%2Fproduct_"+prodid+".html";
		
		prodweburl =  "http://www.jewelshop.example/product_"+prodid+".html";
		
		//===============================
		// 商品基本信息Activity
		baseinfo = new Intent(ProductDetailTabActivity.this,
				ProductDetailBaseActivity.class);
		baseinfo.putExtra("prodid", prodid);
		// Tabs are added in this order with tags that onCheckedChanged selects by name, so a tag
		// renamed here must also be renamed there.
		tabhost.addTab(tabhost
				.newTabSpec("baseinfo")
				.setIndicator(
						getResources().getString(R.string.menu_home),
						getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(baseinfo));

		// 商品详情信息Activity
		imageinfo = new Intent(ProductDetailTabActivity.this,
				ProductDetailInfoActivity.class);
		imageinfo.putExtra("prodid", prodid);
		tabhost.addTab(tabhost
				.newTabSpec("imageinfo")
				.setIndicator(
						getResources().getString(R.string.menu_brand),
						getResources().getDrawable(R.drawable.icon_2_n))
				.setContent(imageinfo));

		// 商品规格Activity
		specinfo = new Intent(ProductDetailTabActivity.this,
				ProductDetailSpecActivity.class);
		specinfo.putExtra("prodid", prodid);
		tabhost.addTab(tabhost
				.newTabSpec("specinfo")
				.setIndicator(
						getResources().getString(R.string.menu_classify),
						getResources().getDrawable(R.drawable.icon_3_n))
				.setContent(specinfo));

		// 商品评价信息Activity
		evalinfo = new Intent(ProductDetailTabActivity.this,
				ProductDetailEvalActivity.class);
		// The evaluation tab takes the id as an Integer under the key prodId, unlike the other
		// tabs, plus a fixed evalLevle of "3". Integer.valueOf throws NumberFormatException unless
		// prodid is numeric.
		evalinfo.putExtra("prodId", Integer.valueOf(prodid));
		evalinfo.putExtra("evalLevle", "3");
		tabhost.addTab(tabhost
				.newTabSpec("evalinfo")
				.setIndicator(
						getResources().getString(R.string.menu_box),
						getResources().getDrawable(R.drawable.icon_4_n))
				.setContent(evalinfo));
		
		// Inflated without a parent, so the PopupWindow constructor below supplies the width and
		// height.
		View contentView = getLayoutInflater().inflate(R.layout.window_product_share, null);
		GridView shareView = (GridView) contentView.findViewById(R.id.shareView);
        shareView.setAdapter(new ShareIconAdapter(this));
        shareView.setOnItemClickListener(new ShareItemClickListener());
		
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A non-null background lets the focusable popup close on an outside touch or the back
		// key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.share_animation);

		// 找到PopupWindow的父View
		parent = findViewById(R.id.windowParent);

		// 分享窗口: 取消按键
		Button cancleButton = (Button) contentView.findViewById(R.id.cancleButton);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		
		// 获取 布局对象
		LinearLayout productDetailHeaderLayout = (LinearLayout) this.findViewById(R.id.productDetailHeaderLayout);

		// 获取图片视图
		ImageView goback = (ImageView) this.findViewById(R.id.goback);
		TextView productDetailTitle = (TextView) this.findViewById(R.id.productDetailTitle);
		ImageView share = (ImageView) this.findViewById(R.id.share);
		ImageView attention = (ImageView) this.findViewById(R.id.attention);

		// 动态设置控件的 宽高
		MetricsService.setViewWidthAndHeight(attention, true);
		MetricsService.setViewWidthAndHeight(share, true);
		MetricsService.setViewWidthAndHeight(productDetailTitle, true);
		MetricsService.setViewWidthAndHeight(goback, true);
		MetricsService.setViewHeight(productDetailHeaderLayout, false);

		// 动态设置控件的文字大小
		MetricsService.setTextSize(productDetailTitle);
		
		// 获取 单选按钮
		RadioButton list_prod_detail_radio_button0 = (RadioButton) this.findViewById(R.id.list_prod_detail_radio_button0);
		RadioButton list_prod_detail_radio_button1 = (RadioButton) this.findViewById(R.id.list_prod_detail_radio_button1);
		RadioButton list_prod_detail_radio_button2 = (RadioButton) this.findViewById(R.id.list_prod_detail_radio_button2);
		RadioButton list_prod_detail_radio_button3 = (RadioButton) this.findViewById(R.id.list_prod_detail_radio_button3);

		// 动态设置控件的 文字大小
		MetricsService.setTextSize(list_prod_detail_radio_button0,false,true,true);
		MetricsService.setTextSize(list_prod_detail_radio_button1,false,true,true);
		MetricsService.setTextSize(list_prod_detail_radio_button2,false,true,true);
		MetricsService.setTextSize(list_prod_detail_radio_button3,false,true,true);
		
		
		/**分享相关*/
		TextView share_text1 = (TextView) contentView.findViewById(R.id.share_text1);
		
		// 动态设置控件的 文字大小
		MetricsService.setTextSize(share_text1,false,false,true);
		MetricsService.setTextSize(cancleButton,true,true,true);
	
		// 动态设置控件的 边距
		MetricsService.setViewMargin(shareView);

	}

	/**
	 * 点击 头部图片按钮（返回、分享、关注）
	 * 
	 * @param v
	 */
	public void imageViewClick(View v) {
		
		switch (v.getId()) {
		//返回
		case R.id.goback:
			finish();
			break;
			
		//分享
		case R.id.share:
			// Placed at the bottom edge of the window that holds windowParent, with no offset.
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			break;
		
		//关注
		case R.id.attention:
			// A private preferences file named by Constants.userInfo. A missing, empty or
			// whitespace-only buyerid counts as not logged in.
			sharedPreferences = getSharedPreferences(Constants.userInfo,
					Context.MODE_PRIVATE);
			buyerid = sharedPreferences.getString("buyerid", "");
			if (buyerid == null || buyerid.trim().equals("")) {
				Toast.makeText(pdt, "您还未登录", Toast.LENGTH_SHORT).show();

			} else {
				// The HTTP call runs off the main thread, and Looper.prepare lets Toast be created
				// on this worker thread.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						String url = Constants.domain+ "android/buyer/account/attenprod.jhtml";
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("userid", buyerid);
							map.put("skuid", skuid);
							// The server replies "0" for newly followed and "1" for already
							// followed; any other reply is shown as not logged in. An exception
							// here, including one from a null reply, is printed and no toast
							// appears.
							String result = HttpUtils.getHttpContent(url, "POST", map);
							System.out.println("....................   result = " + result);
							if (result.equals("0")) {
								Toast.makeText(pdt, "关注成功", Toast.LENGTH_SHORT).show();
							} else if (result.equals("1")) {
								Toast.makeText(pdt, "您已关注此商品", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(pdt, "您还未登录", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The looper served only the toast made above, so it quits and the thread
						// ends.
						Looper.myLooper().quit();
					}
				}.start();
			}
			break;
		}

	}

	// tab标签切换事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id selects the tab with the matching tag added in onCreate; any other id is
		// ignored.
		switch (checkedId) {
		// 商品基本信息
		case R.id.list_prod_detail_radio_button0: {
			tabhost.setCurrentTabByTag("baseinfo");
			break;
		}
		// 商品详情信息
		case R.id.list_prod_detail_radio_button1: {
			tabhost.setCurrentTabByTag("imageinfo");
			break;
		}
		// 商品规格
		case R.id.list_prod_detail_radio_button2: {
			tabhost.setCurrentTabByTag("specinfo");
			break;
		}
		// 商品评价
		case R.id.list_prod_detail_radio_button3: {
			tabhost.setCurrentTabByTag("evalinfo");
			break;
		}
		}
	}

	/**
	 * 分享项 监听器
	 */
	private final class ShareItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * The grid position picks the platform: 0 is Sina Weibo, 1 is WeChat Moments and 2 is
		 * Tencent Weibo. Any other position only closes the popup.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 关闭分享窗口
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			
			if(product!=null){
				
				String prodname = product.getProdName();
				String pic = product.getProdPic();
				// The Sina and WeChat cases use this text. The Tencent case builds the same
				// sentence but ends it with prodweburl instead of produrl.
				String textstr = prodname +" 真不错，大家都来看看吧！ " + produrl;
				
				switch(position){
				case 0:
					//新浪微博
					SinaWeibo.ShareParams sinaWeiboSp = new SinaWeibo.ShareParams();
					sinaWeiboSp.setText(textstr);
			        sinaWeiboSp.setImageUrl(pic);
					
			        Platform sina = ShareSDK.getPlatform(pdt, SinaWeibo.NAME);
			        // Passing true makes a completed share toast success. The WeChat listener is
			        // built with no argument, so its completion shows nothing.
			        sina.setPlatformActionListener(new PalListener(true));
			        // 执行图文分享
			        sina.share(sinaWeiboSp);
			        break;
				case 1:
					//微信分享
					WechatMoments.ShareParams wechatSp = new WechatMoments.ShareParams();
					wechatSp.setText(textstr);
					wechatSp.setImageUrl(pic);
					Platform wechatMoments = ShareSDK.getPlatform(pdt, WechatMoments.NAME);
					wechatMoments.setPlatformActionListener(new PalListener());
		            // 执行图文分享
					wechatMoments.share(wechatSp);
					break;
				case 2:
					//腾讯微博
					TencentWeibo.ShareParams tencentWeiboSp = new TencentWeibo.ShareParams();
					tencentWeiboSp.setText(prodname +" 真不错，大家都来看看吧！ " + prodweburl);
					tencentWeiboSp.setImageUrl(pic);
					Platform txwb = ShareSDK.getPlatform(pdt, TencentWeibo.NAME);
					txwb.setPlatformActionListener(new PalListener(true));
					// 执行图文分享
					txwb.share(tencentWeiboSp);
					break;
				}
				
			}else{
				showMsg("获取产品信息失败");
			}
			
		}
	}
	
	
	/**
	 * Turns share results into messages. A cancel always toasts failure, a completion toasts
	 * success only when success was set, and an error shows nothing.
	 */
	class PalListener implements PlatformActionListener{

		/**
		 * False unless set through the one-argument constructor.
		 */
		private  boolean  success;
		
		public PalListener() {}
		
		public PalListener(boolean success) {
			super();
			this.success = success;
		}
		
		@Override
		public void onCancel(Platform arg0, int arg1) {
			showMsg("分享失败");
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			if(success){
				showMsg("分享成功");
			}
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {}
		
	}
	
	/**
	 * Shows a toast from any thread, including share SDK callbacks, by starting a new thread with
	 * its own Looper for each message; the looper quits once the toast is made, and the thread ends.
	 */
	private void showMsg(final String msg){
		
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(pdt, msg, Toast.LENGTH_SHORT).show();
				Looper.myLooper().quit();
			}
		}.start();
		
	}
	
}
