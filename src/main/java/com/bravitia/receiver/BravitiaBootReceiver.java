/*
 * After boot, re-arms the recurring alarm at the stored hour and minute, but only if at least one
 * allergy alarm is switched on.
 */
package com.bravitia.receiver;

import android.content.Context;
import android.content.Intent;

import com.dormedor.aam.receiver.LIBootReceiver;
import com.bravitia.BravitiaApplication;
import com.bravitia.activity.BravitiaAlarmsPreferenceActivity;

import java.util.Map;

public class BravitiaBootReceiver extends LIBootReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Si hay alguna alarma activa, la programamos en el boot
        Map<String, Boolean> alarms = BravitiaAlarmsPreferenceActivity.getAllergiesAlarms(context);

        // containsValue(true) is false for an empty map, so with no saved alarms nothing gets
        // scheduled.
        if (alarms.containsValue(true)) {

            int cHour = BravitiaAlarmsPreferenceActivity.getHour(context);
            int cMinute = BravitiaAlarmsPreferenceActivity.getMinute(context);

            BravitiaApplication.setRecurringAlarm(context, cHour, cMinute);
        }
    }

}
