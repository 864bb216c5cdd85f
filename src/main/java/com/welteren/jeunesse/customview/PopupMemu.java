/*
 * Shows a full-width popup menu of seven rows. Each row forwards its click to the single listener
 * the caller passes in, which tells the rows apart by view id.
 */
package com.welteren.jeunesse.customview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welteren.jeunesse.R;

/**
 * 首页"更多"弹出菜单：扫一扫、我的收藏、字体大小、消息、清除缓存、检查更新、关于我们，
 * 点击各项交给传入的监听处理
 */
public class PopupMemu extends PopupWindow {

	private View menuView;

	public PopupMemu(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		menuView = inflater.inflate(R.layout.menu_layout, null);

		// Every id here must exist in menu_layout; otherwise findViewById returns null and setting
		// the listener throws.
		int[] items = { R.id.ll_saoyisao, R.id.ll_collecting, R.id.ll_font_size, R.id.ll_message,
				R.id.ll_clear_cach, R.id.ll_shengji, R.id.ll_about };
		for (int id : items) {
			menuView.findViewById(id).setOnClickListener(itemsOnClick);
		}

		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 可获得焦点，点击菜单外部或返回键关闭
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A transparent background lets outside touches close the menu while keeping the layout's
		// own look.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
