/*
 * Exercises the column screens through Robolectric against the test server. It covers the home
 * grid taps with the activities and extras they start, the new-item badges, product lists with
 * tabs and pull-to-refresh, and goods grids. It also covers the page view with its menu and font
 * size, news history paging and the home picture loop. Helpers wait with TestSupport.await for
 * background requests, read started intents while skipping the loading screen, and find views by
 * id. In list positions the pull-to-refresh header is row 0, so the first product is child 1.
 */
package com.welteren.jeunesse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welteren.jeunesse.adapter.ZiLanMuAdapter;
import com.welteren.jeunesse.service.FloatCalculatorSerVice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The grid's columns, product lists, goods grids, the page view, news history and the picture loop. */
@RunWith(RobolectricTestRunner.class)
public class ColumnPageJobsTest extends TestSupport {

	/**
	 * Base URL that page links are built on; each expected URL is this plus a path.
	 */
	private static final String SERVER = "http://203.0.113.10:8080/adminportal";

	@Test
	public void gridItemsFollowTheColumnRules() {
		HomeActivity home = home();
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// Position 0 opens ProductActivity with column id 1 and its title, and position 3 opens
		// the goods grid with id 4.
		assertStarted(ProductActivity.class, 1, "产品介绍", click(home, 0)); // childShowStyle 1
		assertStarted(ShangPingActivity.class, 4, "精选商城", click(home, 3)); // childShowStyle 2
		// The expert item starts its own activity without a title extra, so getStringExtra gives
		// null.
		assertStarted(ZhuanJiaActivity.class, 20, null, click(home, 5)); // 专家坐堂
		assertEquals(SERVER + "/register.html", click(home, 7).getStringExtra("url")); // type 4
		assertEquals(SERVER + "/account.html", click(home, 8).getStringExtra("url")); // type 5
		// The toast count is taken first, so the two "coming soon" taps are counted exactly.
		int toasts = ShadowToast.shownToastCount();
		// These types start nothing and only show the toast.
		assertNull(click(home, 6)); // type 3
		assertNull(click(home, 9)); // type 6
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("即将开放！", ShadowToast.getTextOfLatestToast());
		// members only (jurisdiction 1) without a login: the login tab instead of the page
		assertNull(click(home, 4));
		// Runs the posted main-thread work, so the switch to the login form has happened before
		// the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(grid.isShown());
		assertTrue(home.findViewById(R.id.et_username).isShown());
		assertEquals(Color.RED, ((TextView) home.findViewById(R.id.tv_vip)).getCurrentTextColor());
	}

	@Test
	public void newItemBadgeClearsOnceOpenedAndStaysClearedOnTheNextVisit() {
		HomeActivity home = home();
		final GridView grid = (GridView) home.findViewById(R.id.gridview);
		// Item 0 starts with three new entries.
		assertEquals("3", badge(grid, 0).getText().toString());
		assertEquals(View.VISIBLE, badge(grid, 0).getVisibility());
		click(home, 0);
		// The badge is cleared after the tap, not during it, so the test waits for it.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return badge(grid, 0).getVisibility() == View.GONE;
			}
		});
		// A fresh HomeActivity loads the grid again, so the cleared badge must come from kept
		// state, not from the old view.
		GridView next = (GridView) home().findViewById(R.id.gridview);
		assertEquals(View.GONE, badge(next, 0).getVisibility()); // nothing new since
		assertEquals(View.VISIBLE, badge(next, 1).getVisibility()); // 企业文化 never opened
		assertEquals("1", badge(next, 1).getText().toString());
	}

	@Test
	public void productColumnShowsTabsFollowingTapsAndSwipesAndOpensARow() {
		HomeActivity home = home();
		ProductActivity a = Robolectric.buildActivity(ProductActivity.class, click(home, 0)).setup().get();
		// Page 0 has three rows: the refresh header and two products.
		ListView list = list(a, 0, 3);
		assertEquals("产品介绍", text(a, R.id.tv_page_title));
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.ll_daohang);
		assertEquals("营养系列", tabText(tabs, 0));
		assertEquals("护肤系列", tabText(tabs, 1));
		assertSelected(a, 0);
		View row = list.getChildAt(1);
		assertEquals("营养精华果冻", text(row, R.id.tv_product_title));
		assertEquals("每日一袋，补充多种营养。", text(row, R.id.tv_product_content));
		// Row 1 has a video and row 2 has none.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_isvideo).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.iv_isvideo).getVisibility());
		awaitPicture((ImageView) row.findViewById(R.id.iv_product));
		// A tab tap moves the pager, and setCurrentItem below moves it back as a swipe would; the
		// tab marking must follow both ways.
		tabs.getChildAt(1).performClick(); // tap
		assertSelected(a, 1);
		// Page 1 has two rows, header included.
		assertEquals("焕颜精华液", text(list(a, 1, 2).getChildAt(1), R.id.tv_product_title));
		((ViewPager) a.findViewById(R.id.vp_content)).setCurrentItem(0); // swipe back
		assertSelected(a, 0);
		// Position 1 is the first product after the header.
		list.performItemClick(row, 1, 1);
		// The row passes its page URL, product id and video path in a "data" bundle.
		Bundle data = started(a).getBundleExtra("data");
		assertEquals(SERVER + "/pages/p101.html", data.getString("url"));
		assertEquals(101, data.getInt("productId"));
		assertEquals("/video/intro.mp4", data.getString("videoPath"));
	}

	@Test
	public void productColumnWithOneSubColumnShowsItAndWithoutShowsItsOwnListWithPullToRefresh() {
		// Column 2 has one sub-column, which is still shown as a single tab.
		ProductActivity one = product(2, "企业文化");
		ListView list = list(one, 0, 2);
		assertEquals("文化活动", tabText((ViewGroup) one.findViewById(R.id.ll_daohang), 0));
		assertEquals("年度会员大会", text(list.getChildAt(1), R.id.tv_product_title));
		assertSelected(one, 0);

		// Column 3 has no sub-columns, so its own products fill the list and no tab strip exists.
		ProductActivity none = product(3, "健康知识");
		list = list(none, 0, 3);
		assertNull(none.findViewById(R.id.hs)); // no tab strip
		assertEquals("健康知识", text(none, R.id.tv_page_title));
		assertEquals("科学睡眠", text(list.getChildAt(1), R.id.tv_product_title));
		// pull the list down past its header and let go
		final TextView tip = (TextView) list.findViewById(R.id.head_tipsTextView);
		// Down at y 10, then moves to 100 and 300, pulls the header far enough that letting go
		// refreshes.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 100);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		assertEquals("松开刷新", tip.getText().toString());
		// Letting go starts the refresh; when it ends, the tip returns to the pull text and the
		// list still has three rows.
		touch(list, MotionEvent.ACTION_UP, 300);
		assertEquals("正在刷新...", tip.getText().toString());
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return "下拉刷新".equals(tip.getText().toString());
			}
		});
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void goodsGridShowsTwoColumnsOfGoodsAndTheEmptyTip() {
		HomeActivity home = home();
		ShangPingActivity a = Robolectric.buildActivity(ShangPingActivity.class, click(home, 3)).setup().get();
		// Page 0 has two goods cells.
		GridView goods = goods(a, 0, 2);
		assertEquals("精选商城", text(a, R.id.tv_page_title));
		assertEquals(2, goods.getNumColumns());
		assertEquals("日夜营养胶囊", text(goods.getChildAt(0), R.id.tv_shangpin_info));
		assertEquals("胶原蛋白饮", text(goods.getChildAt(1), R.id.tv_shangpin_info));
		awaitPicture((ImageView) goods.getChildAt(1).findViewById(R.id.iv_shangpin_tupian));
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.ll_daohang);
		assertEquals("预售", tabText(tabs, 2));
		// Tab 2's category has no goods, so its page shows the empty tip.
		tabs.getChildAt(2).performClick();
		final View tip = page(a, 2).findViewById(R.id.tv_refresh_tip);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return tip.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("暂无相关商品", ((TextView) tip).getText().toString());
		// The tapped tab's text turns red.
		assertEquals(Color.RED, ((TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(0)).getCurrentTextColor());
		// Cell 1 opens the page of its goods.
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		assertEquals(SERVER + "/pages/p108.html", started(a).getBundleExtra("data").getString("url"));
	}

	@Test
	public void pageViewLoadsTheRowsPageAndItsMenuOpensClosesStartsTheCalculatorAndGoesHome() {
		ProductActivity product = product(3, "健康知识");
		ListView list = list(product, 0, 3);
		// Position 2 is the second product of column 3, whose page is p106.
		list.performItemClick(list.getChildAt(2), 2, 2);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, started(product)).setup().get();
		WebView web = webView(a);
		assertEquals(SERVER + "/pages/p106.html", shadowOf(web).getLastLoadedUrl());
		// The title the page reports replaces the text in the title bar.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "饮食均衡"); // the page's title
		assertEquals("饮食均衡", text(a, R.id.tv_page_title));

		View calculator = a.findViewById(R.id.iib_jisuanqi);
		// The menu buttons start hidden.
		assertEquals(View.INVISIBLE, calculator.getVisibility());
		a.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		assertEquals(View.VISIBLE, calculator.getVisibility());
		assertTrue(calculator.isClickable());
		a.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		// Hiding is animated, so the test waits for INVISIBLE; the hidden button is then no longer
		// clickable.
		awaitHidden(calculator);
		assertFalse(calculator.isClickable());

		a.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		// The calculator button starts the floating calculator service and folds the menu.
		calculator.performClick();
		assertEquals(FloatCalculatorSerVice.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		awaitHidden(calculator);
		a.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		// Home finishes this page and also the product activity that opened it.
		a.findViewById(R.id.iib_home).performClick();
		assertTrue(a.isFinishing());
		assertTrue(product.isFinishing());

		// A page opened with subColumnType -1 and a url closes with its back button.
		WebViewActivity back = Robolectric.buildActivity(WebViewActivity.class, new Intent(product, WebViewActivity.class)
				.putExtra("subColumnType", -1).putExtra("url", SERVER + "/register.html")).setup().get();
		back.findViewById(R.id.fl_reture).performClick();
		assertTrue(back.isFinishing());
	}

	@Test
	public void fontSizeChoiceIsMarkedAndKeptForTheNextPage() {
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, page(105)).setup().get();
		a.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		a.findViewById(R.id.iib_font).performClick();
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View font = popup.getContentView();
		// Normal size is marked at first.
		assertEquals(Color.RED, color(font, R.id.tv_nomarl));
		// The middle choice marks the large size, sets the WebView to LARGER and stores 4 under
		// "fontsize".
		font.findViewById(R.id.ll_middle).performClick();
		assertEquals(Color.RED, color(font, R.id.tv_big));
		assertFalse(Color.RED == color(font, R.id.tv_nomarl));
		assertEquals(TextSize.LARGER, webView(a).getSettings().getTextSize());
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(a).getInt("fontsize", 0));
		font.findViewById(R.id.ll_exit).performClick();
		assertFalse(popup.isShowing());

		// A new page reads the stored choice: its WebView starts larger and its popup marks the
		// large size.
		WebViewActivity next = Robolectric.buildActivity(WebViewActivity.class, page(106)).setup().get();
		assertEquals(TextSize.LARGER, webView(next).getSettings().getTextSize());
		next.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		next.findViewById(R.id.iib_font).performClick();
		View nextFont = shadowOf(next.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(Color.RED, color(nextFont, R.id.tv_big));
	}

	@Test
	public void marqueeOpensNewsHistoryWithMoreOnLoadMore() {
		HomeActivity home = home();
		// The marquee opens the news history.
		home.findViewById(R.id.TextViewNotice).performClick();
		HistoryAndNewsActivity a = Robolectric.buildActivity(HistoryAndNewsActivity.class, started(home)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_history);
		// One page of ten items plus the load-more footer.
		awaitCount(list, 10 + 1); // a page and the "load more" footer
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("专家坐堂开通在线会诊", text(first, R.id.tv_history_title));
		assertEquals("2024-09-16 16:45:00", text(first, R.id.tv_sendtime));
		Button more = (Button) a.findViewById(R.id.bt_load_more);
		more.performClick();
		// The second page adds only two items, fewer than a full page, so the button says there is
		// no more and is disabled.
		awaitCount(list, 12 + 1);
		View last = list.getAdapter().getView(11, null, list);
		assertEquals("公司新址正式启用", text(last, R.id.tv_history_title));
		assertEquals("没有更多消息了", more.getText().toString());
		assertFalse(more.isEnabled());
	}

	@Test
	public void pictureLoopAdvancesByItselfWithItsDotsOpensTheTappedNewsAndStopsWithTheScreen() {
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = screen.get();
		final ViewPager loop = (ViewPager) home.findViewById(R.id.viewpager);
		// The loop steps on its own, so reaching item 1 shows that the timer runs.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return loop.getCurrentItem() == 1; // the first step comes after 3 s
			}
		});
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.custom_space);
		// Dot 1 uses the focused drawable and the other two the normal one.
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 1 ? R.drawable.dot_focused : R.drawable.dot_normal,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		ImageView picture = (ImageView) loop.getChildAt(1); // pages are added in order, 0 and 1 at the start
		awaitPicture(picture);
		// Tapping the current picture opens its news page.
		picture.performClick();
		assertEquals(SERVER + "/pages/n7.html", started(home).getBundleExtra("data").getString("url"));
		// closed, the screen's loop takes no more steps (the next would come 4 s after the first)
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		// The step is read after pending main-thread work has run, then five real seconds pass,
		// longer than the step interval.
		int step = loop.getCurrentItem();
		final long end = System.currentTimeMillis() + 5000;
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		assertEquals(step, loop.getCurrentItem());
	}

	// ---- helpers

	/** HomeActivity with its grid and picture loop loaded. */
	static HomeActivity home() {
		final HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final GridView grid = (GridView) a.findViewById(R.id.gridview);
		final ViewPager loop = (ViewPager) a.findViewById(R.id.viewpager);
		// The grid and the loop fill from background requests, so both must have children before
		// the tests read them.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0 && loop.getChildCount() > 0;
			}
		});
		return a;
	}

	/** Taps grid item i through HomePageFragment's listener; the activity it starts, or null. */
	static Intent click(Activity home, int i) {
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// Subtracting the first visible position turns adapter position i into a child index,
		// because the grid only holds views for visible items.
		grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
		return started(home);
	}

	/** The next started activity other than the loading screen. */
	static Intent started(Activity a) {
		Intent i;
		// Skips loading-screen intents and returns the first other started activity, or null when
		// there is none.
		do {
			i = shadowOf(a).getNextStartedActivity();
		} while (i != null && LoadingActivity.class.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	private static void assertStarted(Class<?> c, int id, String title, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		// 0 when no id extra was given.
		assertEquals(id, i.getIntExtra("id", 0));
		assertEquals(title, i.getStringExtra("title"));
	}

	/** ProductActivity started with the extras HomePageFragment gives for column id. */
	private static ProductActivity product(int id, String title) {
		// subColumnType 0, id and title are the extras the home grid passes to ProductActivity.
		return Robolectric.buildActivity(ProductActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ProductActivity.class).putExtra("subColumnType", 0).putExtra("id", id).putExtra("title", title)).setup().get();
	}

	/** The intent a list row gives for product p of column 3. */
	private static Intent page(int p) {
		Bundle data = new Bundle();
		data.putString("url", SERVER + "/pages/p" + p + ".html");
		// Empty video path, column type 1 and product id p.
		data.putString("videoPath", "");
		data.putInt("columnsType", 1);
		data.putInt("productId", p);
		return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("data", data);
	}

	private static TextView badge(GridView grid, int i) {
		// The badge is a TextView inside the grid cell.
		return (TextView) grid.getChildAt(i).findViewById(R.id.tv_item_size);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static int color(View v, int id) {
		return ((TextView) v.findViewById(id)).getCurrentTextColor();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String tabText(ViewGroup tabs, int i) {
		// A tab is a group whose first child is its text.
		return ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText().toString();
	}

	/** Tab selected red with its red underline, the others neither. */
	private static void assertSelected(Activity a, int selected) {
		assertEquals(selected, ((ViewPager) a.findViewById(R.id.vp_content)).getCurrentItem());
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.ll_daohang);
		ViewGroup arrows = (ViewGroup) a.findViewById(R.id.ll_arrow);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
			// The underline is the background of the first child in the matching arrow group; an
			// unselected one has no color or a color other than red.
			ColorDrawable line = (ColorDrawable) ((ViewGroup) arrows.getChildAt(i)).getChildAt(0).getBackground();
			assertEquals(i == selected, tab.getCurrentTextColor() == Color.RED);
			assertEquals(i == selected, line != null && line.getColor() == Color.RED);
		}
	}

	/** The view of page i of the activity's ViewPager, once the sub-columns are in. */
	private static View page(Activity a, final int i) {
		final ViewPager pager = (ViewPager) a.findViewById(R.id.vp_content);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the adapter exists and the fragment for page i has created its view.
				return pager.getAdapter() != null && ((ZiLanMuAdapter) pager.getAdapter()).getItem(i).getView() != null;
			}
		});
		return ((ZiLanMuAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** Page i's product list, once it shows rows views rows (its pull-to-refresh header included). */
	private static ListView list(Activity a, final int i, int rows) {
		final ListView list = (ListView) page(a, i).findViewById(R.id.lv_zilanmu_info);
		awaitCount(list, rows);
		return list;
	}

	private static GridView goods(Activity a, int i, int cells) {
		GridView grid = (GridView) page(a, i).findViewById(R.id.gv_shangpin);
		awaitCount(grid, cells);
		return grid;
	}

	private static void awaitCount(final AdapterView<?> v, final int n) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Requires the adapter count and at least two laid-out children (or n when n is
				// smaller), so getChildAt(1) works right after.
				return v.getAdapter().getCount() == n && v.getChildCount() >= Math.min(n, 2);
			}
		});
	}

	private static void awaitPicture(final ImageView v) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// A drawable appears once the picture has loaded.
				return v.getDrawable() != null;
			}
		});
	}

	private static void awaitHidden(final View v) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// INVISIBLE is set when the hide animation ends.
				return v.getVisibility() == View.INVISIBLE;
			}
		});
	}

	private static WebView webView(Activity a) {
		// The WebView is the first child of main_content.
		return (WebView) ((ViewGroup) a.findViewById(R.id.main_content)).getChildAt(0);
	}

	private static void touch(View v, int action, float y) {
		// x stays 10 and the time stays 0; only the action and y differ between calls.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		// Returns the event to the pool after dispatch.
		e.recycle();
	}
}
