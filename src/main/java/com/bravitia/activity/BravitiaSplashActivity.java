package com.bravitia.activity;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dormedor.aam.activity.LISplashActivity;
import com.dormedor.aam.services.manager.LIReachabilityManager;
import com.dormedor.aam.util.LIProgressDialog;
import com.dormedor.aam.util.LIUtils;
import com.bravitia.R;
import com.bravitia.BravitiaApplication;
import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;

import java.io.IOException;
import java.util.List;

/**
 * Splash screen that resolves the user's province before handing off to the parent flow, using
 * network location when no province is stored and a timed fallback otherwise.
 */
public class BravitiaSplashActivity extends LISplashActivity {

	private static final String CLASSTAG = BravitiaSplashActivity.class.getSimpleName();

	@Override
	protected void clickListener() {

	}

	protected Handler mHandler = new Handler();
	/**
	 * Fallback after the location timeout: when no province has been stored by then, it uses
	 * "Madrid" and continues the parent flow.
	 */
	protected Runnable checkTimeoutLocation = new Runnable() {

		@Override
		public void run() {
			// Comprovamos si tenemos la provincia
			if (!LIUtils.hasValue(BRAVITIAPreferencesActivity.getProvince(BravitiaSplashActivity.this))) {
				BRAVITIAPreferencesActivity.setProvince(BravitiaSplashActivity.this, "Madrid");
				((BravitiaApplication) getApplication()).setLocality("Madrid");
				// A fix arriving later must not start the parent flow again.
				if (null != locationManager) {
					locationManager.removeUpdates(locationListener);
					locationManager = null;
				}
				BravitiaSplashActivity.super.prepareHandler();
			}
		}
	};

	/**
	 * Geolocation is tried only when no province is stored and the network is up; in every other
	 * case the parent flow starts at once.
	 */
	@Override
	protected void prepareHandler() {
		// Comprovamos si tenemos la provincia y la conectividad
		if (!LIUtils.hasValue(BRAVITIAPreferencesActivity.getProvince(BravitiaSplashActivity.this))
				&& LIReachabilityManager.isNetworkAvailable(this)) {
			dialog = LIProgressDialog.show(BravitiaSplashActivity.this, "", getString(R.string.geolocation), false, true);
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The listener is only created here; onResume registers it, so this method has to run
			// before onResume for location updates to start.
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// A fix that geocodes stores both province and locality and continues; an
					// IOException or no address just logs, leaving the dialog to close and the
					// timeout to apply the default. A fix still queued after updates were removed
					// is ignored.
					if (location != null && null != locationManager) {
						// Obtenemos la localización
						Geocoder coder = new Geocoder(BravitiaSplashActivity.this);
						try {
							// Localidad
							List<Address> adresses = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							// Provincia
							if (adresses != null && !adresses.isEmpty()) {
								BRAVITIAPreferencesActivity.setProvince(BravitiaSplashActivity.this, adresses.get(0).getSubAdminArea());
								((BravitiaApplication) getApplication()).setLocality(adresses.get(0).getLocality());
								// One address is enough: later fixes would start the parent flow again.
								locationManager.removeUpdates(this);
								locationManager = null;
								// Continuing happens only here, so it is skipped when geocoding
								// throws or finds no address.
								BravitiaSplashActivity.super.prepareHandler();
							}
						} catch (IOException e) {
							Log.e(CLASSTAG, e.getMessage(), e);
						}

						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
		} else {
			super.prepareHandler();
		}
	}

	// NOTE: - MEMBERS
	private LocationManager locationManager = null;
	private LocationListener locationListener = null;
	private LIProgressDialog dialog = null;

	// NOTE: - OVERRIDE METHODS
	@Override
	protected void onResume() {
		super.onResume();

		// Shows the dialog again when resuming with it hidden, since onPause dismisses it.
		if (null != dialog && !dialog.isShowing()) {
			dialog.show();
		}

		if (null != locationManager) {
			// Zero interval and zero distance ask for every update the network provider delivers.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}

		// Comprovamos si tenemos la provincia
		if (!LIUtils.hasValue(BRAVITIAPreferencesActivity.getProvince(this))) {
			// Removing first keeps only one pending fallback across repeated resumes; it fires
			// 10000 ms (10 s) after the last resume.
			mHandler.removeCallbacks(checkTimeoutLocation);
			mHandler.postDelayed(checkTimeoutLocation, 10000L);
		}
	}

	@Override
	public void onPause() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (null != locationManager) {
			locationManager.removeUpdates(locationListener);
		}

		// Cancels the fallback so it cannot run while paused; onResume schedules it again.
		mHandler.removeCallbacks(checkTimeoutLocation);

		super.onPause();
	}
}
