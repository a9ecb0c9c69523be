/*
 * Builds a filter screen of attribute rows whose kind depends on a state string. If "attrResource"
 * is "two", the state is "2". Otherwise KeywordsStateService supplies the state for the key. State
 * "1" gives one price row, "2" gives one row per AttrClassify fetched for the classify id, and "3"
 * gives a brand row and a price row. Each row's arrow opens SelectAttrValueActivity with the row
 * index as request code. The value it returns updates that row's TextView and the same slot of
 * attrValueList. The define button sends key, chosen values, classify id, state and source to
 * SelectProductTabActivity.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.AttrClassifyService;
import com.dalrovik.service.KeywordsStateService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.MetricsUtil;
import com.dalrovik.vo.AttrClassify;

import java.util.ArrayList;
import java.util.List;

public class SelectAttrClassifyActivity extends Activity{
	private LinearLayout selectAttrLayout;
	/**
	 * Filled only in state "2", and set to an empty list when the fetch throws, so the row loop
	 * then adds nothing.
	 */
	List<AttrClassify> attrClassifys;
	private String key;
	/**
	 * Stays null if KeywordsStateService throws; then no branch below builds rows.
	 */
	private String keywordsState;//关键字分类状态：0,1,2,3
	private String productClassifyId;
	private String attrResource;//选择属性来源：null or "two"
	/**
	 * Holds one entry per row in row order, each starting as "不限". Slot j belongs to request code
	 * j and to attrValueViews.get(j), so rows must be appended to both lists together.
	 */
	ArrayList<String> attrValueList = new ArrayList<String>();//属性值列表
	/**
	 * Kept parallel to attrValueList so onActivityResult can find a row's value label by request
	 * code.
	 */
	List<TextView> attrValueViews = new ArrayList<TextView>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_attrclassify);

	/************************************keywordsState begin****************************/
		Intent i=new Intent();
		i=getIntent();
		key=i.getStringExtra("key");
		/* 指定整行容器 */
		selectAttrLayout = (LinearLayout) findViewById(R.id.selectAttrLayout);
		
		attrResource=i.getStringExtra("attrResource");
		
		// A "two" source skips the service lookup, and the classify id is then read from the
		// intent in the state "2" branch.
		if("two".equals(attrResource)){
			keywordsState="2";
		}else{
			try {
				keywordsState=KeywordsStateService.getKeywordsState(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		// State "1" has a single fixed price row at index 0. Its classify id is 0 because the
		// listener fills price ranges itself.
		if("1".equals(keywordsState)){
			//判断筛选属性
			try {
				productClassifyId=KeywordsStateService.getAttrClassifyId(key, keywordsState);
			} catch (Exception e) {
				e.printStackTrace();
			}
			attrValueList.add("不限");
			LinearLayout attrItemView = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.part_select_classify, null);
			//属性标题
			final TextView attrNameView=(TextView) attrItemView.findViewById(R.id.attrName);
			//属性值
			final TextView attrValueView=(TextView) attrItemView.findViewById(R.id.attrValue);
			attrValueViews.add(attrValueView);
			//属性标题
			attrNameView.setText("价格");
			//属性值
			attrValueView.setText("不限");
			// The row is added before its params are read back: getLayoutParams then returns these
			// params, and their height of 66 and margin of 10 are overwritten with device-scaled
			// values from MetricsUtil.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 66);
			params.topMargin = 10;
			selectAttrLayout.addView(attrItemView, params);
			ImageView selectAttrValue=(ImageView) attrItemView.findViewById(R.id.selectAttrValue);
			// Index 0 must match the single slot added to attrValueList and attrValueViews above.
			selectAttrValue.setOnClickListener(new ImageViewOnclickListener(0,"价格",0));
			
			/* 对行容器 LinearLayout.LayoutParams 的写入操作 */
			LinearLayout.LayoutParams paramsItemView = (LinearLayout.LayoutParams) attrItemView
					.getLayoutParams();
			paramsItemView.height = MetricsUtil
					.getRealHeight(paramsItemView.height);
			paramsItemView.topMargin = MetricsUtil.getRealDistance(10);
			
			MetricsService.setTextSize(attrNameView, true);
			MetricsService.setTextSize(attrValueView, true);
			MetricsService.setViewWidthAndHeight(selectAttrValue, true);
		}else if("2".equals(keywordsState)){
			try {
				if("two".equals(attrResource)){
					productClassifyId=i.getStringExtra("productClassifyId");
				}else{
					productClassifyId=KeywordsStateService.getAttrClassifyId(key, keywordsState);
				}
				 
				// The id comes from the intent for the "two" source and from the service
				// otherwise; each returned AttrClassify becomes one row.
				attrClassifys=AttrClassifyService.getAttrClassifyList(productClassifyId);
				
			} catch (Exception e) {
				e.printStackTrace();
				// 获取失败时没有属性行
				attrClassifys=new ArrayList<AttrClassify>();
			}

			// The loop counter j is the row index used for the request code and both parallel
			// lists.
			for (int j = 0; j < attrClassifys.size(); j++) {
				AttrClassify attrClassify = attrClassifys.get(j);
				//属性标题
				String attrName = attrClassify.getClassify_name();
				//属性分类ID
				final int attrClassifyId=attrClassify.getProduct_classify_id();
				
				LinearLayout attrItemView = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.part_select_classify, null);
				final TextView attrNameView=(TextView) attrItemView.findViewById(R.id.attrName);
				final TextView attrValueView=(TextView) attrItemView.findViewById(R.id.attrValue);
				attrValueViews.add(attrValueView);
				attrNameView.setText(attrName);
				attrValueView.setText("不限");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 66);
				params.topMargin = 10;
				selectAttrLayout.addView(attrItemView, params);
				
				attrValueList.add("不限");
				final ImageView selectAttrValue=(ImageView) attrItemView.findViewById(R.id.selectAttrValue);
				// Passes this attribute's product_classify_id so the listener can fetch the values
				// for that attribute only.
				selectAttrValue.setOnClickListener(new ImageViewOnclickListener(j,attrName,attrClassifyId));
				
				/* 对行容器 LinearLayout.LayoutParams 的写入操作 */
				LinearLayout.LayoutParams paramsItemView = (LinearLayout.LayoutParams) attrItemView
						.getLayoutParams();
				paramsItemView.height = MetricsUtil
						.getRealHeight(paramsItemView.height);
				paramsItemView.topMargin = MetricsUtil.getRealDistance(10);
				
				MetricsService.setTextSize(attrNameView, true);
				MetricsService.setTextSize(attrValueView, true);
				MetricsService.setViewWidthAndHeight(selectAttrValue, true);
			}
		}else if("3".equals(keywordsState)){
			try {
				productClassifyId=KeywordsStateService.getAttrClassifyId(key, keywordsState);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String attrName;
			// Two fixed rows: j 0 is brand and j 1 is price. The listener picks brand names or
			// price ranges by this index, so the order must stay.
			for(int j=0;j<2;j++){
				attrName="";
				if(j==0){
					attrName="品牌";
				}
				if(j==1){
					attrName="价格";
				}
				LinearLayout attrItemView = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.part_select_classify, null);
				final TextView attrNameView=(TextView) attrItemView.findViewById(R.id.attrName);
				final TextView attrValueView=(TextView) attrItemView.findViewById(R.id.attrValue);
				attrValueViews.add(attrValueView);
				attrNameView.setText(attrName);
				attrValueView.setText("不限");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 66);
				params.topMargin = 10;
				selectAttrLayout.addView(attrItemView, params);
				
				attrValueList.add("不限");
				final ImageView selectAttrValue=(ImageView) attrItemView.findViewById(R.id.selectAttrValue);
				// Classify id 0, since state "3" values come from the key or from fixed ranges,
				// not from an attribute id.
				selectAttrValue.setOnClickListener(new ImageViewOnclickListener(j,attrName,0));
				
				/* 对行容器 LinearLayout.LayoutParams 的写入操作 */
				LinearLayout.LayoutParams paramsItemView = (LinearLayout.LayoutParams) attrItemView
						.getLayoutParams();
				paramsItemView.height = MetricsUtil
						.getRealHeight(paramsItemView.height);
				paramsItemView.topMargin = MetricsUtil.getRealDistance(10);
				
				MetricsService.setTextSize(attrNameView, true);
				MetricsService.setTextSize(attrValueView, true);
				MetricsService.setViewWidthAndHeight(selectAttrValue, true);
			}
			
		}
		/*********************************keywordsState end*************************************/
		
		/* 指定标题栏 */
		LinearLayout selectClassifyHeaderLayout = (LinearLayout) findViewById(R.id.selectClassifyHeaderLayout);
		ImageView goback = (ImageView) findViewById(R.id.goback);
		TextView select_result = (TextView) findViewById(R.id.select_result);
		ImageView define = (ImageView) findViewById(R.id.define);

		// Scales the header bar and its images and title the same way the rows are scaled.
		MetricsService.setViewHeight(selectClassifyHeaderLayout, false);
		MetricsService.setViewWidthAndHeight(goback, true);
		MetricsService.setTextSize(select_result, true, false, true);
		MetricsService.setViewWidthAndHeight(define, true);
	}

	// ImageView控件单击事件
	public void imageViewClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		case R.id.define:
			// Only state "0" just closes. Any other value, including null, forwards the current
			// choices.
			if(!"0".equals(keywordsState)){
				Intent selectProdIntent=new Intent(this,SelectProductTabActivity.class);
				selectProdIntent.putExtra("key", key);
				selectProdIntent.putStringArrayListExtra("attrValueList", attrValueList);
				selectProdIntent.putExtra("productClassifyId",productClassifyId);
				selectProdIntent.putExtra("keywordsState", keywordsState);
				selectProdIntent.putExtra("attrResource",attrResource);
				startActivity(selectProdIntent);
				// Finishing here means going back from the next screen skips this filter screen.
				this.finish();
			}else{
				this.finish();
			}
			
			break;
		}
	}

	/**
	 * Carries one row's index, title and classify id, so a single class serves every row in all
	 * three states.
	 */
	private class ImageViewOnclickListener implements View.OnClickListener {
		
		private int index;
		private String attrName;
		private int attrClassifyId;//属性分类ID
		public ImageViewOnclickListener(int index,String attrName,int attrClassifyId) {
			this.index=index;
			this.attrName=attrName;
			this.attrClassifyId=attrClassifyId;
		}

		@Override
		public void onClick(View v) {
			//传递属性名和属性值
			Intent intent = new Intent(SelectAttrClassifyActivity.this,SelectAttrValueActivity.class);
			intent.putExtra("attrName", attrName);
			ArrayList<String> attrValues=new ArrayList<String>();//属性值
			// "不限" is always option 0, so a row with no narrower choice maps to index 0 below.
			attrValues.add("不限");
			if("1".equals(keywordsState)){
				attrValues.add("0-999");
				attrValues.add("1000-1999");
				attrValues.add("2000-3999");
				attrValues.add("4000-9999");
				attrValues.add("10000以上");
			}else if("2".equals(keywordsState)){
				/*******************存储当前属性的属性值***********************/
				try {
					// If the fetch throws, the list offers only "不限".
					attrValues.addAll(AttrClassifyService.getAttrValues(attrClassifyId));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if("3".equals(keywordsState)){
				
				if(index == 0){//品牌
					try {
						attrValues.addAll(KeywordsStateService.getBrandList(key));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(index == 1){//价格
					attrValues.add("0-999");
					attrValues.add("1000-1999");
					attrValues.add("2000-3999");
					attrValues.add("4000-9999");
					attrValues.add("10000以上");
				}
			}
			/*******************存储当前属性的属性值end***********************/
			
			/*******************处理当前属性中已选择的属性值索引***********************/
			int attrValueIndex=0;
			for(int i=0;i<attrValues.size();i++){
				String attrValue=attrValues.get(i);
				if(attrValue.equals(attrValueList.get(index))){
					attrValueIndex=i;
				}
			}
			/*******************处理当前属性中已选择的属性值索引end***********************/
			intent.putExtra("attrValueIndex", attrValueIndex);
			intent.putStringArrayListExtra("attrValues", attrValues);
			
			// The request code is the row index, which onActivityResult uses to locate the row
			// again.
			startActivityForResult(intent, index);	//跳转到SelectAttrValueActivity

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2, a confirmed choice, changes anything; code 1 from the back button
		// leaves the row as it was.
		if (resultCode == 2) {
			
			String attrValue = data.getStringExtra("attrValue");
			
			// requestCode is the row index, so the label and the stored value for the same row are
			// both replaced.
			TextView resultView=attrValueViews.get(requestCode);
			resultView.setText(attrValue);//设置属性值
			
			//暂存属性值
			attrValueList.set(requestCode, attrValue);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
