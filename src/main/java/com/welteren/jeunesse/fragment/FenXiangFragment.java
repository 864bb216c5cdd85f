/*
 * Shows a static page titled "分享终端" that uses only the page header. initView hides the back button
 * frame and the collection area and sets the title text. No data is loaded, and onCreate does
 * nothing beyond the superclass call.
 */
package com.welteren.jeunesse.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.R;

public class FenXiangFragment extends Fragment {
	private FrameLayout fl_reture;
	private TextView tv_title;
	private RelativeLayout rl_collection;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	
	   }
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fenxiang_layout, container,false);
		initView(view);
		return view;
	}

	/**
	 * Each lookup assumes the inflated layout contains these header ids; if one is missing,
	 * findViewById returns null and the following setVisibility or setText call throws
	 * NullPointerException.
	 */
	public void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_page_title);
		fl_reture = (FrameLayout) view.findViewById(R.id.fl_reture);
		fl_reture.setVisibility(View.GONE);
		rl_collection = (RelativeLayout) view.findViewById(R.id.rl_collection);
		rl_collection.setVisibility(View.GONE);
		tv_title.setText("分享终端");
	}
	
}
