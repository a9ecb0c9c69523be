/*
 * Shows a static introduction page: onCreate inflates the layout, sizes the header, title and
 * image through MetricsService, and makes the back image finish the activity.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;

/**
 * 美宝视窗介绍
 * **/
public class AboutMeibaoJS extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_aboutmb_js);

		TableRow headtr = (TableRow) findViewById(R.id.aboutmb_js_header_id);
		MetricsService.setViewHeight(headtr);
		ImageView backbt = (ImageView) findViewById(R.id.aboutmb_js_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Finishing returns to the screen that started this one, such as the about
				// screen's introduction row.
				AboutMeibaoJS.this.finish();
			}
		});

		TextView titletv = (TextView) findViewById(R.id.aboutmb_js_title_id);
		MetricsService.setViewWidth(titletv, true);
		MetricsService.setTextSize(titletv);

		ImageView jsiv = (ImageView) findViewById(R.id.aboutmb_js_img_id);
		MetricsService.setViewWidthAndHeight(jsiv);

	}

}
