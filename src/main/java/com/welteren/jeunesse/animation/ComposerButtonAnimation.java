/*
 * Builds the pop-out and fold-back moves for a group of menu buttons. startAnimations creates one
 * ComposerButtonAnimation per child of the wrapper. Each animation computes its translation from
 * the button's margins and the given offsets, so the distance is the gap between the button's
 * laid-out spot and the toggle point. Buttons are staggered by 40 ms. On fold-back, the listener
 * hides each button and clears its held end position unless a newer animation has taken over.
 */
package com.welteren.jeunesse.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * 二级菜单按钮的弹出/收回动画。
 * 按钮放在 RelativeLayout 里，贴父布局底边和左边（或右边），用边距摆到各自的位置；
 * 动画从开关按钮处（边距为 0 的位置再加上偏移 x、y）平移到按钮位置，收回时反过来。
 */
public class ComposerButtonAnimation extends InOutAnimation {

	/** 单个按钮的动画时长 */
	public static final long DURATION = 300;

	private final int xOffset;
	private final int yOffset;

	public ComposerButtonAnimation(Direction direction, long duration, View view, int xOffset, int yOffset) {
		super(direction, duration);
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		// Called only after the offsets are assigned, because deltaX and deltaY read them.
		build(view);
	}

	@Override
	protected void addInAnimation(View view) {
		addAnimation(new TranslateAnimation(deltaX(view), 0f, deltaY(view), 0f));
	}

	@Override
	protected void addOutAnimation(View view) {
		addAnimation(new TranslateAnimation(0f, deltaX(view), 0f, deltaY(view)));
	}

	/** 按钮到开关按钮的横向距离 */
	private float deltaX(View view) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		if (mlp instanceof RelativeLayout.LayoutParams
				&& ((RelativeLayout.LayoutParams) mlp).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
			// Right-aligned buttons measure from the right edge: rightMargin 120 with xOffset 20
			// gives +100, toward the edge. A left-aligned button with leftMargin 120 gives 20 -
			// 120 = -100.
			return mlp.rightMargin - xOffset;
		}
		return xOffset - mlp.leftMargin;
	}

	/** 按钮到开关按钮的纵向距离 */
	private float deltaY(View view) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// bottomMargin 150 with yOffset 10 gives 160 px downward.
		return mlp.bottomMargin + yOffset;
	}

	/**
	 * 对 wrapper 里的每个按钮播放动画。IN：先显示并可点击，再从开关处弹出；
	 * OUT：收回到开关处，结束时隐藏并不可点击。
	 */
	public static void startAnimations(ViewGroup wrapper, Direction direction, int x, int y) {
		int count = wrapper.getChildCount();
		for (int i = 0; i < count; i++) {
			final View button = wrapper.getChildAt(i);
			final ComposerButtonAnimation animation = new ComposerButtonAnimation(direction, DURATION, button, x, y);
			// 依次错开一点，弹出从第一个开始，收回从最后一个开始
			int order = direction == Direction.IN ? i : count - 1 - i;
			// With 5 buttons, IN starts them at 0, 40, 80, 120 and 160 ms. OUT starts the last
			// button at 0 and the first at 160.
			animation.setStartOffset(order * 40);
			if (direction == Direction.IN) {
				animation.setInterpolator(new OvershootInterpolator(2f));
				button.setVisibility(View.VISIBLE);
				button.setClickable(true);
				button.setFocusable(true);
			} else {
				animation.setInterpolator(new AnticipateInterpolator(2f));
				// 停在开关处直到被隐藏
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation a) {
					}

					@Override
					public void onAnimationRepeat(Animation a) {
					}

					@Override
					public void onAnimationEnd(Animation a) {
						// 期间又弹出了（换了动画）就不再隐藏
						if (button.getAnimation() != null && button.getAnimation() != animation) {
							return;
						}
						button.setVisibility(View.INVISIBLE);
						button.setClickable(false);
						button.setFocusable(false);
						// The clear is posted so it runs after this end callback returns, and only
						// if no other animation was set meanwhile.
						button.post(new Runnable() {
							@Override
							public void run() {
								if (button.getAnimation() == animation) {
									button.clearAnimation();
								}
							}
						});
					}
				});
			}
			button.startAnimation(animation);
		}
	}
}
