/*
 * Base class for interstitial ad helpers. showInterstitial stores a caller action, then either
 * runs it at once or leaves it for the dismiss or failure callbacks, and each path asks AdLoader
 * to reload. Separately, static fields and a shared broadcast receiver keep the audio service's
 * item when a pause arrives.
 */
package com.mivorio.dev614192.app679673;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase
{
	boolean enabled = true;
	private Runnable pendingAction;
	
	static Context appContext;
	static AudioItem currentItem;
	static boolean paused;
	static boolean awaitingItemUpdate;

	/**
	 * Registers at most one shared receiver; later calls do nothing until unregisterStateReceiver
	 * clears the field.
	 */
	static void registerStateReceiver(Context context)
	{
		if (stateReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev614192.app679673.broadcast.STATE_CHANGED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		
			stateReceiver = new AudioServiceReceiver();
			context.registerReceiver(stateReceiver, intentFilter);
		}
	}
	
	static void unregisterStateReceiver(Context context)
	{
		if (stateReceiver != null)
		{
			try
			{
				context.unregisterReceiver(stateReceiver);
			}
			catch (IllegalArgumentException ex)
			{
				ex.printStackTrace();
			}
			
			// The field is cleared even if unregistering threw, so a later register call can add a
			// fresh receiver.
			stateReceiver = null;
		}
	}
	
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && "com.mivorio.dev614192.app679673.broadcast.STATE_CHANGED".equals(intent.getAction()))
			{
				final String stateString = intent.getStringExtra("com.mivorio.dev614192.app679673.extra.STATE");
				final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
				
				switch (state)
				{
				case Paused:
					// Only the first Paused broadcast after awaitingItemUpdate is set replaces
					// currentItem.
					if (awaitingItemUpdate)
					{
						currentItem = intent.getParcelableExtra("com.mivorio.dev614192.app679673.extra.CURRENT_ITEM");
						awaitingItemUpdate = false;
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	private static AudioServiceReceiver stateReceiver;
	
	/**
	 * The action is cleared after running, so it runs at most once; with nothing stored this does
	 * nothing.
	 */
	private void runPendingAction()
	{
		if (pendingAction != null)
		{
			pendingAction.run();
			pendingAction = null;
		}
	}
	
	protected abstract int getState();
	
	protected abstract boolean canShow(Activity activity);
	
	protected abstract boolean showAd(Activity activity);
	
	protected void onAdShown(Activity activity)
	{
	}
	
	protected abstract boolean isLoaded();
	
	/**
	 * Each call replaces any action still pending from an earlier call.
	 */
	public final boolean showInterstitial(Activity activity, Runnable runnable) 
	{
		pendingAction = runnable;
    	
		if (getState() == AdState.LOADING)
		{
			runPendingAction();
			AdLoader.reload();
		}
		
		boolean shown = showAd(activity);
		// run the pending action now unless it will run once the ad is dismissed
		if (!shown || getState() != AdState.SHOWING)
		{
			runPendingAction();
			AdLoader.reload();
		}
		
		return shown;
	}
	
	protected final void onAdFailedToShow()
	{
		// In other states the action stays stored for a later callback, but a reload is still
		// requested.
		if (getState() == AdState.FAILED || getState() == AdState.CLOSED)
		{
			runPendingAction();
		}
		AdLoader.reload();
	}
	
	protected final void onAdClosed()
	{
		if (getState() == AdState.CLOSED)
		{
			runPendingAction();
		}
		AdLoader.reload();
	}
}
