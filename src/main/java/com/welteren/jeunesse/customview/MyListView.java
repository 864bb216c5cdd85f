/*
 * Pull-to-refresh ListView driven by a four-state machine in onTouchEvent. init() measures the
 * header once and hides it with a negative top padding equal to its height. While the list sits at
 * its first row, the finger's downward travel divided by RATIO becomes the header's visible
 * amount. changeHeaderViewByState() redraws the arrow, spinner and tip text after every state
 * change. Once the header is fully shown and the finger lifts, the listener runs; the caller must
 * then call onRefreshComplete() to return to DONE and hide the header.
 */
package com.welteren.jeunesse.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welteren.jeunesse.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表。头部 mylistview_head 固定在第 0 行（点击条目时位置要减 1），平时藏在顶部之上；
 * 列表在顶部时往下拉，头部露出，拉过头部高度后松手即刷新，刷新完成后调用 onRefreshComplete() 收回头部。
 */
public class MyListView extends ListView {

	/** 松开即可刷新 */
	private final static int RELEASE_TO_REFRESH = 0;
	/** 下拉中，还不够刷新 */
	private final static int PULL_TO_REFRESH = 1;
	/** 正在刷新 */
	private final static int REFRESHING = 2;
	/** 头部收起 */
	private final static int DONE = 3;

	/** 手指移动距离与头部露出距离之比 */
	private final static int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/** 本次触摸是否已记下起点（只有列表在顶部时才记） */
	private boolean isRecored;
	/**
	 * Measured header height in pixels; the pull distance divided by RATIO must reach this to
	 * enter RELEASE_TO_REFRESH.
	 */
	private int headContentHeight;
	/**
	 * Y of the touch recorded while the list was at row 0; the pull distance is measured from
	 * here.
	 */
	private int startY;
	/**
	 * One of RELEASE_TO_REFRESH, PULL_TO_REFRESH, REFRESHING or DONE; starts as DONE.
	 */
	private int state;
	/** 从"松开刷新"退回"下拉刷新"时箭头要转回去 */
	private boolean isBack;

	private OnRefreshListener refreshListener;
	/**
	 * True only while a non-null listener is set; when false, onTouchEvent passes events straight
	 * to ListView.
	 */
	private boolean isRefreshable;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mylistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is not laid out yet, so it is measured by hand to learn its height before it
		// is hidden.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to its height pushes the whole header above the top of the
		// list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();
		// 头部不可点击，始终在第 0 行
		addHeaderView(headView, null, false);

		// Flips the arrow 180 degrees around its centre on entering RELEASE_TO_REFRESH; fillAfter
		// keeps it flipped until the animation is cleared.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		// Turns the arrow back when the pull retreats below the threshold.
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		// Touch handling stays off until setonRefreshListener supplies a non-null listener.
		isRefreshable = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			int tempY = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = tempY;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A lift during REFRESHING leaves the header open; only onRefreshComplete closes
				// it.
				if (state != REFRESHING) {
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_TO_REFRESH) {
						// Only a real lift starts a refresh; a cancel past the threshold just
						// hides the header.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							state = REFRESHING;
							changeHeaderViewByState();
							onRefresh();
						} else {
							state = DONE;
							changeHeaderViewByState();
						}
					}
				}
				// Clearing isRecored makes the next gesture record a fresh startY.
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts counting once row 0 becomes visible,
				// so the pull is measured from that point.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Positive when the finger has moved down since startY.
					int distance = tempY - startY;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned to the top while the header is pulled, so the drag
						// reveals the header instead of scrolling.
						setSelection(0);
						if (distance <= 0) {
							// 推回去了，头部收起
							state = DONE;
							changeHeaderViewByState();
						} else if (distance / RATIO < headContentHeight) {
							// 往回推到不够刷新的位置
							state = PULL_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (distance / RATIO >= headContentHeight) {
							// 头部完全露出，松手即刷新
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						if (distance > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// The header's top padding follows a third of the finger travel. With a
						// 60px header and a 90px drag, padding is 30 - 60 = -30, so half the
						// header shows. At 180px the padding is 0 and the state has already become
						// RELEASE_TO_REFRESH.
						headView.setPadding(0, distance / RATIO - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// ListView still receives every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	/** 按状态更新头部的箭头、进度和提示 */
	private void changeHeaderViewByState() {
		// REFRESHING opens the header fully with zero padding; DONE hides it again with the
		// negative padding.
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开刷新");
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			arrowImageView.clearAnimation();
			// The reverse turn plays only when coming back from RELEASE_TO_REFRESH; when entering
			// from DONE, the arrow just shows unrotated.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Passing null turns pull-to-refresh off.
		isRefreshable = refreshListener != null;
	}

	/** 刷新结束：收起头部，记下更新时间 */
	public void onRefreshComplete() {
		// The state is forced to DONE even if no refresh was in progress.
		state = DONE;
		// Stamps the completion time, to the minute, in the header.
		lastUpdatedTextView.setText("最近更新："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** 量出头部的高度（此时还没有布局） */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Uses a size-0 unspecified parent spec: a fixed width is measured exactly, while
		// MATCH_PARENT or WRAP_CONTENT let the header take its content width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed positive height is used exactly; otherwise the header takes its natural height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
