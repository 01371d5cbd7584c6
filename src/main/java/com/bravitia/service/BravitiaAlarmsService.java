/*
 * When the network is up, reads the chosen province and the per-pollen alarm switches, maps the
 * province to a code and points a BravitiaPollenProvider at that province's data URL. The handler
 * given to the provider stores each returned reading whose pollen has its alarm on, and joins the
 * names of those above their upper threshold into one notification. setCustomView lays that
 * notification out with the given icon and text.
 */
package com.bravitia.service;

import android.app.Notification;
import android.widget.RemoteViews;

import com.dormedor.aam.service.LINotificationService;
import com.dormedor.aam.services.manager.LIReachabilityManager;
import com.dormedor.aam.util.LIUtils;
import com.bravitia.R;
import com.bravitia.BravitiaApplication;
import com.bravitia.activity.BravitiaAlarmsPreferenceActivity;
import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;
import com.bravitia.model.list.BravitiaPollen;
import com.bravitia.services.provider.IBravitiaPollenProvider;
import com.bravitia.services.provider.BravitiaPollenProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class BravitiaAlarmsService extends LINotificationService {

    /**
     * Kept as a field so the anonymous handler can read it when data arrives; each startWorking
     * run replaces it.
     */
    private Map<String, Boolean> alarms;

    @Override
    protected void startWorking() {

        if (LIReachabilityManager.isNetworkAvailable(this)){
            // Obtenemos la provincia seleccionada
            String province = BRAVITIAPreferencesActivity.getProvince(this);

            alarms = BravitiaAlarmsPreferenceActivity.getAllergiesAlarms(this);

            // Nothing is fetched without a province or when every alarm is off.
            if (LIUtils.hasValue(province) && alarms.containsValue(true)) {

                // SEARCHING POLEN DATA

                BravitiaPollenProvider pProvider = new BravitiaPollenProvider(this);

                try{
                    // Averiguamos el codigo correspondiente a esta provincia
                    String codeP = BravitiaApplication.provincesPolenesMap.get(province);

                    // Si al menos tiene un codigo...
                    if (codeP!=null && !codeP.equals("x"))
                    {
                        // The province code replaces the {CODPROV} placeholder in the query
                        // string.
                        String spolesURL = "http://polenes.com/polenes/jsp/datosdiariosAlmirall.jsp?prov={CODPROV}".replace("{CODPROV}", codeP);

                        pProvider.setUrl(new URL(spolesURL));

                        pProvider.setPollenHandler(new IBravitiaPollenProvider() {

                            @Override
                            public void pollenDataready(Map<String, String> tmpPolenMap){

                                if (tmpPolenMap == null) return;

                                String warningText = "Riesgo alto: ";

                                for(Map.Entry<String, String> entry : tmpPolenMap.entrySet()){

                                    // Readings are keyed by the feed's pollen id while alarms is
                                    // keyed by the pollen's name, so the id is first mapped to a
                                    // BravitiaPollen.
                                    BravitiaPollen bravitiaPollen = BravitiaApplication.pollenMap.get(entry.getKey());

                                    // Both checks are needed: unboxing a missing alarm entry would
                                    // throw NullPointerException.
                                    if (bravitiaPollen!=null && alarms.get(bravitiaPollen.getName())!=null
                                            && alarms.get(bravitiaPollen.getName())) {

                                        // Writes into the shared instance held in
                                        // BravitiaApplication.pollenMap; a null or non-numeric
                                        // reading makes this throw.
                                        bravitiaPollen.setValue(Float.parseFloat(entry.getValue().toString()));

                                        if (bravitiaPollen.getValue()>bravitiaPollen.getMaxUmbral()){
                                            warningText = warningText + bravitiaPollen.getName() + ", ";
                                        }
                                    }
                                }

                                if (!warningText.equals("Riesgo alto: ")){
                                    // Drops the trailing ", " left by the loop, so "Riesgo alto:
                                    // A, B, " becomes "Riesgo alto: A, B".
                                    showNotification(R.drawable.icon, warningText.substring(0,warningText.length() - 2));
                                }

                            }
                        });
                    }
                }
                catch (MalformedURLException malformedURLException){
                    malformedURLException.printStackTrace();
                }

                pProvider.execute();

            }
        }
    }

    @Override
    protected boolean setCustomView(Notification notification, int idDrawable, String title, String text) {

        RemoteViews contentView = new RemoteViews(getPackageName(), getNotificationLayout());
        contentView.setImageViewResource(R.id.notification_image, idDrawable);
        contentView.setTextViewText(R.id.notification_text, text);
        notification.contentView = contentView;
        return true;
    }

}
