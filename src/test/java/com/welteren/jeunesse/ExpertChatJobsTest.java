/*
 * Drives the expert screens end to end under Robolectric. Each test reaches ZhuanJiaActivity
 * either from the home grid tile or by column id, waits for the department pages to fill their
 * expert lists, then checks tabs, rows, toasts and started intents. All chat tests share one route
 * through openChat: log in on the home screen, optionally store a font size, tap 进入会诊 on the first
 * expert, then build ChatActivity from the intent that screen started. Messages are also posted
 * straight to CHAT_SEND through NetWork.getEntity, so the open chat has to pick them up by itself.
 * Loading is asynchronous, so every check on loaded content waits on a condition through
 * TestSupport.await.
 */
package com.welteren.jeunesse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.jeunesse.adapter.ZiLanMuAdapter;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;

/** Experts by department, 进入会诊, the department chat, its pictures and sound messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ExpertChatJobsTest extends TestSupport {

	@Test
	public void departmentTabsListTheirExperts() {
		// The grid tile route is used here. awaitExperts returns only once page 0's list has at
		// least one child row, so the tabs and lines are read after the first department has
		// loaded.
		final ZhuanJiaActivity a = expertsFromTile(ColumnPageJobsTest.home());
		final ListView first = awaitExperts(a, 0);
		LinearLayout tabs = (LinearLayout) a.findViewById(R.id.ll_daohang);
		LinearLayout lines = (LinearLayout) a.findViewById(R.id.ll_arrow);
		assertEquals(2, tabs.getChildCount());
		assertEquals("内科", tab(tabs, 0).getText().toString());
		assertEquals("皮肤科", tab(tabs, 1).getText().toString());
		// Only the tab at index 0 may have red text and a red underline; every other tab must have
		// neither.
		assertSelected(tabs, lines, 0);
		assertEquals(2, first.getAdapter().getCount());
		final View row = first.getChildAt(0);
		assertEquals("张明", text(row, R.id.tv_specialist_name));
		assertEquals("市第一人民医院", text(row, R.id.tv_hospital_addr));
		assertEquals("主任医师", text(row, R.id.tv_job));
		// The introduction is expected with two leading tab characters, so a change to how the row
		// prefixes that text breaks this equality.
		assertEquals("\t\t从事内科临床工作二十年，擅长消化与营养相关疾病。", text(row, R.id.tv_depart_introduction));
		// the expert's photo (60x80 on the stand-in) replaces the placeholder
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The photo is recognised by comparing its height with 80. The check passes only
				// once the downloaded picture has replaced the placeholder in the row's ImageView.
				return ((ImageView) row.findViewById(R.id.iv_specialist_photo)).getDrawable().getIntrinsicHeight() == 80;
			}
		});
		// a tap on the second tab shows that department, red with its underline
		tabs.getChildAt(1).performClick();
		// Page 1's fragment view may not exist until the pager moves to it, so its list is awaited
		// again rather than read directly.
		ListView second = awaitExperts(a, 1);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_content)).getCurrentItem());
		assertSelected(tabs, lines, 1);
		assertEquals("王芳", text(second.getChildAt(0), R.id.tv_specialist_name));
	}

	@Test
	public void oneDepartmentShowsItsTabAndNoneSaysNoMoreInformation() {
		ZhuanJiaActivity one = experts(2); // one sub-column
		awaitExperts(one, 0);
		LinearLayout tabs = (LinearLayout) one.findViewById(R.id.ll_daohang);
		assertEquals(1, tabs.getChildCount());
		assertEquals("文化活动", tab(tabs, 0).getText().toString());
		// The toast is reset first so that a toast from column 2 cannot satisfy the wait. Column 3
		// then yields no tabs at all and only the toast.
		ShadowToast.reset();
		ZhuanJiaActivity none = experts(3);
		awaitToast("暂无更多信息！");
		assertEquals(0, ((LinearLayout) none.findViewById(R.id.ll_daohang)).getChildCount());
	}

	@Test
	public void enterConsultationNeedsLogin() {
		HomeActivity home = ColumnPageJobsTest.home();
		ZhuanJiaActivity a = expertsFromTile(home);
		// The same view is clicked before and after login, which shows the login check happens at
		// click time, not when the row is bound.
		View enter = awaitExperts(a, 0).getChildAt(0).findViewById(R.id.tv_enter_chart);
		enter.performClick();
		assertEquals("请先登录再执行此操作", ShadowToast.getTextOfLatestToast());
		// started drains the queue of started intents, so null here means no ChatActivity was
		// queued, even behind loading screens.
		assertNull(started(a, ChatActivity.class));
		// Logging in on the same home screen is enough for the experts screen, which is already
		// built, to let the second tap through.
		login(home);
		enter.performClick();
		Intent chat = started(a, ChatActivity.class);
		// the room of the expert 张明
		assertEquals("2011", chat.getStringExtra("departId"));
		assertEquals("toAll", chat.getStringExtra("chatType"));
	}

	@Test
	public void chatShowsTheRoomPollsAndSends() {
		final ChatActivity chat = openChat();
		final ListView lv = (ListView) chat.findViewById(R.id.listview);
		// Waiting for the last seeded message first ensures the room's history has been drawn
		// before any row is inspected.
		awaitRow(lv, "谢谢医生！");
		assertEquals("专家会诊", ((TextView) chat.findViewById(R.id.tv_page_title)).getText().toString());
		// others on the left with their names; the doctor's picture for userType 1
		View doctor = row(lv, "大家好，我是内科张明，有问题请留言。");
		assertLeft(doctor, "张明医生", R.drawable.doctor);
		assertLeft(row(lv, "谢谢医生！"), "小王", R.drawable.normal);
		// another user's message appears while the chat is open
		List<NameValuePair> p = new ArrayList<NameValuePair>(Arrays.<NameValuePair>asList(
				new BasicNameValuePair("departId", "2011"), new BasicNameValuePair("userId", "9003"),
				new BasicNameValuePair("userName", "小李"), new BasicNameValuePair("userType", "2"),
				new BasicNameValuePair("msgType", "1"), new BasicNameValuePair("content", "我也有同样的问题")));
		// The message is posted to the server directly, not through the screen, so its row can
		// only appear through the chat's own polling.
		NetWork.getEntity(Const.CHAT_SEND, p, NetWork.TYPE_POST);
		assertLeft(awaitRow(lv, "我也有同样的问题"), "小李", R.drawable.normal);
		// an empty text is not sent
		int count = lv.getAdapter().getCount();
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("  ");
		chat.doClick(chat.findViewById(R.id.btn_send));
		assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(count, lv.getAdapter().getCount());
		// the user's own text is posted and shows on the right
		String mine = "饭后多久可以运动？" + System.nanoTime();
		input.setText(mine);
		chat.doClick(chat.findViewById(R.id.btn_send));
		View own = awaitRow(lv, mine);
		assertEquals(View.VISIBLE, own.findViewById(R.id.rl_right).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.rl_left).getVisibility());
		assertEquals("", input.getText().toString());
		// The adapter holds exactly one more item than before the blank attempt, and the input box
		// has been cleared.
		assertEquals(count + 1, lv.getAdapter().getCount());
	}

	@Test
	public void aStrayBracketBeforeAnEmoticonShowsOnBothSides() {
		ChatActivity chat = openChat();
		ListView lv = (ListView) chat.findViewById(R.id.listview);
		// The text holds a lone ] ahead of [home]. The emoticon handling must pass over the stray
		// bracket and still match the token; nanoTime keeps the text unique.
		String text = "好的] [home]" + System.nanoTime();
		NetWork.getEntity(Const.CHAT_SEND, Arrays.<NameValuePair>asList(new BasicNameValuePair("departId", "2011"),
				new BasicNameValuePair("userId", "9003"), new BasicNameValuePair("userName", "小李"),
				new BasicNameValuePair("msgType", "1"), new BasicNameValuePair("content", text)), NetWork.TYPE_POST);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.doClick(chat.findViewById(R.id.btn_send));
		awaitRow(lv, text);
		int rows = 0;
		for (int i = 0; i < lv.getChildCount(); i++) {
			for (int id : new int[] { R.id.tv_message_left, R.id.tv_message_right }) {
				TextView tv = (TextView) lv.getChildAt(i).findViewById(id);
				if (tv.isShown() && text.equals(tv.getText().toString())) {
					rows++; // the token [home] is drawn as the picture of that name
					assertEquals(1, ((Spanned) tv.getText()).getSpans(0, text.length(), ImageSpan.class).length);
				}
			}
		}
		// Two rows means both copies are displayed: the directly posted one on the left and the
		// user's own send on the right, each with its picture span.
		assertEquals(2, rows);
	}

	@Test
	public void fontPreferenceAndLongPressDeleteCopy() {
		// 26 is stored under the font preference before the experts screen and the chat are built,
		// so the chat reads it when it is created.
		final ChatActivity chat = openChat(26);
		final ListView lv = (ListView) chat.findViewById(R.id.listview);
		View thanks = awaitRow(lv, "谢谢医生！");
		// applyDimension turns 26 sp into pixels with the display's scaled density, for example 26
		// px at a scale of 1.0. Both the message bubble and the input box must match it.
		float sp26 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, chat.getResources().getDisplayMetrics());
		assertEquals(sp26, ((TextView) thanks.findViewById(R.id.tv_message_left)).getTextSize(), 0.01);
		assertEquals(sp26, ((EditText) chat.findViewById(R.id.et_sendmessage)).getTextSize(), 0.01);
		// 复制 puts the text on the clipboard
		row(lv, "大家好，我是内科张明，有问题请留言。").findViewById(R.id.tv_message_left).performLongClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog lists 删除 at index 0 and 复制 at index 1, and the item clicks below rely on that
		// order.
		assertEquals("[删除, 复制]", Arrays.toString(dialog.getItems()));
		dialog.clickOnItem(1);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("大家好，我是内科张明，有问题请留言。", clip.getText().toString());
		// 删除 removes it from the list, and it stays away while the chat polls
		int count = lv.getAdapter().getCount();
		thanks.findViewById(R.id.tv_message_left).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The test waits for the row to vanish instead of checking once. The size check
				// afterwards confirms the deleted message did not come back with a later poll.
				return row(lv, "谢谢医生！") == null;
			}
		});
		assertEquals(count - 1, lv.getAdapter().getCount());
	}

	@Test
	public void picturesLoadAndOpenTheBrowser() {
		final ChatActivity chat = openChat();
		final ListView lv = (ListView) chat.findViewById(R.id.listview);
		// CATCH_IMAGE holds the cache folder prefix. A picture path such as /chat/pic1.png is
		// expected in that folder as chat/pic1.png.
		String cache = prefs().getString("CATCH_IMAGE", "");
		final File pic1 = new File(cache + "chat/pic1.png");
		final File pic2 = new File(cache + "chat/pic2.png");
		// both thumbnails replace the placeholder and are kept in the image cache
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The widths 160 and 100 tell the loaded pictures apart from the placeholder. Both
				// files must also be on disk before the test goes on.
				return picture(lv, "/chat/pic1.png", 160) != null && picture(lv, "/chat/pic2.png", 100) != null
						&& pic1.isFile() && pic2.isFile();
			}
		});
		// Three getParent steps climb from the picture's ImageView to the row holding the sender
		// name, so this depends on the row layout's nesting.
		assertEquals(View.VISIBLE, ((View) picture(lv, "/chat/pic1.png", 160).getParent().getParent().getParent())
				.findViewById(R.id.tv_left_sendname).getVisibility());
		assertTrue(pic2.delete()); // the browser has to fetch this one from the stand-in
		// a tap on the first picture opens the browser at it, over all of the chat's pictures
		picture(lv, "/chat/pic1.png", 160).performClick();
		Intent intent = started(chat, PictrueBrowseActivity.class);
		// The browser receives every picture path of the chat in list order, with currentIndex 0
		// for the tapped first picture.
		assertEquals(Arrays.asList("/chat/pic1.png", "/chat/pic2.png"), intent.getStringArrayListExtra("list"));
		assertEquals(0, intent.getIntExtra("currentIndex", -1));
		final PictrueBrowseActivity browser = Robolectric.buildActivity(PictrueBrowseActivity.class, intent).setup().get();
		// The browser's pager is read as the first child of the content view, so it must stay the
		// root of that activity's layout.
		final ViewPager pager = (ViewPager) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		awaitPhoto(pager, "/chat/pic1.png", 160);
		pager.setCurrentItem(1);
		awaitPhoto(pager, "/chat/pic2.png", 100);
		// pic2 was deleted before the browser opened. Finding it on disk again shows the browser
		// wrote the fetched picture back into the cache.
		assertTrue(pic2.isFile());
		// a browser over a single picture loads it too
		intent.putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList("/chat/pic2.png")));
		PictrueBrowseActivity single = Robolectric.buildActivity(PictrueBrowseActivity.class, intent).setup().get();
		awaitPhoto((ViewPager) ((ViewGroup) single.findViewById(android.R.id.content)).getChildAt(0), "/chat/pic2.png", 100);
	}

	@Test
	public void soundDownloadsPlaysAndStops() {
		// Every MediaPlayer the app creates is recorded in creation order, so index 0 is the first
		// playback and index 1 the replay.
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		final ChatActivity chat = openChat();
		final File record = new File(prefs().getString("CATCH_RECORD", "") + "chat/sound1.wav");
		// MediaInfo gives the record file a 60000 ms duration and no preparation delay, so
		// playback stays in STARTED long enough to be observed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ListView lv = (ListView) chat.findViewById(R.id.listview);
		awaitRow(lv, "谢谢医生！");
		View bubble = null;
		// The last shown left sound bubble is kept. If none is shown, bubble stays null and the
		// following assertions fail.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View b = lv.getChildAt(i).findViewById(R.id.ll_sound_left);
			if (b.isShown()) {
				bubble = b;
			}
		}
		// 2 seconds: 100 dp + 5 dp a second
		assertEquals("2\"", text(bubble, R.id.tv_sound_length_left));
		// 110 dp is 100 plus 5 for each of the 2 seconds. At density 1.5 that is
		// Math.round(165.0), which gives 165 px.
		assertEquals(Math.round(110 * chat.getResources().getDisplayMetrics().density), bubble.getLayoutParams().width);
		// The record must not exist before the first tap, which shows that the click starts the
		// download.
		assertFalse(record.exists());
		bubble.performClick();
		awaitState(players, 0, ShadowMediaPlayer.State.STARTED);
		// The downloaded record must have the same length as the served file.
		assertEquals(new File("stubs/adminportal/data/chat/sound1.wav").length(), record.length());
		// a second tap stops it
		bubble.performClick();
		awaitState(players, 0, ShadowMediaPlayer.State.END);
		// played again from the record folder, not downloaded again
		assertTrue(record.setLastModified(1000));
		bubble.performClick();
		awaitState(players, 1, ShadowMediaPlayer.State.STARTED);
		assertEquals(1000, record.lastModified());
	}

	// ---- the user's way there ----

	/** Goes to the home tab, taps 专家坐堂 on its grid and follows the intent it starts. */
	private static ZhuanJiaActivity expertsFromTile(HomeActivity home) {
		// The home tab is selected first so the grid is on screen. ColumnPageJobsTest.click then
		// taps grid item 5 and returns the intent that tap started.
		home.doClick(home.findViewById(R.id.ll_fristpage));
		Intent intent = ColumnPageJobsTest.click(home, 5);
		assertEquals(ZhuanJiaActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ZhuanJiaActivity.class, intent).setup().get();
	}

	/** The experts of a column that no tile opens. */
	private static ZhuanJiaActivity experts(int column) {
		// Builds the screen straight from an id extra without the grid. The tests above use it for
		// columns 2 and 3.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhuanJiaActivity.class).putExtra("id", column);
		return Robolectric.buildActivity(ZhuanJiaActivity.class, intent).setup().get();
	}

	/** Logs in as "user" on the home screen's member tab (a new home screen logs out). */
	private static void login(HomeActivity home) {
		// The member tab must be selected first so that the username, password and login views
		// exist.
		home.doClick(home.findViewById(R.id.ll_vip));
		((EditText) home.findViewById(R.id.et_username)).setText("user");
		((EditText) home.findViewById(R.id.et_password)).setText("123456");
		home.findViewById(R.id.tv_denglu).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Login counts as done once msgname is non-empty in the default preferences; while
				// it stays blank, the wait goes on.
				return !"".equals(prefs().getString("msgname", ""));
			}
		});
	}

	private static ChatActivity openChat() {
		return openChat(0);
	}

	/** Logs in, (font: the size the font dialog stores, 0 to keep it), taps 进入会诊 on 张明 and opens that chat. */
	private static ChatActivity openChat(int font) {
		HomeActivity home = ColumnPageJobsTest.home();
		login(home);
		if (font > 0) {
			// commit is used rather than apply, so the value is written before the chat is built.
			prefs().edit().putInt("font", font).commit();
		}
		ZhuanJiaActivity a = expertsFromTile(home);
		// Only the first row, 张明, is entered, so every chat test uses the same room.
		awaitExperts(a, 0).getChildAt(0).findViewById(R.id.tv_enter_chart).performClick();
		// The chat is built from the intent the experts screen started, not from one made here, so
		// its extras come from the app.
		return Robolectric.buildActivity(ChatActivity.class, started(a, ChatActivity.class)).setup().get();
	}

	// ---- looking at the screen ----

	private static SharedPreferences prefs() {
		// All preference reads and writes here use the application's default preferences, the same
		// store that login and the font setting use.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static ListView awaitExperts(ZhuanJiaActivity a, final int page) {
		final ViewPager vp = (ViewPager) a.findViewById(R.id.vp_content);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter, the page's fragment view and at least one list row can each be
				// missing while loading, so all three are checked in that order.
				return vp.getAdapter() != null && expertList(vp, page) != null && expertList(vp, page).getChildCount() > 0;
			}
		});
		return expertList(vp, page);
	}

	private static ListView expertList(ViewPager vp, int page) {
		// getItem returns the page's fragment. Its view is null until the fragment has been
		// created, and expertList passes that on as null.
		View v = ((ZiLanMuAdapter) vp.getAdapter()).getItem(page).getView();
		return v == null ? null : (ListView) v.findViewById(R.id.lv_zhuanjia);
	}

	private static TextView tab(LinearLayout tabs, int i) {
		// Each tab is a LinearLayout whose first child is the label TextView; lines mirrors this
		// with the underline as the first child.
		return (TextView) ((LinearLayout) tabs.getChildAt(i)).getChildAt(0);
	}

	private static void assertSelected(LinearLayout tabs, LinearLayout lines, int selected) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			int color = tab(tabs, i).getCurrentTextColor();
			View line = ((LinearLayout) lines.getChildAt(i)).getChildAt(0);
			// A line with no background counts as colour 0, so an unselected tab passes as long as
			// it is not red.
			int lineColor = line.getBackground() == null ? 0 : ((ColorDrawable) line.getBackground()).getColor();
			assertEquals(i == selected, color == Color.RED);
			assertEquals(i == selected, lineColor == Color.RED);
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The shown chat row whose text bubble (either side) holds message, or null. */
	private static View row(ListView lv, String message) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			for (int id : new int[] { R.id.tv_message_left, R.id.tv_message_right }) {
				TextView tv = (TextView) r.findViewById(id);
				// Each row holds both a left and a right TextView. isShown skips whichever one
				// belongs to the hidden side.
				if (tv.isShown() && message.equals(tv.getText().toString())) {
					return r;
				}
			}
		}
		return null;
	}

	private static View awaitRow(final ListView lv, final String message) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return row(lv, message) != null;
			}
		});
		return row(lv, message);
	}

	private static void assertLeft(View row, String name, int photo) {
		// A left-side message needs the right block GONE, a shown sender name and a photo created
		// from the given drawable resource.
		assertEquals(View.GONE, row.findViewById(R.id.rl_right).getVisibility());
		TextView sender = (TextView) row.findViewById(R.id.tv_left_sendname);
		assertTrue(sender.isShown());
		assertEquals(name, sender.getText().toString());
		ImageView iv = (ImageView) row.findViewById(R.id.iv_phote_left);
		assertEquals(photo, shadowOf(iv.getDrawable()).getCreatedFromResId());
	}

	/** The shown picture bubble tagged path once it holds a picture width px wide (not the placeholder). */
	private static ImageView picture(ListView lv, String path, int width) {
		ImageView iv = (ImageView) lv.findViewWithTag(path);
		// findViewWithTag returns the first view with that tag. The width check treats a bubble
		// still showing the placeholder as not loaded.
		return iv != null && iv.isShown() && iv.getDrawable().getIntrinsicWidth() == width ? iv : null;
	}

	private static void awaitPhoto(final ViewPager pager, final String path, final int width) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				PhotoView page = (PhotoView) pager.findViewWithTag(path);
				// The page for a path is found by its tag. It counts as loaded once its PhotoView
				// holds a drawable of the expected width.
				return page != null && page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() == width;
			}
		});
	}

	private static void awaitToast(final String text) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a matching toast followed by a different
				// one does not count.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void awaitState(final List<ShadowMediaPlayer> players, final int i, final ShadowMediaPlayer.State state) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Checking players.size() > i first avoids reading a player that has not been
				// created yet.
				return players.size() > i && players.get(i).getState() == state;
			}
		});
	}

	/** The next started intent for the screen cls, skipping the loading screens. */
	private static Intent started(Activity a, Class<?> cls) {
		Intent i;
		// Each call consumes the next started intent, so intents for other screens are dropped. A
		// later call for the same class sees only intents that come after them.
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		// null means the queue ran out without an intent for cls.
		return null;
	}
}
