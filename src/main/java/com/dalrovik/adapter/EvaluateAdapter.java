/*
 * Fills the rows of a product review list: a rating label, nickname, review and purchase times,
 * the review text and up to four review pictures. Text sizes are applied only when a row is first
 * inflated, because they do not depend on the review. Each bind first collapses all four picture
 * slots, then sizes and loads only the slots whose picture string is not empty.
 */
package com.dalrovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.AsyncImageLoaderService;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.MetricsUtil;
import com.dalrovik.vo.Evaluate;

import java.util.List;

/**
 * Lists product reviews. Rows reuse convertView, and an EvalDataWrapper tag carries the child views.
 */
public class EvaluateAdapter extends BaseAdapter{
	
	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<Evaluate> evaluates;
	private LayoutInflater inflater;
	private Resources resources;
	
	public EvaluateAdapter(Context context, List<Evaluate> evaluates) {
		this.evaluates = evaluates;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resources = context.getResources();
	}

	@Override
	public int getCount() {
		return evaluates.size();
	}

	@Override
	public Object getItem(int position) {
		return evaluates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row still shows the previous review, so nickname, times and content are set on
	 * every call, and the picture slots are collapsed before any is shown again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 TextView evalLevel = null;
	     TextView nickname = null;
	     TextView evalTime = null;
	     TextView evalContent = null;
	     TextView buyTime = null;	  
	     ImageView pic1=null;
	     ImageView pic2=null;
	     ImageView pic3=null;
	     ImageView pic4=null;
	     
	     // A null convertView means the list has no row to recycle, so one is inflated and its
	     // child views are looked up once.
	     if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_product_eval, null);
				evalLevel = (TextView)convertView.findViewById(R.id.evalLevel);
				nickname = (TextView)convertView.findViewById(R.id.nickname);
				evalTime = (TextView)convertView.findViewById(R.id.evalTime);
				evalContent = (TextView)convertView.findViewById(R.id.evalContent);
				buyTime = (TextView)convertView.findViewById(R.id.buyTime);	
				pic1=(ImageView)convertView.findViewById(R.id.pic1);
				pic2=(ImageView)convertView.findViewById(R.id.pic2);
				pic3=(ImageView)convertView.findViewById(R.id.pic3);
				pic4=(ImageView)convertView.findViewById(R.id.pic4);
				MetricsService.setTextSize(evalLevel, true);
				MetricsService.setTextSize(nickname, true);
				MetricsService.setTextSize(evalTime, true);
				MetricsService.setTextSize(evalContent, true);
				MetricsService.setTextSize(buyTime, true);		
				// eval_text1 is sized here but kept in no field, since its text is never changed
				// per row.
				MetricsService.setTextSize((TextView)convertView.findViewById(R.id.eval_text1), true);
				final EvalDataWrapper evalDataWrapper = new EvalDataWrapper(evalLevel, nickname,evalTime, evalContent, buyTime,pic1,pic2,pic3,pic4);
				convertView.setTag(evalDataWrapper);
			}else{
				EvalDataWrapper evalDataWrapper = (EvalDataWrapper)convertView.getTag();
				evalLevel = evalDataWrapper.evalLevel;
				nickname = evalDataWrapper.nickname;
				evalTime = evalDataWrapper.evalTime;
				evalContent = evalDataWrapper.evalContent;
				buyTime = evalDataWrapper.buyTime;
				pic1 = evalDataWrapper.pic1;
				pic2 = evalDataWrapper.pic2;
				pic3 = evalDataWrapper.pic3;
				pic4 = evalDataWrapper.pic4;
			}
	  
	    	 // position is below getCount(), because the list asks only for such positions.
	    	 Evaluate eva = evaluates.get(position);
	    	           
	             // Maps level 0, 1 and 2 to the good, average and poor labels; no other value sets
	             // text.
	             if(eva.getEvalLevel()==0){
	           	  evalLevel.setText("评分：好评");
	             }
	             if(eva.getEvalLevel()==1){
	            	  evalLevel.setText("评分：一般");
	             }
	             if(eva.getEvalLevel()==2){
	            	  evalLevel.setText("评分：差评");
	             }	             
	           nickname.setText(eva.getNickname());
	           // Keeps the first eleven characters of the time string after the label. A string
	           // shorter than eleven throws StringIndexOutOfBoundsException, and a null one throws
	           // NullPointerException.
	           evalTime.setText("评价时间："+eva.getEvalTime().substring(0,11));
	           evalContent.setText(eva.getEvalContent());
	           // Uses the same eleven-character cut and length rule as the review time.
	           buyTime.setText("购买时间："+eva.getBuyTime().substring(0,11));
	           
	         //给评论图片赋新值
	     		Drawable drawable = resources.getDrawable(R.drawable.nopic_130);
	     		// Every slot first goes back to no picture at 0 by 0, as the row layout starts, so a
	     		// recycled row keeps nothing of the review it showed before.
	     		for (ImageView pic : new ImageView[] { pic1, pic2, pic3, pic4 }) {
	     			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)pic.getLayoutParams();
	     			p.width = 0;
	     			p.height = 0;
	     			p.leftMargin = 0;
	     			p.topMargin = 0;
	     			pic.setLayoutParams(p);
	     			pic.setImageDrawable(null);
	     		}
	     		// Only an empty string skips a slot; "".equals(null) is false, so a null picture
	     		// still enters.
	     		if(!"".equals(eva.getPic1())){
	     			// A shown slot is given size 100 by 100 and margins 15 and 10, each passed
	     			// through MetricsUtil. These replace the zeros set by the reset loop.
	     			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)pic1.getLayoutParams();
	     			p.width = MetricsUtil.getRealWidth(100);
	     			p.height = MetricsUtil.getRealHeight(100);
	     			p.leftMargin = MetricsUtil.getRealDistance(15);
	     			p.topMargin = MetricsUtil.getRealDistance(10);
	     			pic1.setLayoutParams(p);
	     		AsyncImageLoaderService.asyncImageLoad(pic1, eva.getPic1(), drawable);
	     		}
	     		// Each slot is tested on its own. A review with only pic3 gives one visible
	     		// picture in the third slot, with the first two kept at zero width.
	     		if(!"".equals(eva.getPic2())){
	     			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)pic2.getLayoutParams();
	     			p.width = MetricsUtil.getRealWidth(100);
	     			p.height = MetricsUtil.getRealHeight(100);
	     			p.leftMargin = MetricsUtil.getRealDistance(15);
	     			p.topMargin = MetricsUtil.getRealDistance(10);
	     			pic2.setLayoutParams(p);
	     		AsyncImageLoaderService.asyncImageLoad(pic2, eva.getPic2(), drawable);
	     		}
	     		if(!"".equals(eva.getPic3())){
	     			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)pic3.getLayoutParams();
	     			p.width = MetricsUtil.getRealWidth(100);
	     			p.height = MetricsUtil.getRealHeight(100);
	     			p.leftMargin = MetricsUtil.getRealDistance(15);
	     			p.topMargin = MetricsUtil.getRealDistance(10);
	     			pic3.setLayoutParams(p);
	     		AsyncImageLoaderService.asyncImageLoad(pic3, eva.getPic3(), drawable);
	     		}
	     		// The fourth slot is sized the same way; four is the most pictures a row can show.
	     		if(!"".equals(eva.getPic4())){
	     			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)pic4.getLayoutParams();
	     			p.width = MetricsUtil.getRealWidth(100);
	     			p.height = MetricsUtil.getRealHeight(100);
	     			p.leftMargin = MetricsUtil.getRealDistance(15);
	     			p.topMargin = MetricsUtil.getRealDistance(10);
	     			pic4.setLayoutParams(p);
	     		AsyncImageLoaderService.asyncImageLoad(pic4, eva.getPic4(), drawable);
	     		}
	     		
	         // Returns the convertView passed in when there was one, or else the newly inflated
	         // row.
	         return convertView;
    }
	/**
	 * Holds the nine child views found once per inflated row.
	 */
	private final class EvalDataWrapper{
        public TextView evalLevel;
        public TextView nickname;
        public TextView evalTime;
        public TextView evalContent;
        public TextView buyTime;
        
        public ImageView pic1;
        public ImageView pic2;
        public ImageView pic3;
        public ImageView pic4;
        public EvalDataWrapper(TextView evalLevel, TextView nickname,TextView evalTime, TextView evalContent,
                TextView buyTime, ImageView pic1, ImageView pic2, ImageView pic3, ImageView pic4){
            this.evalLevel = evalLevel;
            this.nickname = nickname;
            this.evalTime = evalTime;
            this.evalContent = evalContent;
            this.buyTime = buyTime;
            this.pic1 = pic1;
            this.pic2 = pic2;
            this.pic3 = pic3;
            this.pic4 = pic4;
        }
    }
}
