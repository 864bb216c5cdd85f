/*
 * Drives the floating calculator window through its key views. start builds and starts the
 * service, window finds the calculator among the views held by the shadowed window manager, and
 * press clicks keys in order. The tests check the shown result after each key sequence. They also
 * check that closing the window, by its exit key or by destroying HomeActivity, removes it and
 * stops the service.
 */
package com.welteren.jeunesse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welteren.jeunesse.customview.FloatWindowSmallView;
import com.welteren.jeunesse.entity.MyWindowManager;
import com.welteren.jeunesse.service.FloatCalculatorSerVice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating calculator the page menus start. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorJobTest extends TestSupport {

	@Test
	public void calculatorWindowComputesAndItsExitKeyRemovesIt() {
		View calc = start();
		TextView shown = (TextView) calc.findViewById(R.id.result);
		assertEquals("0", shown.getText().toString());
		press(calc, R.id.btn_1, R.id.btn_2);
		assertEquals("12", shown.getText().toString());
		press(calc, R.id.iv_btn_clear); // C takes the last digit back
		assertEquals("1", shown.getText().toString());
		press(calc, R.id.iv_btn_clear);
		assertEquals("0", shown.getText().toString());
		// 12 + 3 = shows 15.
		press(calc, R.id.btn_1, R.id.btn_2, R.id.btn_add, R.id.btn_3, R.id.btn_eq);
		assertEquals("15", shown.getText().toString());
		// Dividing 7 by 0 shows "0".
		press(calc, R.id.btn_7, R.id.btn_dev, R.id.btn_0, R.id.btn_eq);
		assertEquals("0", shown.getText().toString());

		press(calc, R.id.ll_exit_jisuanqi);
		assertFalse(MyWindowManager.isWindowShowing());
		assertNull(window());
		assertStopped();
	}

	@Test
	public void calculatorAppliesThePendingOperationAndTakesOneDot() {
		View calc = start();
		TextView shown = (TextView) calc.findViewById(R.id.result);
		// A lone dot followed by "=" evaluates to 0.
		press(calc, R.id.btn_dot, R.id.btn_eq);
		assertEquals("0", shown.getText().toString());
		// "+" applies the pending multiplication first: 2 × 3 = 6, then 6 + 1 = 7.
		press(calc, R.id.btn_2, R.id.btn_mul, R.id.btn_3, R.id.btn_add, R.id.btn_1, R.id.btn_eq);
		assertEquals("7", shown.getText().toString());
		press(calc, R.id.btn_4, R.id.btn_add, R.id.btn_1, R.id.btn_eq); // a number typed after "=" starts anew
		assertEquals("5", shown.getText().toString());
		press(calc, R.id.btn_dot, R.id.btn_add, R.id.btn_1, R.id.btn_eq); // the result has its dot already
		assertEquals("6", shown.getText().toString());
		// C drops the 5 of "1.5" and leaves "1."; the second dot is ignored because one is already
		// there, so 2 makes "1.2".
		press(calc, R.id.btn_1, R.id.btn_dot, R.id.btn_5, R.id.iv_btn_clear, R.id.btn_dot, R.id.btn_2, R.id.btn_eq);
		assertEquals("1.2", shown.getText().toString());
	}

	@Test
	public void homeActivityDestructionRemovesTheCalculator() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		start();
		// Destroying the home screen alone, without pressing the exit key, must also remove the
		// window and stop the service.
		home.pause().stop().destroy();
		assertFalse(MyWindowManager.isWindowShowing());
		assertNull(window());
		assertStopped();
	}

	/** Starts the service as the menus' calculator item does; the window it shows over the app. */
	private static View start() {
		Application app = RuntimeEnvironment.getApplication();
		// Created and started once with start id 1, as a startService call would do.
		Robolectric.buildService(FloatCalculatorSerVice.class, new Intent(app, FloatCalculatorSerVice.class)).create()
				.startCommand(0, 1);
		assertTrue(MyWindowManager.isWindowShowing());
		View calc = window();
		assertTrue(calc.isShown());
		return calc;
	}

	private static View window() {
		Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Only a FloatWindowSmallView counts; the method returns null when none is attached.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof FloatWindowSmallView) {
				return v;
			}
		}
		return null;
	}

	private static void press(View calc, int... keys) {
		for (int key : keys) {
			// performClick is true only when a click listener ran, so a key without a handler
			// fails here.
			assertTrue(calc.findViewById(key).performClick());
		}
	}

	private static void assertStopped() {
		// The next service stop the application recorded must be the calculator service.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(FloatCalculatorSerVice.class.getName(), stopped.getComponent().getClassName());
	}
}
