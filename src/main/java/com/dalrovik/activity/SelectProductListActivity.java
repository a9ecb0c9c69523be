/*
 * Shows a paged product list for the filter passed in the intent. keywordsState "1", "2" or "3"
 * picks one of three ProductService queries, each given page number, classify id, chosen values
 * and sortName. Page 1 is fetched directly in onCreate. Later pages load when scrolling stops near
 * the end: the scroll listener sets isLastRow, then posts message 0 to handle. The handler either
 * removes the footer once currentPage reaches the page count or fetches the next page. Tapping an
 * item opens ProductDetailTabActivity. Pull-to-refresh only waits half a second, then ends the
 * refresh state.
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
import com.dalrovik.vo.Product;
import com.dalrovik.vo.ProductJson;

import java.util.ArrayList;
import java.util.List;

public class SelectProductListActivity extends ListActivity{
	private IndexProductAdapter productAdapter;
	private MbListView  searchProductsView;
	/**
	 * Holds the last page that loaded with products; its page count decides when paging stops.
	 */
	private ProductJson productJson;//封装JSON对象
	/**
	 * Page numbers start at 1, and this is the highest page asked for. It is stepped back when
	 * that request yields nothing.
	 */
	private int currentPage = 1;//当前页
	private List<Product> productList = new ArrayList<Product>();//产品列表
	/**
	 * Set by onScroll and cleared by onScrollStateChanged once it has triggered a load.
	 */
	boolean isLastRow = false;	//是否滑到最底部，默认否
	String productClassifyId;
	ArrayList<String> attrValueList;//选择的属性值
	/**
	 * Footer row shown while a page loads, and removed from the list once no pages remain.
	 */
	private View moreView;		//是否加载更多的布局对象
	String keywordsState;//关键字分类状态
	String sortName="";//排序名称

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载窗口布局
		setContentView(R.layout.activity_search_product_list);
		
		/* 指定没有关键字窗口 */
		LinearLayout searchNoKeywords = (LinearLayout) findViewById(R.id.searchNoKeywords);
		
		Intent intent=getIntent();
		//获取属性值列表
		attrValueList=intent.getStringArrayListExtra("attrValueList");
		//产品分类id
		productClassifyId=intent.getStringExtra("productClassifyId");
		//获取关键字分类状态
		keywordsState=intent.getStringExtra("keywordsState");
		// Reads the same extra names the filter screen's define button sends, plus "sortName".
		// sortName is null if absent and is passed on unchanged.
		sortName=intent.getStringExtra("sortName");
		// A state other than "1" to "3" leaves productJson null, so the empty view shows.
		try {
			if("1".equals(keywordsState)){
				productJson = ProductService.getProductSelectJsonData1(
						currentPage,productClassifyId,attrValueList,sortName);
			}else if("2".equals(keywordsState)){
				productJson = ProductService.getProductSelectJsonData2(
						currentPage,productClassifyId,attrValueList,sortName);
			}else if("3".equals(keywordsState)){
				productJson = ProductService.getProductSelectJsonData3(
						currentPage,productClassifyId,attrValueList,sortName);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/*************************对产品列表窗口的初始化开始*****************************/
		
		// Without a query for the state, or when page 1 could not be fetched, productJson is null
		// and the empty view shows.
		if(productJson!=null && productJson.getCountTotal()>0){
			//获得产品列表页集合对象
			productList.addAll(productJson.getProducts());
							
			// Casting assumes the layout's list view is an MbListView, since the refresh listener
			// and onRefreshComplete need it.
			searchProductsView = (MbListView ) getListView();			//获得主窗口产品列表对象
			searchProductsView.setOnScrollListener(new searchProductsViewOnScrollListener());
			searchProductsView.setOnRefreshListener(new searchProductsViewOnRefreshListener());
			
			moreView=getLayoutInflater().inflate(R.layout.load, null);//初始化底部加载更多的布局对象
					
			productAdapter = new IndexProductAdapter(this, productList,R.layout.item_index_product);//产品列表适配器对象
			// The footer goes in before setAdapter, which ListView required on older platform
			// versions.
			searchProductsView.addFooterView(moreView);
			searchProductsView.setAdapter(productAdapter);	//ListView主窗口注册适配器
					            
			//（为每个产品注册单击事件监听器）
			searchProductsView.setOnItemClickListener(new ProductOnItemClickListener());	//*:注册单击事件监听
		}else{
			searchNoKeywords.setVisibility(View.VISIBLE);//设置无关键字窗口为可见
		}
		// 设置无关键字窗口控件属性
		ImageView noSearchPic = (ImageView) findViewById(R.id.noSearchPic);
		TextView noSearchText = (TextView) findViewById(R.id.noSearchText);

		MetricsService.setViewWidthAndHeight(noSearchPic, true);
		MetricsService.setTextSize(noSearchText, true);
		/*************************对产品列表窗口的初始化结束*****************************/
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				/**
				 * 加载更多的处理流程：
				 * 0）指定当前页索引+1
				 * 1）在子线程中调用Service接口，获得下一页数据；
				 * 2）回到主线程，将下一页集合数据添加到列表集合中（获取失败时不添加，当前页索引退回）；
				 * 3）重新刷新adapter，并且将加载更多的框隐藏
				 */
				//集合数据已加载完毕
				if(currentPage >= productJson.getPageCount()){
					Toast toast = Toast.makeText(SelectProductListActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT);
					toast.show();
					
					//从ListView中移除底部显示加载更多的框
					searchProductsView.removeFooterView(moreView);
					
				}else{	//集合数据未加载完毕
					// currentPage is raised before the fetch and copied into page, so the worker
					// thread asks for a fixed number.
					currentPage ++;	//当前页索引自增
					final int page = currentPage;
					// The page is fetched on a worker thread; the rows are added on the UI thread.
					new Thread(){
						public void run(){
							ProductJson json = null;
							try {
								if("1".equals(keywordsState)){
									json = ProductService.getProductSelectJsonData1(page,productClassifyId,attrValueList,sortName);
								}else if("2".equals(keywordsState)){
									json = ProductService.getProductSelectJsonData2(page,productClassifyId,attrValueList,sortName);
								}else if("3".equals(keywordsState)){
									json = ProductService.getProductSelectJsonData3(page,productClassifyId,attrValueList,sortName);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							final ProductJson nextPage = json;
							runOnUiThread(new Runnable(){
								public void run(){
									// A page that came back without products failed: nothing is
									// added, and currentPage goes back so the next scroll asks for
									// that page again.
									if(nextPage!=null && !nextPage.getProducts().isEmpty()){
										productJson = nextPage;
										productList.addAll(productJson.getProducts());			//将ProductJson对象的产品列表数据添加到产品列表对象
										productAdapter.notifyDataSetChanged();	//通知产品列表对象数据已更新，刷新产品列表对象
									}else{
										currentPage --;
									}
									
									// The footer is hidden whether or not the page added rows.
									moreView.setVisibility(View.GONE);
								}
							});
						}
					}.start();
				}
				break;
			}
		}
		
	};
	/**
	 * 监听在ListView中滚动的事件监听器实现：
	 * 1）判断是否滚动到了底部；
	 * 2）判断当前滚动屏幕时的状态为SCROLL_STATE_IDLE(相当于鼠标放开时)的状态时，状态为0
	 *    即确定当前滚动屏幕时处于停留的状态；
	 * 3）需要有一个布尔型的变量，用来判断是否滚到到最底端
	 */
	private class searchProductsViewOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, 20 rows plus the footer give totalItemCount 21 and lastIndex 20.
			// isLastRow is then set when firstVisibleItem plus visibleItemCount equals 20.
			// lastIndex > 0 skips lists of one item or fewer.
			int lastIndex = totalItemCount - 1;
			
			//存在滚动条且最后一条数据显示时
			if(firstVisibleItem + visibleItemCount == lastIndex && lastIndex > 0){
				isLastRow = true;	//当前窗口滚动条处于底部位置
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading waits until the list comes to rest, so a scroll triggers at most one
			// message. Clearing isLastRow stops the next idle state from loading again.
			if(isLastRow && scrollState == SCROLL_STATE_IDLE){
				moreView.setVisibility(View.VISIBLE);
				
				handle.sendEmptyMessage(0);
				
				isLastRow = false;
			}
		}
		
	}
	
	
	/**
	 * 指定刷新监听器
	 * @描述：刷新监听器
	 */
	private class searchProductsViewOnRefreshListener implements MbListView.OnRefreshListener{
		@Override
		public void onRefresh() {
			// Refresh reloads no data: it sleeps 500 ms off the UI thread, then onPostExecute ends
			// the refresh on the UI thread.
			new AsyncTask<Void, Void,Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(500);	//0.5秒休眠
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					searchProductsView.onRefreshComplete();
				}
			}.execute();
		}
	}
	
	 /**
     * 监听产品列表项单击事件的事件监听器实现类
     * 
     * @描述： 监听产品列表项单击事件的事件监听器实现类
     */
	private class ProductOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			
			ListView listview = (ListView) arg0;
			Product product=(Product) listview.getItemAtPosition(position);
			// 底部加载更多的框没有产品
			if(product==null){
				return;
			}
			Intent intent = new Intent();

			intent.setClass(SelectProductListActivity.this, ProductDetailTabActivity.class);
			Bundle bundle = new Bundle();
			// Both ids are sent as strings under "prodid" and "skuid".
			bundle.putString("prodid", String.valueOf(product.getProdId()));
			bundle.putString("skuid", String.valueOf(product.getProdSkuId()));
			intent.putExtras(bundle);
			// If a ProductDetailTabActivity is already in the task, the activities above it are
			// cleared rather than a second copy being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
		}
    }
}
