/*
 * Returns a device identifier string, preferring the telephony device id and falling back to the
 * system ANDROID_ID.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class IdentificaterHelper {

    public static String getDeviceIndentifier(Context context)
    {
        // The IMEI: A unique device ID
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        if(telephonyManager != null )
            deviceId = telephonyManager.getDeviceId();
        // A missing telephony service, or an id that is null or empty, falls back to ANDROID_ID.
        if(deviceId == null || deviceId.length() == 0)
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }
}
