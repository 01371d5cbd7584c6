/*
 * Receives broadcasts but takes no action, since onReceive has an empty body.
 */
package com.dormedor.aam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LIBootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}

}
