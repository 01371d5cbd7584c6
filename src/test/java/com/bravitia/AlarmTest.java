package com.bravitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravitia.activity.BravitiaAlarmsPreferenceActivity;
import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;
import com.bravitia.receiver.BravitiaAlarmBroadcastReceiver;
import com.bravitia.service.BravitiaAlarmsService;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.service.LINotificationService;

/** The daily pollen alarm: settings screen, schedule, notification, and re-arming after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private ServiceController<BravitiaAlarmsService> service;

	@After
	public void destroyService() {
		// The service never stops itself and its instance is static: destroy it as the system would.
		if (service != null)
			service.destroy();
	}

	@Test
	public void alarmsTickedOnTheScreenNotifyTheirPollensAboveTheUpperThreshold() throws Exception {
		AppRunner.startServer();
		BRAVITIAPreferencesActivity.setProvince(app, "Madrid");
		Activity screen = Robolectric.buildActivity(BravitiaAlarmsPreferenceActivity.class).setup().get();
		// Madrid: Gramíneas 60 > 50, Olivo 150.5 < 200, Cupresáceas 100 = 100; Plantago 31 > 30 is not ticked
		screen.findViewById(R.id.allergy_alarm_0).performClick();
		screen.findViewById(R.id.allergy_alarm_1).performClick();
		screen.findViewById(R.id.allergy_alarm_3).performClick();
		screen.findViewById(R.id.btn_set_alarms).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertTime("08:00", alarm);
		assertEquals(BravitiaAlarmBroadcastReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		fire(alarm);
		AppRunner.await(() -> posted().size() == 1);
		Notification notification = posted().get(0);
		TextView text = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_text);
		assertEquals("Riesgo alto: Gramíneas", text.getText().toString());
		// a tap opens the app's main view
		assertEquals(LIMainActivity.class.getName(), app.getPackageManager()
				.resolveActivity(shadowOf(notification.contentIntent).getSavedIntent(), 0).activityInfo.name);
	}

	@Test
	public void aDayWithNoAlarmedPollenAboveTheThresholdNotifiesNothing() throws Exception {
		AppRunner.startServer();
		// Valencia (station JAT): every pollen under its upper threshold
		BRAVITIAPreferencesActivity.setProvince(app, "Valencia");
		for (int i = 0; i < 8; i++)
			BravitiaAlarmsPreferenceActivity.setAllergiesAlarms(app, String.valueOf(i), true);
		BravitiaAlarmsPreferenceActivity.setTime(app, 8, 0);
		BravitiaApplication.pollenMap.get("GRAMI").setValue(-1);

		fire(alarms.peekNextScheduledAlarm());
		// the service has read the day's counts (Gramíneas 5) when it stores them in the pollen list
		AppRunner.await(() -> BravitiaApplication.pollenMap.get("GRAMI").getValue() == 5);
		assertEquals(0, posted().size());
	}

	@Test
	public void aRestartReArmsTheAlarmOnlyWhenAnAllergyIsAlarmed() {
		BravitiaAlarmsPreferenceActivity.setTime(app, 21, 30);
		restart();
		assertNull(alarms.peekNextScheduledAlarm());

		BravitiaAlarmsPreferenceActivity.setAllergiesAlarms(app, "7", true);
		restart();
		assertTime("21:30", alarms.peekNextScheduledAlarm());
		// the app's start re-arms it too
		app.getSystemService(AlarmManager.class).cancel(alarms.peekNextScheduledAlarm().operation);
		app.onCreate();
		assertTime("21:30", alarms.peekNextScheduledAlarm());
	}

	/** A reboot: the alarms are gone and the system sends BOOT_COMPLETED. */
	private void restart() {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			app.getSystemService(AlarmManager.class).cancel(alarm.operation);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRunner.advance(0);
	}

	/** Goes off as AlarmManager would and starts the service that the broadcast asks for. */
	private void fire(ScheduledAlarm alarm) throws PendingIntent.CanceledException {
		alarm.operation.send();
		AppRunner.advance(0);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BravitiaAlarmsService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(BravitiaAlarmsService.class, started).create().startCommand(0, 1);
	}

	private List<Notification> posted() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private static void assertTime(String time, ScheduledAlarm alarm) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(time, String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
	}

	@Test
	public void aTimeAlreadyPastTodayIsArmedForTomorrowAndHalfPastIsKept() {
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.HOUR_OF_DAY, -2);
		BravitiaAlarmsPreferenceActivity.setAllergiesAlarms(app, "0", true);
		BravitiaAlarmsPreferenceActivity.setTime(app, earlier.get(Calendar.HOUR_OF_DAY), 0);
		app.onCreate();
		long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		assertTrue(trigger > System.currentTimeMillis() && trigger <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);

		// the picker snaps a first change to half past as it does later ones: 30 stays 30
		Activity screen = Robolectric.buildActivity(BravitiaAlarmsPreferenceActivity.class).setup().get();
		screen.findViewById(R.id.btn_set_alarms).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(BravitiaAlarmsPreferenceActivity.getHour(app), 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(30, BravitiaAlarmsPreferenceActivity.getMinute(app));
	}

	@Test
	public void theServiceInstanceOthersReachIsTheRunningService() {
		service = Robolectric.buildService(BravitiaAlarmsService.class).create();
		assertEquals("Bravitia", LINotificationService.getInstance().getString(R.string.app_name));
	}
}
