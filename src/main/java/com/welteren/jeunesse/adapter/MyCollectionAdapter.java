/*
 * Feeds a ListView of saved items. Rows reuse a holder kept in the row's tag, and images come from
 * an AsyncImageLoader. When the loader returns a bitmap it is shown at once; otherwise a
 * placeholder is shown. The loader's callback later looks up the ImageView by its path tag, so a
 * row recycled for another path no longer receives the old image.
 */
package com.welteren.jeunesse.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.jeunesse.R;
import com.welteren.jeunesse.entity.MyCollection;
import com.welteren.jeunesse.task.AsyncImageLoader;

import java.util.ArrayList;

/**
 * 我的收藏列表适配器：每行一个收藏，显示图片、名称和收藏时间
 */
public class MyCollectionAdapter extends BaseAdapter {

	ArrayList<MyCollection> list;
	Activity activity;
	LayoutInflater inflater;
	ListView listview;
	/** 异步加载图片，加载完按 tag（图片地址）在列表里找到对应的 ImageView */
	private AsyncImageLoader loader;

	public MyCollectionAdapter(Activity activity, ArrayList<MyCollection> list, ListView listview) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.listview = listview;
		set(list);
		loader = new AsyncImageLoader(new AsyncImageLoader.Callback() {
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				ImageView iv = (ImageView) MyCollectionAdapter.this.listview.findViewWithTag(path);
				if (iv != null && bitmap != null) {
					iv.setImageBitmap(bitmap);
				}
			}
		}, activity);
	}

	public void update(ArrayList<MyCollection> list) {
		set(list);
		notifyDataSetChanged();
	}

	/** null 当作空列表 */
	public void set(ArrayList<MyCollection> list) {
		if (list == null) {
			this.list = new ArrayList<MyCollection>();
		} else {
			// The caller's list itself is kept, so changes to it show after notifyDataSetChanged.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_items, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_product_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_product_content);
			// Collections never show the video marker of this row layout.
			convertView.findViewById(R.id.iv_isvideo).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCollection info = list.get(position);
		holder.tv_name.setText(info.getProductName());
		holder.tv_time.setText("收藏时间：" + info.getCollectTime());

		String path = info.getImgPath();
		if (path != null) {
			// Backslashes become forward slashes, so a\b\c.jpg becomes a/b/c.jpg. The same
			// converted string is used as the tag and as the load key.
			path = path.replaceAll("\\\\", "/");
		}
		// tag 先设好，异步加载完才能按地址找到这一行
		holder.iv_image.setTag(path);
		// A null return means no bitmap is ready, so the placeholder stays until imageLoaded finds
		// this view by its tag.
		Bitmap bm = loader.loadImage(path, 200, R.drawable.shangpinbg);
		if (bm == null) {
			holder.iv_image.setImageResource(R.drawable.shangpinbg);
		} else {
			holder.iv_image.setImageBitmap(bm);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_image;
		TextView tv_name, tv_time;
	}
}
