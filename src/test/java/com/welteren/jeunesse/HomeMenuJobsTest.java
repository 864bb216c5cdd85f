/*
 * Drives the home screen's tabs and its "more" popup under Robolectric, one job per test, with
 * data that comes from the server. Every test starts from home(), which waits until the company
 * info is stored in the default preferences and then empties the queue of intents the start fired.
 * After that, getNextStartedActivity returns only what the test's own click started. menu() opens
 * the popup and clicks one entry, and shownPage() reads the title of whichever tab page is
 * visible. Results that depend on the network arrive off the main thread, so they are read through
 * TestSupport.await conditions instead of one looper idle.
 */
package com.welteren.jeunesse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welteren.jeunesse.scan.CaptureActivity;
import com.welteren.jeunesse.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuJobsTest extends TestSupport {

	/** The home screen once the company info has arrived. */
	private static HomeActivity home() {
		// setup() takes the activity through create, start and resume, so its loading work has
		// already begun when the wait below starts.
		final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The "company" preference reads empty until the company info has been saved, so
				// the condition turns true only after that reply is stored.
				return !"".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("company", ""));
			}
		});
		// Each call removes one started intent from the queue; looping until null discards
		// everything the start fired, so a test's later read sees only the intent its own click
		// caused.
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the home page's own loading screen
		}
		return activity;
	}

	/** Opens the "more" menu over the bottom bar and clicks one of its items. */
	private static void menu(HomeActivity activity, int item) {
		// rl_more is the bar button that opens the popup; the shadow application keeps the latest
		// popup window shown, which is how the test gets hold of it.
		activity.findViewById(R.id.rl_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		// The item's click must also dismiss the popup, so the next menu() call opens a fresh
		// window instead of clicking into a stale one.
		assertFalse(popup.isShowing());
	}

	/** The title of the tab page that shows. */
	private static String shownPage(HomeActivity activity) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container_view);
		// The pages are stacked in the container and only the chosen one is visible, so the first
		// visible child wins. A visible page without a title view gives an empty string, and null
		// means no page is visible at all.
		for (int i = 0; i < container.getChildCount(); i++) {
			View page = container.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE) {
				TextView title = (TextView) page.findViewById(R.id.tv_page_title);
				return title == null ? "" : title.getText().toString();
			}
		}
		return null;
	}

	/**
	 * Native graphics mode makes the bitmap hold real drawn pixels, which the QR reader below
	 * needs in order to find a code.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void qrTabShowsTheCompanyCode() throws Exception {
		HomeActivity activity = home();
		activity.doClick(activity.findViewById(R.id.ll_erweima));
		// Idling the main looper runs whatever the tab click queued before the visible page is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("二维码", shownPage(activity));
		final ImageView code = (ImageView) activity.findViewById(R.id.iv_code);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return code.getDrawable() != null;
			}
		});
		// the picture is the server's code of the download link
		Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// getPixels fills px row by row with a stride equal to the width, so pixel (x, y) lands at
		// y * width + x, the layout RGBLuminanceSource takes.
		int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The hybrid binarizer turns luminance into black and white before decoding; decode throws
		// when it finds no code, and that fails the test.
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), px)));
		assertEquals("http://203.0.113.10:8080/adminportal/download/jeunesse.apk", new QRCodeReader().decode(bits).getText());
	}

	@Test
	public void shareTabSharesTheDownloadLink() {
		HomeActivity activity = home();
		activity.doClick(activity.findViewById(R.id.ll_erweima));
		activity.findViewById(R.id.ll_share).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("分享终端", shownPage(activity));
		// The share panel is a list dialog; its entries are compared in order because clickOnItem
		// below picks them by index.
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(panel.isShowing());
		assertEquals(Arrays.asList("微信好友", "微信朋友圈", "WhatsApp"), Arrays.asList(shadowOf(panel).getItems()));
		shadowOf(panel).clickOnItem(0);
		// The first two targets get the text and the link joined by one space, and the third gets
		// them with nothing between.
		String text = "婕斯万象APP，资讯、产品与专家咨询尽在掌中，下载地址：";
		String link = "http://203.0.113.10:8080/adminportal/download/jeunesse.apk";
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The send intent names one package, so it resolves to that app directly rather than to a
		// chooser.
		assertEquals("com.tencent.mm", send.getPackage());
		assertEquals(text + " " + link, send.getStringExtra(Intent.EXTRA_TEXT));
		// moments carry a title; WhatsApp gets the link inside the text
		activity.findViewById(R.id.ll_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		send = shadowOf(activity).getNextStartedActivity();
		assertEquals("婕斯万象APP下载", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text + " " + link, send.getStringExtra(Intent.EXTRA_TEXT));
		activity.findViewById(R.id.ll_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		send = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals(text + link, send.getStringExtra(Intent.EXTRA_TEXT));
		// the tab chosen before the share tab can be chosen again
		activity.doClick(activity.findViewById(R.id.ll_erweima));
		ShadowLooper.idleMainLooper();
		assertEquals("二维码", shownPage(activity));
	}

	@Test
	public void scanDecodesAQrCodeFromThePreview() throws Exception {
		HomeActivity home = home();
		menu(home, R.id.ll_saoyisao);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		// The camera permission is granted before the capture screen is built, so its start
		// already finds the permission held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		// The beep resource is registered with the shadow player as a 200 ms clip with no
		// preparation delay; the shadow player has no info for sources that are not registered, so
		// without this the beep could not be prepared and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, Uri.parse("android.resource://com.welteren.jeunesse/" + R.raw.beep)),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// There is no real surface here: the fake holder collects the callbacks the screen
		// registered, and calling surfaceCreated on each stands in for the surface appearing,
		// after which the camera field is set.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The callbacks are copied into an array first, so a callback that changes the holder's
		// list does not disturb the loop.
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder);
		}
		// The camera is read from the private field named camera, so renaming that field breaks
		// the test.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		assertNotNull(camera);
		// Frames are built at the camera's own preview size, so the decoder reads them with the
		// width and height it expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final TextView result = (TextView) scan.findViewById(R.id.txtResult);
		String hint = result.getText().toString();
		// a frame without a code: nothing shows, scanning goes on
		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, null));
		// One second of real time with the looper running gives any decoding off the main thread
		// time to finish; the hint must still be shown afterwards.
		idle(1000);
		assertEquals(hint, result.getText().toString());
		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, "http://example.test/jeunesse"));
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return "http://example.test/jeunesse".equals(result.getText().toString());
			}
		});
		// and beeps
		MediaPlayer beep = ReflectionHelpers.getField(scan, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
	}

	/** An NV21 frame: white, with a QR code of text in its middle when text is given. */
	private static byte[] frame(int w, int h, String text) throws Exception {
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for 640x480 that
		// is 307200 plus 153600, or 460800 in all.
		byte[] data = new byte[w * h * 3 / 2];
		// 128 is neutral chroma, so the colour half adds no tint; the next fill sets the whole
		// luma plane to 255, which is white.
		Arrays.fill(data, (byte) 128);
		Arrays.fill(data, 0, w * h, (byte) 255);
		if (text != null) {
			// The code takes three quarters of the shorter side, for example 480 * 3 / 4 = 360 in
			// a 640x480 frame.
			int side = Math.min(w, h) * 3 / 4;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			// Centring uses the matrix's own size, which can be larger than the size asked for.
			// With a 360-wide matrix in 640x480, x0 = (640 - 360) / 2 = 140 and y0 = (480 - 360) /
			// 2 = 60.
			int x0 = (w - m.getWidth()) / 2, y0 = (h - m.getHeight()) / 2;
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					if (m.get(x, y)) {
						// Only the luma plane is written: a dark module sets byte (y0 + y) * w +
						// x0 + x to 0, which is black, and the chroma stays neutral.
						data[(y0 + y) * w + x0 + x] = 0;
					}
				}
			}
		}
		return data;
	}

	private static void idle(long ms) throws Exception {
		// Unlike await, this checks no condition. It runs the main looper in 20 ms slices and
		// sleeps as long in real time for the whole span, so work on other threads can progress
		// and post back.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	@Test
	public void fontSizeIsStoredAndTheDialogCloses() {
		HomeActivity activity = home();
		// Each pair is a checkbox id and the size it must store under "font": normal 20, larger 26
		// and small 16.
		int[][] choices = { { R.id.cb_normal, 20 }, { R.id.cb_larger, 26 }, { R.id.cb_small, 16 } };
		for (int[] choice : choices) {
			menu(activity, R.id.ll_font_size);
			// The font chooser is a plain Dialog, so the latest one is taken from ShadowDialog
			// rather than from the alert-dialog record.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(choice[0]).performClick();
			// The default 0 matches no choice, so the check fails if nothing was stored.
			assertEquals(choice[1], PreferenceManager.getDefaultSharedPreferences(activity).getInt("font", 0));
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void clearCacheDeletesImagesAndRecords() throws Exception {
		HomeActivity activity = home();
		// catch_image and catch_record are static paths on HomeActivity; one file goes into each,
		// plus one into the app's cache dir, before clearing.
		File image = touch(new File(HomeActivity.catch_image, "a.png"));
		File record = touch(new File(HomeActivity.catch_record, "r.amr"));
		File cache = touch(new File(activity.getCacheDir(), "c.tmp"));
		menu(activity, R.id.ll_clear_cach);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("此操作会将用户在浏览过程中产生的图片和音频缓存清除，确认继续？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(image.exists());
		assertFalse(record.exists());
		assertFalse(cache.exists());
		// Clearing removes the files in the image folder but must leave the folder itself in
		// place.
		assertTrue(new File(HomeActivity.catch_image).isDirectory());
		// The looper clock is moved 4 seconds ahead before the toast is read, so a toast posted
		// with a delay of up to that has run.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
	}

	private static File touch(File f) throws Exception {
		// mkdirs creates any missing parent folders first, and a one-byte write is enough for the
		// file to exist.
		f.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(f);
		os.write(1);
		os.close();
		return f;
	}

	@Test
	public void checkUpdateDownloadsTheNewVersion() throws Exception {
		HomeActivity activity = home();
		menu(activity, R.id.ll_shengji);
		// The first thing the update item starts is a loading screen, which takes its text from
		// the "loadText" extra.
		assertEquals("正在检查更新！", shadowOf(activity).getNextStartedActivity().getStringExtra("loadText"));
		// A one-element array lets the anonymous condition pass the dialog it found back to the
		// test, because a captured local variable must stay final.
		final AlertDialog[] dialog = new AlertDialog[1];
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				dialog[0] = ShadowAlertDialog.getLatestAlertDialog();
				return dialog[0] != null && dialog[0].isShowing();
			}
		});
		assertEquals("检测到有版本更新，是否更新？", shadowOf(dialog[0]).getMessage().toString());
		dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Accepting starts the update service instead of downloading inside the activity, and its
		// intent is turned into a real service instance next.
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// create followed by startCommand with flags 0 and start id 1 runs the service as the
		// system would for a first start.
		final UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		final Intent[] install = new Intent[1];
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				install[0] = shadowOf(service).getNextStartedActivity();
				return install[0] != null;
			}
		});
		// the apk from the server, offered to the installer
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent's data is a file path, and that file's bytes must equal the stub apk
		// kept beside the test data.
		File apk = new File(install[0].getData().getPath());
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/adminportal/data/download/jeunesse.apk").toPath()),
				Files.readAllBytes(apk.toPath())));
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted is the finished one; applying its remote views inflates
		// them so that their texts can be read.
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		View shown = done.contentView.apply(service, null);
		assertEquals("Jeunesse 下载完成，点击安装", ((TextView) shown.findViewById(R.id.notificationTitle)).getText().toString());
		assertEquals("100%", ((TextView) shown.findViewById(R.id.notificationPercent)).getText().toString());
	}

	@Test
	public void checkUpdateWithTheSameVersion() {
		HomeActivity activity = home();
		// the app at the server's version (2 in data.json)
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		menu(activity, R.id.ll_shengji);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aboutUsShowsCompanyAndVersion() {
		HomeActivity home = home();
		menu(home, R.id.ll_about);
		// The about screen is built from the intent the menu started, so whatever extras the menu
		// added reach it.
		Intent intent = shadowOf(home).getNextStartedActivity();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
		final TextView text = (TextView) about.findViewById(R.id.tv_aboutus);
		// The about text is filled in later than setup, so the wait lasts until it is non-empty.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().length() > 0;
			}
		});
		assertEquals("婕斯万象致力于健康与美丽事业，为会员提供营养、护肤产品与专家咨询服务。", text.getText().toString());
		assertEquals("联系电话：400-820-7000", ((TextView) about.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void collectionAndMessagesNeedALogin() {
		HomeActivity activity = home();
		menu(activity, R.id.ll_collecting);
		assertEquals("您尚未登录，暂不支持此功能！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The toast record is cleared between the two items; otherwise the second check could pass
		// on the first item's toast.
		ShadowToast.reset();
		menu(activity, R.id.ll_message);
		assertEquals("您尚未登录，暂不支持此功能！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeExit() {
		HomeActivity activity = home();
		back(activity);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要退出吗？", shadowOf(ask).getMessage().toString());
		// Declining must leave the activity running, and only accepting finishes it.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		back(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	private static void back(HomeActivity activity) {
		// Both halves of a key press are sent, down and then up, and idling runs what they queued
		// so the dialog exists when it is read.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}
}
