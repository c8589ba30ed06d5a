/*
 * A started service that, while alive, prints every ten seconds whether a process named
 * com.quaritix.common appears near the top of the running-process list. onStart restarts the
 * handler chain, the runnable reposts itself, and onDestroy removes the pending post, so the
 * handler and runnable are the state these three share. onBind returns null, so clients cannot
 * bind to it.
 */
package com.quaritix.common.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

public class SService extends Service {


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	

	/**
	 * Every start posts the runnable again, in place of the chain that is pending, so one chain runs.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		handler.removeCallbacks(myRunnable);
		handler.post(myRunnable);
	}
	
	@Override
	public void onDestroy() {
		handler.removeCallbacks(myRunnable);
		super.onDestroy();
	}
	

	/**
	 * Built when the service object is constructed, so its posts run on the looper of the
	 * constructing thread.
	 */
	private Handler handler = new Handler();

	private Runnable myRunnable = new Runnable(){
		@Override
		public void run(){
			System.out.println("####################"+isRunningDisplay(getApplicationContext(), "com.quaritix.common"));
			// Reposts itself, so the check repeats every 10 000 ms until the service is destroyed.
			handler.postDelayed(myRunnable, 1000*10);
		}
	};

	/**
	 * Walks the running processes in the order the system returns them and accepts a match only
	 * among the first nine, i from 0 to 8. For example, a match at index 3 gives true, while a
	 * match first found at index 9 gives false, the same as no match.
	 */
	public static boolean isRunningDisplay(Context mContext,String packageName){   
		boolean isRunning =false;
	    ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);   
	      List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();   
	      int i = 0;
	      for(ActivityManager.RunningAppProcessInfo rapi : lists)   
	      {   
	           if(rapi.processName.equals(packageName) && i <= 8){   
  	        	  isRunning = true;
  	        	  break;
	           }
	           i++;
	      } 
		return isRunning;
	  }
	
	
}
