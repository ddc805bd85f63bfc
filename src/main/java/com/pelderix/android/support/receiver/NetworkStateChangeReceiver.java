/*
 * Listens for connectivity broadcasts and signals a Handler with a fixed message id whenever an
 * active network is connected. Instances come only from register, which also registers them with
 * the given Context. The caller keeps the returned receiver so it can unregister it.
 */
package com.pelderix.android.support.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class NetworkStateChangeReceiver extends BroadcastReceiver
{
	private final Handler handler;
	private final int messageId;
	
	private NetworkStateChangeReceiver(Handler handler, int messageId)
	{
		this.handler = handler;
		this.messageId = messageId;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager connMgr = (ConnectivityManager)
		context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		// A lost or missing network sends nothing, so the handler only hears about broadcasts
		// where a connection is up.
		if ((networkInfo != null) && networkInfo.isConnected())
		{
			handler.sendEmptyMessage(messageId);
		}
	}
	
	public static NetworkStateChangeReceiver register(Context context, Handler handler, int messageId)
	{
		NetworkStateChangeReceiver networkStateReceiver =
			new NetworkStateChangeReceiver(handler, messageId);
		
		context.registerReceiver(networkStateReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		return networkStateReceiver;
	}
}
