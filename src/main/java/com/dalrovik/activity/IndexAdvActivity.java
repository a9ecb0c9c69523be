/*
 * Shows a list of products for the category id passed in the starting intent under "mid", with the
 * intent's "title" as the header text. onCreate fetches the list from ProductService on the
 * calling thread and binds it through IndexProductAdapter to a pull-to-refresh MbListView. It then
 * sizes the header views through MetricsService. Tapping a row opens ProductDetailTabActivity for
 * that product, and the goback image closes the screen.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.adapter.IndexProductAdapter;
import com.dalrovik.adapter.MbListView;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ProductService;
import com.dalrovik.vo.Product;

import java.util.ArrayList;
import java.util.List;

public class IndexAdvActivity extends Activity {

	private MbListView productListView;
	/**
	 * Starts as an empty list, so the adapter still gets a non-null list when the fetch below
	 * throws and the assignment is skipped.
	 */
	private List<Product> productList = new ArrayList<Product>();
	private IndexProductAdapter indexProductAdapter;
	private TextView header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index_adv);
		Intent intent = getIntent();
		// 获取传过来的商品分类参数
		String mid = intent.getStringExtra("mid");
		String title = intent.getStringExtra("title");
		
		header = (TextView) findViewById(R.id.adv_title_id);
		header.setText(title);

		// A failed fetch is only logged, and the screen then shows no products.
		try {
			// 加载商品数据
			productList = ProductService.getAdvProductList(mid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 加载数据到productListView
		productListView = (MbListView) findViewById(R.id.advProductListView);
		indexProductAdapter = new IndexProductAdapter(IndexAdvActivity.this, productList, R.layout.item_index_product);
		productListView.setAdapter(indexProductAdapter);
		productListView.setOnRefreshListener(new ListViewOnRefreshListener());
		productListView.setOnItemClickListener(new ProductOnItemClickListener());
		
		//-----start---根据设备分辨率设置页面布局大小
		LinearLayout indexAdvHeaderLayout = (LinearLayout) findViewById(R.id.indexAdvHeaderLayout);
		ImageView goback = (ImageView) findViewById(R.id.goback);
		
		MetricsService.setViewHeight(indexAdvHeaderLayout,false);
		MetricsService.setViewWidthAndHeight(goback, true);
		MetricsService.setTextSize(header,true,false,true);
		//------end----根据设备分辨率设置页面布局大小
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.index_adv, menu);
		return true;
	}
	
	/**
	 * Only the goback view finishes the activity; any other view id passed here is ignored.
	 */
	public void imageViewClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}

	/**
	 * The refresh only waits about half a second off the UI thread and then clears the list's
	 * refreshing state. It never refetches productList or notifies the adapter.
	 */
	private class ListViewOnRefreshListener implements MbListView.OnRefreshListener {

		public void onRefresh() {

			new AsyncTask<Void, Void, Void>() {

				// 该方法运行在后台线程中，因此不能在该线程中更新UI，UI线程为主线程
				protected Void doInBackground(Void... params) {
					try {
						// 暂停0.5秒，模拟加载
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				// 运行在UI线程中，可以更新UI
				@Override
				protected void onPostExecute(Void result) {
					productListView.onRefreshComplete();
				}
			}.execute();
		}
	}

	private class ProductOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listview = (ListView) parent;
			// The item is read through the parent list view rather than by indexing productList,
			// so the list's own adapter maps the position. The product id is then sent as a string
			// under "prodid".
			Product product = (Product) listview.getItemAtPosition(position);

			Intent intent = new Intent();
			intent.setClass(IndexAdvActivity.this, ProductDetailTabActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("prodid", String.valueOf(product.getProdId()));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
