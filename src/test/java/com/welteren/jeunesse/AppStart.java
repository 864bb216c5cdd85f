/*
 * Runs the whole app start under Robolectric and records the result. TestSupport starts the server
 * the screens request and HomeActivity is set up. The main looper then runs for a few seconds
 * while background requests answer. Afterwards the visible text and pictures are printed as an
 * indented tree and the window is drawn into a PNG.
 */
package com.welteren.jeunesse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric stands in for the device. It starts the server stand-in, launches HomeActivity as the
 * launcher would, lets the requests answer, prints what the screen shows and writes target/home.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Defaults to 6 seconds; set it with -Dstart.seconds.
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 6) * 1000;
		while (System.currentTimeMillis() < end) {
			// Alternates running due main-thread work with a real sleep, so request threads can
			// finish and post their results.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder out = new StringBuilder();
		print(root, 0, out);
		System.out.println(out);
		// The window is measured and laid out again at its own size, so draw works on current
		// bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The output path comes from -Dstart.png, with target/home.png as the default.
		File png = new File(System.getProperty("start.png", "target/home.png"));
		FileOutputStream os = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	private static void print(View v, int depth, StringBuilder out) {
		// Hidden views and views with no part on screen are skipped together with their children.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Non-empty text is printed as it is; an ImageView with a drawable is printed as its
		// intrinsic size, e.g. "[picture 96x96]".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(indent(depth)).append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			out.append(indent(depth)).append("[picture ").append(((ImageView) v).getDrawable().getIntrinsicWidth())
					.append('x').append(((ImageView) v).getDrawable().getIntrinsicHeight()).append("]\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), depth + 1, out);
			}
		}
	}

	private static String indent(int depth) {
		// Builds depth spaces by replacing each char of a zero-filled array.
		return new String(new char[depth]).replace('\0', ' ');
	}
}
