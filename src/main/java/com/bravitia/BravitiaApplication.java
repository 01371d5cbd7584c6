/*
 * Holds the application's static lookup tables and schedules the daily alarm. Four static maps are
 * filled once in static initializers when the class loads. They key province names to two sets of
 * codes, pollen codes to BravitiaPollen entries, and weather condition names to drawable ids, and
 * LinkedHashMap keeps insertion order for iteration. When startRunningService receives a
 * BravitiaAlarmsService while no instance is running, it reads the stored allergy flags and time
 * from BravitiaAlarmsPreferenceActivity and, if any flag is on, calls setRecurringAlarm, which the
 * preference screen also calls when a new time is picked.
 */
package com.bravitia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dormedor.aam.LIApplication;
import com.bravitia.activity.BravitiaAlarmsPreferenceActivity;
import com.bravitia.model.list.BravitiaPollen;
import com.bravitia.receiver.BravitiaAlarmBroadcastReceiver;
import com.bravitia.service.BravitiaAlarmsService;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class BravitiaApplication extends LIApplication {
	/*
	 * provinces map
	 */
	public static final Map<String, String> provincesMap = new LinkedHashMap<String, String>();
	/**
	 * Uses the same province names as provincesMap, spelled identically with accents, so one name
	 * can look up both maps. Several provinces share a code: Cádiz, Córdoba, Huelva and Sevilla
	 * all give "SEV". Ceuta is here but not in provincesMap.
	 */
	public static final Map<String, String> provincesPolenesMap = new LinkedHashMap<String, String>();
	/**
	 * Assigned in a static block rather than here, which still satisfies final.
	 */
	public static final Map<String, BravitiaPollen> pollenMap;
	/**
	 * Condition name to drawable id; get on a name not listed returns null.
	 */
	public static final Map<String, Integer> weatherImagesMap;

	/**
	 * Per-application-object state, null until setLocality is called.
	 */
	private String locality = null;

	@Override
	protected void startRunningService(Object c) {
		/*
		 * Check if AlarmService is already running.
		 */
		if ((c instanceof BravitiaAlarmsService)) {
			// Schedules only when getInstance() returns null; c is used only for the type test, so
			// any other object makes this a no-op.
			if (BravitiaAlarmsService.getInstance() == null) {
				// Not null here because this is never null; containsValue(true) holds when at
				// least one of the eight stored flags is on. With all flags off nothing is
				// scheduled and no earlier alarm is cancelled.
				if (BravitiaAlarmsPreferenceActivity.getAllergiesAlarms(this).containsValue(true)) {
					setRecurringAlarm(this, BravitiaAlarmsPreferenceActivity.getHour(this),
							BravitiaAlarmsPreferenceActivity.getMinute(this));
				}
			}
		}

	}

	/**
	 * Schedules one daily wake-up broadcast to BravitiaAlarmBroadcastReceiver at the given hour and
	 * minute in the default time zone. Calling it again replaces the earlier schedule, because the
	 * PendingIntent uses request code 0 and an identical Intent.
	 */
	public static void setRecurringAlarm(Context context, int time_hour, int time_minute) {

		// Starts from the current moment, so today's date and the current seconds and milliseconds
		// carry into the trigger time.
		Calendar updateTime = Calendar.getInstance();
		updateTime.setTimeZone(TimeZone.getDefault());
		// Only the hour and minute are set; a time already past today is moved to tomorrow, so the
		// first trigger is the next one and not one in the past that would fire right away.
		updateTime.set(Calendar.HOUR_OF_DAY, time_hour);
		updateTime.set(Calendar.MINUTE, time_minute);
		// With now at 10:15 and a requested 09:00, 09:00 today is before now, so the first trigger
		// becomes 09:00 tomorrow; a requested 11:00 stays today.
		if (updateTime.before(Calendar.getInstance())) {
			updateTime.add(Calendar.DAY_OF_MONTH, 1);
		}
		Intent downloader = new Intent(context, BravitiaAlarmBroadcastReceiver.class);
		// FLAG_CANCEL_CURRENT discards any existing PendingIntent matching this request code and
		// Intent before creating a new one.
		PendingIntent recurringDownload = PendingIntent.getBroadcast(context, 0, downloader,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first leaves only one daily schedule registered for this PendingIntent.
		alarms.cancel(recurringDownload);
		// 1000*60*60*24 = 86,400,000 ms, one day; RTC_WAKEUP counts wall-clock time and wakes the
		// device to deliver.
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), 1000 * 60 * 60 * 24,
				recurringDownload);
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	static {

		// Keys carry their accents, and insertion order here is the map's iteration order; Ceuta
		// has no entry, so get("Ceuta") returns null.
		provincesMap.put("Álava", "SPXX0224");
		provincesMap.put("Albacete", "SPXX0197");
		provincesMap.put("Alicante", "SPXX0008");
		provincesMap.put("Almería", "SPXX0009");
		provincesMap.put("Ávila", "SPXX0231");
		provincesMap.put("Badajoz", "SPXX0203");
		provincesMap.put("Baleares", "SPXX0061");
		provincesMap.put("Barcelona", "SPXX0015");
		provincesMap.put("Burgos", "SPXX0193");
		provincesMap.put("Cáceres", "SPXX0204");
		provincesMap.put("Cádiz", "SPXX0017");
		provincesMap.put("Castellón", "SPXX0021");
		provincesMap.put("Ciudad Real", "SPXX0023");
		provincesMap.put("Córdoba", "SPXX0220");
		provincesMap.put("La Coruña", "SPXX0189");
		provincesMap.put("Cuenca", "SPXX0100");
		provincesMap.put("Gerona", "SPXX0038");
		provincesMap.put("Granada", "SPXX0040");
		provincesMap.put("Guadalajara", "SPXX0041");
		provincesMap.put("Guipúzcoa", "SPXX0191");
		provincesMap.put("Huelva", "SPXX0225");
		provincesMap.put("Huesca", "SPXX0043");
		provincesMap.put("Jaén", "SPXX0045");
		provincesMap.put("León", "SPXX0192");
		provincesMap.put("Lérida", "SPXX0175");
		provincesMap.put("La Rioja", "SPXX0194");
		provincesMap.put("Lugo", "SPXX0110");
		provincesMap.put("Madrid", "SPXX0050");
		provincesMap.put("Málaga", "SPXX0052");
		provincesMap.put("Murcia", "SPXX0059");
		provincesMap.put("Navarra", "SPXX0114");
		provincesMap.put("Orense", "SPXX0223");
		provincesMap.put("Asturias", "SPXX0190");
		provincesMap.put("Palencia", "SPXX0228");
		provincesMap.put("Las Palmas", "SPXX0047");
		provincesMap.put("Pontevedra", "SPXX0115");
		provincesMap.put("Salamanca", "SPXX0196");
		provincesMap.put("Santa Cruz de Tenerife", "SPXX0070");
		provincesMap.put("Cantabria", "SPXX0072");
		provincesMap.put("Segovia", "SPXX0227");
		provincesMap.put("Sevilla", "SPXX0074");
		provincesMap.put("Soria", "SPXX0243");
		provincesMap.put("Tarragona", "SPXX0076");
		provincesMap.put("Teruel", "SPXX0230");
		provincesMap.put("Toledo", "SPXX0077");
		provincesMap.put("Valencia", "SPXX0082");
		provincesMap.put("Valladolid", "SPXX0195");
		provincesMap.put("Vizcaya", "SPXX0016");
		provincesMap.put("Zamora", "SPXX0229");
		provincesMap.put("Zaragoza", "SPXX0086");
		provincesMap.put("Melilla", "SPXX0226");
	}

	static {
		// Some provinces share a code with another: Málaga and Murcia give "ALM", and Ávila,
		// Segovia and Soria give "MAD".
		provincesPolenesMap.put("Almería", "ALM");
		provincesPolenesMap.put("Cádiz", "SEV");
		provincesPolenesMap.put("Córdoba", "SEV");
		provincesPolenesMap.put("Granada", "JAH");
		provincesPolenesMap.put("Huelva", "SEV");
		provincesPolenesMap.put("Jaén", "JAE");
		provincesPolenesMap.put("Málaga", "ALM");
		provincesPolenesMap.put("Sevilla", "SEV");
		provincesPolenesMap.put("Zaragoza", "ZAR");
		provincesPolenesMap.put("Huesca", "ZAR");
		provincesPolenesMap.put("Teruel", "ZAR");
		provincesPolenesMap.put("Santa Cruz de Tenerife", "TEN");
		provincesPolenesMap.put("Las Palmas", "TEN");
		provincesPolenesMap.put("Cantabria", "SAN");
		provincesPolenesMap.put("Albacete", "ALB");
		provincesPolenesMap.put("Ciudad Real", "CRE");
		provincesPolenesMap.put("Cuenca", "CUE");
		provincesPolenesMap.put("Guadalajara", "GUA");
		provincesPolenesMap.put("Toledo", "TOL");
		provincesPolenesMap.put("Ávila", "MAD");
		provincesPolenesMap.put("Burgos", "BUR");
		provincesPolenesMap.put("León", "BUR");
		provincesPolenesMap.put("Palencia", "BUR");
		provincesPolenesMap.put("Salamanca", "SAL");
		provincesPolenesMap.put("Segovia", "MAD");
		provincesPolenesMap.put("Soria", "MAD");
		provincesPolenesMap.put("Valladolid", "SAL");
		provincesPolenesMap.put("Zamora", "SAL");
		provincesPolenesMap.put("Barcelona", "BAR");
		provincesPolenesMap.put("Gerona", "GER");
		provincesPolenesMap.put("Lérida", "LER");
		provincesPolenesMap.put("Tarragona", "TAR");
		provincesPolenesMap.put("Badajoz", "BDJ");
		provincesPolenesMap.put("Cáceres", "CAC");
		provincesPolenesMap.put("La Rioja", "LOG");
		provincesPolenesMap.put("Madrid", "MAD");
		provincesPolenesMap.put("Navarra", "PAM");
		provincesPolenesMap.put("Álava", "VIT");
		provincesPolenesMap.put("Guipúzcoa", "SSE");
		provincesPolenesMap.put("Vizcaya", "BIL");
		provincesPolenesMap.put("Alicante", "SJA");
		provincesPolenesMap.put("Castellón", "CAS");
		provincesPolenesMap.put("Valencia", "JAT");

		// These provinces and Ceuta hold the one-letter "x" rather than a three-letter code;
		// Murcia and Asturias, listed among them, do have codes.
		provincesPolenesMap.put("La Coruña", "x");
		provincesPolenesMap.put("Lugo", "x");
		provincesPolenesMap.put("Orense", "x");
		provincesPolenesMap.put("Pontevedra", "x");
		provincesPolenesMap.put("Murcia", "ALM");
		provincesPolenesMap.put("Baleares", "x");
		provincesPolenesMap.put("Asturias", "SAN");
		provincesPolenesMap.put("Ceuta", "x");
		provincesPolenesMap.put("Melilla", "x");

	}

	static {
		// Each entry gets a display name, two floats and a drawable id; in every entry the first
		// float is below the second (Olivo: 100 and 200).
		pollenMap = new LinkedHashMap<String, BravitiaPollen>();
		pollenMap.put("GRAMI", new BravitiaPollen("Gramíneas", 10f, 50f, R.drawable.img_gramineas));
		pollenMap.put("OLEA", new BravitiaPollen("Olivo", 100f, 200f, R.drawable.img_olivo));
		pollenMap.put("QUEAM", new BravitiaPollen("Quenopodiáceas", 5f, 15f, R.drawable.img_quenopodiaces));
		pollenMap.put("CUPRE", new BravitiaPollen("Cupresáceas", 50f, 100f, R.drawable.img_crupesaceas));
		pollenMap.put("PLATA", new BravitiaPollen("Platáno de sombra", 50f, 100f, R.drawable.img_platanodesombra));
		pollenMap.put("URTIC", new BravitiaPollen("Parietaria", 5f, 20f, R.drawable.img_parietaria));
		pollenMap.put("PLANT", new BravitiaPollen("Plantago", 10f, 30f, R.drawable.img_plantago));
		pollenMap.put("ALNUS", new BravitiaPollen("Abedul", 40f, 80f, R.drawable.img_abedul));
	}

	static {
		weatherImagesMap = new LinkedHashMap<String, Integer>();
		weatherImagesMap.put("sunny", R.drawable.sunny);
		weatherImagesMap.put("mostly_sunny", R.drawable.mostly_sunny);
		weatherImagesMap.put("mostly_cloudy", R.drawable.mostly_cloudy);
		weatherImagesMap.put("chance_of_storm", R.drawable.chance_of_storm);
		weatherImagesMap.put("rain", R.drawable.rain);
		weatherImagesMap.put("chance_of_rain", R.drawable.chance_of_rain);
		weatherImagesMap.put("chance_of_snow", R.drawable.chance_of_snow);
		weatherImagesMap.put("cloudy", R.drawable.cloudy);
		weatherImagesMap.put("storm", R.drawable.storm);
		weatherImagesMap.put("thunderstorm", R.drawable.thunderstorm);
		weatherImagesMap.put("chance_of_tstorm", R.drawable.chance_of_tstorm);
		weatherImagesMap.put("snow", R.drawable.snow);
		weatherImagesMap.put("fog", R.drawable.fog);
	}
}
