/*
 * Shows the buyer's brand list: onCreate checks connectivity and, only when loading is allowed,
 * reads the stored buyer id, fetches page one from BrandService in onCreate itself and hands the
 * resulting brands to a BrandAdapter on the custom list view. The header layout and title are
 * sized whatever the network outcome. Pull-to-refresh runs an AsyncTask that only waits 500 ms off
 * the UI thread and then returns the list to its idle state.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.BrandAdapter;
import com.dalrovik.adapter.MbListView;
import com.dalrovik.service.BrandService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.NetworkService;
import com.dalrovik.utils.Constants;
import com.dalrovik.vo.Brand;
import com.dalrovik.vo.BrandJson;

import java.util.ArrayList;
import java.util.List;

/**
* 品牌商城 页面
 */
public class BrandSquareActivity extends Activity {

	//记录当前页数
	private int currentPage = 1;
	//自定义 ListView
	private MbListView brandListView;
	private SharedPreferences sharedPreferences;
	private BrandAdapter brandAdapter;
	private String buyerid;
	/**
	 * Backing list shared with the adapter, so anything added here is what the list view shows.
	 */
	private List<Brand> brands = new ArrayList<Brand>();
	private BrandJson brandJson;
	//底部加载更多布局
    View moreView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_square);
		
		//标记 进入品牌商城状态
		MainActivity.tabflag = "iBrand";
		
		// 首先判断网络连接状态
		boolean netStatus = NetworkService.isNetworkConnected(getApplicationContext());
		boolean netWifi = NetworkService.isWifiConnected(getApplicationContext());
		boolean netMobile = NetworkService.isMobileConnected(getApplicationContext());
		// Data loads only when mobile data reports connected and either general connectivity or
		// Wi-Fi is also up; otherwise a toast is shown and the list view never gets an adapter.
		if (!netMobile) {
			Toast.makeText(getApplicationContext(), "手机无法连接网络", Toast.LENGTH_LONG).show();
		} else {
			if(!netStatus && !netWifi){
				Toast.makeText(getApplicationContext(), "未连接网络", Toast.LENGTH_LONG).show();
			}else{
				sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
				// Falls back to an empty id when no buyer has been stored.
				buyerid = sharedPreferences.getString("buyerid", "");
				
				brandListView = (MbListView) findViewById(R.id.brandViewId);
				brandListView.setOnRefreshListener(new BrandListViewOnRefreshListener());
				//底部加载更多
		        moreView = getLayoutInflater().inflate(R.layout.load, null);
		        
		        try {
					// Any failure is only printed, leaving brandJson null, so the check below
					// skips it.
					brandJson = BrandService.getBrandJsonData(buyerid,currentPage);
				} catch (Exception e) {
					e.printStackTrace();
				}
		        
		        // Brands are appended only when the server reports a positive total; otherwise the
		        // adapter is built over an empty list.
		        if(brandJson!=null && brandJson.getCountTotal()>0){
					brands.addAll(brandJson.getBrandList()); 
				}
		        
		        brandAdapter = new BrandAdapter(BrandSquareActivity.this, brands);
				brandListView.setAdapter(brandAdapter);
			}
		}	
		
		// Runs on every branch, so the header is sized even when no data was loaded.
		LinearLayout brandSquareHeaderLayout = (LinearLayout)findViewById(R.id.brandSquareHeaderLayout);
		TextView brand_square = (TextView)findViewById(R.id.brand_square);
		
		MetricsService.setViewHeight(brandSquareHeaderLayout, false);
		MetricsService.setTextSize(brand_square, true, false,true);
	}

	private class BrandListViewOnRefreshListener implements MbListView.OnRefreshListener {
		public void onRefresh() {
	        // 这里模拟从服务器获取数据
	        new AsyncTask<Void, Void, Void>() {
	            //执行环节
	            protected Void doInBackground(Void... params) {
	                try {
                        // The background step only sleeps 500 ms; nothing is fetched and
                        // currentPage is not advanced.
                        Thread.sleep(500);
	                } catch (InterruptedException e) {
	                	e.printStackTrace();
	                }
	                return null;
	            }
	            
	            // onPostExecute runs back on the UI thread, which is where the list view's refresh
	            // state may be reset.
	            @Override //完成加载
	            protected void onPostExecute(Void result) {
	                // 任务完成后改变显示
	            	brandListView.onRefreshComplete(); //恢复原始状态
	            }
	        	
	        }.execute();
	    }
	}
	
}
