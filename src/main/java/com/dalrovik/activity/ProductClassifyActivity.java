/*
 * Lets the user browse product categories in two levels inside one activity by swapping its
 * content view. onCreate loads the first-level list once from ProductClassifyService and shows it.
 * Picking a first-level entry switches to a two-pane layout: the left list repeats the first level
 * along with the chosen id, and the right list shows that entry's second-level categories. Picking
 * a second-level entry opens SelectProductTabActivity with search extras, and imageViewClick goes
 * back to the first-level layout.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.ProductClassifyLeftAdapter;
import com.dalrovik.adapter.ProductClassifyRightAdapter;
import com.dalrovik.adapter.ProductOneClassifyAdapter;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ProductClassifyService;
import com.dalrovik.vo.OneClassify;
import com.dalrovik.vo.TwoClassify;

import java.util.ArrayList;
import java.util.List;

public class ProductClassifyActivity extends Activity {

	/**
	 * Loaded once in onCreate and reused by both layouts; it stays null if the load throws.
	 */
	private List<OneClassify> oneClassifys;
	private List<TwoClassify> twoClassifys;
	private ListView productClassifyOneView;
	private ListView productClassifyTwoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载商品一级分类的数据
		try {
			oneClassifys = ProductClassifyService.getOneClassifyList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initOneClassifyView();
	}
	
	public void initOneClassifyView() {
		// Setting the content view again rebuilds the views, so every list and header is looked up
		// and bound afresh each time this runs.
		setContentView(R.layout.activity_product_classify_one);
		productClassifyOneView = (ListView) findViewById(R.id.productClassifyOneView);
		ProductOneClassifyAdapter oneClassifyAdapter = new ProductOneClassifyAdapter(this, oneClassifys);
		productClassifyOneView.setAdapter(oneClassifyAdapter);
		productClassifyOneView.setOnItemClickListener(new OneClassifyOnItemClickListener());
		//-----start---根据设备分辨率设置页面布局大小
		LinearLayout productClassifyHeaderLayout = (LinearLayout) findViewById(R.id.productClassifyHeaderLayout);
		TextView product_classify = (TextView) findViewById(R.id.product_classify);
		
		MetricsService.setViewHeight(productClassifyHeaderLayout,false);
		MetricsService.setTextSize(product_classify,true,false,true);
		//------end----根据设备分辨率设置页面布局大小
	}
	
	public void initTwoClassifyView(int oneClassifyId) {
		setContentView(R.layout.activity_product_classify_two);
		//-----start---根据oneClassifyId获取二级分类数据
		for (OneClassify oneClassify : oneClassifys) {
			if (oneClassifyId == oneClassify.getId()) {
				twoClassifys = oneClassify.getTwoClassifys();
			}
		}
		//-----end-----根据oneClassifyId获取二级分类数据
		productClassifyOneView = (ListView) findViewById(R.id.productClassifyOneView);
		productClassifyOneView.setDividerHeight(0);
		productClassifyTwoView = (ListView) findViewById(R.id.productClassifyTwoView);
		ProductClassifyLeftAdapter leftAdapter = new ProductClassifyLeftAdapter(this,oneClassifys,oneClassifyId);
		ProductClassifyRightAdapter rightAdapter = new ProductClassifyRightAdapter(this,twoClassifys);
		productClassifyOneView.setAdapter(leftAdapter);
		productClassifyTwoView.setAdapter(rightAdapter);
		productClassifyOneView.setOnItemClickListener(new LeftItemClickListener());
		productClassifyTwoView.setOnItemClickListener(new RightItemClickListener());
		//-----start---根据设备分辨率设置页面布局大小
		LinearLayout productClassifyHeaderLayout2 = (LinearLayout) findViewById(R.id.productClassifyHeaderLayout2);
		ImageView goback = (ImageView) findViewById(R.id.goback);
		TextView product_classify2 = (TextView) findViewById(R.id.product_classify2);
		
		MetricsService.setViewHeight(productClassifyHeaderLayout2,false);		
		MetricsService.setViewWidthAndHeight(goback, true);
		MetricsService.setTextSize(product_classify2,true,false,true);
		
		MetricsService.setViewWidth(productClassifyOneView,false);
		//------end----根据设备分辨率设置页面布局大小
	}
	
	/**
	 * 商品一级分类列表点击事件
	 */
	private class OneClassifyOnItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Reads the tapped OneClassify through the list view and switches to its second level.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listview = (ListView) parent;
			OneClassify oneClassify = (OneClassify) listview.getItemAtPosition(position);
			int oneClassifyId = oneClassify.getId();
			initTwoClassifyView(oneClassifyId);
		}
	}
	
	/**
	 * 二级分类列表的左边列表点击事件
	 */
	private class LeftItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Choosing another first-level entry on the left rebuilds the whole two-pane layout for
		 * that id, instead of only changing the right list's data.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listview = (ListView) parent;
			OneClassify oneClassify = (OneClassify) listview.getItemAtPosition(position);
			int oneClassifyId = oneClassify.getId();
			initTwoClassifyView(oneClassifyId);
		}
	}
	
	/**
	 * 二级分类列表的右边列表点击事件
	 */
	private class RightItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listview = (ListView) parent;
			TwoClassify twoClassify = (TwoClassify) listview.getItemAtPosition(position);
			// The second-level title is sent as the search key, with keywordsState "2",
			// attrResource "two" and an empty attrValueList. The category id is converted to a
			// string, so id 15 becomes "15".
			Intent selectProdIntent = new Intent(ProductClassifyActivity.this, SelectProductTabActivity.class);
			String key = twoClassify.getTitle();
			ArrayList<String> attrValueList = new ArrayList<String>();
			selectProdIntent.putExtra("key", key);
			String productClassifyId = twoClassify.getId() + "";
			String keywordsState = "2";
			selectProdIntent.putStringArrayListExtra("attrValueList", attrValueList);
			selectProdIntent.putExtra("productClassifyId", productClassifyId);
			selectProdIntent.putExtra("keywordsState", keywordsState);
			selectProdIntent.putExtra("attrResource", "two");
			startActivity(selectProdIntent);
		}
	}
	
	/**
	 * 返回事件
	 * @param v
	 */
	public void imageViewClick(View v) {
		// Any view wired to this handler returns to the first-level layout, reusing the loaded
		// oneClassifys without reloading them.
		initOneClassifyView();
	}
	
}
