/*
 * Shows one radio button per string in the "attrValues" extra under the title attrName plus "筛选",
 * and checks the button at position "attrValueIndex". Confirming returns result code 2 with the
 * checked text as "attrValue". Back returns code 1 with no value. Confirming with nothing checked
 * shows a toast and keeps the screen open.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.MetricsUtil;

import java.util.ArrayList;

public class SelectAttrValueActivity extends Activity {
	private RadioGroup attrValueGroup;
	String attrName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//设置窗口布局局
		setContentView(R.layout.activity_select_attrvalue);
		
		//获取传递过来的属性名称和属性值
		Intent intent=getIntent();
		attrName=intent.getStringExtra("attrName");
		// Defaults to 0, the first option, when the extra is absent. An index past the end leaves
		// every button unchecked.
		int attrValueIndex=intent.getIntExtra("attrValueIndex", 0);
		ArrayList<String> attrValues=intent.getStringArrayListExtra("attrValues");
		
		TextView attrNameView=(TextView) findViewById(R.id.attrName);
		attrNameView.setText(attrName+"筛选");
		
		
		
		attrValueGroup=(RadioGroup) findViewById(R.id.attrValueGroup);//获得属性值单选组
		
		RadioButton radioButton;
		for(int i=0;i<attrValues.size();i++){
			radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.part_select_attrvalue, null);
			radioButton.setText(attrValues.get(i));
			// The fixed height of 76 is only a placeholder. After addView the same params get a
			// scaled height, and a top margin of 1 that leaves a thin gap between buttons.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 76);
			attrValueGroup.addView(radioButton,params);
			if(attrValueIndex==i){
				radioButton.setChecked(true);
			}
			
			LinearLayout.LayoutParams paramsRadioButton=(LinearLayout.LayoutParams)radioButton.getLayoutParams();
			paramsRadioButton.topMargin = 1;
			paramsRadioButton.height=MetricsUtil.getRealDistance(76);
			radioButton.setLayoutParams(paramsRadioButton);
			
			MetricsService.setTextSize(radioButton);
		}
		
		//标题栏
		LinearLayout selectAttrvalueHeaderLayout=(LinearLayout) findViewById(R.id.selectAttrvalueHeaderLayout);
		ImageView goback=(ImageView) findViewById(R.id.goback);
		ImageView define=(ImageView) findViewById(R.id.define);
	
		MetricsService.setViewHeight(selectAttrvalueHeaderLayout, false);
		MetricsService.setViewWidthAndHeight(goback, true);
		MetricsService.setTextSize(attrNameView, true, false,true);
		MetricsService.setViewWidthAndHeight(define, true);
	}
	
	//ImageView控件单击事件
	public void imageViewClick(View v){
		switch(v.getId()){
		case R.id.goback:
			{
				Intent returnIntent=new Intent();
				// Code 1 carries no value; the calling screen ignores it.
				setResult(1, returnIntent);
				
				this.finish();
				break;
			}
		case R.id.define:
			{
				//处理单选框已经选择的项目，如果没有选择则提示“您还没有选择”加属性名
				RadioButton checkButton=(RadioButton) findViewById(attrValueGroup.getCheckedRadioButtonId());
				if(checkButton!=null){
					String checkAttrValue=checkButton.getText().toString();
				
					//返回选择的属性值，并且调用上下文的onActivityResult方法进行处理
					Intent returnIntent=new Intent();
					returnIntent.putExtra("attrValue", checkAttrValue);
					
					// Code 2 is the only result SelectAttrClassifyActivity applies to its row.
					setResult(2, returnIntent);
					this.finish();
				}else{
					Toast toast = Toast.makeText(this, "您还没有选择"+attrName, Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			}
		}
	}


}
