/*
 * Test classes that extend this get the AdminPortal server started before their first test, and
 * the Volley queues of ItvNet and TvbNet reset both before and after every test. Their waits go
 * through await, which keeps the main looper running so replies can be delivered.
 */
package com.welteren.jeunesse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.itvcp.tools.net.ItvNet;
import com.welteren.jeunesse.task.TvbNet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adminportal.AdminPortal;

/**
 * Base of the job tests: starts the server stand-in, gives each test fresh Volley queues, and waits for the app's
 * replies while running the main looper.
 */
public abstract class TestSupport {

	@BeforeClass
	public static void startServer() {
		AdminPortal.start();
	}

	@Before
	@After
	public void freshVolley() throws Exception {
		// Running both before and after means no test starts with, or leaves behind, a queue from
		// another test.
		resetVolley();
	}

	/** Runs the main looper, its clock following real time, until cond holds, up to about 15 s; fails otherwise. */
	public static void await(Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				// cond is checked after each 20 ms looper step; any exception it throws ends the
				// wait as an AssertionError.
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

	/**
	 * Cancels and stops the Volley queues of ItvNet and TvbNet and drops the singletons: Robolectric discards the
	 * main looper's pending deliveries between tests, which would leave the old queues waiting for ever.
	 */
	public static void resetVolley() throws Exception {
		for (Class<?> c : new Class<?>[] { ItvNet.class, TvbNet.class }) {
			// The private fields are read by name, so renaming "instance" or "queue" in ItvNet or
			// TvbNet breaks every test at setup.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			Object net = instance.get(null);
			// A null instance means that net was not created since the last reset, so there is
			// nothing to stop.
			if (net != null) {
				Field queue = c.getDeclaredField("queue");
				queue.setAccessible(true);
				((RequestQueue) queue.get(net)).cancelAll(new RequestQueue.RequestFilter() {
					public boolean apply(Request<?> request) {
						return true;
					}
				});
				((RequestQueue) queue.get(net)).stop();
				instance.set(null, null);
			}
		}
	}
}
