/*
 * Shows the current weather and the pollen levels for the allergies the user has turned on.
 * onResume and refresh call getData, which starts a weather provider and a pollen provider, and
 * these report back through weatherDataready and pollenDataready, which fill the header views and
 * the adapter made in onCreate. The province comes from preferences; the geolocation menu item can
 * overwrite it and the application's locality, then reload both feeds. Location updates are
 * removed on pause, when the progress dialog is cancelled, or after the first location that
 * geocodes to an address. One AlertDialog is reused to report an empty list or a lost connection.
 */
package com.bravitia.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.activity.LIFragment;
import com.dormedor.aam.services.manager.LIReachabilityManager;
import com.dormedor.aam.util.LIProgressDialog;
import com.dormedor.aam.util.LIUtils;
import com.bravitia.R;
import com.bravitia.BravitiaApplication;
import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;
import com.bravitia.adapter.BravitiaListAdapter;
import com.bravitia.model.list.BravitiaPollen;
import com.bravitia.model.list.BravitiaWeatherElement;
import com.bravitia.services.provider.IBravitiaPollenProvider;
import com.bravitia.services.provider.IBravitiaWeatherProvider;
import com.bravitia.services.provider.BravitiaPollenProvider;
import com.bravitia.services.provider.BravitiaWeatherProvider;
import com.bravitia.util.BravitiaConstants;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Implements both provider callbacks, so each provider can be given this fragment as its handler.
 */
public class BravitiaHomeViewFragment extends LIFragment implements IBravitiaWeatherProvider, IBravitiaPollenProvider {

	private static final String WEATHER_IMAGE = "/ig/images/weather/";

	/**
	 * Built in onCreate rather than onCreateView, so the same instance is attached to pList again
	 * if the view is rebuilt.
	 */
	private BravitiaListAdapter adapter = null;
	/**
	 * Assigned only in getMyLocation and null until the geolocation item is first chosen, which is
	 * why onPause and the cancel listener check it for null.
	 */
	private LocationManager locationManager = null;
	private LocationListener locationListener = null;

	/**
	 * Progress dialog shown while waiting for a location fix; dismissed on pause or when a
	 * location arrives.
	 */
	private LIProgressDialog pDialog = null;
	/**
	 * Created lazily in showDialog and then reused, so repeated empty results update one dialog
	 * instead of opening several.
	 */
	private AlertDialog dialog = null;

	private RelativeLayout rootView = null;
	private RelativeLayout weatherView = null;
	private TextView temperature = null;
	private TextView province = null;
	private TextView wind = null;
	private TextView humidity = null;
	private ListView pList = null;
	private TextView weatherNoData = null;
	private TextView listNoData = null;
	
	private ImageButton btPrediction = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.adapter = new BravitiaListAdapter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// container.
		this.rootView = (RelativeLayout)inflater.inflate(R.layout.bravitia_home, null);

		// Weather element
		this.weatherNoData = (TextView)rootView.findViewById(R.id.home_weather_no_data);
		this.weatherView = (RelativeLayout)rootView.findViewById(R.id.bravitia_home_weather);
		this.temperature = (TextView)this.weatherView.findViewById(R.id.bravitia_home_temperature); 
		this.province = (TextView)this.weatherView.findViewById(R.id.bravitia_home_province);
		this.humidity = (TextView)this.weatherView.findViewById(R.id.bravitia_home_humidity); 
		this.wind = (TextView)this.weatherView.findViewById(R.id.bravitia_home_wind); 

		// Prediction button
		this.btPrediction = (ImageButton)rootView.findViewById(R.id.home_bt_prediction);
		
		// List
		this.listNoData = (TextView)rootView.findViewById(R.id.home_list_no_data);
		this.pList = (ListView)rootView.findViewById(R.id.home_pollen_list);
		this.pList.setDivider(new ColorDrawable(Color.WHITE));
		// Converts 1 dp to pixels for the screen density; for example, a density of 2.0 gives a 2
		// px divider.
		this.pList.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics()));

		this.initCommonViews(this.rootView);
		
		return this.rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must be attached before any pollen callback, because the callbacks reach it
		// through pList.getAdapter().
		this.pList.setAdapter(this.adapter);
		
		// Refresh data
		this.getPollenData();
		
		this.btPrediction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BravitiaHomeViewFragment.this.openViewActivity("ForecastView");
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads both feeds each time the fragment returns to the foreground, so a province
		// changed in preferences shows up here.
		this.getData();
	}

	@Override
	public void onPause() {
		// Removing the updates keeps the listener from receiving location fixes and reloading data
		// while the fragment is paused.
		if (this.pDialog != null && this.pDialog.isShowing()) {
			this.pDialog.dismiss();
		}
		if (this.locationManager != null) {
			this.locationManager.removeUpdates(this.locationListener);
		}
		super.onPause();
	}
	
	@Override
	public void refresh() {
		this.getData();
	}
	
	/**
	 * Picks the code key, puts its weather code in place of {CODIGO} in the URL and runs the
	 * provider with a loading dialog and no cache; the result arrives in weatherDataready.
	 */
	private void getWeatherData() {
		BravitiaWeatherProvider weatherProvider = new BravitiaWeatherProvider(this.getActivity());
		try {
			String locality = null;
			// A locality set by geolocation takes priority over the province stored in
			// preferences when it has a weather code of its own.
			if (LIUtils.hasValue(((BravitiaApplication)this.getApplication()).getLocality())
					&& BravitiaApplication.provincesMap.containsKey(((BravitiaApplication)this.getApplication()).getLocality())) {
				locality = ((BravitiaApplication)this.getApplication()).getLocality();
			}
			else {
				// For example, a locality that geolocation stored but provincesMap lacks falls
				// through to here, and the province from preferences is used instead.
				locality = BRAVITIAPreferencesActivity.getProvince(this.getActivity());
			}
			weatherProvider.setShowLoadingDialog(true);
			weatherProvider.setIgnoreCache(true);
			// provincesMap.get returns null for a province it lacks, and replaceAll with a null
			// replacement throws rather than reaching the catch below.
			String url = BravitiaConstants.URL_WEATHER.replaceAll("\\{CODIGO\\}", BravitiaApplication.provincesMap.get(locality));
			weatherProvider.setUrl(new URL(url));
			weatherProvider.setWeatherHandler(this);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		weatherProvider.execute();
	}
	
	/**
	 * A pollen code that is missing, empty or equal to "x" sends no request; the list is cleared
	 * and the no-data text is shown instead.
	 */
	private void getPollenData() {
		BravitiaPollenProvider pollenProvider = new BravitiaPollenProvider(this.getActivity());
		try {
			String province = BRAVITIAPreferencesActivity.getProvince(this.getActivity());
			String codeP = BravitiaApplication.provincesPolenesMap.get(province);
			if (LIUtils.hasValue(codeP) && !codeP.equals("x")) {
				// Plain replace substitutes the text literally, whereas the replaceAll in
				// getWeatherData takes a regex and so needs the escaped braces.
				pollenProvider.setUrl(new URL("http://pollen.example/jsp/dailyData.jsp?prov={CODPROV}".replace("{CODPROV}", codeP)));	

				// Pollen handler (custom)
				pollenProvider.setPollenHandler(this);

				pollenProvider.execute();
			}
			else {
				((BravitiaListAdapter)this.pList.getAdapter()).clear();
				this.listNoData.setVisibility(View.VISIBLE);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Weather and pollen update separate views, so neither request depends on the other's result.
	 */
	private void getData() {
		this.getWeatherData();
		this.getPollenData();
	}

	//Provider methods
	@Override
	public void weatherDataready(BravitiaWeatherElement weatherItem) {
		// The callback can arrive after the fragment is detached, when reading preferences or
		// resources through the activity would fail.
		if (this.getActivity() != null) {
			if (weatherItem != null && weatherItem.isValid()) {
				this.weatherNoData.setVisibility(View.GONE);

				if (LIUtils.hasValue(weatherItem.getImage())) {
					// weatherImagesMap maps the feed's icon name to a drawable id; an id of 0
					// leaves the current background unchanged.
					int weatherImageId = BravitiaApplication.weatherImagesMap.get(weatherItem.getImage());
					if (weatherImageId != 0) {
						this.weatherView.setBackgroundResource(weatherImageId);
					}
				}

				// weatherView
				this.temperature.setText(weatherItem.getTemp() + "\u00ba");
				// Shows the province from preferences, not the geolocated locality, even when the
				// locality picked the weather code.
				this.province.setText(BRAVITIAPreferencesActivity.getProvince(this.getActivity()).toUpperCase());
				this.humidity.setText(weatherItem.getHumidity());
				this.wind.setText(weatherItem.getWind());
			}
			else {
				// A null or invalid result puts every header field back to a placeholder and
				// removes the weather background.
				this.weatherNoData.setVisibility(View.VISIBLE);
				this.weatherView.setBackgroundColor(Color.TRANSPARENT);
				this.temperature.setText("-");
				this.province.setText(R.string.not_available);
				this.humidity.setText("");
				this.wind.setText("");
			}
		}
	}

	@Override
	public void pollenDataready(Map<String, String> pollenData) {
		if (this.getActivity() != null) {
			// A null map leaves the list and the no-data text as they were.
			if (pollenData != null) {
				// We hide the noData view
				this.listNoData.setVisibility(View.GONE);

				// Clean list
				((BravitiaListAdapter)this.pList.getAdapter()).clear();

				// Filter by allergies
				Map<String, Boolean> allergies = BRAVITIAPreferencesActivity.getAllergies(this.getActivity());
				
				// With no allergy map, the list stays cleared and no dialog is shown.
				if (allergies != null) {
					for (Map.Entry<String, String> entry : pollenData.entrySet()) {
						
						BravitiaPollen item = BravitiaApplication.pollenMap.get(entry.getKey());
						// Adds an entry only when its key is in pollenMap and that pollen's name
						// is set to true in allergies; a name that is absent or false is skipped.
						if (item != null && allergies.get(item.getName()) != null && allergies.get(item.getName())) {
							// The item is the object stored in the static pollenMap, so setValue
							// changes the instance that the whole application shares.
							item.setValue(Float.parseFloat(entry.getValue().toString())); 
							((BravitiaListAdapter)this.pList.getAdapter()).add(item);
						}
					}
	
					// Separates two empty cases: no allergy turned on gets the no-selection
					// message, while allergies that are on but absent from the data get the
					// not-available or connection message.
					if (!allergies.containsValue(true)) {
						// No allergy selected
						this.showDialog(true);
					}
					else {
						// List is empty
						if (((BravitiaListAdapter)this.pList.getAdapter()).getCount() == 0) {
							this.showDialog();
						}
					}
				}
			}
		}
	}
	
	private void showDialog() {
		this.showDialog(false);
	}
	
	/**
	 * Title and message are read at the moment the dialog is shown; if the dialog is already
	 * visible, its text is left as it is.
	 */
	private void showDialog(boolean noSelection) {
		if (this.dialog == null) {
			this.dialog = new AlertDialog.Builder(this.getActivityContainer()).create();
		}

		if (!this.dialog.isShowing()) {
			this.dialog.setTitle(this.feedDataEmptyTitle());
			this.dialog.setMessage(this.feedDataEmptyMessage(noSelection));
			this.dialog.setCanceledOnTouchOutside(true);
			this.dialog.show();
		}
	}

	private String feedDataEmptyTitle() {
		// Network up means the data was empty, so the no-results title is shown; network down gets
		// the connection-error title.
		return (LIReachabilityManager.isNetworkAvailable() ? this.getString(R.string.no_results_title) : this.getString(R.string.error_connection_title));
	}

	private String feedDataEmptyMessage(boolean noSelection) {
		// noSelection takes priority over the network state; otherwise network up gives
		// pollen_not_available and network down gives the connection message.
		return ( noSelection?this.getString(R.string.no_results_message):(LIReachabilityManager.isNetworkAvailable() ? this.getString(R.string.pollen_not_available) : this.getString(R.string.error_connection_message)));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Removing the item before adding it keeps a single geolocation entry when the menu is
		// rebuilt; menu.size() places it last.
		menu.removeItem(BravitiaConstants.MENU_ITEM_GEOLOCATION);
		menu.add(Menu.NONE, BravitiaConstants.MENU_ITEM_GEOLOCATION, menu.size(), R.string.menu_geolocation).setIcon(android.R.drawable.ic_menu_mylocation);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean mReturn = false;
		// Consumes the geolocation item; every other item is passed to the superclass.
		if (item.getItemId() == BravitiaConstants.MENU_ITEM_GEOLOCATION) {
			this.getMyLocation();
			mReturn = true;
		}
		else {
			mReturn = super.onOptionsItemSelected(item);
		}

		return mReturn;
	}
	
	/**
	 * Without a network this only shows the empty-data dialog. With one, it shows a cancellable
	 * progress dialog and listens on the network provider for a location.
	 */
	private void getMyLocation() {
		if (LIReachabilityManager.isNetworkAvailable(getActivity())) {
			this.pDialog = LIProgressDialog.show(getActivity(), "", this.getString(R.string.geolocation), false, true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (BravitiaHomeViewFragment.this.locationManager != null) {
						BravitiaHomeViewFragment.this.locationManager.removeUpdates(BravitiaHomeViewFragment.this.locationListener);
					}
				}
			});
	
			this.locationManager = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
	
			this.locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						Geocoder coder = new Geocoder(BravitiaHomeViewFragment.this.getActivity());
	
						List<Address> adresses;
						try {
							// Asks for at most one address; the result may be null or empty, and a
							// geocoder that cannot be reached throws IOException.
							adresses = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							if (adresses != null && !adresses.isEmpty()) {
								// The sub-admin area becomes the province preference and the
								// locality goes to the application, where getWeatherData prefers
								// it whenever provincesMap knows it.
								BRAVITIAPreferencesActivity.setProvince(BravitiaHomeViewFragment.this.getActivity(), adresses.get(0).getSubAdminArea());
								((BravitiaApplication)BravitiaHomeViewFragment.this.getApplication()).setLocality(adresses.get(0).getLocality());
								BravitiaHomeViewFragment.this.getData();
								// Stops after the first location that resolves to an address; if
								// no address is found, the listener stays registered while the
								// dialog below is still dismissed.
								BravitiaHomeViewFragment.this.locationManager.removeUpdates(BravitiaHomeViewFragment.this.locationListener);
							}
						}
						catch (IOException e) {
							e.printStackTrace();
						}
	
						if (BravitiaHomeViewFragment.this.pDialog != null) {
							BravitiaHomeViewFragment.this.pDialog.dismiss();
						}
					}
				}
	
				@Override
				public void onProviderDisabled(String provider) {
				}
	
				@Override
				public void onProviderEnabled(String provider) {
				}
	
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};
	
			// A minimum time of 0 ms and a minimum distance of 0 m deliver every fix the network
			// provider reports.
			this.locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0L, 0, this.locationListener);
		}
		else {
			// With noSelection false and no network, the dialog shows the connection-error title
			// and message.
			this.showDialog();
		}
	}
}
