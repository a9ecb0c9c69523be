/*
 * Fills a grid or list of home-page products with picture, name, sale price, struck-through market
 * price, promotion text and a jewelry-box button. The cart contents are read once in the
 * constructor through ShopBusService, and getView marks the box of any product whose SKU is in
 * that snapshot. Tapping a box adds the SKU through ShopBusService if it is absent, shows a result
 * dialog and marks the box, without changing the snapshot. Rows are cached per position in lmap,
 * and convertView is not used.
 */
package com.dalrovik.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.form.ShopBusProdForm;
import com.dalrovik.service.AsyncImageLoaderService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ProductService;
import com.dalrovik.service.ShopBusService;
import com.dalrovik.vo.Product;

import java.util.HashMap;
import java.util.List;

/**
 * 首页商品适配器
 */
public class IndexProductAdapter extends BaseAdapter{

	/**
	 * Keeps every row built, keyed by position, for the adapter's life, so a position is inflated
	 * only on its first request.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,View> lmap = new HashMap<Integer,View>();
	private List<Product> products;
	/**
	 * The layout resource inflated for each row. It must contain every view id looked up in
	 * getView, or the calls on those views throw NullPointerException.
	 */
	private int indexProductItemView;
	private LayoutInflater layoutInflater;
	private Resources resources;
	private Context context;
	/**
	 * A snapshot of the cart taken at construction. It may be null, and getView checks for that
	 * before matching SKUs.
	 */
	List<ShopBusProdForm> listShopBus;
	
	public IndexProductAdapter(Context context, List<Product> products,int indexProductItemView) {
		this.products = products;
		this.indexProductItemView = indexProductItemView;
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resources = context.getResources();
		this.context = context;
		this.listShopBus = ShopBusService.listShopBus(context);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Texts, picture and box listener are set on every call, whether the row is new or cached. The
	 * box background changes only when the product's SKU matches a snapshot entry.
	 */
	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		final Product product = products.get(position);
		View view = null;
        ImageView prodPic = null;
        TextView prodName = null;
        TextView prodPrice = null;
        TextView marketPrice = null;
        TextView prodPromo = null;
        ImageView box=null;
        if(lmap.get(position) == null) {
			view = layoutInflater.inflate(indexProductItemView, null);
            prodPic = (ImageView)view.findViewById(R.id.indexProdPic);
            MetricsService.setViewWidthAndHeight(prodPic);
            prodName = (TextView)view.findViewById(R.id.indexProdName);
            prodPrice = (TextView)view.findViewById(R.id.indexProdPrice);
            marketPrice = (TextView)view.findViewById(R.id.indexProdMarketPrice);
            prodPromo = (TextView)view.findViewById(R.id.indexProdPromo);
            box = (ImageView)view.findViewById(R.id.box);
            MetricsService.setTextSize(prodName);
    		MetricsService.setTextSize(prodPrice);
    		MetricsService.setTextSize(marketPrice);
    		MetricsService.setTextSize(prodPromo);
    		MetricsService.setViewWidthAndHeight(box);
            lmap.put(position, view);
            DataWrapper dataWrapper = new DataWrapper(prodPic, prodName, prodPrice, marketPrice, prodPromo,box);
            view.setTag(dataWrapper);	
        }else{
			view = lmap.get(position);
            DataWrapper dataWrapper = (DataWrapper)view.getTag();
            prodPic = dataWrapper.prodPic;
            prodName = dataWrapper.prodName;
            prodPrice = dataWrapper.prodPrice;
            marketPrice = dataWrapper.marketPrice;
            prodPromo = dataWrapper.prodPromo;  
            box = dataWrapper.box;
		}
        prodName.setText(product.getProdName());
        prodPrice.setText("￥" + product.getProdPrice());
        marketPrice.setText("￥" + product.getMarketPrice());
        // setFlags replaces all paint flags, which drops anti-aliasing, so the next line turns
        // anti-aliasing back on after the strike-through is set.
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        marketPrice.getPaint().setAntiAlias(true);
        prodPromo.setText(ProductService.getProductPromoBySkuId(product.getProdSkuId()));       
	     
		//给商品图片赋新值
		Drawable drawable = resources.getDrawable(R.drawable.nopic_130);
		AsyncImageLoaderService.asyncImageLoad(prodPic, product.getProdPic(), drawable);
		// The SKU is turned into a string with +"" so it can be compared with the cart entries'
		// string SKUs.
		box.setOnClickListener(new BoxOnClickItem(product.getProdSkuId()+"",box));
		if(null!=listShopBus){
			for (ShopBusProdForm sbpf : listShopBus) {			
			  // The loop does not stop at a match; a duplicate SKU in the snapshot only sets the
			  // same background again.
			  if (sbpf.getSkuid().equals(product.getProdSkuId()+"")) {
				box.setBackgroundResource(R.drawable.icon_box_select);
			   }
			}
		}
		
		return view;
	}
	/**
	 * Holds the SKU as a string and the box view of the row the listener was made for.
	 */
	public class BoxOnClickItem implements OnClickListener{
		
		private String prodSkuId;
		
		private  ImageView box;
		
		public BoxOnClickItem(String prodSkuId,ImageView box){
			this.prodSkuId=prodSkuId;
			this.box=box;
		}
		
		@Override
		public void onClick(View v) {
			String title;
			String resultStr;
			// An existing SKU is not added again. In both cases a dialog reports the outcome and
			// the box is marked selected.
			if(!ShopBusService.isExist(context, prodSkuId)){
				ShopBusService.addShopBus(context, prodSkuId);
				title="添加成功";
				resultStr="商品已经成功加入珠宝箱";
			}else{
				title="添加提示";
				resultStr="购物车中已有此商品";
			}			
			// Showing an AlertDialog needs an Activity context, and the adapter's context is used
			// as given.
			new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(resultStr)
			.setPositiveButton("确定", null)
			.show();
			
			box.setBackgroundResource(R.drawable.icon_box_select);
		}
		
	}
	/**
	 * Holds a row's six child views and is stored as the row's tag.
	 */
	static class DataWrapper{
        public ImageView prodPic;
        public TextView prodName;
        public TextView prodPrice;
        public TextView marketPrice;
        public TextView prodPromo;
        public ImageView box;
        
        public DataWrapper(ImageView prodPic,TextView prodName,TextView prodPrice
        		,TextView marketPrice,TextView prodPromo,ImageView box){
            this.prodPic = prodPic;
            this.prodName = prodName;
            this.prodPrice = prodPrice;
            this.marketPrice = marketPrice;
            this.prodPromo = prodPromo;
            this.box = box;
        }
    }
}
