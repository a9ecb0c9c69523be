/*
 * Runs the home screen: it checks connectivity, loads the first product page synchronously, builds
 * a list header of banner and ad images from four AdvService lists, and attaches both to an
 * MbListView. Scrolling to the last product row sends message 0 to indexHandle, which fetches the
 * next page on a worker thread and appends it on the UI thread. A java.util.Timer runs
 * ImageTimerTask every 3 s, which posts message 1 so the UI thread advances the gallery. A helper
 * thread wakes the task if it is waiting, and a separate looper thread compares the server's
 * version string with the installed versionCode and may show an update dialog. onDestroy stops the
 * timer and the helper loop.
 */
package com.dalrovik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.GalleryImageAdapter;
import com.dalrovik.adapter.IndexProductAdapter;
import com.dalrovik.adapter.MbListView;
import com.dalrovik.service.AdvService;
import com.dalrovik.service.AsyncImageLoaderService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.service.NetworkService;
import com.dalrovik.service.ProductService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.GuideGallery;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.ImageLoader;
import com.dalrovik.vo.Adv;
import com.dalrovik.vo.Product;
import com.dalrovik.vo.ProductJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen. The header holds the banner gallery and the ad tiles, and below it is a product
 * list loaded page by page. The list, the gallery timer and the helper thread are set up only when
 * the mobile check and one of the other two connectivity checks pass; otherwise productListView,
 * moreView and timeTask stay null.
 */
public class IndexActivity extends Activity{
	private AutoCompleteTextView autoComplete = null;
	private ImageButton searchButton;
	private MbListView productListView;
	private View headView,moreView;
	/**
	 * The last page appended to productList, or being loaded for it; it starts at 1 because
	 * onCreate loads page 1.
	 */
	private int currentPage = 1;//当前第几页
	/**
	 * Backs indexProductAdapter directly, so pages are appended here and then notifyDataSetChanged
	 * is called; it is only touched on the UI thread.
	 */
	private List<Product> productList = new ArrayList<Product>();
	private IndexProductAdapter indexProductAdapter;
	private ProductJson productJson;
	/**
	 * Set by onScroll when the last product row is visible and cleared by onScrollStateChanged
	 * once it has asked for a page, so one fling to the bottom requests one page.
	 */
	boolean isLastRow = false;
	/**
	 * Captured once in onCreate; TextOnClickListener reuses these values rather than checking
	 * connectivity again.
	 */
	private boolean isNetworkConnected,isWifiConnected,isMobileConnected;
	private String currVersionCode;
	
	private ImageView main_index_hot,main_index_recommend,main_index_limit;
	private ImageView main_index_adv1,main_index_adv2,main_index_adv3,main_index_adv4;
	private ImageView main_index_promo1,main_index_promo2,main_index_promo3;
	public GuideGallery gallery;//图片轮播
	public ImageLoader imageLoader;
	private int pointPosition = 0; //顶端广告点点位置
	public ImageTimerTask timeTask = null;
	/**
	 * Written by the Timer thread in ImageTimerTask.run just before it is sent to the UI thread as
	 * "pos".
	 */
	int galleryposition = 0;
	private Thread timeThread = null;
	/**
	 * Read in a loop by timeThread; volatile so the write in onDestroy on the UI thread is seen by
	 * that thread.
	 */
	private volatile boolean isExit = false;
	/**
	 * The helper thread only wakes the timer task when this is false, and it sets it back to true
	 * after each check.
	 */
	public boolean timeFlag = true;
	private IndexActivity ia=this;
	List<Adv> bannerList = new ArrayList<Adv>();//首页顶端广告列表
	List<Adv> hotList = new ArrayList<Adv>();//首页热销产品
	List<Adv> activityList = new ArrayList<Adv>();
	List<Adv> promoList = new ArrayList<Adv>();//首页推广位列表
	/**
	 * Its single background thread runs ImageTimerTask, so gallery changes have to go through
	 * indexHandle to reach the UI thread.
	 */
	Timer autoGallery = new java.util.Timer();
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * what 0 loads the next page, and what 1 selects the gallery position carried under "pos".
	 */
	@SuppressLint("HandlerLeak")
	private Handler indexHandle = new Handler(){//图片hander
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//加载更多..
				if(currentPage<productJson.getPageCount()){
					// Worked example: with pageCount 3 and currentPage 1, a bottom scroll loads
					// page 2 and the next one loads page 3; at 3 the else branch shows the toast
					// and drops the footer.
					currentPage++;
					// Snapshot of the page number for the worker thread, which needs a final local
					// while currentPage itself can still change on the UI thread.
					final int page = currentPage;
					//在后台线程加载更多数据，加载完回到UI线程刷新列表
					new Thread(){
						public void run(){
							ProductJson pageJson = null;
							try {
								pageJson = ProductService.getProductJsonData(page);
							} catch (Exception e) {
								e.printStackTrace();
							}
							final ProductJson loaded = pageJson;
							runOnUiThread(new Runnable(){
								public void run(){
									//加载失败时什么也不追加，页码退回，下次滑到底部再请求这一页
									if(loaded!=null&&!loaded.getProducts().isEmpty()){
										// Replacing productJson means the pageCount from the
										// newest page decides the next comparison in case 0.
										productJson = loaded;
										productList.addAll(loaded.getProducts());
									}else{
										// Rolls back the increment above so the same page number
										// is requested again on the next bottom scroll.
										currentPage--;
									}
									indexProductAdapter.notifyDataSetChanged();
									// Runs on both paths so the loading footer shown by
									// onScrollStateChanged never stays visible.
									moreView.setVisibility(View.GONE);
								}
							});
						}
					}.start();
				}else{
					Toast.makeText(IndexActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
					// With the footer gone, later bottom scrolls no longer show a spinner.
					productListView.removeFooterView(moreView);
				}
				break;
			case 1:
				// The position is computed on the Timer thread but applied here because
				// setSelection changes a view.
				gallery.setSelection(msg.getData().getInt("pos"));
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Everything that touches the network here, from the first page to the header lists, runs on
	 * the UI thread before the screen is shown, so a slow server delays the first display.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		isNetworkConnected = NetworkService.isNetworkConnected(getApplicationContext());
		isWifiConnected = NetworkService.isWifiConnected(getApplicationContext());
		isMobileConnected =NetworkService.isMobileConnected(getApplicationContext());
		
		
		autoComplete = (AutoCompleteTextView) findViewById(R.id.autokeywords);
		autoComplete.setThreshold(1);//输入1个字母就开始自动提示
		autoComplete.setOnClickListener(new TextOnClickListener());
		
		searchButton = (ImageButton) findViewById(R.id.searchkeybutton);
		searchButton.setOnClickListener(new TextOnClickListener());
		
		//实现自适应调整
		ImageView logo = (ImageView) findViewById(R.id.logo);
		MetricsService.setViewWidthAndHeight(logo,true);
		MetricsService.setViewWidthAndHeight(searchButton,true);
		MetricsService.setViewWidthAndHeight(autoComplete,true);
		MetricsService.setTextSize(autoComplete);
		
		LinearLayout searchLinearLayout = (LinearLayout)findViewById(R.id.searchLinearLayout);
		MetricsService.setViewHeight(searchLinearLayout);
		
		headView = LayoutInflater.from(this).inflate(R.layout.header_index,null);
		LinearLayout lbll = (LinearLayout) headView.findViewById(R.id.index_lbll_id);
		MetricsService.setViewHeight(lbll);
		
		// Both tests must pass: a device reporting Wi-Fi but no mobile connection takes the outer
		// else branch and gets no list, timer or helper thread.
		if(isMobileConnected){
			if(isNetworkConnected || isWifiConnected){
				productListView = (MbListView) this.findViewById(R.id.indexProductListView);
				productListView.setOnRefreshListener(new ListViewOnRefreshListener());//为MbListView设置下拉刷新监听器
				productListView.setOnScrollListener(new ListViewOnScrollListener());//拖动滚动条事件
				productListView.setOnItemClickListener(new ProductOnItemClickListener());//为MbListView设置条目点击监听器
				moreView = getLayoutInflater().inflate(R.layout.load, null);
				//加载服务器数据
				try {
					// Page 1 comes from currentPage's initial value; if this throws, productJson
					// stays null and the list starts empty.
					productJson = ProductService.getProductJsonData(currentPage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(productJson!=null&&productJson.getProducts()!=null){
					productList.addAll(productJson.getProducts());
				}
				// Built even when the first load failed, so the header still appears over an empty
				// product list.
				indexProductAdapter = new IndexProductAdapter(this, productList,R.layout.item_index_product);
				// Must run before addHeaderView, because it fills headView and creates the gallery
				// that ImageTimerTask and indexHandle later use.
				setHeadView();
				productListView.addHeaderView(headView);
				productListView.addFooterView(moreView);
				productListView.setAdapter(indexProductAdapter);
				timeTask = new ImageTimerTask();
				// The first tick comes 3 s after onCreate and then every 3 s, even if earlier
				// ticks ran late.
				autoGallery.scheduleAtFixedRate(timeTask, 3000,3000);
				// Every 1.5 s it checks timeFlag and, if it is false, sets timeCondition and wakes
				// any run() blocked in wait(). It stops within one sleep after isExit is set.
				timeThread = new Thread() {
					@Override
					public void run() {
						while (!isExit) {
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// wait and notifyAll must hold the monitor of the same object.
							// ImageTimerTask.run waits on itself, so this block locks timeTask.
							synchronized (timeTask) {
								if (!timeFlag) {
									timeTask.timeCondition = true;
									timeTask.notifyAll();
								}
							}
							// Reset outside the lock, so a false value set between two checks gets
							// one wake-up at the next pass.
							timeFlag = true;
						}
					};
				};
				timeThread.start();//启动线程
			}else{
				Toast.makeText(getApplicationContext(), "未连接网络", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "手机无法连接网络", Toast.LENGTH_LONG).show();
		}
		//版本判断
		PackageManager manager=ia.getPackageManager();
		// versionCode is kept as a string because it is compared for text equality with the
		// server's response, not numerically.
		try {
			PackageInfo info = manager.getPackageInfo(ia.getPackageName(), 0);
			currVersionCode = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		new Thread(){
			public void run(){
				// Gives this background thread a message queue for the dialog that showMsgUpdate
				// creates. Looper.loop then keeps the thread serving that queue until the dialog is
				// dismissed; with no dialog shown the looper is quit at once.
				Looper.prepare();
				try{
					//请求访问服务端
					String updateversionCode="";
					// Server text that differs from the installed code in any way, higher or
					// lower, opens the update dialog; a null or empty reply opens nothing.
					String url=Constants.domain+"android/basedata/getversion.jhtml";
					updateversionCode=HttpUtils.getHttpContent(url);
					if(updateversionCode==null || updateversionCode.equals("")){
						updateversionCode="";
					}
					//判断
					if(updateversionCode !=null && !updateversionCode.equals("")){
						if(!updateversionCode.equals(currVersionCode)){//判断版本号不相同则弹出更新菜单
						showMsgUpdate();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// alertDialog is only assigned in showMsgUpdate, so a non-null value means a
				// dialog was created on this thread and its looper must keep running.
				if(alertDialog!=null){
					Looper.loop();
				}else{
					Looper.myLooper().quit();
				}
			}
		}.start();

	}
	/**
	 * Cancelling the Timer stops future gallery ticks, and isExit lets the helper thread end after
	 * its current sleep; the version thread is left to finish on its own.
	 */
	@Override
	protected void onDestroy() {
		//停止轮播定时器和辅助线程
		autoGallery.cancel();
		isExit = true;
		super.onDestroy();
	}
	/**
	 * Set from the version thread; onCreate's thread reads it to decide between looping and
	 * quitting its Looper.
	 */
	private AlertDialog alertDialog;
	/**
	 * Called on the version thread after Looper.prepare, so the dialog and its click callbacks are
	 * tied to that thread's looper, not the main one.
	 */
	private void showMsgUpdate() {
		alertDialog = new AlertDialog.Builder(ia).create();
		View updateview = View.inflate(ia,R.layout.activity_buyer_aboutmb_update_yes, null);
		TextView tv1 = (TextView) updateview.findViewById(R.id.aboutmb_update_yes_msg_id);
		MetricsService.setViewWidthAndHeight(tv1);
		MetricsService.setTextSize(tv1);
		
		TextView tv2 =(TextView) updateview.findViewById(R.id.aboutmb_update_yesbt_id);
		MetricsService.setViewHeight(tv2,true);
		MetricsService.setTextSize(tv2);
		tv2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				String fileUrl = Constants.domain+"upload/android/app/dalrovik.apk";
				// The APK URL is handed to whichever app handles ACTION_VIEW for it; this class
				// does not download the file itself.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(fileUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				IndexActivity.this.startActivity(intent);
			}
		});
		TextView tv3 =(TextView) updateview.findViewById(R.id.aboutmb_update_cancelbt_id);
		MetricsService.setViewHeight(tv3,true);
		MetricsService.setTextSize(tv3);
		tv3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();	
			}
		});
		//对话框关闭后，显示它的后台线程的looper随之退出
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				// myLooper here is the looper of the thread that runs this callback, which ends
				// the Looper.loop started in onCreate's version thread.
				Looper.myLooper().quit();
			}
		});
		alertDialog.setView(updateview);  
		 alertDialog.show();
	}
	/**
	 * The lists from AdvService types 0 to 3 feed the banner, the three hot tiles, the four
	 * activity tiles and the three promo tiles. The fixed indexes below need at least 3, 4 and 3
	 * entries in the last three lists, or get throws IndexOutOfBoundsException.
	 */
	private void setHeadView(){
		//头部数据
		bannerList = AdvService.getAndroidAdvList(0);
		// gallery must be assigned before onCreate schedules ImageTimerTask, which reads its
		// selected position on every tick.
		gallery = (GuideGallery) headView.findViewById(R.id.index_gallery);
		
		try {
			Thread.sleep(2000);
			//往image中填充数据，创建GalleryImageAdapter 对象 
			gallery.setAdapter(new GalleryImageAdapter(bannerList,this));
			//生成点点点
			LinearLayout pointLinear = (LinearLayout) headView.findViewById(R.id.gallery_point_linear);
			pointLinear.setBackgroundColor(Color.argb(200,135,135,152));
			// One dot per banner; only dot 0 starts as current, which agrees with pointPosition = 0.
			for (int i = 0; i < bannerList.size(); i++) {
				ImageView pointView = new ImageView(IndexActivity.this);
				if(i==0){
					pointView.setBackgroundResource(R.drawable.feature_point_cur);
				}else{
					pointView.setBackgroundResource(R.drawable.feature_point);
				}
				pointLinear.addView(pointView);
			}
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The gallery position can exceed the banner count; with 3 banners, position 7
					// gives 7 % 3 = 1 and opens the second banner.
					int positionid=position % bannerList.size();// 跳到指定的位置
					Adv adv = bannerList.get(positionid);
					String mid = adv.getMid();
					String title = adv.getTitle();
					Intent intent = new Intent(IndexActivity.this,IndexAdvActivity.class);//跳转到Adv
					intent.putExtra("mid", mid);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			});
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		//热销
		hotList = AdvService.getAndroidAdvList(1);
		// The same indexes are used in ImageViewOnClickListener, so each tile opens the ad whose
		// picture it shows.
		String main_index_hot_pic = hotList.get(0).getPic();
		String main_index_recommend_pic = hotList.get(1).getPic();
		String main_index_limit_pic = hotList.get(2).getPic();
		main_index_hot = (ImageView) headView.findViewById(R.id.main_index_hot);
		main_index_recommend = (ImageView) headView.findViewById(R.id.main_index_recommend);
		main_index_limit = (ImageView) headView.findViewById(R.id.main_index_limit);
		AsyncImageLoaderService.asyncImageLoad(main_index_hot, main_index_hot_pic,getResources().getDrawable(R.drawable.nopic_130));
		AsyncImageLoaderService.asyncImageLoad(main_index_recommend, main_index_recommend_pic,getResources().getDrawable(R.drawable.nopic_130));
		AsyncImageLoaderService.asyncImageLoad(main_index_limit, main_index_limit_pic,getResources().getDrawable(R.drawable.nopic_130));
		
		MetricsService.setViewHeight(main_index_hot);
		MetricsService.setViewHeight(main_index_recommend);
		MetricsService.setViewHeight(main_index_limit);
		
		
		//活动广告
		activityList = AdvService.getAndroidAdvList(2);
		// Each activity tile falls back to its own bundled drawable until its picture loads,
		// unlike the hot and promo tiles, which share a generic placeholder.
		String main_index_adv1_pic = activityList.get(0).getPic();
		String main_index_adv2_pic = activityList.get(1).getPic();
		String main_index_adv3_pic = activityList.get(2).getPic();
		String main_index_adv4_pic = activityList.get(3).getPic();
		main_index_adv1 = (ImageView) headView.findViewById(R.id.main_index_adv1);
		main_index_adv2 = (ImageView) headView.findViewById(R.id.main_index_adv2);
		main_index_adv3 = (ImageView) headView.findViewById(R.id.main_index_adv3);
		main_index_adv4 = (ImageView) headView.findViewById(R.id.main_index_adv4);
		
		MetricsService.setViewWidthAndHeight(main_index_adv1,true);
		MetricsService.setViewWidthAndHeight(main_index_adv2,true);
		MetricsService.setViewWidthAndHeight(main_index_adv3,true);
		MetricsService.setViewWidthAndHeight(main_index_adv4,true);
		
		
		AsyncImageLoaderService.asyncImageLoad(main_index_adv1, main_index_adv1_pic,getResources().getDrawable(R.drawable.main_index_adv1));
		AsyncImageLoaderService.asyncImageLoad(main_index_adv2, main_index_adv2_pic,getResources().getDrawable(R.drawable.main_index_adv2));
		AsyncImageLoaderService.asyncImageLoad(main_index_adv3, main_index_adv3_pic,getResources().getDrawable(R.drawable.main_index_adv3));
		AsyncImageLoaderService.asyncImageLoad(main_index_adv4, main_index_adv4_pic,getResources().getDrawable(R.drawable.main_index_adv4));
		
		main_index_adv1.setScaleType(ImageView.ScaleType.FIT_XY);//对控件修改后显示
		main_index_adv2.setScaleType(ImageView.ScaleType.FIT_XY);//对控件修改后显示
		main_index_adv3.setScaleType(ImageView.ScaleType.FIT_XY);//对控件修改后显示
		main_index_adv4.setScaleType(ImageView.ScaleType.FIT_XY);//对控件修改后显示
		
		
		//推广位
		promoList = AdvService.getAndroidAdvList(3);
		String main_index_promo1_pic = promoList.get(0).getPic();
		String main_index_promo2_pic = promoList.get(1).getPic();
		String main_index_promo3_pic = promoList.get(2).getPic();
		
		main_index_promo1 = (ImageView) headView.findViewById(R.id.main_index_promo1);
		main_index_promo2 = (ImageView) headView.findViewById(R.id.main_index_promo2);
		main_index_promo3 = (ImageView) headView.findViewById(R.id.main_index_promo3);
		// One Drawable instance is passed as the placeholder for all three promo views.
		Drawable defaultPic = getResources().getDrawable(R.drawable.nopic);
		AsyncImageLoaderService.asyncImageLoad(main_index_promo1, main_index_promo1_pic,defaultPic);
		AsyncImageLoaderService.asyncImageLoad(main_index_promo2, main_index_promo2_pic,defaultPic);
		AsyncImageLoaderService.asyncImageLoad(main_index_promo3, main_index_promo3_pic,defaultPic);
		
		MetricsService.setViewWidthAndHeight(main_index_promo1,true);
		MetricsService.setViewWidthAndHeight(main_index_promo2,true);
		MetricsService.setViewWidthAndHeight(main_index_promo3,true);
		// 对控件修改后显示方式
		main_index_promo1.setScaleType(ImageView.ScaleType.FIT_XY);
		main_index_promo2.setScaleType(ImageView.ScaleType.FIT_XY);
		main_index_promo3.setScaleType(ImageView.ScaleType.FIT_XY);
		
		//main_index_hot 添加点击事件监听器
		main_index_hot.setOnClickListener(new ImageViewOnClickListener());
		//main_index_recommend 添加点击事件监听器
		main_index_recommend.setOnClickListener(new ImageViewOnClickListener());
		//main_index_limit 添加点击事件监听器
		main_index_limit.setOnClickListener(new ImageViewOnClickListener());
		
		//main_index_adv1、main_index_adv2、main_index_adv3、main_index_adv4添加点击事件监听器
		main_index_adv1.setOnClickListener(new ImageViewOnClickListener());
		// Every tile gets its own listener instance, but all of them branch on the view id, so one
		// shared instance would behave the same.
		main_index_adv2.setOnClickListener(new ImageViewOnClickListener());
		main_index_adv3.setOnClickListener(new ImageViewOnClickListener());
		main_index_adv4.setOnClickListener(new ImageViewOnClickListener());
		
		//main_index_promo1、main_index_promo2、main_index_promo3添加点击事件监听器
		main_index_promo1.setOnClickListener(new ImageViewOnClickListener());
		main_index_promo2.setOnClickListener(new ImageViewOnClickListener());
		main_index_promo3.setOnClickListener(new ImageViewOnClickListener());
		
		ImageView guangyiguang =  (ImageView) headView.findViewById(R.id.guangyiguang);
		MetricsService.setViewHeight(guangyiguang,true);
		TableRow tr1 = (TableRow) headView.findViewById(R.id.tableRow_index1);
		TableRow tr2 = (TableRow) headView.findViewById(R.id.tableRow_index2);
		MetricsService.setViewMargin(tr1);
		MetricsService.setViewMargin(tr2);
	}
	
	// 切换轮播图下方的当前指示点
		public void changePointView(int cur){
			// Looked up on every call from the activity's hierarchy, which contains the header
			// once it has been attached to the list.
			LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
			View view = pointLinear.getChildAt(pointPosition);
			View curView = pointLinear.getChildAt(cur);
			// An index beyond the dot count returns early and leaves pointPosition unchanged; for
			// example, cur 5 with 3 dots changes nothing.
			if(view==null || curView ==null)return;
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			pointPosition = cur;
		}
	//-------------------------------------------------------
	private class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;// 必须采用volatile，否则该值不具备可见性，使得等待该值的线程收不到通知
		/**
		 * Holds its own monitor while timeCondition is false and waits on it, which releases the
		 * lock so the helper thread can set the flag and call notifyAll on the same object.
		 */
		@Override
		public void run() {
			synchronized (this) {
				// 判断时间条件是否为false
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();// 当前运行的线程获取到了同步锁，然后调用wait方法加入等待队列，并且释放同步锁
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}
			try {
				// Always asks for the next position after the current one, so the gallery moves
				// forward by one on each tick; the position is not wrapped here.
				galleryposition = gallery.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", galleryposition);
				msg.setData(data);
				msg.what = 1;
				// Sending a Message instead of calling setSelection keeps view changes off the
				// Timer thread.
				indexHandle.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Resolves the tapped tile to its Adv by view id and opens IndexAdvActivity with that ad's mid
	 * and title.
	 */
	private class ImageViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Adv adv  = new Adv();
			switch (view.getId()) {
			case R.id.main_index_hot://图片-热销01
				adv = hotList.get(0);
				break;
			case R.id.main_index_recommend://图片-热销02
				adv = hotList.get(1);
				break;
			case R.id.main_index_limit://图片-热销03
				adv = hotList.get(2);
				break;
			case R.id.main_index_adv1:
				adv = activityList.get(0);
				break;
			case R.id.main_index_adv2:
				adv = activityList.get(1);
				break;
			case R.id.main_index_adv3:
				adv = activityList.get(2);
				break;
			case R.id.main_index_adv4:
				adv = activityList.get(3);
				break;
			case R.id.main_index_promo1:
				adv = promoList.get(0);
				break;
			case R.id.main_index_promo2:
				adv = promoList.get(1);
				break;
			case R.id.main_index_promo3:
				adv = promoList.get(2);
				break;
			default:
				break;
			}
			// An id not listed above keeps the freshly created Adv, so the activity still starts,
			// with whatever mid and title it holds.
			String mid = adv.getMid();
			String title = adv.getTitle();
			Intent intent = new Intent(IndexActivity.this,IndexAdvActivity.class);//跳转到Adv
			intent.putExtra("mid", mid);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}
	
	/*下拉刷新监听器*/
	private class ListViewOnRefreshListener implements MbListView.OnRefreshListener{
		/**
		 * No product data is reloaded; after about 500 ms in the background, MbListView is told
		 * the refresh is finished.
		 */
		@Override
		public void onRefresh() {
			//更新后台数据-模拟
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the UI thread, which is required for this call to
					// change the list view.
					productListView.onRefreshComplete();
				}
			}.execute();
		}
	}
	
	/**
	 * 滚动条时间事件
	 */
	private class ListViewOnScrollListener implements AbsListView.OnScrollListener{
		/**
		 * totalItemCount counts the header and the footer as well. With 1 header, 10 products and
		 * 1 footer it is 12, so the test becomes first + visible == 11, meaning the last product
		 * row is on screen; total - 1 > 0 rules out an empty list.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 除去底部加载视图后判断是否滚动到最后一行
			if (firstVisibleItem + visibleItemCount == totalItemCount - 1&&totalItemCount - 1 > 0) {
				isLastRow = true;
			}
		}
		
		/**
		 * Waiting for SCROLL_STATE_IDLE sends only one load request after the finger lifts, rather
		 * than one on every scroll callback.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 加载更多数据
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				//左下角的圆圈圈会一直显示,直到数据或者网络请求完毕
				moreView.setVisibility(View.VISIBLE);
				//加载更多数据
				indexHandle.sendEmptyMessage(0);
				// Cleared right after sending message 0, so onScroll has to see the last row again
				// before another page is requested.
				isLastRow = false;
			}
		}
	}
	
	
	/**
	 * 点击条目监听器
	 */
	private class ProductOnItemClickListener implements AdapterView.OnItemClickListener{
		/**
		 * Positions include the header row, so the item is read through the list view rather than
		 * indexed into productList directly.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, //发生事件的listView
				View view,//listView里的某条数据
				int position, //某条数据的位置
				long id) {
			ListView listview = (ListView) parent;
			Product product = (Product) listview.getItemAtPosition(position);//点击行对象  
			if(product==null)return;//头部广告行和底部加载行不是商品
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this,ProductDetailTabActivity.class);
			Bundle bundle = new Bundle();
			// The product id goes to ProductDetailTabActivity as a string under "prodid".
			bundle.putString("prodid", String.valueOf(product.getProdId()));
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);//启动
		}
	}
	/**
	 * Serves both the search field and the search button, choosing a target by view id; both are
	 * blocked when the connectivity flags from onCreate failed.
	 */
	private class TextOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			if(isMobileConnected){//判断是否有手机连接
				if(isNetworkConnected || isWifiConnected){//判断手机网络连接是否可用
					switch (view.getId()) {
					case R.id.autokeywords:
						Intent searchTab = new Intent(IndexActivity.this,SearchTabActivity.class);
						startActivity(searchTab);//启动
						break;
					case R.id.searchkeybutton:
						// A blank or whitespace-only key opens the search screen instead of
						// running a search with an empty key.
						String key = autoComplete.getText().toString().trim();
						if(!"".equals(key)){
							Intent intent = new Intent(IndexActivity.this,SearchProductTabActivity.class);//在TabActivity中启动SearchProductActivity
							intent.putExtra("key", key);
							startActivity(intent);
						}else{
							Intent searchTab2 = new Intent(IndexActivity.this,SearchTabActivity.class);
							startActivity(searchTab2);//启动
						}
						break;
						default:
					}
				}else{
					Toast.makeText(getApplicationContext(), "未连接网络", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "手机无法连接网络", Toast.LENGTH_LONG).show();
			}
		}
	}
}
