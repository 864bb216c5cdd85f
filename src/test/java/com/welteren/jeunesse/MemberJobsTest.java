/*
 * Exercises the member side of the app against the server under Robolectric, through the VIP tab
 * and the screens it opens. Tests reach that tab with vipTab(), and the ones that need an account
 * of their own create it with signUpAndLogIn(), whose unique name keeps the server's stored
 * accounts from colliding. Server replies arrive off the main thread, so results are read through
 * awaitToast, awaitText and awaitDialog, which only look at the latest toast, view text or dialog.
 * That is why login() and fill() reset the toast record before each action whose toast is then
 * awaited. Session state lives in the default shared preferences, and several checks read it
 * directly.
 */
package com.welteren.jeunesse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.welteren.jeunesse.utils.NetWork;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The member jobs of the VIP tab: login, logout, register, agreement, password recovery and the personal center. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest extends TestSupport {

	@Test
	public void login() {
		HomeActivity home = vipTab();
		// An empty account is refused before any request is made, so its toast is checked at once
		// without waiting.
		login(home, "", "123456");
		assertEquals("账号或密码不能为空！", ShadowToast.getTextOfLatestToast());
		// The server's answer separates an unknown account from a wrong password with two
		// different toasts.
		login(home, "nobody", "123456");
		awaitToast("登陆失败,用户名不存在！");
		login(home, "user", "654321");
		awaitToast("登陆失败,密码错误！");
		login(home, "user", "123456");
		awaitText(home, R.id.tv_username, "user");
		// After a login the center replaces the login form, so the form's fields no longer exist
		// in the layout.
		assertNull(home.findViewById(R.id.et_username));
		assertEquals("user@example.com", text(home, R.id.tv_email_addr));
		assertEquals("13800000001", text(home, R.id.tv_tel_num));
		// no membership yet: the validity shown is the account's creation date
		assertEquals("2024-02-01", text(home, R.id.tv_money));
		// isLoad marks a logged-in session, and userid holds the id the server gave the account,
		// here 1001.
		assertTrue(prefs(home).getBoolean("isLoad", false));
		assertEquals("1001", prefs(home).getString("userid", ""));
		// the next start shows the login form again, the account name remembered
		assertEquals("user", text(vipTab(), R.id.et_username));
	}

	@Test
	public void logout() {
		HomeActivity home = vipTab();
		login(home, "member", "123456");
		awaitText(home, R.id.tv_username, "member");
		// This account holds a membership, so the validity field shows its own end date instead of
		// a creation date.
		assertEquals("2029-06-01", text(home, R.id.tv_money));
		home.findViewById(R.id.tv_exit_center).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要注销吗？", shadowOf(dialog).getMessage().toString());
		// Declining the logout prompt leaves the center and the name as they were.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("member", text(home, R.id.tv_username));
		logout(home);
		assertNull(home.findViewById(R.id.tv_username));
		assertEquals("member", text(home, R.id.et_username));
		SharedPreferences sp = prefs(home);
		// Logging out turns both session flags false and empties the stored ids, and userType goes
		// back to "1". Each read's default is the opposite value, so a key that was left unset
		// fails its check.
		assertFalse(sp.getBoolean("isLoad", true));
		assertFalse(sp.getBoolean("loadState", true));
		assertEquals("1", sp.getString("userType", ""));
		assertEquals("", sp.getString("userid", "x"));
		assertEquals("", sp.getString("msgaccount", "x"));
		// the screen turned (made anew) while the center shows: the center still logs out
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		screen.get().findViewById(R.id.ll_vip).performClick();
		login(screen.get(), "member", "123456");
		awaitText(screen.get(), R.id.tv_username, "member");
		// recreate() destroys the activity and builds a new one, as turning the screen does, and
		// from then on the controller's get() returns the new instance.
		final HomeActivity turned = screen.recreate().get();
		// and after a refresh there (back from 充值) the member tab still shows it
		turned.findViewById(R.id.tv_recharge).performClick();
		// The recharge screen's return is faked with result code 200 and no data; the refresh that
		// follows sets isLoad again once the server answers.
		shadowOf(turned).receiveResult(shadowOf(turned).getNextStartedActivity(), 200, null);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return prefs(turned).getBoolean("isLoad", false);
			}
		});
		turned.findViewById(R.id.ll_vip).performClick();
		assertEquals("member", text(turned, R.id.tv_username));
		logout(turned);
		// screen.get() is the recreated activity, so this checks that the logout reached the
		// screen now showing.
		assertNull(screen.get().findViewById(R.id.tv_username));
	}

	@Test
	public void register() {
		HomeActivity home = vipTab();
		home.findViewById(R.id.tv_zhuce).performClick();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("注册", text(reg, R.id.tv_page_title));
		String name = unique("reg");
		fill(reg, name, "abc123", "abc123", "13912345678", name + "@example.com");
		// without the agreement ticked (at first, or ticked and unticked) the submit button takes no tap
		tap(reg.findViewById(R.id.tv_zhuce_submit));
		reg.findViewById(R.id.ck_agree).performClick();
		reg.findViewById(R.id.ck_agree).performClick();
		tap(reg.findViewById(R.id.tv_zhuce_submit));
		// With no toast and no dialog recorded after both taps, the submit did nothing at all, not
		// even run validation.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		reg.findViewById(R.id.ck_agree).performClick();
		// Each row holds a name, a password, the repeat, a phone, an email and the toast expected.
		// Each row breaks one rule and leaves the other fields valid, so its toast names that
		// rule.
		String[][] bad = { { "", "abc123", "abc123", "13912345678", "a@b.com", "用户名不能为空" },
				{ "张三", "abc123", "abc123", "13912345678", "a@b.com", "请输入合法的用户名" },
				{ "abc", "", "", "13912345678", "a@b.com", "密码不能为空" },
				{ "abc", "abc123", "abc124", "13912345678", "a@b.com", "两次密码输入不同，请重新输入" },
				{ "abc", "abc123", "abc123", "", "a@b.com", "请输入手机号码" },
				{ "abc", "abc123", "abc123", "139-1234", "a@b.com", "请输入正确的手机号码" },
				{ "abc", "abc123", "abc123", "13912345678", "", "请输入邮箱" },
				{ "abc", "abc123", "abc123", "13912345678", "a@b", "请输入正确的邮箱" } };
		for (String[] b : bad) {
			// fill resets the toast record, and validation needs no server, so each row's toast is
			// read right after its tap.
			fill(reg, b[0], b[1], b[2], b[3], b[4]);
			tap(reg.findViewById(R.id.tv_zhuce_submit));
			assertEquals(b[5], ShadowToast.getTextOfLatestToast());
		}
		fill(reg, name, "abc123", "abc123", "13912345678", name + "@example.com");
		tap(reg.findViewById(R.id.tv_zhuce_submit));
		AlertDialog dialog = awaitDialog();
		assertEquals("恭喜您 ，注册成功！请登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(reg.isFinishing());
		// the account is taken now
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.ck_agree).performClick();
		fill(reg, name, "xyz789", "xyz789", "13912345679", "other@example.com");
		tap(reg.findViewById(R.id.tv_zhuce_submit));
		awaitToast("非常抱歉，注册失败，请重试！");
		// and the new account logs in
		login(home, name, "abc123");
		awaitText(home, R.id.tv_username, name);
		assertEquals(name + "@example.com", text(home, R.id.tv_email_addr));
		assertEquals("13912345678", text(home, R.id.tv_tel_num));
	}

	@Test
	public void agreement() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.tv_agree).performClick();
		AgreeProtocolActivity agree = Robolectric.buildActivity(AgreeProtocolActivity.class,
				shadowOf(reg).getNextStartedActivity()).setup().get();
		assertEquals("用户协议", text(agree, R.id.tv_page_title));
		// The shown text is exactly the service_item string resource.
		assertEquals(agree.getString(R.string.service_item), text(agree, R.id.tv_content));
		assertTrue(text(agree, R.id.tv_content).startsWith("会员服务协议"));
		agree.findViewById(R.id.fl_reture).performClick();
		assertTrue(agree.isFinishing());
	}

	@Test
	public void findBackPassword() {
		HomeActivity home = vipTab();
		home.findViewById(R.id.tv_findback_pwd).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		FindBackPasswordActivity find = Robolectric.buildActivity(FindBackPasswordActivity.class, intent).setup().get();
		assertEquals("找回密码", text(find, R.id.tv_page_title));
		find.findViewById(R.id.bt_next).performClick();
		assertEquals("请输入您的邮箱地址！", ShadowToast.getTextOfLatestToast());
		((TextView) find.findViewById(R.id.et_find_email)).setText("nobody@example.com");
		find.findViewById(R.id.bt_next).performClick();
		awaitToast("该邮箱没有对应的账号，请检查后重新输入！");
		// an account has this email: the success page, closed by either of its buttons
		for (int close : new int[] { R.id.tv_goback, R.id.bt_finish }) {
			// A new screen is built for each close button, because the previous one is finished by
			// its own close.
			final FindBackPasswordActivity f = Robolectric.buildActivity(FindBackPasswordActivity.class, intent)
					.setup().get();
			((TextView) f.findViewById(R.id.et_find_email)).setText("user@example.com");
			f.findViewById(R.id.bt_next).performClick();
			// The success page swaps the layout: bt_finish appears and the email field goes away,
			// and the wait and the next check rely on that swap.
			TestSupport.await(new Callable<Boolean>() {
				public Boolean call() {
					return f.findViewById(R.id.bt_finish) != null;
				}
			});
			assertNull(f.findViewById(R.id.et_find_email));
			f.findViewById(close).performClick();
			assertTrue(f.isFinishing());
		}
	}

	@Test
	public void editInfo() {
		HomeActivity home = vipTab();
		String name = signUpAndLogIn(home, "abc123");
		home.findViewById(R.id.ll_editer_userinfo).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		UpdateUserInfoActivity edit = Robolectric.buildActivity(UpdateUserInfoActivity.class, intent).setup().get();
		assertEquals("编辑信息", text(edit, R.id.tv_page_title));
		assertEquals(name + "@example.com", text(edit, R.id.et_emial_address));
		assertEquals("13912345678", text(edit, R.id.et_tellphone));
		// Each row is an email, a phone and the toast expected. Only the last row is valid; it
		// saves, and the screen finishes after it.
		String[][] cases = { { "", "13912345678", "邮箱和手机号不能为空" }, { "a@b.com", "", "邮箱和手机号不能为空" },
				{ "a@b.com", "12912345678", "请输入正确的手机号码" }, { "a@b", "13912345678", "请输入正确的邮箱" },
				{ name + "@example.org", "15800001111", "恭喜您修改信息成功" } };
		for (String[] c : cases) {
			// Without this reset, the second row's toast, which has the same text as the first
			// row's, would satisfy the wait at once.
			ShadowToast.reset();
			((TextView) edit.findViewById(R.id.et_emial_address)).setText(c[0]);
			((TextView) edit.findViewById(R.id.et_tellphone)).setText(c[1]);
			edit.findViewById(R.id.tv_save_userinfo).performClick();
			awaitToast(c[2]);
		}
		assertTrue(edit.isFinishing());
		// The edit screen's result code and intent are handed to home as if it had returned, and
		// home shows the new email and phone from them straight away.
		shadowOf(home).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(name + "@example.org", text(home, R.id.tv_email_addr));
		assertEquals("15800001111", text(home, R.id.tv_tel_num));
		// the center logs in again: the server now holds the new email and phone
		final SharedPreferences sp = prefs(home);
		// loaddata holds the stored login reply, and the wait lasts until the repeated login
		// brings back the new phone.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getString("loaddata", "").contains("15800001111");
			}
		});
		assertTrue(sp.getString("loaddata", "").contains(name + "@example.org"));
	}

	@Test
	public void changePassword() {
		HomeActivity home = vipTab();
		String name = signUpAndLogIn(home, "abc123");
		home.findViewById(R.id.ll_update_password).performClick();
		UpdatePasswordActivity pwd = Robolectric.buildActivity(UpdatePasswordActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("修改密码", text(pwd, R.id.tv_page_title));
		// Each row is the old password, the new one, the repeat and the toast expected. Only the
		// wrong-old-password row needs the server to judge it, and the last row succeeds and
		// closes the screen.
		String[][] cases = { { "", "new123", "new123", "请输入您的旧密码" }, { "abc123", "", "new123", "新旧密码不能为空" },
				{ "abc123", "new123", "new124", "两次输入的密码不一致" },
				{ "abc124", "new123", "new123", "修改失败！您输入的旧密码不正确" }, { "abc123", "new123", "new123", "修改成功！" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			((TextView) pwd.findViewById(R.id.et_old_password)).setText(c[0]);
			((TextView) pwd.findViewById(R.id.et_new_password)).setText(c[1]);
			((TextView) pwd.findViewById(R.id.et_new_pwdagin)).setText(c[2]);
			pwd.findViewById(R.id.tv_save_userinfo).performClick();
			awaitToast(c[3]);
		}
		assertTrue(pwd.isFinishing());
		// Logging out brings back the login form, so the old and the new password can both be
		// tried.
		logout(home);
		login(home, name, "abc123");
		awaitToast("登陆失败,密码错误！");
		login(home, name, "new123");
		awaitText(home, R.id.tv_username, name);
	}

	@Test
	public void recharge() throws Exception {
		HomeActivity home = vipTab();
		// the password goes into the page's address and the refresh's: encoded there
		String name = signUpAndLogIn(home, "ab+1&2");
		home.findViewById(R.id.tv_recharge).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("充值中心", text(web, R.id.tv_page_title));
		// a page without a product offers no collecting (a tap there used to crash)
		assertEquals(View.GONE, web.findViewById(R.id.rl_collection).getVisibility());
		// '+' becomes %2B and '&' becomes %26, so ab+1&2 is sent as ab%2B1%262. Left raw, the '&'
		// would end the password parameter and the '+' would read as a space.
		String page = "http://203.0.113.10:8080/adminportal/pay/index.html?account=" + name + "&password=ab%2B1%262";
		// The web view is taken as the first child of main_content.
		WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.main_content)).getChildAt(0);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		// the page's script calls the app through its bridge, which the platform opens to annotated methods only
		Object bridge = shadowOf(view).getJavascriptInterface("jesunesse");
		// getMethod finds public methods only, so the bridge method must be public as well as
		// annotated.
		Method pay = bridge.getClass().getMethod("excueWePay");
		assertTrue(pay.isAnnotationPresent(JavascriptInterface.class));
		pay.invoke(bridge);
		ShadowLooper.idleMainLooper();
		assertEquals("测试调用java", ShadowToast.getTextOfLatestToast());
		// The page address is fetched with the app's own NetWork GET, and the reply must contain
		// the recharge page's title.
		assertTrue(EntityUtils.toString(NetWork.getEntity(page, null, NetWork.TYPE_GET)).contains("充值中心"));
		// the payment service is not here: while the page is open the account changes on the server instead
		String id = prefs(home).getString("userid", "");
		String reply = EntityUtils.toString(NetWork.getEntity("http://203.0.113.10:8080/adminportal/api/userInfo/modifyUser",
				Arrays.asList(new BasicNameValuePair("phone", "13911112222"), new BasicNameValuePair("email",
						"paid@example.com"), new BasicNameValuePair("id", id)), NetWork.TYPE_POST));
		// The server's reply is the assert message, so a failure shows what came back; the check
		// expects "data":1 in it.
		assertTrue(reply, reply.contains("\"data\":1"));
		web.findViewById(R.id.fl_reture).performClick();
		assertTrue(web.isFinishing());
		shadowOf(home).receiveResult(intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		// coming back logs in again and shows what the server now holds
		awaitText(home, R.id.tv_tel_num, "13911112222");
		assertEquals("paid@example.com", text(home, R.id.tv_email_addr));
	}

	private static HomeActivity vipTab() {
		// Each call builds a new home activity and switches to the VIP tab, and the idle runs
		// whatever the tab click queued.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ll_vip).performClick();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** A new account made on the register screen, logged in on the VIP tab. */
	private static String signUpAndLogIn(HomeActivity home, String password) {
		// A separate register screen is used, so the home screen passed in stays on its VIP tab.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String name = unique("m");
		reg.findViewById(R.id.ck_agree).performClick();
		fill(reg, name, password, password, "13912345678", name + "@example.com");
		tap(reg.findViewById(R.id.tv_zhuce_submit));
		// awaitDialog returns on any recorded alert dialog, so it must run before any other dialog
		// is shown in the test; a failed registration gives only a toast and would keep it
		// waiting.
		awaitDialog();
		login(home, name, password);
		awaitText(home, R.id.tv_username, name);
		return name;
	}

	private static void logout(HomeActivity home) {
		home.findViewById(R.id.tv_exit_center).performClick();
		// This helper always accepts the prompt, and the idle runs the logout so the login form is
		// back before the caller reads it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void login(HomeActivity home, String account, String password) {
		// The toast record is cleared first, so a later awaitToast waits for this login's toast
		// and not for one left from earlier.
		ShadowToast.reset();
		((TextView) home.findViewById(R.id.et_username)).setText(account);
		((TextView) home.findViewById(R.id.et_password)).setText(password);
		home.findViewById(R.id.tv_denglu).performClick();
	}

	private static void fill(Activity a, String... values) {
		// The values must come in this order and number at least five; fewer throw an index error.
		int[] ids = { R.id.et_name, R.id.et_password, R.id.et_password_agin, R.id.et_tel_num, R.id.et_email };
		ShadowToast.reset();
		for (int i = 0; i < ids.length; i++) {
			((TextView) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** A finger's tap: it reaches the view's click only when the view takes clicks. */
	private static void tap(View v) {
		// Down and up come 10 ms apart at point (1, 1) inside the view, a short tap; the idle runs
		// the click the view posts on the up event before the caller checks.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	private static String unique(String prefix) {
		// The nano clock in base 36 keeps names short and different per call: nanoTime 1000000
		// gives "lfls", so unique("m") would be "mlfls".
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	private static AlertDialog awaitDialog() {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static SharedPreferences prefs(Activity a) {
		return PreferenceManager.getDefaultSharedPreferences(a);
	}

	private static String text(Activity a, int id) {
		// This throws if the view is absent, which is why awaitText checks for the view before
		// reading it.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void awaitToast(final String toast) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast with the same text counts
				// unless the record was reset first.
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void awaitText(final Activity a, final int id, final String value) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The view may not exist until the reply swaps the layout, so its presence is
				// checked before its text is read.
				return a.findViewById(id) != null && value.equals(text(a, id));
			}
		});
	}
}
