/*
 * Adapts a list of Product items to rows of R.layout.product_items. Each row shows a title, an
 * introduction, an image fetched through TvbNet and a video marker. Data arrives through the
 * constructor or update, and set turns null into an empty list.
 */
package com.welteren.jeunesse.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.jeunesse.R;
import com.welteren.jeunesse.entity.Product;
import com.welteren.jeunesse.task.AsyncImageLoader;
import com.welteren.jeunesse.task.TvbNet;
import com.welteren.jeunesse.utils.Const;

import java.util.ArrayList;

/**
 * 描 述： 自定义产品信息适配器
 */

public class ProducListViewAdapter extends BaseAdapter {
	
	/** 产品集合信息 */
	ArrayList<Product> list;
	/** 异步加载图片类 */
	AsyncImageLoader loader;
	
	Activity activity;
	/** 视图加载器 */
	LayoutInflater inflater;
	
	TvbNet tvbNet;
	public ProducListViewAdapter(Activity activity,ArrayList<Product> list){
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);;
		set(list);
		// TvbNet comes from getInstance and is used by getView for every image request.
		tvbNet=TvbNet.getInstance(activity);
	}
	public void update(ArrayList<Product> list){
		set(list);
		this.notifyDataSetChanged();
	}
	
	public void set(ArrayList<Product> list){
		if(list==null){
			this.list=new ArrayList<Product>();
		}else{
			this.list=list;
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across update.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_items, null);
			/** 产品内容，title, 产品图片 */
			holder.tv_product_content = (TextView) convertView.findViewById(R.id.tv_product_content);
			holder.tv_product_title = (TextView) convertView.findViewById(R.id.tv_product_title);
			holder.iv_product = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.iv_isvideo = (ImageView) convertView.findViewById(R.id.iv_isvideo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Product info = list.get(position);
		String path = info.getImagePath();
		// replaceAll takes a regex, so the four-backslash literal matches one backslash.
		// "pics\a.jpg" becomes "pics/a.jpg" before being appended to Const.CLOD_URL.
		path = path.replaceAll("\\\\", "/");
		tvbNet.downImage(Const.CLOD_URL + path, holder.iv_product);
		holder.tv_product_content.setText(info.getIntroduction());
		holder.tv_product_title.setText(info.getProductName());
		String videoPath =info.getVideoPath();
		// The video marker is shown only when the path is non-empty and not the text "null". Both
		// branches set visibility, so recycled rows never keep a stale marker.
		if("".equals(videoPath)||videoPath==null||"null".equals(videoPath)){
			holder.iv_isvideo.setVisibility(View.GONE);
		}else{
			holder.iv_isvideo.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		/** 产品内容，title, 产品图片 */
		TextView tv_product_content, tv_product_title;
		ImageView iv_product;
		ImageView iv_isvideo;
	}
}
