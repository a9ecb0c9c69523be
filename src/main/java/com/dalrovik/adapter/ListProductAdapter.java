/*
 * Shows product search results as rows containing the title, the price, a rating line and a
 * thumbnail. Each row reads its values from a string map whose keys are "title", "price", "eva",
 * "goodeva" and "img". The rating line is built from the good-review count and the total review
 * count. convertView is reused when it is given, but the views are found again on every bind.
 */
package com.dalrovik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: ListProductAdapter
 */

public class ListProductAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * The inflater is static, so every new instance replaces the one shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader; 

	public ListProductAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loader is built on the application context rather than on the activity.
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the product map.
		return position;
	}
	public long getItemId(int position) {
		return position;
	}      

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.item_search_product, null);


		TextView title = (TextView)vi.findViewById(R.id.searchProdName); 
		TextView price = (TextView)vi.findViewById(R.id.searchProdPrice); 
		TextView eva = (TextView)vi.findViewById(R.id.searchProdEval); 
		ImageView thumb_image=(ImageView)vi.findViewById(R.id.searchProdPic); 

		HashMap<String, String> product = new HashMap<String, String>();
		product = data.get(position);

		title.setText(product.get("title"));
		price.setText(product.get("price"));
		String evastr = product.get("eva");
		String goodevastr = product.get("goodeva");
		
		// 好评数为空时按0处理
		if(goodevastr.trim().length() == 0){
			goodevastr = "0";
		}
		
		// A total count of exactly "0" shows the no-reviews label, which also avoids dividing by
		// zero.
		if(evastr.equals("0")){
			evastr = "暂无评价";
		}else{
			Double goodeva = 0.0;
			// The rate is truncated, not rounded. For example, 2 good reviews out of 3 gives
			// 66.666… as a Double, and the text before the last dot is "66", so the line shows
			// "66% ( 3人 )".
			goodeva =  (Double.parseDouble(goodevastr)/Double.parseDouble(evastr))*100;
			String strevarate = goodeva.toString();
			if(strevarate.indexOf(".")!=-1){
				strevarate = strevarate.substring(0,strevarate.lastIndexOf("."));
			}
			
			// When the good-review count is zero, the rate text is forced to "0" whatever the
			// computed value was.
			if(goodevastr.equals("0")){
				strevarate = "0";
			}
			evastr = strevarate+"%"+" "+"( "+evastr+"人"+" )";
		}

		// (好评数/评价数)*100
		eva.setText("好评度:   "+evastr);
		imageLoader.DisplayImage(product.get("img"), thumb_image);
		return vi;
	}
}
