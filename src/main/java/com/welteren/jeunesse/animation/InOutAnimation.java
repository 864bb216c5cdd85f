/*
 * Base for animation sets built by direction. The constructor stores the direction and the
 * duration. Subclasses call build once their own fields are set, and build adds either the IN or
 * the OUT child animation.
 */
package com.welteren.jeunesse.animation;

import android.view.View;
import android.view.animation.AnimationSet;

/**
 * 进出动画：按方向（弹出 IN / 收回 OUT）为一个视图组装动画
 */
public abstract class InOutAnimation extends AnimationSet {

	/** 动画方向：IN 弹出，OUT 收回 */
	public enum Direction {
		IN, OUT
	}

	private final Direction direction;

	public InOutAnimation(Direction direction, long duration) {
		// true makes the children share the interpolator set on the set, as
		// ComposerButtonAnimation does.
		super(true);
		this.direction = direction;
		setDuration(duration);
	}

	public Direction getDirection() {
		return direction;
	}

	/** 按方向加入动画，子类在自身字段就绪后调用 */
	protected void build(View view) {
		if (direction == Direction.IN) {
			addInAnimation(view);
		} else {
			addOutAnimation(view);
		}
	}

	protected abstract void addInAnimation(View view);

	protected abstract void addOutAnimation(View view);
}
