/*
 * Receives broadcasts and logs them at info level: a fixed marker line, then the intent's action.
 * The intent is not otherwise used.
 */
package com.quaritix.common.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BrocastFactory extends BroadcastReceiver{
	String TAG  = BrocastFactory.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "##########test common  BrocastFactory ################");
		Log.i(TAG, "##########test ################"+intent.getAction());	
	}

}
