/*
 * Binds LeaveaMessageInfo entries to rows of R.layout.leavemessage_items. The user name shown on
 * each row is read once from the default SharedPreferences key "msgname", with a fixed fallback
 * label when it is empty. A row's status decides the reply block: status 1 fills and reveals it,
 * and any other status hides it. update swaps the data and notifies the view.
 */
package com.welteren.jeunesse.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.R;
import com.welteren.jeunesse.entity.LeaveaMessageInfo;

import java.util.ArrayList;

public class LeaveaMessageAdapter extends BaseAdapter {
	
	private ArrayList<LeaveaMessageInfo> list;
	private Activity activity;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private String name;

	public LeaveaMessageAdapter(Activity activity,
			ArrayList<LeaveaMessageInfo> list) {
		sp= PreferenceManager.getDefaultSharedPreferences(activity);
		// Read only here, so a later change to "msgname" is seen only by a newly built adapter.
		name=sp.getString("msgname", "");
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		set(list);
	}

	public void update(ArrayList<LeaveaMessageInfo> list) {
		set(list);
		notifyDataSetChanged();
	}

	/**
	 * A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
	 * reference, not copied.
	 */
	public void set(ArrayList<LeaveaMessageInfo> list) {
		if (list == null) {
			this.list = new ArrayList<LeaveaMessageInfo>();
		} else {
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable across update.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Each new row caches its child views in a ViewHolder tag, so reused views skip the
			// findViewById lookups.
			convertView = inflater.inflate(R.layout.leavemessage_items, null);
			holder.rl_replay = (RelativeLayout) convertView.findViewById(R.id.rl_replay);
			 holder.tv_user_name=(TextView) convertView.findViewById(R.id.tv_user_name);
			 holder.tv_message_content=(TextView) convertView.findViewById(R.id.tv_message_content);
			 holder.tv_message_time=(TextView) convertView.findViewById(R.id.tv_message_time);
			 
			 holder.tv_reply_content=(TextView) convertView.findViewById(R.id.tv_reply_content);
			holder.tv_reply_time=(TextView) convertView.findViewById(R.id.tv_reply_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LeaveaMessageInfo info =list.get(position);
			if (info.getStatus()==0) {
				holder.tv_user_name.setText("".equals(name)?"未知":name);
				holder.tv_message_content.setText(info.getContent());
				holder.tv_message_time.setText(info.getCreatetime());
			}
			// Status 1 means a reply is present, and its block is shown. The else hides the block
			// again, which matters because a recycled row may have shown an earlier reply.
			if (info.getStatus()==1) {
				holder.tv_user_name.setText("".equals(name)?"未知":name);
				holder.tv_message_content.setText(info.getContent());
				holder.tv_message_time.setText(info.getCreatetime());
				holder.rl_replay.setVisibility(View.VISIBLE);
				holder.tv_reply_time.setText(info.getReplyTime());
				holder.tv_reply_content.setText(info.getReply());
			}else {
				holder.rl_replay.setVisibility(View.GONE);
			}
			
		return convertView;
	}

	class ViewHolder {
		
		TextView tv_user_name, tv_message_content, tv_message_time,
				tv_reply_content, tv_reply_time;
		RelativeLayout rl_replay;
	}

}
