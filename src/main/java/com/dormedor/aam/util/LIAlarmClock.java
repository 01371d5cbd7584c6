/*
 * Schedules and cancels a repeating wall-clock alarm that wakes the device and starts
 * LIAlarmClockService. The PendingIntent is built in one place, so scheduling and cancelling refer
 * to the same alarm. Its request code is the reporterType, so each distinct reporterType gets its
 * own alarm, and the overloads without one use 0. initClockAlarm cancels before it sets, so
 * calling it again replaces the schedule rather than adding a second one.
 */
package com.dormedor.aam.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dormedor.aam.services.LIAlarmClockService;

import java.util.Date;

public class LIAlarmClock {

    private static final String CLASSTAG = LIAlarmClock.class.getSimpleName();

    /**
     * Durations in milliseconds, the unit AlarmManager takes for the interval: HOUR is 60 × 60 ×
     * 1000 and DAY is 24 × HOUR.
     */
    public final static long HOUR = 3600000;
    public final static long MINUTE = 60000;
    public final static long DAY = 86400000;

    public void initClockAlarm(Context context, long triggerAtTime, long interval) {
        this.initClockAlarm(context, triggerAtTime, interval, 0);
    }

    /**
     * triggerAtTime is a wall-clock time in epoch milliseconds because RTC_WAKEUP is used; for
     * example, now plus HOUR with interval DAY first fires in an hour and then once a day.
     */
    public void initClockAlarm(Context context, long triggerAtTime, long interval, int reporterType) {
        PendingIntent mAlarmSender = this.getPendingIntent(context, reporterType);

        Log.d(CLASSTAG, "ALARM: now: " + new Date().toString());
        Log.d(CLASSTAG, "ALARM: triggetAtTime: " + new Date(triggerAtTime).toString());
        Log.d(CLASSTAG, "ALARM: interval ms:" + interval);

        // AlarmManager definition and usage
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Canceling current alarm (if there is a scheduled one)!!!
        am.cancel(mAlarmSender);
        // We want the alarm to wake the device and set an interval!!!
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, mAlarmSender);
    }

    public void finishClockAlarm(Context context) {
        this.finishClockAlarm(context, 0);
    }

    /**
     * The reporterType must be the one used in initClockAlarm, since it selects which
     * PendingIntent, and so which alarm, is cancelled.
     */
    public void finishClockAlarm(Context context, int reporterType) {
        PendingIntent mAlarmSender = getPendingIntent(context, reporterType);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Canceling current alarm (if there is a scheduled one)!!!
        am.cancel(mAlarmSender);
        Log.d(CLASSTAG, "ALARM: was cancelled");
    }

    protected PendingIntent getPendingIntent(Context context) {
        return this.getPendingIntent(context, 0);
    }

    protected PendingIntent getPendingIntent(Context context, int reporterType) {
        Intent intent = new Intent(context, LIAlarmClockService.class);
        // The request code is what keeps intents for the same service apart, so distinct
        // reporterType values get separate alarms.
        return PendingIntent.getService(context, reporterType, intent, 0);
    }
}
