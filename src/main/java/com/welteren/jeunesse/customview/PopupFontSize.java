/*
 * Shows a full-width popup of font-size choices. All four rows report clicks to one listener
 * supplied by the caller, which tells the rows apart by view id. chageColor() marks the current
 * choice in red and restores the other labels to the colours the layout first gave them.
 */
package com.welteren.jeunesse.customview;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welteren.jeunesse.R;

/**
 * 网页字体大小弹窗：标准、大号、超大和取消，点击交给传入的监听处理
 */
public class PopupFontSize extends PopupWindow {

	private View fontView;
	private TextView tv_nomarl, tv_big, tv_biggest;
	/** 未选中项的文字颜色 */
	private ColorStateList normalColor;

	public PopupFontSize(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		fontView = inflater.inflate(R.layout.fontsize_popup, null);

		tv_nomarl = (TextView) fontView.findViewById(R.id.tv_nomarl);
		tv_big = (TextView) fontView.findViewById(R.id.tv_big);
		tv_biggest = (TextView) fontView.findViewById(R.id.tv_biggest);
		// Saved before any recolouring, so chageColor can restore the layout's original colours.
		normalColor = tv_nomarl.getTextColors();

		fontView.findViewById(R.id.ll_small).setOnClickListener(itemsOnClick);
		fontView.findViewById(R.id.ll_middle).setOnClickListener(itemsOnClick);
		fontView.findViewById(R.id.ll_lager).setOnClickListener(itemsOnClick);
		fontView.findViewById(R.id.ll_exit).setOnClickListener(itemsOnClick);

		this.setContentView(fontView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 可获得焦点，点击弹窗外部或返回键关闭
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// On older platforms PopupWindow closes on an outside touch only when it has a background;
		// a transparent one keeps the layout's own look.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 标出选中的字体：1 标准，2 大号，3 超大；选中项红色，其余恢复原色
	 */
	public void chageColor(int index) {
		// All three labels are reset first, so any index other than 1 to 3, such as 0, leaves none
		// highlighted.
		tv_nomarl.setTextColor(normalColor);
		tv_big.setTextColor(normalColor);
		tv_biggest.setTextColor(normalColor);
		switch (index) {
		case 1:
			tv_nomarl.setTextColor(Color.RED);
			break;
		case 2:
			tv_big.setTextColor(Color.RED);
			break;
		case 3:
			tv_biggest.setTextColor(Color.RED);
			break;
		default:
			break;
		}
	}
}
