/*
 * Screen where the user enables pollen alarms for eight allergies and picks the daily time. Each
 * checkbox writes its own boolean flag to the default SharedPreferences as soon as it changes, and
 * onResume reads the flags back into the boxes. The button opens a 24-hour time picker whose
 * minutes snap to :00 or :30. Confirming a time stores it and reschedules the daily alarm through
 * BravitiaApplication.setRecurringAlarm. The static getters and setters are also used by
 * BravitiaApplication to decide whether to schedule when the alarm service starts.
 */
package com.bravitia.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.bravitia.R;
import com.bravitia.BravitiaApplication;

import java.util.HashMap;
import java.util.Map;

public class BravitiaAlarmsPreferenceActivity extends Activity {

	/**
	 * The state_alarm_N keys must match "state_alarm_" plus the number built in
	 * setAllergiesAlarms, because writes use concatenation and getAllergiesAlarms reads these
	 * constants.
	 */
	private static final String PREFS_MINUTE = "minute_preference";
	private static final String PREFS_HOUR = "hour_preference";
	private static final String PREFS_ALARM_0 = "state_alarm_0";
	private static final String PREFS_ALARM_1 = "state_alarm_1";
	private static final String PREFS_ALARM_2 = "state_alarm_2";
	private static final String PREFS_ALARM_3 = "state_alarm_3";
	private static final String PREFS_ALARM_4 = "state_alarm_4";
	private static final String PREFS_ALARM_5 = "state_alarm_5";
	private static final String PREFS_ALARM_6 = "state_alarm_6";
	private static final String PREFS_ALARM_7 = "state_alarm_7";
	private Button bt_alarma;
	/**
	 * Checkbox N is tied to R.id.allergy_alarm_N and to flag "N", and it is read back through
	 * R.string.allergy_N, so the indexes must stay aligned.
	 */
	private CheckBox chk_0, chk_1, chk_2, chk_3, chk_4, chk_5, chk_6, chk_7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bravitia_alarm_preference);

		/*
		 * Alarm button
		 */
		bt_alarma = (Button) findViewById(R.id.btn_set_alarms);

		/*
		 * Allergy preferences checkboxes.
		 */
		initializeCheckBoxes();

		/*
		 * Set time for alarms.
		 */
		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				setTime(BravitiaAlarmsPreferenceActivity.this, hourOfDay, minute);
			}
		};

		// Opens on the stored time, 09:00 when nothing is stored; the final true selects 24-hour
		// mode.
		final TimePickerDialog picker = new TimePickerDialog(this, timeSetListener, getHour(this),
				getMinute(this), true) {

			@Override
			public void onTimeChanged(TimePicker tp, int hourOfDay, int minute) {
				// The no-op listener is installed so the change made by setCurrentMinute does not
				// re-enter snapping. StartTimeChangedListener then replaces this dialog as the
				// picker's listener, so only the first change passes through here and later ones
				// go to updateDisplay.
				tp.setOnTimeChangedListener(NullTimeChangedListener);
				int m;
				// Snaps minutes to 0 or 30, as updateDisplay does: 1 to 30 become 30, and 0 or 31
				// to 59 become 0.
				if (minute > 0 && minute <= 30) {
					m = 30;
				} else {
					m = 0;
				}
				// Turning 14:00 to 14:01 gives 14:30, and 14:45 gives 14:00, since the hour is
				// never touched.
				tp.setCurrentMinute(m);
				tp.setOnTimeChangedListener(StartTimeChangedListener);
			}
		};

		bt_alarma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is built once in onCreate, so its starting time is the one read from
				// preferences at that moment.
				picker.show();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each box's displayed text must equal its R.string.allergy_N value; otherwise get returns
		// null, and unboxing it for setChecked throws a NullPointerException. Listeners are
		// already attached, so a box whose state changes here writes the same value back.
		Map<String, Boolean> alleergiesChecked = getAllergiesAlarms(this);
		chk_0.setChecked(alleergiesChecked.get(chk_0.getText()));
		chk_1.setChecked(alleergiesChecked.get(chk_1.getText()));
		chk_2.setChecked(alleergiesChecked.get(chk_2.getText()));
		chk_3.setChecked(alleergiesChecked.get(chk_3.getText()));
		chk_4.setChecked(alleergiesChecked.get(chk_4.getText()));
		chk_5.setChecked(alleergiesChecked.get(chk_5.getText()));
		chk_6.setChecked(alleergiesChecked.get(chk_6.getText()));
		chk_7.setChecked(alleergiesChecked.get(chk_7.getText()));
	}

	public void initializeCheckBoxes() {
		chk_0 = (CheckBox) findViewById(R.id.allergy_alarm_0);
		// Both branches store isChecked under "0"; boxes 1 to 7 repeat this with their own index,
		// and the application context reaches the same default preferences.
		chk_0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					setAllergiesAlarms(getApplicationContext(), "0", true);
				} else {
					setAllergiesAlarms(getApplicationContext(), "0", false);
				}
			}
		});

		chk_1 = (CheckBox) findViewById(R.id.allergy_alarm_1);
		chk_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					setAllergiesAlarms(getApplicationContext(), "1", true);
				} else {
					setAllergiesAlarms(getApplicationContext(), "1", false);
				}
			}
		});

		chk_2 = (CheckBox) findViewById(R.id.allergy_alarm_2);
		chk_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					setAllergiesAlarms(getApplicationContext(), "2", true);
				} else {
					setAllergiesAlarms(getApplicationContext(), "2", false);
				}
			}
		});

		chk_3 = (CheckBox) findViewById(R.id.allergy_alarm_3);
		chk_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					setAllergiesAlarms(getApplicationContext(), "3", true);
				} else {
					setAllergiesAlarms(getApplicationContext(), "3", false);
				}
			}
		});

		chk_4 = (CheckBox) findViewById(R.id.allergy_alarm_4);
		chk_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					setAllergiesAlarms(getApplicationContext(), "4", true);
				} else {
					setAllergiesAlarms(getApplicationContext(), "4", false);
				}
			}
		});

		chk_5 = (CheckBox) findViewById(R.id.allergy_alarm_5);
		chk_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					setAllergiesAlarms(getApplicationContext(), "5", true);
				} else {
					setAllergiesAlarms(getApplicationContext(), "5", false);
				}
			}
		});

		chk_6 = (CheckBox) findViewById(R.id.allergy_alarm_6);
		chk_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					setAllergiesAlarms(getApplicationContext(), "6", true);
				} else {
					setAllergiesAlarms(getApplicationContext(), "6", false);
				}
			}
		});

		chk_7 = (CheckBox) findViewById(R.id.allergy_alarm_7);
		chk_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					setAllergiesAlarms(getApplicationContext(), "7", true);
				} else {
					setAllergiesAlarms(getApplicationContext(), "7", false);
				}
			}
		});
	}

	/*
	 * TimePicker #1
	 */
	private TimePicker.OnTimeChangedListener StartTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// Routes every minute change after the first to updateDisplay.
			updateDisplay(view, hourOfDay, minute);
		}
	};

	/**
	 * Installed while a minute is being rewritten, so the change event it triggers is ignored.
	 */
	private TimePicker.OnTimeChangedListener NullTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		}
	};

	/**
	 * Same snapping and listener swap as the dialog's onTimeChanged; the hour is kept, so 09:50
	 * becomes 09:00, not 10:00.
	 */
	private void updateDisplay(TimePicker tp, int hourOfDay, int minute) {
		tp.setOnTimeChangedListener(NullTimeChangedListener);
		int m;
		if (minute > 0 && minute <= 30) {
			m = 30;
		} else {
			m = 0;
		}
		tp.setCurrentMinute(m);
		tp.setOnTimeChangedListener(StartTimeChangedListener);
	}

	/*
	 * Retrieve / Save shared preferences.
	 */
	/**
	 * @param context
	 * @return hour
	 */
	public static int getHour(Context context) {
		// Gives 9 both when no hour is stored and when context is null.
		if (context != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt(PREFS_HOUR, 9);
		} else {
			return 9;
		}
	}

	/**
	 * @param context
	 * @return minutes
	 */
	public static int getMinute(Context context) {
		// Defaults to 0, so with nothing stored the time reads 09:00.
		if (context != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt(PREFS_MINUTE, 0);
		} else {
			return 0;
		}
	}

	/**
	 * Set Time and establish alarm time for downloading data.
	 * 
	 * @param context
	 * @param hour
	 * @param Minute
	 */
	public static void setTime(Context context, int hour, int Minute) {
		// A null context stores nothing and schedules no alarm.
		if (context != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(PREFS_HOUR, hour);
			editor.putInt(PREFS_MINUTE, Minute);

			// commit writes synchronously, so the new time is stored before rescheduling; its
			// result is ignored, so the alarm is set even if the write fails.
			editor.commit();
			BravitiaApplication.setRecurringAlarm(context, hour, Minute);
		}
	}

	/**
	 * Flag for every allergy alarm is set or not.
	 * 
	 * @param context
	 * @param allergyNumber
	 * @param state_alarm
	 */
	public static void setAllergiesAlarms(Context context, String allergyNumber, boolean state_alarm) {
		// Stores the flag only, without scheduling or cancelling any alarm; an allergyNumber
		// outside "0" to "7" writes a key getAllergiesAlarms never reads.
		if (context != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("state_alarm_".concat(allergyNumber), state_alarm);
			editor.commit();
		}
	}

	/**
	 * Get map of {allergy name, Boolean} as Boolean being true when
	 * the allergy has the alarm set on.
	 * 
	 * @param context
	 * @return the map, or null if context is null
	 */
	public static Map<String, Boolean> getAllergiesAlarms(Context context) {
		Map<String, Boolean> allergies = null;
		if (context != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Keys are the resolved allergy strings. If two resolve to the same text, the later
			// put overwrites the earlier one and fewer than eight entries remain. Flags never
			// stored read as false.
			allergies = new HashMap<String, Boolean>();
			allergies.put(context.getString(R.string.allergy_0), settings.getBoolean(PREFS_ALARM_0, false));
			allergies.put(context.getString(R.string.allergy_1), settings.getBoolean(PREFS_ALARM_1, false));
			allergies.put(context.getString(R.string.allergy_2), settings.getBoolean(PREFS_ALARM_2, false));
			allergies.put(context.getString(R.string.allergy_3), settings.getBoolean(PREFS_ALARM_3, false));
			allergies.put(context.getString(R.string.allergy_4), settings.getBoolean(PREFS_ALARM_4, false));
			allergies.put(context.getString(R.string.allergy_5), settings.getBoolean(PREFS_ALARM_5, false));
			allergies.put(context.getString(R.string.allergy_6), settings.getBoolean(PREFS_ALARM_6, false));
			allergies.put(context.getString(R.string.allergy_7), settings.getBoolean(PREFS_ALARM_7, false));
		}
		return allergies;
	}

}
