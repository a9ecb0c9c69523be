/*
 * Shows one product's detail screen. onCreate looks the product up by the "prodid" extra and fills
 * in its name, a struck-through market price, the SKU price and the promotion text. It loads two
 * picture lists: the default size feeds the gallery, and the "800" size goes to the full-screen
 * viewer when a picture is tapped. imageViewClick switches on view ids to change the quantity, buy
 * now or add to the cart. The add-to-cart result dialog reuses one inflated addBoxView and one
 * builder across taps, so that view is detached from its parent on every dismiss.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.ProductImageAdapter;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.PictureService;
import com.dalrovik.service.ProductService;
import com.dalrovik.service.ShopBusService;
import com.dalrovik.utils.ProductGallery;
import com.dalrovik.vo.Product;
import com.dalrovik.vo.ProductSku;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ProductDetailBaseActivity extends Activity {

	/**
	 * Assigned in onCreate from R.id.prodPic and sized by MetricsService there.
	 */
	public ProductGallery gallery;
	private Product product;
	private TextView buyAmt;
	/**
	 * Alias for the activity, used as the Context inside anonymous listeners, where this would be
	 * the listener.
	 */
	private ProductDetailBaseActivity pdba = this;
	private String prodId;
	/**
	 * 购物车商品需要skuid
	 */
	private String prodSkuId;
	
	/**
	 * Inflated once in onCreate and handed to the builder on every add-to-cart tap, so it must
	 * have no parent before each show.
	 */
	View addBoxView;
	TextView addTitle;
	TextView addResult;
	
	/**
	 * Set by the addBus branch; the gobox and againSkan handlers cancel it, and they can only be
	 * tapped while it is showing.
	 */
	AlertDialog dialog;
	AlertDialog.Builder builder;

	/**
	 * 自动滑动页码
	 */
	int galleryposition = 0;
	Timer autoGallery = new Timer();

	/**
	 * 控制自动滑动循环开始的标志位
	 */
	public boolean timeFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_productdetail_base);

		Intent intent = getIntent();
		TextView prodName;
		TextView marketPrice;
		TextView meibaoPrice;
		TextView promoTitle;
		TextView promoInfo;

		buyAmt = (TextView) findViewById(R.id.buyAmt);
		// 取出导航所需参数存储用
		prodId = intent.getStringExtra("prodid");
		
		try {
			// A lookup that throws is only printed, so product stays null and the check below
			// closes the screen.
			product = ProductService.getProductById(prodId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without the product there is nothing to show or buy: the detail screen says so and closes.
		if (product == null) {
			Toast.makeText(this, "获取产品信息失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Kept as text because the cart calls and the order string use the SKU id as a String.
		prodSkuId = String.valueOf(product.getProdSkuId());
		ProductSku productSku = ProductService.getProductSkuBySkuId(product
				.getProdSkuId());

		prodName = (TextView) findViewById(R.id.prodName);
		marketPrice = (TextView) findViewById(R.id.marketPrice);
		meibaoPrice = (TextView) findViewById(R.id.meibaoPrice);
		promoTitle = (TextView) findViewById(R.id.promoTitle);
		promoInfo = (TextView) findViewById(R.id.promoInfo);

		prodName.setText(product.getProdName());
		marketPrice.setText("￥" + product.getMarketPrice());
		// setFlags replaces every paint flag with strike-through and so drops anti-aliasing, which
		// the next line turns back on.
		marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中横线
		marketPrice.getPaint().setAntiAlias(true);
		meibaoPrice.setText("￥" + productSku.getPrice());
		promoInfo.setText(ProductService.getProductPromoBySkuId(product
				.getProdSkuId()));

		// Only the promotion heading is hidden; promoInfo stays visible.
		promoTitle.setVisibility(View.GONE);

		// Both lists start empty, so if a lookup throws the gallery and the viewer still get a
		// list; if only the second call throws, taps open the viewer with no pictures.
		List<String> imagePaths=new ArrayList<String>();
		List<String> image800Paths=new ArrayList<String>();
		try {
			imagePaths = PictureService.getProductPictureById(prodId);
			image800Paths=PictureService.getProductPictureById(prodId,"800");
		} catch (Exception e) {
			e.printStackTrace();
		}

		gallery = (ProductGallery) findViewById(R.id.prodPic);
		gallery.setAdapter(new ProductImageAdapter(this,imagePaths));
		// The tapped gallery position is passed on unchanged and read against the 800-size list,
		// so the two lists are expected in the same order.
		gallery.setOnItemClickListener(new PicOnItemClickListener(image800Paths));
		
		builder =new AlertDialog.Builder(this);
		addBoxView=getLayoutInflater().inflate(R.layout.dialog_addbox, null);
		addTitle=(TextView) addBoxView.findViewById(R.id.addTitle);
		addResult=(TextView) addBoxView.findViewById(R.id.addResult);
		ImageView gobox=(ImageView) addBoxView.findViewById(R.id.gobox);
		ImageView againSkan=(ImageView) addBoxView.findViewById(R.id.againSkan);
		
		gobox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cancel also fires the dismiss listener, which detaches addBoxView from the
				// dialog.
				dialog.cancel();
				//切换到购物车
				MainActivity.tabflag="iBox";
				//切换到主页面，iBox下
				Intent intent=new Intent();
				// MainActivity.tabflag is a static set just above, so MainActivity can read "iBox"
				// when this intent brings it up.
				intent.setClass(pdba, MainActivity.class);
				// CLEAR_TOP finishes the activities above an existing MainActivity in the task,
				// this screen included, and returns to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//再逛逛
		againSkan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the dialog and leaves the user on this detail screen.
				dialog.cancel();
				
			}
		});
		
		// 根据不同布局情况设置图片大小
		MetricsService.setViewWidthAndHeight(gallery, false);
		
		ImageView jia=(ImageView) findViewById(R.id.add);
		ImageView jian=(ImageView) findViewById(R.id.plus);
		ImageView buy=(ImageView) findViewById(R.id.buy);
		ImageView addBus=(ImageView) findViewById(R.id.addBus);
		MetricsService.setViewWidthAndHeight(jia, true);
		MetricsService.setViewWidthAndHeight(jian, true);
		MetricsService.setViewWidthAndHeight(buy, true);
		MetricsService.setViewWidthAndHeight(addBus, true);
		
		// 根据不同布局情况设置字体大小
		TextView prod_text1 = (TextView) findViewById(R.id.prod_text1);
		TextView prod_text2 = (TextView) findViewById(R.id.prod_text2);
		TextView prod_text3 = (TextView) findViewById(R.id.prod_text3);
		TextView prod_text4 = (TextView) findViewById(R.id.prod_text4);
		TextView prod_text5 = (TextView) findViewById(R.id.prod_text5);

		MetricsService.setTextSize(prodName);
		MetricsService.setTextSize(marketPrice);
		MetricsService.setTextSize(meibaoPrice);
		MetricsService.setTextSize(promoTitle);
		MetricsService.setTextSize(promoInfo);
		MetricsService.setTextSize(prod_text1);
		MetricsService.setTextSize(prod_text2);
		MetricsService.setTextSize(prod_text3);
		MetricsService.setTextSize(prod_text4);
		MetricsService.setTextSize(prod_text5);
		
		MetricsService.setTextSize(buyAmt, true, true, true);
		MetricsService.setTextSize(addTitle, true, false, true);
		MetricsService.setTextSize(addResult, true);
		MetricsService.setViewWidthAndHeight(gobox, true);
		MetricsService.setViewWidthAndHeight(againSkan, true);
	}

	/**
	 * 图片点击事件，查看大图
	 */
	private class PicOnItemClickListener implements OnItemClickListener{
		List<String> paths;
		public PicOnItemClickListener(List<String> paths){
			this.paths=paths;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			// The whole path list is passed as the "images" extra, and the tapped picture as "position".
			Intent intent =new Intent(ProductDetailBaseActivity.this,ProductDetailPicActivity.class);
			intent.putExtra("position", position);
			// Copied into an array because the extra is stored as a String[].
			String[] url=new String[paths.size()];
			for (int i = 0; i < paths.size(); i++) {
				url[i]=paths.get(i);
			}
			intent.putExtra("images", url);
			startActivity(intent);
		}
	}
	
	/**
	 * 按钮单击事件
	 * 
	 * @param v
	 */
	public void imageViewClick(View v) {
		int result;
		String text;
		switch (v.getId()) {
		case R.id.add: // 添加数量
			text = buyAmt.getText().toString().trim();
			// buyAmt holds a plain integer, which both quantity branches write back. For example,
			// "3" becomes 4.
			result = Integer.valueOf(text);
			result++;
			buyAmt.setText(String.valueOf(result));
			break;
		case R.id.plus: // 减少数量
			String text2 = buyAmt.getText().toString().trim();
			int result2 = Integer.valueOf(text2);
			// The count never goes below 1: "2" becomes 1, and "1" stays 1.
			if (result2 > 1)
				result2--;
			buyAmt.setText(String.valueOf(result2));
			break;
		case R.id.buy: // 立即购买
			Intent intent = new Intent();
			intent.setClass(pdba, BuyerOrderCreateActivity.class);
			Bundle bundle = new Bundle();
			String qty=buyAmt.getText().toString();
			// The order screen gets a "skuId,qty" pair, for example "1024,2" for two of SKU 1024.
			String prodstr=prodSkuId+","+qty;
			bundle.putString("prodstr",prodstr);
			intent.putExtras(bundle);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.addBus: // 加入购物车
			String title="";
			String resultStr="";
			// The SKU is added, with the quantity in buyAmt, only when it is not already in the cart.
			if(!ShopBusService.isExist(this, prodSkuId)){
				// The SKU is added first and its count is then set from buyAmt, so the order of
				// these two calls matters.
				ShopBusService.addShopBus(this, prodSkuId);
				ShopBusService.editShopBus(this, prodSkuId, Integer.valueOf(buyAmt.getText().toString().trim()));
				title="添加成功";
				resultStr="商品已经成功加入珠宝箱";
			}else{
				title="添加提示";
				resultStr="购物车中已有此商品";
			}
			// Because the same view is reused, this only works if the previous dismiss has removed
			// it from its old parent.
			builder.setView(addBoxView);
			dialog=builder.show();
			// The texts are set after show on the same view objects, so the visible dialog
			// updates.
			addTitle.setText(title);
			addResult.setText(resultStr);
			dialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					// Android refuses to add a view that already has a parent, so the view is
					// removed here before the next setView.
					ViewGroup parent=(ViewGroup) addBoxView.getParent();
					parent.removeView(addBoxView);
				}
			});

			break;
		}
	}

}
