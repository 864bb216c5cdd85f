/*
 * The tests below drive the app's message, collection and home-menu screens under Robolectric
 * against the AdminPortal server that TestSupport starts. Each flow logs in through the home
 * screen's own login form, follows each started intent with next, and builds the screen from that
 * intent with start. Server replies arrive asynchronously, so every check that depends on one
 * first waits with TestSupport.await, awaitToast or settle, all of which keep the main looper
 * running. The server keeps messages and collections in memory for the whole JVM, so data added by
 * one test is still there in later ones.
 */
package com.welteren.jeunesse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Leaving a message, my messages, collecting a page and my collection. */
@RunWith(RobolectricTestRunner.class)
public class MessageCollectionJobsTest extends TestSupport {

	/**
	 * The server sets these times when the test runs, so only their shape can be checked; the
	 * pattern matches a "yyyy-MM-dd HH:mm:ss" timestamp.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	@Test
	public void leaveMessage() {
		// A plain, non-member account; the new message's row shows the ordinary-user name.
		HomeActivity home = login("user");
		home.findViewById(R.id.ll_mymessage).performClick();
		// next skips any loading screens, and start builds the real target screen from that
		// intent.
		MyMessageActivity mine = start(MyMessageActivity.class, next(home));
		mine.findViewById(R.id.iv_collection).performClick();
		MessageActivity message = start(MessageActivity.class, next(mine));
		// Empty content is rejected before any reply is awaited, so the toast is read at once and
		// the screen must stay open.
		message.findViewById(R.id.tv_submit_message).performClick();
		assertEquals("留言内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(message.isFinishing());
		// The nanoTime suffix keeps the text unique among messages left by earlier tests. The
		// characters +, &, = and % would come back changed if the app's URL encoding and the
		// server's decoding did not match.
		String typed = "产品 a+b&c=d 100% 好用？" + System.nanoTime();
		((EditText) message.findViewById(R.id.et_message_content)).setText(typed);
		message.findViewById(R.id.tv_submit_message).performClick();
		// The success toast follows the server's reply, so it has to be waited for.
		awaitToast("恭喜你留言成功！");
		assertTrue(message.isFinishing());
		// opened again, the list shows the text as typed, newest first, unanswered
		ListView list = messages(start(MyMessageActivity.class, new Intent()));
		// Child 0 is the newest message, and the message just left is newer than any other.
		View row = list.getChildAt(0);
		assertEquals(typed, text(row, R.id.tv_message_content));
		assertEquals("普通用户", text(row, R.id.tv_user_name));
		assertTrue(text(row, R.id.tv_message_time).matches(TIME));
		// rl_replay holds the reply and is hidden while a message has no answer.
		assertEquals(View.GONE, row.findViewById(R.id.rl_replay).getVisibility());
	}

	@Test
	public void myMessagesShowTheReplyOfAnsweredOnes() {
		// Relies on two messages the member account already has on the server, one answered and
		// one not.
		HomeActivity home = login("member");
		home.findViewById(R.id.ll_mymessage).performClick();
		ListView list = messages(start(MyMessageActivity.class, next(home)));
		View open = row(list, R.id.tv_message_content, "会员礼盒什么时候补货？");
		View answered = row(list, R.id.tv_message_content, "希望增加更多护肤知识。");
		// newest first, each under the account's name; only the answered one shows its reply
		assertTrue(list.indexOfChild(open) < list.indexOfChild(answered));
		assertEquals("会员", text(open, R.id.tv_user_name));
		// These times are fixed in the server's data, unlike the time of a newly left message, so
		// they are compared exactly.
		assertEquals("2024-07-10 15:30:00", text(open, R.id.tv_message_time));
		assertEquals(View.GONE, open.findViewById(R.id.rl_replay).getVisibility());
		assertEquals(View.VISIBLE, answered.findViewById(R.id.rl_replay).getVisibility());
		assertEquals("感谢建议，健康知识栏目会持续更新。", text(answered, R.id.tv_reply_content));
		assertEquals("2024-06-03 09:00:00", text(answered, R.id.tv_reply_time));
	}

	@Test
	public void myMessagesWithoutAnAccountAskNothing() {
		// a message left with no account stored is kept with an empty sender: asking for "posted=" would list it
		MessageActivity message = start(MessageActivity.class, new Intent());
		((EditText) message.findViewById(R.id.et_message_content)).setText("无账号留言");
		message.findViewById(R.id.tv_submit_message).performClick();
		awaitToast("恭喜你留言成功！");
		ListView list = (ListView) start(MyMessageActivity.class, new Intent()).findViewById(R.id.lv_mssage);
		// With no rows expected, await has nothing to wait for, so the looper runs for a fixed
		// time to let any request answer before the empty count is checked.
		settle(1500);
		assertEquals(0, list.getCount());
	}

	@Test
	public void collect() {
		// Collecting is open to members only (see the next test).
		login("member");
		WebViewActivity page = product(107, 2);
		View control = page.findViewById(R.id.rl_collection);
		assertEquals(View.VISIBLE, control.getVisibility());
		control.performClick();
		awaitToast("收藏成功！您可以到个人中心我的收藏里查看你的收藏哦！");
		// The second click's toast is read without waiting, so it must already be showing when
		// performClick returns.
		control.performClick();
		assertEquals("已经收藏过了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectIsForMembersOnly() {
		login("user");
		product(107, 2).findViewById(R.id.rl_collection).performClick();
		assertEquals("该功能仅限会员开放！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myCollection() {
		HomeActivity home = login("member");
		product(105, 1).findViewById(R.id.rl_collection).performClick();
		awaitToast("收藏成功！您可以到个人中心我的收藏里查看你的收藏哦！");
		// Both collections show the same success toast. Without this reset, the second awaitToast
		// would pass at once on the first one's toast.
		ShadowToast.reset();
		// Product 108 is opened with columnsType 2 and lands on the goods tab. Product 105 is
		// opened with columnsType 1 and appears on the information tab.
		product(108, 2).findViewById(R.id.rl_collection).performClick();
		awaitToast("收藏成功！您可以到个人中心我的收藏里查看你的收藏哦！");
		home.findViewById(R.id.ll_my_collection).performClick();
		MyCollectionActivity screen = start(MyCollectionActivity.class, next(home));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_content);
		TextView infoTab = (TextView) screen.findViewById(R.id.tv_xinxi_shoucang);
		TextView goodsTab = (TextView) screen.findViewById(R.id.tv_shangpin_shoucang);
		// information tab: the collected page with its time and picture, no goods
		ListView info = collection(screen, 0);
		View row = row(info, R.id.tv_product_title, "科学睡眠");
		assertTrue(text(row, R.id.tv_product_content).matches("收藏时间：" + TIME));
		final ImageView picture = (ImageView) row.findViewById(R.id.iv_product);
		// The picture is fetched asynchronously, so the wait ends only once a bitmap of the
		// expected width is showing.
		TestSupport.await(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120);
		assertEquals(null, find(info, R.id.tv_product_title, "胶原蛋白饮"));
		// The selected tab is marked red and the other black.
		assertEquals(Color.RED, infoTab.getCurrentTextColor());
		// a tap on the goods tab turns the page, a swipe turns it back; the tab marks follow
		goodsTab.performClick();
		// Runs the pending main-looper work so the page change and the tab colours are applied
		// before they are read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.RED, goodsTab.getCurrentTextColor());
		assertEquals(Color.BLACK, infoTab.getCurrentTextColor());
		ListView goods = collection(screen, 1);
		row(goods, R.id.tv_product_title, "胶原蛋白饮");
		assertEquals(null, find(goods, R.id.tv_product_title, "科学睡眠"));
		// Drags from left to right, which turns the pager back to page 0.
		swipeRight(pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(Color.RED, infoTab.getCurrentTextColor());
		assertEquals(Color.BLACK, goodsTab.getCurrentTextColor());
		// a tap on an item opens its page, without the collect control
		row = row(info, R.id.tv_product_title, "科学睡眠");
		// The child index is used as the adapter position. This holds while the list shows from
		// its first item.
		info.performItemClick(row, info.indexOfChild(row), 0);
		Intent opened = next(screen);
		// From the collection, the URL arrives as a plain "url" extra rather than inside the
		// "data" bundle that product builds.
		assertEquals("http://203.0.113.10:8080/adminportal/pages/p105.html", opened.getStringExtra("url"));
		assertEquals(View.GONE, start(WebViewActivity.class, opened).findViewById(R.id.rl_collection).getVisibility());
	}

	@Test
	public void homeMenuEntriesNeedALogin() {
		// A fresh home screen, never logged in.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		menu(home, R.id.ll_collecting);
		assertEquals("您尚未登录，暂不支持此功能！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		menu(home, R.id.ll_message);
		assertEquals("您尚未登录，暂不支持此功能！", ShadowToast.getTextOfLatestToast());
		// Refused entries start no screen at all.
		assertEquals(null, next(home));
		// A plain user is enough for both entries once logged in.
		home = login("user");
		menu(home, R.id.ll_collecting);
		assertEquals(MyCollectionActivity.class.getName(), next(home).getComponent().getClassName());
		menu(home, R.id.ll_message);
		assertEquals(MessageActivity.class.getName(), next(home).getComponent().getClassName());
	}

	/** The page of a product item, opened with the extras the list and grid give it. */
	private static WebViewActivity product(int id, int columnsType) {
		Bundle data = new Bundle();
		// The extras are nested inside a "data" bundle rather than set directly on the intent.
		data.putString("url", "http://203.0.113.10:8080/adminportal/pages/p" + id + ".html");
		data.putString("videoPath", "");
		data.putInt("columnsType", columnsType);
		data.putInt("productId", id);
		data.putInt("subColumnType", 0);
		return start(WebViewActivity.class, new Intent().putExtra("data", data));
	}

	/** The list of a collection tab, once it shows rows. */
	private static ListView collection(MyCollectionActivity screen, int page) {
		// FragmentPagerAdapter tags each page's fragment "android:switcher:" + pager id + ":" +
		// position, and this lookup relies on that tag.
		final ListView list = (ListView) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + page).getView().findViewById(R.id.lv_collection);
		TestSupport.await(() -> list.getChildCount() > 0);
		return list;
	}

	/** The row showing text in view id, once listed. */
	private static View row(final ListView list, final int id, final String text) {
		// Waits until the row is listed, then searches again, because the condition can only
		// return a boolean, not the view.
		TestSupport.await(() -> find(list, id, text) != null);
		return find(list, id, text);
	}

	private static View find(ListView list, int id, String text) {
		// Only the children currently laid out are searched; a row scrolled out of view is not
		// found and gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(text(list.getChildAt(i), id))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger drag from the left edge across most of the pager, towards the page on the left. */
	private static void swipeRight(ViewPager pager) {
		// Trace: the finger goes down at 10% of the width. Ten moves 30 ms apart each add 8%, so
		// i=10 reaches 0.1+0.8=0.9. It lifts at 90% after 330 ms, a rightward drag across 80% of
		// the pager.
		long t = SystemClock.uptimeMillis();
		float w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, w * (0.1f + 0.08f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, w * 0.9f, y, 0));
		// Gives the pager's settling scroll time to finish before the current page is read.
		settle(800);
	}

	private static void menu(HomeActivity home, int item) {
		home.findViewById(R.id.rl_more).performClick();
		// The popup is not part of the activity's views, so it is taken from the application
		// shadow as the latest popup shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
	}

	/** Runs the main looper for about ms milliseconds of real time. */
	private static void settle(long ms) {
		// Unlike await, there is no condition to end early. Each round advances the looper 20 ms
		// and then sleeps 20 ms, so the looper's clock roughly follows real time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Turns an interrupted sleep into a test failure.
				throw new AssertionError(e);
			}
		}
	}

	private static ListView messages(Activity a) {
		final ListView list = (ListView) a.findViewById(R.id.lv_mssage);
		TestSupport.await(() -> list.getChildCount() > 0);
		return list;
	}

	private static HomeActivity login(String account) {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Opens the login form; idling the looper lets it appear before its fields are looked up.
		home.doClick(home.findViewById(R.id.ll_vip));
		ShadowLooper.idleMainLooper();
		((EditText) home.findViewById(R.id.et_username)).setText(account);
		((EditText) home.findViewById(R.id.et_password)).setText("123456");
		home.findViewById(R.id.tv_denglu).performClick();
		// Login is done once the home screen shows the account's name. The null check avoids a
		// failure inside text while that view does not yet exist.
		TestSupport.await(() -> home.findViewById(R.id.tv_username) != null
				&& account.equals(text(home.getWindow().getDecorView(), R.id.tv_username)));
		return home;
	}

	/** The next screen the activity started, past the loading screens. */
	private static Intent next(Activity a) {
		Intent i;
		do {
			// Loading screens are dropped one by one; null is returned once nothing else was
			// started.
			i = shadowOf(a).getNextStartedActivity();
		} while (i != null && LoadingActivity.class.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// setClass points the intent at c, and setup takes the activity through create, start and
		// resume.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static void awaitToast(final String text) {
		// Only the latest toast is compared, so an earlier toast with the same text satisfies this
		// at once.
		TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
