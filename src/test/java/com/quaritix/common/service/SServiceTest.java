/*
 * Tests the service's repeating check and its static process check under Robolectric. The first
 * test captures System.out and counts the check lines printed as main-looper time is advanced. The
 * second test gives the shadow ActivityManager a made-up process list.
 */
package com.quaritix.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SServiceTest {
	
	/**
	 * Twenty hash marks and then true: the exact text counted in the captured output.
	 */
	private static final String CHECK = "####################true";
	
	@Test
	public void startPostsTheCheckWhichRepeatsEvery10sUntilDestroyed() {
		assertEquals("com.quaritix.common", RuntimeEnvironment.getApplication().getPackageName());
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			ServiceController<SService> service = Robolectric.buildService(SService.class).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			// Splitting with limit -1 keeps trailing empty pieces, so the count is the number of
			// pieces minus one; one CHECK gives two pieces, so 1.
			assertEquals(1, out.toString().split(CHECK, -1).length - 1);
			// Ten more seconds of looper time runs the reposted check once more.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertEquals(2, out.toString().split(CHECK, -1).length - 1);
			service.destroy();
			// If the check were still posted, 30 seconds would run it about three more times; the
			// count has to stay at 2.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			assertEquals(2, out.toString().split(CHECK, -1).length - 1);
		} finally {
			System.setOut(old);
		}
	}
	
	@Test
	public void onlyAnExactNameAmongTheFirstNineProcessesCounts() {
		Application app = RuntimeEnvironment.getApplication();
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (int i = 0; i < 8; i++) {
			processes.add(new RunningAppProcessInfo("other" + i, i, null));
		}
		// The exact name is the ninth entry, index 8, and still counts.
		processes.add(new RunningAppProcessInfo("com.quaritix.common", 8, null));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		assertTrue(SService.isRunningDisplay(app, "com.quaritix.common"));
		
		// Inserting at index 0 pushes the exact name to the tenth slot, and the new first entry
		// only starts with that name, so the check turns false.
		processes.add(0, new RunningAppProcessInfo("com.quaritix.common:remote", 9, null));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		assertFalse(SService.isRunningDisplay(app, "com.quaritix.common"));
	}

}
