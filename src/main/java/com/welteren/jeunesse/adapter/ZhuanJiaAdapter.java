/*
 * Binds ZhuanJiaInfo records to rows of R.layout.department_items, filling the photo, name,
 * hospital, title and introduction views and wiring an enter-chat button. A click on that button
 * checks the stored "userid" preference at click time. With a non-empty id it opens ChatActivity
 * for the row's id, and otherwise it shows a login-required toast. The list is set through the
 * constructor or update, with null treated as empty.
 */
package com.welteren.jeunesse.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.jeunesse.ChatActivity;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.entity.ZhuanJiaInfo;
import com.welteren.jeunesse.task.TvbNet;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 描 述： 自定义产品信息适配器
 */

public class ZhuanJiaAdapter extends BaseAdapter {
	
	ArrayList<ZhuanJiaInfo> list;
	
	Activity activity;
	LayoutInflater inflater;
	private SharedPreferences sp;
	TvbNet tvbNet;
	public ZhuanJiaAdapter(Activity activity,ArrayList<ZhuanJiaInfo> list){
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);;
		tvbNet=TvbNet.getInstance(activity);
		// The preferences are kept rather than read once, because login state is checked on each
		// click, not when the adapter is built.
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		set(list);
	}
	
	public void set(ArrayList<ZhuanJiaInfo> list){
		if(list==null){
			this.list=new ArrayList<ZhuanJiaInfo>();
		}else{
			this.list=list;
		}
	}
	
	public void update(ArrayList<ZhuanJiaInfo> list){
		set(list);
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.department_items, null);
			/** 专家姓名 ，专家所在医院 ，专家职称，专家个人简介 ，专家图片 ，进入会诊*/
			holder.tv_specialist_name = (TextView) convertView.findViewById(R.id.tv_specialist_name);
			holder.tv_hospital_addr = (TextView) convertView.findViewById(R.id.tv_hospital_addr);
			holder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
			holder.tv_depart_introduction = (TextView) convertView.findViewById(R.id.tv_depart_introduction);
			holder.iv_specialist_photo = (ImageView) convertView.findViewById(R.id.iv_specialist_photo);
			holder.tv_enter_chart = (TextView) convertView.findViewById(R.id.tv_enter_chart);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ZhuanJiaInfo info = list.get(position);
		
		String path=info.getImgPath();
		// The regex matches single backslashes, so "doc\p.jpg" becomes "doc/p.jpg" before being
		// joined to Const.CLOD_URL.
		path=path.replaceAll("\\\\", "/");
		
		tvbNet.downImage(Const.CLOD_URL + path, holder.iv_specialist_photo);
		/** 专家姓名 */
		holder.tv_specialist_name.setText(info.getProductName());
		// The hospital, title and introduction views take the record's introduction, price and
		// content fields. The content gets two leading tabs as an indent.
		holder.tv_hospital_addr.setText(info.getIntroduction());	
		holder.tv_job.setText(info.getPrice());
		holder.tv_depart_introduction.setText("\t\t"+info.getContent());
		
		// A new listener replaces the old one on each bind, so a recycled button always targets
		// the current position. The list item is looked up again at click time.
		holder.tv_enter_chart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ChatActivity.class);
				String userId=sp.getString("userid", "");
				if(!"".equals(userId)){
					int departid=list.get(position).getId();
					// ChatActivity receives chatType "toAll" and the record id, as a string, under
					// "departId".
					intent.putExtra("chatType", "toAll");
					intent.putExtra("departId", String.valueOf(departid));
					activity.startActivity(intent);
				}else{
					ToastUtil.showToast(activity, "请先登录再执行此操作");
				}
				
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		/** 专家姓名 ，专家所在医院 ，专家职称，专家个人简介 ，专家图片 ，进入会诊*/
		TextView tv_specialist_name, tv_hospital_addr, tv_job, tv_depart_introduction,tv_enter_chart;
		ImageView iv_specialist_photo;
	}
}
