/*
 * Starts BravitiaAlarmsService on every broadcast it receives, which runs the pollen check;
 * nothing from the incoming intent is passed on.
 */
package com.bravitia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravitia.service.BravitiaAlarmsService;

public class BravitiaAlarmBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, BravitiaAlarmsService.class));
	}
}
