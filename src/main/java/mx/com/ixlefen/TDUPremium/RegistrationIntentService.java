/*
 * Runs on the IntentService worker thread and reads the current Firebase token. If preferences
 * hold no token or a different one, it stores the device identifier and the new token and calls
 * Installation.setInstallNotify. Otherwise it only logs. TDUFirebaseInstanceIDService starts it
 * when the token refreshes.
 */
package mx.com.ixlefen.TDUPremium;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // TAG also becomes the name of the service's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ConfigPreferencias configPreferencias = new ConfigPreferencias(this);
        String resultString = "";
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            // A null stored token marks the first registration on this install.
            if(configPreferencias.getFCMToken() == null)
            {
                String deviceID = IdentificaterHelper.getDeviceIndentifier(this);
                resultString = "New NH Registration Successfully - RegId : " + deviceID;
                configPreferencias.setRegistrationID(deviceID);
                configPreferencias.setFCMToken(token);
                Installation newInstall = new Installation(this);
                newInstall.setInstallNotify();
            }
            else if(!configPreferencias.getFCMToken().equals(token))
            {
                String deviceID = IdentificaterHelper.getDeviceIndentifier(this);
                resultString = "New NH Registration Successfully - RegId : " + deviceID;
                configPreferencias.setRegistrationID(deviceID);
                configPreferencias.setFCMToken(token);
                Installation newInstall = new Installation(this);
                newInstall.setInstallNotify();
            }
            else
                resultString = "Previosly Registered Successfully - RegId : " + null;
        } catch (Exception e) {
            // registration failures are not retried; the failure is logged below
            resultString = "Failed to complete registration: " + e;
        }
        // The outcome is only logged; the catch above keeps exceptions from leaving the service.
        Log.d(TAG, resultString);
    }
}
