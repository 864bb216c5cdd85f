package com.welteren.jeunesse;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adminportal.AdminPortal;

/**
 * Test helpers: starts the server stand-in, and waits for the app's replies while running the main looper.
 */
public class TestSupport {

	public static void startServer() {
		AdminPortal.start();
	}

	/** Runs the main looper, its clock following real time, until cond holds, up to about 15 s; fails otherwise. */
	public static void await(Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError("waiting failed: " + e, e);
		}
		throw new AssertionError("condition not met within 15 s");
	}
}
