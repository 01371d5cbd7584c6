/*
 * Shows the pollen prediction for the province saved in preferences as a title, an HTML text and a
 * risk icon. loadContent is called by the list-view base class; it looks up the province's pollen
 * code, wraps the feed request in preLoadContent and postLoadContent, and fills the views from the
 * first item of the returned feed. A province with no code, or with the code "x", gets a
 * not-available title and no request is sent.
 */
package com.bravitia.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormedor.aam.activity.LIListViewActivity;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.provider.ILIFeedProvider;
import com.dormedor.aam.services.provider.LIDataProvider;
import com.dormedor.aam.services.provider.LIFeedProvider;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;
import com.bravitia.R;
import com.bravitia.BravitiaApplication;
import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class BravitiaPredictionViewFragment extends LIListViewActivity {

	private static final String CLASSTAG = BravitiaPredictionViewFragment.class.getSimpleName();
	
	private ImageView riskImage = null;
	/**
	 * Holds the feed item most recently shown; it is replaced on each successful load.
	 */
	private LIFeedItem item = null;
	private TextView title = null;
	private TextView content = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class's view is built but not returned; this layout takes its place.
		super.onCreateView(inflater, container, savedInstanceState);

		// View
		RelativeLayout rootView = (RelativeLayout)inflater.inflate(R.layout.bravitia_prediction, null);

		this.riskImage = (ImageView)rootView.findViewById(R.id.bravitia_risk_image);
		
		this.title = (TextView)rootView.findViewById(R.id.bravitia_prediction_title);
		this.content = (TextView)rootView.findViewById(R.id.bravitia_prediction_content);
		
		this.initCommonViews(rootView);

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	protected void loadContent (){
		String province = BRAVITIAPreferencesActivity.getProvince(this.getActivity());
		String codeP = BravitiaApplication.provincesPolenesMap.get(province);
		if (codeP != null && !codeP.equals("x")) {
			// Each handler path that runs while the fragment is still attached ends in
			// postLoadContent, so the loading state begun here is closed on both success and
			// error.
			this.preLoadContent();
			LIFeedProvider provider = new LIFeedProvider(this.getActivityContainer());
			try {
				// The cache is skipped, so each load fetches the current prediction.
				provider.setIgnoreCache(true);
				provider.setUrl(new URL("http://pollen.example/jsp/prediction.jsp?prov={CODPROV}".replace("{CODPROV}", codeP)));
				provider.setFeedHandler(new ILIFeedProvider() {
	
					@Override
					public void onPreFeedData() {
					}
	
					@Override
					public void feedDataReady(LIFeed feed, URL url) {
						// The callback can arrive after the fragment is detached, when its views
						// and preferences can no longer be used.
						if (BravitiaPredictionViewFragment.this.getActivity() != null) {
							// A null feed or an empty list of items falls to the not-available
							// branch below.
							if (feed != null && feed.getFeedItems() != null && feed.getFeedItems().size() > 0) {
								BravitiaPredictionViewFragment.this.item = feed.getFeedItems().get(0);
								
								BravitiaPredictionViewFragment.this.title.setText(BRAVITIAPreferencesActivity.getProvince(BravitiaPredictionViewFragment.this.getActivity()).toUpperCase());
								
								Spanned fromHtmlContent = Html.fromHtml(BravitiaPredictionViewFragment.this.item.getContent());
								// Content that renders to empty text, for example only markup,
								// shows not_available_now instead of a blank view.
								if (fromHtmlContent.toString().equals("")) {
									BravitiaPredictionViewFragment.this.content.setText(R.string.not_available_now);
								}
								else {
									BravitiaPredictionViewFragment.this.content.setText(Html.fromHtml(BravitiaPredictionViewFragment.this.item.getContent()));
								}
								
								// The risk icon is shown only when the custom item has a "risk"
								// child with a non-empty value.
								if (BravitiaPredictionViewFragment.this.item.getCustomItem() != null && BravitiaPredictionViewFragment.this.item.getCustomItem().getChildWithName("risk") != null && LIUtils.hasValue(BravitiaPredictionViewFragment.this.item.getCustomItem().getChildWithName("risk").getValue())) {
									BravitiaPredictionViewFragment.this.riskImage.setVisibility(View.VISIBLE);
									String risk = BravitiaPredictionViewFragment.this.item.getCustomItem().getChildWithName("risk").getValue();

									// The comparison ignores case, so "Bajo" and "BAJO" both
									// match; any value other than "bajo" or "medio" gets the
									// prediccion_riesgo_alto drawable.
									if (risk.toLowerCase().equals("bajo")) {
										BravitiaPredictionViewFragment.this.riskImage.setBackgroundResource(R.drawable.prediccion_riesgo_bajo);
									}
									else if (risk.toLowerCase().equals("medio")) {
										BravitiaPredictionViewFragment.this.riskImage.setBackgroundResource(R.drawable.prediccion_riesgo_medio);
									}
									else {
										BravitiaPredictionViewFragment.this.riskImage.setBackgroundResource(R.drawable.prediccion_riesgo_alto);
									}
								}
								else {
									BravitiaPredictionViewFragment.this.riskImage.setVisibility(View.GONE);
								}
							}
							else {
								BravitiaPredictionViewFragment.this.title.setText(R.string.prediction_not_available);
								BravitiaPredictionViewFragment.this.content.setText("");
								BravitiaPredictionViewFragment.this.riskImage.setVisibility(View.GONE);
							}
							BravitiaPredictionViewFragment.this.postLoadContent();
						}
					}
	
					@Override
					public void feedDataError(LIDataProvider.ErrorMessage message) {
						if (BravitiaPredictionViewFragment.this.getActivity() != null) {
							// Only a timeout shows a toast; other errors show nothing but still
							// reach postLoadContent.
							switch (message) {
								case TIMEOUT:
									Toast.makeText(BravitiaPredictionViewFragment.this.getActivityContainer(), BravitiaPredictionViewFragment.this.getString(R.string.error_timeout_message), Toast.LENGTH_LONG).show();
									break;
								default:
									break;
							}
							BravitiaPredictionViewFragment.this.postLoadContent();
						}
					}
				});
	
				provider.execute();
			} catch (MalformedURLException e) {
				Log.e(TYPE, e.getMessage(), e);
			}
		}
		else {
			// No prediction available for this province
			this.title.setText(this.getString(R.string.prediction_not_available));
			// Clearing the content and hiding the icon keeps a prediction shown for the previous
			// province from staying on screen.
			this.content.setText("");
			this.riskImage.setVisibility(View.GONE);
		}
	}
}
