/*
 * Builds a Dialog with the given theme and shows the caller's view as its whole content.
 */
package com.welteren.jeunesse.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以给定视图为内容、使用给定主题的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, View layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}
