/*
 * Shows Product items as square tiles from R.layout.shangpin_items, each with an image fetched
 * through TvbNet and the product name. The screen width is read once in the constructor. Every
 * bound tile is sized to half of that width, so two tiles span the screen.
 */
package com.welteren.jeunesse.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class ShangPingAdapter extends BaseAdapter {
	
	ArrayList<Product> list;
	AsyncImageLoader loader;
	
	Activity activity;
	LayoutInflater inflater;
	
	TvbNet tvbNet;
	int screenW ;
	public ShangPingAdapter(Activity activity,ArrayList<Product> list){
		set(list);
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);;
		// Captured once, so a later rotation or width change is not picked up by this adapter
		// instance.
		screenW = activity.getResources().getDisplayMetrics().widthPixels;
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shangpin_items, null);
			/** 产品图片 */
			holder.iv_shangpin_tupian = (ImageView) convertView.findViewById(R.id.iv_shangpin_tupian);
			/** 产品内容 */
			holder.tv_shangpin_info = (TextView) convertView.findViewById(R.id.tv_shangpin_info);
			holder.ll_layout_params=(LinearLayout) convertView.findViewById(R.id.ll_layout_params);
			holder.fl_layout_params=(RelativeLayout) convertView.findViewById(R.id.fl_layout_params);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//设置高度
		int width = screenW/2;
		// Tiles are squares of half the screen width: 1080 px gives 540 x 540. Integer division
		// drops the odd pixel, so 1081 px also gives 540.
		int height = width;
		ViewGroup.LayoutParams params = holder.fl_layout_params.getLayoutParams();
		params.width = width;
		params.height = height;
		holder.fl_layout_params.setLayoutParams(params);
		// The parent LinearLayout is asked to re-measure after the tile's size is set again on a
		// possibly reused view.
		holder.ll_layout_params.requestLayout();
		
		Product info = list.get(position);
		String path = info.getImagePath();
		// Backslashes in the stored image path become forward slashes before the path is appended
		// to Const.CLOD_URL, so "a\b.png" becomes "a/b.png".
		path = path.replaceAll("\\\\", "/");
		tvbNet.downImage(Const.CLOD_URL + path, holder.iv_shangpin_tupian);
		holder.tv_shangpin_info.setText(info.getProductName());
		
		return convertView;
	}
	class ViewHolder{
		RelativeLayout fl_layout_params;
		LinearLayout ll_layout_params;
		/** 产品图片 */
		ImageView iv_shangpin_tupian;
		/** 产品内容 */
		TextView tv_shangpin_info;
	}
}
