/*
 * Lists a brand's products page by page, sorted by the sortName extra. Page 1 is fetched during
 * onCreate. When the user stops scrolling at the end of the list, the scroll listener shows the
 * loading footer and posts message 0 to the handler, which fetches the next page on a worker
 * thread and appends it on the UI thread. currentPage, productJson and productList are shared by
 * these steps, and productJson holds the last page that loaded, whose page count decides whether
 * more pages exist. Pull-to-refresh only waits briefly and then closes the refresh indicator.
 */
package com.dalrovik.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.IndexProductAdapter;
import com.dalrovik.adapter.MbListView;
import com.dalrovik.adapter.MbListView.OnRefreshListener;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ProductService;
import com.dalrovik.vo.Product;
import com.dalrovik.vo.ProductJson;

import java.util.ArrayList;
import java.util.List;

public class BrandProductListActivity extends ListActivity {

	// 更多
	private View moreView;

	private ProductJson productJson;
	private IndexProductAdapter productAdapter;

	/**
	 * The 1-based number of the last page requested; it is rolled back when that page fails to
	 * load.
	 */
	private int currentPage = 1;

	private MbListView searchProductsView;

	/**
	 * The rows shown by the adapter; each loaded page is appended here on the UI thread, followed
	 * by notifyDataSetChanged.
	 */
	private List<Product> productList = new ArrayList<Product>();

	/**
	 * Set by onScroll when the last product row is on screen, and cleared once the load request
	 * has been posted.
	 */
	boolean isLastRow = false;

	int brandId;
	/**
	 * The sort field sent to the server, for example "prod_volume" from the tab screen.
	 */
	String sortName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_product_list);
		LinearLayout searchNoKeywords = (LinearLayout) findViewById(R.id.searchNoKeywords);

		Intent intent = super.getIntent();

		brandId = intent.getIntExtra("brandId", 0);
		sortName = intent.getStringExtra("sortName");

		try {
			// An exception leaves productJson null, which shows the empty-state layout below.
			productJson = ProductService.getBrandProductList(currentPage, brandId, sortName);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// With zero products, or when page 1 could not be fetched, only the empty-state layout is
		// shown and no list listeners are attached.
		if (productJson != null && productJson.getCountTotal() > 0) {

			productList.addAll(productJson.getProducts());

			searchProductsView = (MbListView) this.getListView();
			searchProductsView.setOnScrollListener(new searchProductsViewOnScrollListener());
			searchProductsView.setOnRefreshListener(new searchProductsViewOnRefreshListener());

			moreView = getLayoutInflater().inflate(R.layout.load, null);
			productAdapter = new IndexProductAdapter(this, productList, R.layout.item_index_product);

			// The footer is added before setAdapter, which ListView requires on Android versions
			// before 4.4.
			searchProductsView.addFooterView(moreView);
			searchProductsView.setAdapter(productAdapter);
			searchProductsView.setOnItemClickListener(new ProductOnItemClickListener());
		} else {
			searchNoKeywords.setVisibility(LinearLayout.VISIBLE);
		}
		ImageView noSearchPic = (ImageView) findViewById(R.id.noSearchPic);
		TextView noSearchText = (TextView) findViewById(R.id.noSearchText);
		MetricsService.setViewWidthAndHeight(noSearchPic, true);
		MetricsService.setTextSize(noSearchText, true);
	}

	@SuppressLint("HandlerLeak")
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0: // 加载下一页数据
				// Example: with getPageCount() 3 and currentPage 3, no request is made; the toast
				// shows and the footer is removed.
				if (currentPage < productJson.getPageCount()) {
					currentPage += 1;
					// The field is incremented before the fetch, and the worker reads this final
					// copy rather than the field.
					final int page = currentPage;
					// The page is fetched on a worker thread; the rows are added on the UI thread.
					new Thread() {
						public void run() {
							ProductJson json = null;
							try {
								json = ProductService.getBrandProductList(page, brandId, sortName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							final ProductJson nextPage = json;
							runOnUiThread(new Runnable() {
								public void run() {
									// A page that came back without products failed: nothing is
									// added, and currentPage goes back so the next scroll asks for
									// that page again.
									if (nextPage != null && !nextPage.getProducts().isEmpty()) {
										productJson = nextPage;
										productList.addAll(productJson.getProducts());

										productAdapter.notifyDataSetChanged();
									} else {
										currentPage -= 1;
									}

									// 隐藏底部的等待栏
									moreView.setVisibility(View.GONE);
								}
							});
						}
					}.start();
				} else {
					Toast.makeText(BrandProductListActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
					searchProductsView.removeFooterView(moreView);
				}
			}
		};
	};

	// 滚动到底部执行的事件
	private class searchProductsViewOnScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 如果总的长度==当前看到的长度+当前第一个项目的位置，并且不是头一个就还有新数据.
			if ((firstVisibleItem + visibleItemCount == (totalItemCount - 1))) {
				// Keeps a list that holds only the footer from counting as scrolled to the end.
				if ((totalItemCount - 1) > 0)
					isLastRow = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到底部且已停止滚动时加载下一页
			if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
				// 显示底部等待
				moreView.setVisibility(View.VISIBLE);

				// Message 0 is the only case the handler acts on: load the next page or report
				// that none is left.
				handle.sendEmptyMessage(0);
				// Cleared so that later idle events need a fresh scroll to the end before another
				// page is requested.
				isLastRow = false;
			}
		}
	}

	// 下拉刷新数据事件
	private class searchProductsViewOnRefreshListener implements OnRefreshListener {

		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {

				protected Void doInBackground(Void... params) {
					try {
						// Only a 500 ms pause; no data is reloaded, so the list keeps its current
						// rows.
						Thread.sleep(500);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					return null;
				}

				protected void onPostExecute(Void result) {

					searchProductsView.onRefreshComplete(); // 主要是根据这一行来刷新数据
				}

			}.execute();
		}

	}

	// 产品列表单击事件
	private class ProductOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			ListView listview = (ListView) arg0;
			Product product = (Product) listview.getItemAtPosition(position);
			// The loading row at the end holds no product.
			if (product == null) {
				return;
			}

			Intent intent = new Intent();
			intent.setClass(BrandProductListActivity.this, ProductDetailTabActivity.class);

			Bundle bundle = new Bundle();
			// The product id is passed as text under "prodid" to the detail tabs.
			bundle.putString("prodid", String.valueOf(product.getProdId()));
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}
}
