/*
 * Wraps a WebView inside an inflated page layout and handles full-screen video. init inflates the
 * page, finds its parts, installs the chrome client and settings, and adds this WebView to the
 * content area; getLayout returns that page. MyWebChromeClient switches between the content area
 * and the full-screen container. mCustomView and mCustomViewCallback are set together while a
 * video is full screen. inCustomView and isFullOrHalf read that state, and hideCustomView runs the
 * same hide path the page itself uses.
 */
package com.welteren.jeunesse.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welteren.jeunesse.R;

/**
 * 网页详情用的 WebView，连同它所在的页面（custom_screen：标题栏、网页区、全屏视频区、二级菜单）。
 * 页面里的视频要求全屏时（onShowCustomView）视频放进全屏区盖住网页，标题栏留着，
 * 返回按钮交给调用方（IreturnClick）处理：全屏时收起视频，否则关闭页面。
 */
public class HTML5WebView extends WebView {

	/** 返回按钮交给调用方设置点击 */
	public interface IreturnClick {
		void setReturnClick(View btn);
	}

	/**
	 * Shared by every instance and used only as a match-parent spec when adding views.
	 */
	private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private FrameLayout mLayout;
	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mMenu;
	private View mReturnButton;
	private TextView mTitle;

	private MyWebChromeClient mWebChromeClient;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private IreturnClick returnClick;

	public HTML5WebView(Context context, String videoPath, int columnsType, IreturnClick returnClick,
			int subColumnType) {
		super(context);
		// 视频由网页自己播放，videoPath、columnsType、subColumnType 这里用不到
		this.returnClick = returnClick;
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		mLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.custom_screen, null);
		mContentView = (FrameLayout) mLayout.findViewById(R.id.main_content);
		mCustomViewContainer = (FrameLayout) mLayout.findViewById(R.id.fullscreen_custom_content);
		mMenu = mLayout.findViewById(R.id.in_menu);
		mReturnButton = mLayout.findViewById(R.id.fl_reture);
		mTitle = (TextView) mLayout.findViewById(R.id.tv_page_title);

		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		// 页面里的链接在本 WebView 里打开
		setWebViewClient(new WebViewClient());

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		// The WebView lives inside mLayout, so callers show getLayout rather than this view.
		mContentView.addView(this, COVER_SCREEN_PARAMS);
	}

	/** 整个页面，给 Activity 做 setContentView */
	public FrameLayout getLayout() {
		return mLayout;
	}

	/** 是否正在全屏播放视频 */
	public boolean inCustomView() {
		// Non-null only from onShowCustomView until onHideCustomView.
		return mCustomView != null;
	}

	/** 收起全屏视频，回到网页 */
	public void hideCustomView() {
		// Does nothing when no video is full screen, because onHideCustomView returns early then.
		mWebChromeClient.onHideCustomView();
	}

	/** 1：正在全屏播放视频；0：显示网页 */
	public int isFullOrHalf() {
		return mCustomView != null ? 1 : 0;
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// 已有一个在全屏，新的直接结束
			if (mCustomView != null) {
				// A second request is ended at once through its own callback, and the video
				// already shown stays.
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer.addView(view, COVER_SCREEN_PARAMS);
			mCustomView = view;
			mCustomViewCallback = callback;
			mContentView.setVisibility(View.GONE);
			mMenu.setVisibility(View.GONE);
			mCustomViewContainer.setVisibility(View.VISIBLE);
			// 全屏期间返回按钮由调用方接管（收起视频）
			if (returnClick != null) {
				returnClick.setReturnClick(mReturnButton);
			}
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			// Clearing the stored view lets inCustomView and isFullOrHalf report the web page
			// again, and lets a later show request through.
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();
			mCustomViewCallback = null;
			mContentView.setVisibility(View.VISIBLE);
			mMenu.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// 调用方没有给标题时显示网页标题
			if (title != null && mTitle.getText().length() == 0) {
				mTitle.setText(title);
			}
		}
	}
}
