/*
 * Shows a product's parameter sheet. It looks up the attributes by the "prodid" extra and writes
 * brand, style, material, price range, scene and packing into their TextViews. MetricsService then
 * sizes the values, the five heightNN rows and the six titles for the screen.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ProductService;
import com.dalrovik.vo.ProductAttr;

/**
 * 商品详情-参数说明
 *
 */
public class ProductDetailSpecActivity extends Activity {
	private String prodId;
	private TextView brand;
	private TextView style;
	private TextView material;
	private TextView priceRange;
	private TextView scene;
	private TextView packing;
	private ProductAttr attr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail_spec);
		
		Intent intent = getIntent();
		
		prodId = intent.getStringExtra("prodid");
		// A lookup that throws is only printed, so attr stays null and the values are not set.
		try {
			attr = ProductService.getProductAttrById(prodId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		brand=(TextView) findViewById(R.id.brand);
		style=(TextView) findViewById(R.id.style);
		material=(TextView) findViewById(R.id.material);
		priceRange=(TextView) findViewById(R.id.priceRange);
		scene=(TextView) findViewById(R.id.scene);
		packing=(TextView) findViewById(R.id.packing);
		
		// Each attribute value fills its own TextView, with no formatting. When the lookup failed
		// (attr is null), the values stay empty.
		if (attr != null) {
			brand.setText(attr.getBrand());
			style.setText(attr.getStyle());
			material.setText(attr.getMaterial());
			priceRange.setText(attr.getPriceRange());
			scene.setText(attr.getScene());
			packing.setText(attr.getPacking());
		}
		
		// 根据不同布局情况设置字体大小
		MetricsService.setTextSize(brand,true); 
		MetricsService.setTextSize(style,true); 
		MetricsService.setTextSize(scene,true); 
		MetricsService.setTextSize(packing,true); 
		MetricsService.setTextSize(material,true); 
		MetricsService.setTextSize(priceRange,true); 
		
		TextView height01=(TextView) findViewById(R.id.height01);
		TextView height02=(TextView) findViewById(R.id.height02);
		TextView height03=(TextView) findViewById(R.id.height03);
		TextView height04=(TextView) findViewById(R.id.height04);
		TextView height05=(TextView) findViewById(R.id.height05);
		// 根据不同布局情况设置大小
		MetricsService.setViewWidthAndHeight(height01); 
		MetricsService.setViewHeight(height02, false); 
		MetricsService.setViewHeight(height03, false); 
		MetricsService.setViewHeight(height04, false); 
		MetricsService.setViewHeight(height05, false); 
		
		TextView spec_title1=(TextView) findViewById(R.id.spec_title1);
		TextView spec_title2=(TextView) findViewById(R.id.spec_title2);
		TextView spec_title3=(TextView) findViewById(R.id.spec_title3);
		TextView spec_title4=(TextView) findViewById(R.id.spec_title4);
		TextView spec_title5=(TextView) findViewById(R.id.spec_title5);
		TextView spec_title6=(TextView) findViewById(R.id.spec_title6);
		// 根据不同布局情况设置字体大小
		MetricsService.setTextSize(spec_title1,false, true, false); 
		MetricsService.setTextSize(spec_title2,false, true, false); 
		MetricsService.setTextSize(spec_title3,false, true, false); 
		MetricsService.setTextSize(spec_title4,false, true, false); 
		MetricsService.setTextSize(spec_title5,false, true, false); 
		MetricsService.setTextSize(spec_title6,false, false, true); 
		
	}
	
}
