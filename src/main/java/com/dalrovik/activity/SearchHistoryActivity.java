/*
 * Lists saved search keywords from KeywordsService in a pull-to-refresh list with a clear button
 * as its footer, or shows an empty-state layout when there are none. Tapping a keyword opens
 * SearchProductTabActivity with it. The clear button wipes the store and rebuilds the whole screen
 * through initContentView.
 */
package com.dalrovik.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.adapter.KeywordsAdapter;
import com.dalrovik.adapter.MbListView;
import com.dalrovik.service.KeywordsService;
import com.dalrovik.service.MetricsService;

import java.util.List;

public class SearchHistoryActivity extends ListActivity {

	private List<String> keys;
	Button search_clear ;
	private KeywordsAdapter    keywordsAdapter;
	private MbListView keywordsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
	}
	
	/**
	 * Builds the screen from scratch on each call. setContentView creates a new list view and a
	 * new footer is inflated, so a second call after clearing does not add a footer to the old
	 * list.
	 */
	public void initContentView() {
		setContentView(R.layout.activity_search_history);
		View  footer = getLayoutInflater().inflate(R.layout.button_search_clear,null);
		
		search_clear = (Button)footer.findViewById(R.id.search_clear);
		
		try {
			// The list is read again on each call, so a clear shows up at once.
			keys=KeywordsService.getKeywords(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LinearLayout   searchNoKeywords = (LinearLayout)findViewById(R.id.searchNoKeywords);
		if(keys.size()>0){
			// The layout's list must be an MbListView, since this cast and the refresh listener
			// depend on it.
			keywordsView = (MbListView) this.getListView();			
			keywordsAdapter = new KeywordsAdapter(this, keys);
			// The footer is added before setAdapter, which older ListView versions require.
			keywordsView.addFooterView(footer);
			keywordsView.setAdapter(keywordsAdapter);
			keywordsView.setOnItemClickListener(new KeywordsOnItemClick());
			keywordsView.setOnRefreshListener(new keywordsViewOnRefreshListener());	
		}else{
			
			searchNoKeywords.setVisibility(View.VISIBLE);
			
		}
		ImageView noSearchPic = (ImageView) this.findViewById(R.id.noSearchPic);
		TextView noSearchText = (TextView) this.findViewById(R.id.noSearchText);
		MetricsService.setViewWidthAndHeight(noSearchPic, true);
		MetricsService.setTextSize(noSearchText,true);
		MetricsService.setTextSize(search_clear, true, false, true);
	}
	
	/**
	 * Clears first and then rebuilds, so initContentView reads the emptied store and shows the
	 * empty layout.
	 */
	public void clearKeywords(View view){
		
		KeywordsService.clearKeywords(this);
		
		initContentView();
		Toast.makeText(this, "历史搜索记录清空完毕！", Toast.LENGTH_SHORT).show();
		
	}

	// 关键字列表项的监听器
	private class KeywordsOnItemClick implements AdapterView.OnItemClickListener {
		// 列表项的被单击触发事件
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, final long id) {

			// The keyword index is the list position minus one, because list position 0 does not
			// hold a keyword. Neither does the clear-button footer.
			if (adapterView.getItemAtPosition(position) == null) {
				return;
			}
			// For example, tapping the first keyword row, at position 1, reads keys.get(0).
			String  key = keys.get(position-1);
			Intent intent  = new Intent (SearchHistoryActivity.this,SearchProductTabActivity.class);
			intent.putExtra("key", key);
			startActivity(intent);
			
		}
	}

	// 下拉刷新事件的触发
	private class keywordsViewOnRefreshListener implements MbListView.OnRefreshListener {

		public void onRefresh() {

			// 设置异步类
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					try {
						// The refresh reloads nothing. It waits half a second off the main thread,
						// then onPostExecute ends the pull-to-refresh animation on the main
						// thread.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					keywordsView.onRefreshComplete(); // 刷新视图
				}

			}.execute();
		}
	}

}
