/*
 * Configures a TextView as a single-line marquee that scrolls without needing focus: every
 * constructor calls init(), and isFocused() always returning true keeps the scroll running.
 */
package com.welteren.jeunesse.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：单行，文字超出宽度时一直滚动（不需要获得焦点）
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit.
		setMarqueeRepeatLimit(-1);
	}

	/** 始终当作有焦点，跑马灯才会一直滚动 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
