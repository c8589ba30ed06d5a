/*
 * Checks under Robolectric that a broadcast sent straight to BrocastFactory reaches it and is
 * logged under the BrocastFactory tag, with the intent's action at the end of the message.
 */
package com.quaritix.common.broadcasts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BrocastFactoryTest {
	
	@Test
	public void theManifestReceiverLogsTheAction() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.quaritix.common.TEST").setClass(app, BrocastFactory.class));
		// Delivery happens on the main looper, so it must be drained before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("BrocastFactory").stream().anyMatch(log -> log.msg.endsWith("com.quaritix.common.TEST")));
	}

}
