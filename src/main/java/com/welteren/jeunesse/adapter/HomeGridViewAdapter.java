/*
 * Fills a three-column home grid with one cell per entry, each showing a remote icon, a title and
 * a badge of new items. Cell height is derived from the screen width. The badge compares the
 * entry's current size with a count saved in the default SharedPreferences under "type" plus the
 * entry id. getView both reads and writes that count, so the entry's first-load flag decides
 * whether the badge shows or the baseline is reset.
 */
package com.welteren.jeunesse.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.R;
import com.welteren.jeunesse.entity.JiuGongGe;
import com.welteren.jeunesse.task.TvbNet;
import com.welteren.jeunesse.utils.Const;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class HomeGridViewAdapter extends BaseAdapter {

	ArrayList<JiuGongGe> list;
	Integer[] items;
	Activity activity;
	LayoutInflater inflater;
	int screenW;
	private SharedPreferences sp;

	public HomeGridViewAdapter(Activity activity,
			ArrayList<JiuGongGe> list) {
		set(list);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		screenW = activity.getResources().getDisplayMetrics().widthPixels;
		
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public void update(ArrayList<JiuGongGe> list) {
		set(list);
		notifyDataSetChanged();
	}

	/**
	 * Null becomes an empty list; a non-null list is kept by reference.
	 */
	public void set(ArrayList<JiuGongGe> list) {
		if (list == null) {
			this.list = new ArrayList<JiuGongGe>();
		} else {
			this.list = list;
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
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.home_grid_items, null);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.ItemImage);

			holder.ll_home_item = (LinearLayout) convertView
					.findViewById(R.id.ll_home_item);

			holder.tv_item_title=(TextView)convertView.findViewById(R.id.tv_item_title);
	
			holder.tv_item_size=(TextView)convertView.findViewById(R.id.tv_item_size);
			
			convertView.setTag(holder);
		}else{
			 holder = (ViewHolder) convertView.getTag();
		}
		// A cell is a third of the screen wide and that width minus width/3.8 high, so a 1080
		// pixel screen gives 360 by 265.
		int width=screenW/3; 
		int height=width;
		ViewGroup.LayoutParams params = holder.ll_home_item.getLayoutParams();
		params.width=width;
		params.height=(int)(height-(width/3.8));
		
		holder.ll_home_item.setLayoutParams(params);
		
		JiuGongGe info = list.get(position);
		
		// Backslashes in the icon path become slashes before the path is appended to the base url.
		String path = info.getIcoPath().replaceAll("\\\\", "/");
		
		TvbNet.getInstance(activity).downImage(Const.CLOD_URL+path, holder.imageView);
		
		// When the flag is true, the badge shows growth since the stored count and stays hidden at
		// zero or below: stored 5 and size 8 give 3. Otherwise the current size becomes the new
		// baseline and the badge is hidden.
		if (info.getiFirstLoad()) {
			holder.tv_item_size.setVisibility(View.GONE);
			
			Integer size = sp.getInt("type"+info.getId(), 0);
			Integer sizeRes=info.getSize()-size;
			
			if (sizeRes>0) {
				holder.tv_item_size.setVisibility(View.VISIBLE);
			}
			holder.tv_item_size.setText(String.valueOf(sizeRes));
		} else {
			// commit writes synchronously, once each time such a cell is bound.
			sp.edit().putInt("type"+info.getId(), info.getSize()).commit();
			holder.tv_item_size.setVisibility(View.GONE);
		}
		
		holder.tv_item_title.setText(info.getColumnsName());
		return convertView;
	}


	class ViewHolder {
		LinearLayout ll_home_item;// 主界面 九个图标
		ImageView imageView;
		RelativeLayout rl_home_item;
        TextView  tv_item_title;//标题
        TextView  tv_item_size;
        RelativeLayout  rl_gong;
	}

}
