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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.IndexProductAdapter;
import com.dalrovik.adapter.MbListView;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.ProductService;
import com.dalrovik.utils.InputStreamUtils;
import com.dalrovik.vo.Product;
import com.dalrovik.vo.ProductJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商品列表Activity
 */
public class SearchProductListActivity extends ListActivity {

	// 定义一个ListView
	private MbListView searchProductsView;
	// 定义一个ProductAdapter
	private IndexProductAdapter productAdapter;
	// 定义当前页是第几页，默认是第1页
	private int currentPage = 1;
	// 定义json类
	private ProductJson productJson;
	// 定义一个存储商品列表的List集合
	private List<Product> productList = new ArrayList<Product>();
	// 定义是否已滑动到最后一行的布尔值
	boolean isLastRow = false;
	// 定义一个字符串对象用来存储商品的关键字
	String key = "";
	// 定义一个字符串来储存按哪个字段排序
	String sortName = "";
	// 定义列表底部的载入view
	private View moreView;

	/**
	 * Loads page 1 of the results for the "key" and "sortName" extras, then shows either the list
	 * or the empty-result layout depending on getCountTotal().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_product_list);

		// 定义一个没有搜索结果时显示的线性布局
		LinearLayout searchNoKeywords = (LinearLayout) findViewById(R.id.searchNoKeywords);
		// 得到Intent
		Intent intent = getIntent();
		// 获取到对象名是key的值
		key = intent.getStringExtra("key");
		// The key is URL-encoded before it goes into the request. If encoding throws, the
		// assignment is skipped and the unencoded key is kept.
		try {
			// 对关键字进行URL编码
			key = InputStreamUtils.getURLEncoder(key);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 根据对象名sortName中得到参数
		sortName = intent.getStringExtra("sortName");
		// The first page is fetched here, with currentPage still 1. The pages fetched later by the
		// handler reuse the same key and sortName.
		try {
			// 调用首页商品列表页面分页和全部商品分类,全部厂家方法，把当前页和关键字和排序字段当作参数传入
			productJson = ProductService.getProductJsonData(currentPage, key,
					sortName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 如果搜索数量大于0则搜索和显示搜索结果商品列表
		if (productJson.getCountTotal() > 0) {
			// 调用productJson.getProducts()得到商品JSON列表的List集合，然后再把这个List集合添加到我们自己定义的商品列表List集合中
			productList.addAll(productJson.getProducts());
			// 找到searchProductsView
			searchProductsView = (MbListView) getListView();
			// 给searchProductsView添加滚动监听事件
			searchProductsView
					.setOnScrollListener(new searchProductsViewOnScrollListener());
			// 给searchProductsView添加刷新监听事件
			searchProductsView
					.setOnRefreshListener(new searchProductsViewOnRefreshListener());
			// 给listView 设置载入页面footer
			moreView = getLayoutInflater().inflate(R.layout.load, null);
			// 实例化productAdapter
			productAdapter = new IndexProductAdapter(this, productList,
					R.layout.item_index_product);
			// 添加载入页面动画
			searchProductsView.addFooterView(moreView);
			// 添加适配器
			searchProductsView.setAdapter(productAdapter);

			// 实现商品列表OnItemClickListener点击事件
			searchProductsView.setOnItemClickListener(new ProductOnItemClickListener());
		} else {
			// 没有搜索到结果则显示缺省图片和文字
			searchNoKeywords.setVisibility(View.VISIBLE);
		}

		// 找到ImageView和TextView
		ImageView noSearchPic = (ImageView) findViewById(R.id.noSearchPic);
		// Both views are sized in every case, even when the list is shown, so they are ready if
		// the empty layout becomes visible.
		TextView noSearchText = (TextView) findViewById(R.id.noSearchText);
		// 设置布局图像
		MetricsService.setViewWidthAndHeight(noSearchPic, true);
		// 设置布局文本
		MetricsService.setTextSize(noSearchText, true);
	}

	// 定义一个处理完成后向UI发送的消息处理机制
	@SuppressLint("HandlerLeak")
	private Handler handle = new Handler() {
		// Runs on the main thread. It receives message 0 from onScrollStateChanged once the list
		// has stopped at the last row. Any other what value is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// pageCount comes from the most recently loaded page. For example, with pageCount 3,
			// once pages 1 to 3 are loaded the next message shows the toast and removes the
			// footer, so no further loads are triggered from it.
			case 0:
				// 如果当前页大于等于总页数则没有更多数据，否则就进行+1分页
				if (currentPage >= productJson.getPageCount()) {
					// 显示没有更多数据提示
					Toast.makeText(SearchProductListActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT)
							.show();
					// 去掉列表底部的载入布局
					searchProductsView.removeFooterView(moreView);
				} else {
					// 当前页+1
					currentPage = currentPage + 1;
					// currentPage is advanced before the request, so the request asks for the new
					// page number. The request runs on a worker thread; its result is appended on
					// the UI thread to productList, which is the same list the adapter holds. A page
					// that fails to load appends nothing and takes currentPage back, so the next
					// scroll asks for it again.
					final int page = currentPage;
					new Thread() {
						public void run() {
							ProductJson pageJson = null;
							try {
								// 调用首页商品列表页面分页和全部商品分类,全部厂家方法，把当前页和关键字当作参数传入
								pageJson = ProductService.getProductJsonData(
										page, key, sortName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							final ProductJson loaded = pageJson;
							runOnUiThread(new Runnable() {
								public void run() {
									if (loaded != null && !loaded.getProducts().isEmpty()) {
										productJson = loaded;
										// 调用productJson.getProducts()得到商品JSON列表的List集合，然后再把这个List集合添加到我们自己定义的商品列表List集合中
										productList.addAll(productJson.getProducts());
									} else {
										// 加载失败，当前页退回
										currentPage = currentPage - 1;
									}
									// 当adapter的数据更改后告知视图更改并显示出来数据
									productAdapter.notifyDataSetChanged();
									//设置了产品列表的footview布局隐藏
									moreView.setVisibility(View.GONE);
								}
							});
						}
					}.start();
				}
				break;
			}
		};
	};

	// 用私有内部类的方法实现OnScrollListener接口
	private class searchProductsViewOnScrollListener implements
			AbsListView.OnScrollListener {
		// 当滑动改变的时候调用
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 计算最后一条显示的index
			int lastItemIndex = totalItemCount - 1;
			// 如果显示的商品的最后一条的index与totalItemCount-1一样表示到最底端
			if ((firstVisibleItem + visibleItemCount) == lastItemIndex
					&& lastItemIndex > 0) {
				// 设置isLastRow为true
				isLastRow = true;
			}
		}

		// 当滑动状态改变的时候调用
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 判断是否滑动到最底端且处于静止
			// SCROLL_STATE_FLING 滚屏 快速滑动
			// SCROLL_STATE_IDLE 静止 没有滑动
			// SCROLL_STATE_TOUCH_SCROLL 触摸屏幕 滚屏
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 显示载入页面提示并更新布局
				moreView.setVisibility(View.VISIBLE);
				// 发出消息给handle加载下一页
				handle.sendEmptyMessage(0);
				// 设置isLastRow为false
				isLastRow = false;
			}
		}
	}

	// 对searchProductsView的实现OnRefreshListener接口
	private class searchProductsViewOnRefreshListener implements
			MbListView.OnRefreshListener {
		// 这里实现刷新事件
		public void onRefresh() {
			// A refresh does not reload any data. It waits 500 ms off the UI thread and then
			// closes the refresh header.
			new AsyncTask<Void, Void, Void>() {
				// 在后台线程中等待
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// 睡眠0.5秒
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				// 当执行完异步操作后更新searchProductsView视图
				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the UI thread, so the list view may be touched here.
					searchProductsView.onRefreshComplete();
				}
			}.execute();
		}
	}

	// 实现商品列表ListView的OnItemClickListener接口
	private class ProductOnItemClickListener implements AdapterView.OnItemClickListener {
		// 商品列表的ListView的单击事件
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 从parent中获取ListView对象(强制转换)
			ListView listview = (ListView) parent;
			// 通过getItemAtPosition(int position)获取当前被单击的项
			Product product = (Product) listview.getItemAtPosition(position);
			// 底部载入行和下拉刷新头不是商品
			if (product == null) {
				return;
			}
			// new 一个Intent
			Intent intent = new Intent();
			// 指定到ProductDetailTabActivity类
			intent.setClass(SearchProductListActivity.this,
					ProductDetailTabActivity.class);
			// new 一个Bundle
			Bundle bundle = new Bundle();
			// 添加商品id
			bundle.putString("prodid", String.valueOf(product.getProdId()));
			// 把bundle给intent
			intent.putExtras(bundle);
			// 清空栈顶的Activity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 启动商品详细信息Tab
			SearchProductListActivity.this.startActivity(intent);
		}
	}
}
